// Stand-in for the SDK's shrunk RxPermissions under its readable name: the RxPermissions stand-in.
package com.bravavik.android.permissions

typealias PermissionRequester = com.tbruyelle.rxpermissions2.RxPermissions
