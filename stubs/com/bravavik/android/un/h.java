// Stand-in for the SDK's network util under its obfuscated name: F() tells whether a network is connected.
package com.bravavik.android.un;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zm.common.BaseApplication;

public class h {
    public static boolean F() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
