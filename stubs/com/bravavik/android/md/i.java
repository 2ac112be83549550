// Stand-in for the Xiaomi push SDK's register call: no Xiaomi push service is on this machine, so nothing registers.
package com.bravavik.android.md;

import android.content.Context;

public class i {
    public static void R(Context context, String appId, String appKey) {
        android.util.Log.d("MiPush", "no Xiaomi push service here");
    }
}
