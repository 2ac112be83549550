package com.bravavik.android.probe;

import java.util.Date;

public class TimeProbe {

    /**
     * The args parameter is ignored; the output is always the same line.
     */
    public static void printHello(String[] args) {
        System.out.println("Hello");
    }

    public static void printHelloAlt(String[] args) {
        System.out.println("Hello");
    }

    public static void printHelloCopy(String[] args) {
        System.out.println("Hello");
    }

    /** Checks current time */
    public void checkTimeMoves(){
        // Millisecond wall-clock time, which can move backwards if the system clock is set back.
        long now = System.currentTimeMillis();

        // Each branch reads the clock again, so the three tests compare against different
        // readings; the else branch can run even when no single reading exceeds now.
        if (System.currentTimeMillis() < now) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == now) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    /** Always fails with a wrapped exception */
    public void throwWrappedFailure() {
        try {
            throw new Exception("Failed");
        } catch (Exception ex) {
            // The checked exception is wrapped, so callers need no throws clause and get it back
            // through getCause().
            throw new RuntimeException(ex);
        }
    }

    /** Create now and return it's reference */
    public Date currentDate(){
        // Each call allocates a fresh Date holding the current time, so callers may mutate it
        // without affecting other callers.
        return new Date();
    }

    /** Create now and return it's reference */
    public Date currentTime(){
        return new Date();
    }

    /** Checks time flow at some point */
    public void checkTimeFlow(){
        long now = System.currentTimeMillis();

        // As in checkTimeMoves, every comparison takes its own clock reading.
        if (System.currentTimeMillis() < now) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == now) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    /** First method to throw failure */
    public void throwFailureOne() {
        try {
            throw new Exception("Failed");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /** Second method to throw failure */
    public void throwFailureTwo() {
        try {
            throw new Exception("Failed");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /** Runs an empty loop of ten steps */
    public void busyWait(){
        // The loop body is empty and nothing is returned, so the loop has no observable effect.
        for (int i = 0; i < 10; i++) {}
    }

    /** Runs an empty loop of ten steps */
    public void spinWait(){
        for (int i = 0; i < 10; i++) {}
    }

    /** Runs an empty loop of ten steps */
    public void pauseLoop(){
        for (int i = 0; i < 10; i++) {}
    }

    /** Runs an empty loop of ten steps */
    public void idleLoop() {
        for (int i = 0; i < 10; i++) {}
    }

    /** Runs an empty loop of ten steps */
    public void tickLoop() {
        for (int i = 0; i < 10; i++) {}
    }

    /** Runs an empty loop of ten steps */
    public void delayLoop() {
        for (int i = 0; i < 10; i++) {}
    }

    /** Runs an empty loop of ten steps */
    public void waitLoop() {
        for (int i = 0; i < 10; i++) {}
    }

    /** Runs an empty loop of ten steps */
    public void sleepLoop() {
        for (int i = 0; i < 10; i++) {}
    }

    /** Runs an empty loop of ten steps */
    public void countLoop() {
        for (int i = 0; i < 10; i++) {}
    }

    /** Runs an empty loop of ten steps */
    public void cycleLoop() {
        for (int i = 0; i < 10; i++) {}
    }
}
