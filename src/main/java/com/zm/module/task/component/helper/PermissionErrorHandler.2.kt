package com.zm.module.task.component.helper

import com.bravavik.android.pn.a_2

/**
 * A request error is only logged. The bridge callback is never invoked, so the page gets no reply.
 */
object PermissionErrorHandler : Function1<Throwable, Unit> {
    override fun invoke(e: Throwable) {
        a_2.q("Permissions").e("requestPermission onError")
    }
}
