/*
 * Passes the page's raw data string to the new-user dialog. Null data throws at the !! and, like
 * any failure in showing the dialog, is answered with "0".
 */
package com.zm.module.task.component.helper

import androidx.fragment.app.Fragment
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 新人弹窗
 */
class ShowNewCommerDialogHandler(val fragment: Fragment) :
    WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            WVJBWebViewHelper.showNewCommerDialog(fragment, data!!.toString())
            callback.onResult("1")
        } catch (e: Throwable) {
            callback.onResult("0")
        }
    }
}
