// Stand-in for the stats SDK's logger: writes to the Android log.
package com.bravavik.android.log;

import android.util.Log;

public class SdkLogger {
    public static void debug(String msg) {
        Log.d("SdkLogger", msg);
    }

    public static void error(Throwable error) {
        Log.e("SdkLogger", String.valueOf(error.getMessage()), error);
    }
}
