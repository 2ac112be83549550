// Stand-in for the SDK's relocated tagged logger (Timber-style: tag(tag).d/i/e) under its readable name; hands on to android.util.Log. (Timber itself logs nothing until a tree is planted, and the app plants none.)
package com.bravavik.android.log;

import android.util.Log;

public class Logger {
    /** A logger for {@code tag}. */
    public static Tree tag(String tag) {
        return new Tree(tag);
    }

    /** Logs an error under the tag "App". */
    public static void error(Throwable error) {
        Log.e("App", String.valueOf(error.getMessage()), error);
    }

    /** Logs a message under the tag "App". */
    public static void error(String msg) {
        Log.e("App", String.valueOf(msg));
    }

    public static class Tree {
        private final String tag;

        Tree(String tag) {
            this.tag = tag;
        }

        public void d(String msg) {
            Log.d(tag, String.valueOf(msg));
        }

        public void i(String msg) {
            Log.i(tag, String.valueOf(msg));
        }

        public void e(String msg) {
            Log.e(tag, String.valueOf(msg));
        }

        public void e(Throwable error) {
            Log.e(tag, String.valueOf(error.getMessage()), error);
        }
    }
}
