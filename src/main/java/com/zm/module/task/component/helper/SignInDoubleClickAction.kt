/*
 * Forwards a double-reward click of the given type to the shared double dialog, then logs a
 * user_action event and a pd_c stat record.
 */
package com.zm.module.task.component.helper

import com.bravavik.android.stat.StatUtils
import com.bravavik.android.report.EventReporter

class SignInDoubleClickAction(private val type:Int):()->Unit {
    override fun invoke() {
        ZmX5WebViewHelper.doubleDialog.onDoubleClick(type)
        EventReporter.report("user_action", listOf("null", "zz_sign_pop_double_click", "null", "null"))
        StatUtils.record("pd_c")
    }
}
