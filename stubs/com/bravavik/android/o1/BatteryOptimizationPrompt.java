// Stand-in for the SDK's background-run prompt: asks the system to leave the app out of battery optimisation, once per request.
package com.bravavik.android.o1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

public class BatteryOptimizationPrompt {
    private static int requestCode = -1;

    /** Opens the system's prompt when the app is not yet allowed to run in the background. */
    public static void request(Activity activity, int requestCode) {
        BatteryOptimizationPrompt.requestCode = requestCode;
        if (allowed(activity)) return;
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, requestCode);
    }

    /** Called after the prompt or a hot start: logs whether the app may now run in the background. */
    public static void checkAllowed(Activity activity) {
        android.util.Log.d("BatteryTag", "request " + requestCode + " allowed=" + allowed(activity));
    }

    private static boolean allowed(Activity activity) {
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        return pm == null || pm.isIgnoringBatteryOptimizations(activity.getPackageName());
    }
}
