package com.zm.common.utils

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import com.ys.peaswalk.component.WidgetProvider

/** The home-screen widget: whether the user has placed one, and asking the launcher to place it. */
object WidgetProviderUtils {
    private fun provider(context: Context) = ComponentName(context, WidgetProvider::class.java)

    fun checkHasWidgetProvider(context: Context) =
        AppWidgetManager.getInstance(context).getAppWidgetIds(provider(context)).isNotEmpty()

    /** False when the launcher can't pin widgets for the app. */
    fun setWidgetToHome(context: Context): Boolean {
        val manager = AppWidgetManager.getInstance(context)
        // Pinning exists only from Android O; the && keeps older versions from calling it. True
        // means the launcher took the request, not that the widget is placed.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.isRequestPinAppWidgetSupported &&
            manager.requestPinAppWidget(provider(context), null, null)
    }
}
