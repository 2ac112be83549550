// Stand-in for the SDK's shrunk RxPermissions Permission under its readable names (id.a_2's a, b, c).
package com.bravavik.android.permissions

class PermissionResult(val name: String, val granted: Boolean, val shouldShowRationale: Boolean)
