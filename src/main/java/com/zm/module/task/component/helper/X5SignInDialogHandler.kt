/*
 * Bridge handler that passes the page's data as a string, together with the callback and web view,
 * to the helper's signInShowDialog.
 */
package com.zm.module.task.component.helper

import androidx.fragment.app.Fragment
import com.zm.module.task.component.view.ZmX5WebView

class X5SignInDialogHandler(private val fragment: Fragment, private val webview: ZmX5WebView): ZmX5WebView.WVJBHandler<Any, Any> {
        override  fun handler(data: Any, callBack: ZmX5WebView.WVJBResponseCallback<Any>) {
            ZmX5WebViewHelper.signInShowDialog(fragment, data.toString(), callBack, webview)
        }
}
