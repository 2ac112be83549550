// Stand-in for vivo's push SDK: registers this machine with a registration id made from its device id (none without one).
package com.vivo.push;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class PushClient {
    private final Context context;
    private String regId;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PushClient getInstance(Context context) {
        // Returns a new object on each call, so one instance never sees another's regId; vivo's
        // client is a singleton.
        return new PushClient(context);
    }

    public void initialize() {
    }

    public boolean isSupport() {
        return true;
    }

    public void checkManifest() {
    }

    /** Turns push on: state 0 once a registration id is made, 1 when the device has no id. */
    public void turnOnPush(IPushActionListener listener) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        regId = device == null || device.isEmpty() ? null : "vivo-" + UUID.nameUUIDFromBytes(device.getBytes());
        listener.onStateChanged(regId == null ? 1 : 0);
    }

    public String getRegId() {
        return regId;
    }
}
