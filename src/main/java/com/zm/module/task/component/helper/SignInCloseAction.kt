/*
 * Closes the shared double-reward dialog if it is added, then always calls the page's fixed
 * signInVideoAdCallback handler with no arguments.
 */
package com.zm.module.task.component.helper

import com.zm.module.task.component.view.ZmX5WebView

class SignInCloseAction(private val webview: ZmX5WebView):()->Unit {
    override fun invoke() {
        if (ZmX5WebViewHelper.doubleDialog.isAdded) {
            ZmX5WebViewHelper.doubleDialog.dismissAllowingStateLoss()
        }
        webview.callHandler("signInVideoAdCallback")
    }

}
