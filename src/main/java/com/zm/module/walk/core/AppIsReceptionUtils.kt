package com.zm.module.walk.core

import android.app.ActivityManager
import android.app.Application
import android.content.Context

/** Whether the app is in front of the user. */
object AppIsReceptionUtils {
    @JvmStatic
    fun isAppForeground(app: Application): Boolean {
        val manager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A null process list counts as background. Only this package's own process at foreground
        // importance counts.
        return manager.runningAppProcesses.orEmpty().any {
            it.processName == app.packageName && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        }
    }
}
