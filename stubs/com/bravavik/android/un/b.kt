// Stand-in for the SDK's permission helper (EasyPermissions-like): n0 tells whether all of a group are held; F/e0 the calendar groups, p the phone group. Read as b.m0.n0(...) or b.n0(...).
package com.bravavik.android.un

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object b {
    val m0 get() = this

    fun n0(context: Context, permissions: Array<String>) =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    fun F() = arrayOf(Manifest.permission.WRITE_CALENDAR)

    fun e0() = arrayOf(Manifest.permission.READ_CALENDAR)

    fun p() = arrayOf(Manifest.permission.CALL_PHONE)
}
