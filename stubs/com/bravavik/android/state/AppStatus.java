// Stand-in for the stats SDK's app state: ready once the app has started (Kue is set).
package com.bravavik.android.state;

import com.zm.common.Kue;

public class AppStatus {
    public static boolean isReady() {
        return Kue.getKue() != null;
    }
}
