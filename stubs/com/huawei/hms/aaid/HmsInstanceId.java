// Stand-in for Huawei's HMS push SDK: hands back a push token made from this machine's device id (empty without one).
package com.huawei.hms.aaid;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /**
     * appId and scope are ignored here; HMS uses them to fetch the token.
     */
    public String getToken(String appId, String scope) throws Exception {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return device == null || device.isEmpty() ? "" : "huawei-" + UUID.nameUUIDFromBytes(device.getBytes());
    }
}
