// Stand-in for the SDK's permission helper (EasyPermissions-like): hasPermissions tells whether all of a group are held; the calendar groups and the phone group.
package com.bravavik.android.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionUtils {
    @JvmStatic
    fun hasPermissions(context: Context, permissions: Array<String>) =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    @JvmStatic
    fun writeCalendarPermissions() = arrayOf(Manifest.permission.WRITE_CALENDAR)

    @JvmStatic
    fun readCalendarPermissions() = arrayOf(Manifest.permission.READ_CALENDAR)

    @JvmStatic
    fun callPhonePermissions() = arrayOf(Manifest.permission.CALL_PHONE)
}
