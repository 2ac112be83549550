/*
 * Error callback for a permission request that logs one fixed message and discards the throwable.
 */
package com.zm.module.task.component.helper

import com.bravavik.android.log.Logger

object RequestPermissionErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        Logger.tag("Permissions").e("requestPermission onError")
    }
}
