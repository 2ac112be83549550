/*
 * Logs a fixed permission-request error under the Permissions tag; the throwable itself is
 * dropped.
 */
package com.zm.module.task.component.helper

import com.bravavik.android.pn.a_2 as Logger

object PermissionErrorHandler: Function1<Throwable, Unit> {

    override fun invoke(throwable: Throwable) {
        Logger.q("Permissions")
            .e("requestPermission onError")
    }

}
