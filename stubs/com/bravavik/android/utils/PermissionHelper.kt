// Stand-in for the SDK's permission check under its readable utils name: the same as un.b (hasPermissions is n0, requiredPermissions the phone group p).
package com.bravavik.android.utils

import android.content.Context
import com.bravavik.android.un.b

object PermissionHelper {
    fun hasPermissions(context: Context, permissions: Array<String>) = b.n0(context, permissions)

    fun requiredPermissions() = b.p()
}
