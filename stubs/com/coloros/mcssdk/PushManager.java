// Stand-in for OPPO's push SDK: no OPPO push service is on this machine, so it says push is unsupported.
package com.coloros.mcssdk;

import android.content.Context;

import com.coloros.mcssdk.callback.PushCallback;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public static boolean isSupportPush(Context context) {
        return false;
    }

    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
    }

    /** Registers again with the last parameters. */
    public Object getRegister() {
        return null;
    }
}
