// Stand-in for the enterprise SDK's launcher handler: a Handler on the main thread.
package com.android.sdk.ent.utils;

import android.os.Handler;
import android.os.Looper;

public class LauncherHandler {
    public static Handler getHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
