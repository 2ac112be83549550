/*
 * Passes the level from the shared jumpJsonObject to the view model, calls the page handler named
 * by its callBack entry, then dismisses the shared jump dialog; both keys must already be set.
 */
package com.zm.module.task.component.helper

import com.zm.module.task.component.view.ZmX5WebView
import com.zm.module.task.viewmodel.GameViewModel

class JumpAdDialogAction(private val viewModel: GameViewModel, private val webview: ZmX5WebView):()->Unit {
    override fun invoke() {
        viewModel.jumpDoubleCoin(ZmX5WebViewHelper.jumpJsonObject.getInt("level"))
        webview.callHandler(ZmX5WebViewHelper.jumpJsonObject.getString("callBack"))
        ZmX5WebViewHelper. jumpDialog.dismissAllowingStateLoss()

    }

}
