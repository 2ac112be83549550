/*
 * Bridge handler that hands the page's payload to WVJBWebViewHelper.signInDoubleDialog, along with
 * the held fragment, web view and bridge callback, so that helper does the answering.
 */
package com.zm.module.task.component.helper

import androidx.fragment.app.Fragment
import wendu.webviewjavascriptbridge.WVJBWebView

class SignInShowDialogHandler(fragment: Fragment, webview: WVJBWebView) : WVJBWebView.WVJBHandler<Any?, Any?> {

    private val fragment: Fragment
    private val webview: WVJBWebView

    init {
        this.fragment = fragment
        this.webview = webview
    }

    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
        // data.toString() turns a null payload into the string "null" rather than failing.
        WVJBWebViewHelper.signInDoubleDialog(fragment,data.toString(),callback, webview)
    }
}
