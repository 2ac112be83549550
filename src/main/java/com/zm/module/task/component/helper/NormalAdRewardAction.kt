/*
 * Forwards a reward result to the page handler named callBack, then dismisses the shared general
 * ad dialog if it is still added.
 */
package com.zm.module.task.component.helper

import com.zm.module.task.component.view.ZmX5WebView

class NormalAdRewardAction(private val webview:ZmX5WebView, private val callBack:String) : (Int) -> Unit {

    override fun invoke(type: Int) {
        webview.callHandler(callBack, type)
        if (ZmX5WebViewHelper.normalAdDialog.isAdded) {
            ZmX5WebViewHelper.normalAdDialog.dismissAllowingStateLoss()
        }
    }
}
