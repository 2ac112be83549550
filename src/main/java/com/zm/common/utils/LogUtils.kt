/*
 * Every call writes straight through to android.util.Log; a Logger only holds its tag, so each
 * tag(...) call makes a new one.
 */
package com.zm.common.utils

import android.util.Log

/**
 * The app's logger over android.util.Log: LogUtils.tag(tag).i(msg), or LogUtils.e/debug(tag, msg).
 */
object LogUtils {
    class Logger(private val tag: String) {
        fun i(msg: String) = Log.i(tag, msg)
        fun d(msg: String) = Log.d(tag, msg)
        fun e(msg: String) = Log.e(tag, msg)
        /**
         * Passes the throwable so its stack trace is logged with the message.
         */
        fun e(error: Throwable) = Log.e(tag, error.message, error)
    }

    fun tag(tag: String) = Logger(tag)

    fun e(tag: String, msg: String) = Log.e(tag, msg)

    fun debug(tag: String, msg: String) = Log.d(tag, msg)
}
