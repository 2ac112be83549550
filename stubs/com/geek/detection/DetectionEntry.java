// Stand-in for the detection SDK's entry: the app's context, the SDK's own preferences (it counts the runs), its ID supplier and log switch.
package com.geek.detection;

import android.content.Context;
import android.content.SharedPreferences;

import com.zm.common.Kue;

public class DetectionEntry {
    private static boolean counted;

    /** The device's advertising IDs (OAID and the vendors' IDs); this device has no ID provider, so each is empty. */
    public static class IdSupplier {
        public String getOAID() { return ""; }
        public String d() { return ""; }
        public String e() { return ""; }
        public String f() { return ""; }
        public String g() { return ""; }
        public String i() { return ""; }
    }

    private static final IdSupplier ids = new IdSupplier();

    public static Context getContext() {
        return Kue.getKue().app;
    }

    /** The SDK's preferences; the first read of a run records the first run time and counts the run. */
    public static synchronized SharedPreferences getPreferences() {
        SharedPreferences sp = getContext().getSharedPreferences("detection_sdk", Context.MODE_PRIVATE);
        if (!counted) {
            counted = true;
            sp.edit().putLong("firstRunTime", sp.getLong("firstRunTime", System.currentTimeMillis()))
                    .putLong("runTimes", sp.getLong("runTimes", 0L) + 1).apply();
        }
        return sp;
    }

    public static IdSupplier getIdSupplier() {
        return ids;
    }

    public static String getReportKey() {
        return getContext().getPackageName();
    }

    public static boolean isLogEnabled() {
        return true;
    }

    public static String getSdkVersion() {
        return "2.0.03";
    }
}
