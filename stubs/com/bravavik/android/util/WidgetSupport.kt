// Stand-in for the SDK's widget helper: whether the launcher lets the app pin a widget itself.
package com.bravavik.android.util

import android.appwidget.AppWidgetManager
import android.os.Build
import com.zm.common.BaseApplication

object WidgetSupport {
    fun canAddDirectly() =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && AppWidgetManager.getInstance(BaseApplication.app).isRequestPinAppWidgetSupported
}
