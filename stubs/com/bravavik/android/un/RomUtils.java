// Stand-in for the SDK's ROM check: tells the phone's maker from android.os.Build.
package com.bravavik.android.un;

import android.os.Build;

public class RomUtils {
    private static boolean is(String... makers) {
        for (String maker : makers) {
            if (maker.equalsIgnoreCase(Build.MANUFACTURER) || maker.equalsIgnoreCase(Build.BRAND)) return true;
        }
        return false;
    }

    /** OPPO (and its OnePlus and realme brands). */
    public static boolean isOppo() {
        return is("oppo", "oneplus", "realme");
    }

    /** vivo. */
    public static boolean isVivo() {
        return is("vivo");
    }

    /** Huawei and Honor. */
    public static boolean isHuawei() {
        return is("huawei", "honor");
    }

    /** Xiaomi and Redmi. */
    public static boolean isXiaomi() {
        return is("xiaomi", "redmi");
    }
}
