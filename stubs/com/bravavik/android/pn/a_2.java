// Stand-in for the SDK's relocated tagged logger (Timber-style: q(tag).d/e, f(error)); hands on to android.util.Log.
package com.bravavik.android.pn;

import android.util.Log;

public class a_2 {
    /** A logger for {@code tag}. */
    public static Tree q(String tag) {
        return new Tree(tag);
    }

    /** Logs an error. */
    public static void f(Throwable error) {
        Log.e("App", String.valueOf(error.getMessage()), error);
    }

    /** Logs a message. */
    public static void b(String msg) {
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
