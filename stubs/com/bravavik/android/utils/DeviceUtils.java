// Stand-in for the SDK's device helper: whether the launcher can pin the app's widget (the platform's AppWidgetManager).
package com.bravavik.android.utils;

import android.appwidget.AppWidgetManager;
import android.os.Build;

import com.zm.common.BaseApplication;

public class DeviceUtils {
    public static boolean isPinWidgetSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && AppWidgetManager.getInstance(BaseApplication.app).isRequestPinAppWidgetSupported();
    }
}
