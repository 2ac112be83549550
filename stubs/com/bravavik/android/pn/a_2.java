// Stand-in for the SDK's relocated tagged logger under its shrunk names (q(tag) is tag, f(error) and b(msg) log under "App"): the same as log.Logger.
package com.bravavik.android.pn;

import com.bravavik.android.log.Logger;

public class a_2 {
    /** A logger for {@code tag}. */
    public static Logger.Tree q(String tag) {
        return Logger.tag(tag);
    }

    /** Logs an error. */
    public static void f(Throwable error) {
        Logger.error(error);
    }

    /** Logs a message. */
    public static void b(String msg) {
        Logger.error(msg);
    }
}
