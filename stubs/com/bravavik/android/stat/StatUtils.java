// Stand-in for the SDK's short-key stat counter: each key is reported as a "stat" event through the app's DataReportHelper.
package com.bravavik.android.stat;

import java.util.Collections;

public class StatUtils {
    public static void record(String key) {
        com.bravavik.android.rg.b.a.a("stat", Collections.singletonList(key));
    }
}
