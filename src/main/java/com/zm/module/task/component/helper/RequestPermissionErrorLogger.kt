/*
 * Permission-request error handler that ignores the Throwable and passes one fixed message to
 * a_2.q.
 */
package com.zm.module.task.component.helper

import com.bravavik.android.pn.a_2

object RequestPermissionErrorLogger : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        a_2.q("Permissions").e("requestPermission onError");
    }
}
