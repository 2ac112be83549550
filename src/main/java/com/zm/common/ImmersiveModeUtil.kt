/*
 * Each helper edits only the given activity's window or decor-view flags and keeps no state, so
 * calls may come in any order.
 */
package com.zm.common

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

/**
 * Status bar helpers: leave full screen, make the status bar transparent, dark or light icons.
 */
object ImmersiveModeUtil {
    fun quitFullScreen(activity: Activity) {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    fun setStatusBarTransparent(activity: Activity) {
        // The color applies only while the window draws the system bar backgrounds itself.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.statusBarColor = Color.TRANSPARENT
    }

    fun setStatusBarDarkMode(activity: Activity, dark: Boolean) {
        val decor = activity.window.decorView
        // Dark sets the light-bar bit, which gives dark icons; false clears only that bit and
        // keeps the other flags.
        decor.systemUiVisibility = if (dark) {
            decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}
