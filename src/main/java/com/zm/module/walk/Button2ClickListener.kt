package com.zm.module.walk

import android.view.View
import android.widget.Button
import com.zm.common.utils.ToastUtils

/** The entry screen's second button: says which button was tapped. */
object Button2ClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        // Only for Button views. Any other view throws ClassCastException.
        ToastUtils.toast("${(v as Button).text} 已点击")
    }
}
