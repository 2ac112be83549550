package com.zm.common

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * A countdown on the main thread: onTick every [countDownInterval] ms (on a fixed schedule from
 * start(), so ticks don't drift) until [millisInFuture] ms have passed, then onFinish. cancel()
 * stops it; start() runs it afresh.
 */
abstract class BestCountDownTimer(private val millisInFuture: Long, private val countDownInterval: Long) {
    private val handler = Handler(Looper.getMainLooper())
    private var stopTime = 0L
    private var nextTick = 0L

    private val tick = object : Runnable {
        override fun run() {
            val left = stopTime - SystemClock.uptimeMillis()
            // With 3000 and 1000, onTick gets 2000 and then 1000, and at the third tick left is 0,
            // so onFinish runs instead.
            if (left <= 0) {
                onFinish()
                return
            }
            onTick(left)
            // Counted from the last planned time, not from now, so a slow onTick doesn't push
            // later ticks back.
            nextTick += countDownInterval
            handler.postAtTime(this, nextTick)
        }
    }

    abstract fun onTick(millisUntilFinished: Long)

    abstract fun onFinish()

    fun start() {
        // Drops a pending tick, so a restart never runs two chains.
        handler.removeCallbacks(tick)
        val now = SystemClock.uptimeMillis()
        stopTime = now + millisInFuture
        nextTick = now + countDownInterval
        handler.postAtTime(tick, nextTick)
    }

    fun cancel() {
        handler.removeCallbacks(tick)
    }
}
