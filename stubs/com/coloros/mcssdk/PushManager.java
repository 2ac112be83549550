// Stand-in for OPPO's push SDK: registers this machine with a registration id made from its device id (empty without one), answering later on the main thread as the SDK does.
package com.coloros.mcssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.coloros.mcssdk.callback.PushCallback;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Context context;
    private PushCallback callback;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public static boolean isSupportPush(Context context) {
        return true;
    }

    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        String device = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String id = device == null || device.isEmpty() ? "" : "oppo-" + UUID.nameUUIDFromBytes(device.getBytes());
        new Handler(Looper.getMainLooper()).post(() -> callback.onRegister(id.isEmpty() ? -1 : 0, id));
    }

    /** Registers again with the last parameters. */
    public Object getRegister() {
        if (callback != null) register(context, "", "", callback);
        return null;
    }
}
