// Stand-in for the SDK's background-run prompt: asks the system to leave the app out of battery optimisation, once per request.
package com.bravavik.android.o1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

public class d {
    public static final d a = new d();
    private int requestCode = -1;

    /** Opens the system's prompt when the app is not yet allowed to run in the background. */
    public void d(Activity activity, int requestCode) {
        this.requestCode = requestCode;
        if (allowed(activity)) return;
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, requestCode);
    }

    /** The call its callers make with the two optional arguments left out. */
    public static void d(d self, Activity activity, int requestCode, Object a, Object b, int mask, Object marker) {
        self.d(activity, requestCode);
    }

    /** Called after the prompt or a hot start: logs whether the app may now run in the background. */
    public void b(Activity activity) {
        android.util.Log.d("BatteryTag", "request " + requestCode + " allowed=" + allowed(activity));
    }

    private boolean allowed(Activity activity) {
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        return pm == null || pm.isIgnoringBatteryOptimizations(activity.getPackageName());
    }
}
