/*
 * Calls a_2 with a fixed permission-error message and ignores the throwable it receives.
 */
package com.zm.module.task.component.helper

import com.bravavik.android.pn.a_2

object CalendarPermissionErrorLogger : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        a_2.q("Permissions").e("requestPermission onError")
    }
}
