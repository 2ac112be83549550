// Stand-in for the SDK's permission helper under its readable names: the same as un.b.
package com.bravavik.android.util

import android.content.Context
import com.bravavik.android.un.b

object PermissionUtils {
    fun hasPermissions(context: Context, permissions: Array<String>) = b.n0(context, permissions)

    fun readCalendarPermissions() = b.e0()

    fun writeCalendarPermissions() = b.F()
}
