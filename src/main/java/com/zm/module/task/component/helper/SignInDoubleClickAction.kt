package com.zm.module.task.component.helper

import com.bravavik.android.qg.e
import com.bravavik.android.rg.b

class SignInDoubleClickAction(private val type:Int):()->Unit {
    override fun invoke() {
        // The type is passed through to the double dialog unchanged.
        ZmX5WebViewHelper.doubleDialog.onDoubleClick(type)
        b.a.a("user_action", listOf("null", "zz_sign_pop_double_click", "null", "null"))
        e.a.o("pd_c")
    }
}
