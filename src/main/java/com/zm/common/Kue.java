package com.zm.common;

import android.app.Application;

/**
 * The app's context holder: configs' getSp and getHttp work from it.
 * Set once by BaseApplication; read as Kue.kue or Kue.getKue().
 */
public class Kue {
    /**
     * Null until BaseApplication.onCreate sets it.
     */
    public static Kue kue;

    public static Kue getKue() {
        return kue;
    }

    public final Application app;

    public Kue(Application app) {
        this.app = app;
    }
}
