/*
 * Bridge handler that passes the call data as text, along with its fragment, the callback and the
 * web view, to WVJBWebViewHelper.showDialog.
 */
package com.zm.module.task.component.helper

import androidx.fragment.app.Fragment

import wendu.webviewjavascriptbridge.WVJBWebView

class ShowDialogHandler(
    private val fragment: Fragment,
    private val webview: WVJBWebView
) : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        WVJBWebViewHelper.showDialog(fragment, data.toString(), callback, webview)
    }
}
