// Stand-in for the Xiaomi push SDK's register call: no Xiaomi push service is on this machine, so nothing registers.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
        android.util.Log.d("MiPush", "no Xiaomi push service here");
    }
}
