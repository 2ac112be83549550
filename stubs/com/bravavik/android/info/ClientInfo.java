// Stand-in for the stats SDK's client identity: the app's package name.
package com.bravavik.android.info;

import com.zm.common.Kue;

public class ClientInfo {
    public static String getValue() {
        return Kue.getKue() == null ? "" : Kue.getKue().app.getPackageName();
    }
}
