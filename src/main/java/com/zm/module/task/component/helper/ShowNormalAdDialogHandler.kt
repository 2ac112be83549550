/*
 * Hands the page's raw data string, the view model, the bridge callback and the web view to
 * WVJBWebViewHelper.showNormalAdDialog, then replies "1". Null data or any thrown error replies
 * "0" instead.
 */
package com.zm.module.task.component.helper

import androidx.fragment.app.Fragment
import com.zm.module.task.viewmodel.GameViewModel
import kotlin.reflect.KProperty
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 通用广告弹窗
 */
class ShowNormalAdDialogHandler(
    val fragment: Fragment,
    val viewModel: Lazy<GameViewModel>,
    val viewModelMetadata: KProperty<*>,
    val webview: WVJBWebView
) : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            WVJBWebViewHelper.showNormalAdDialog(
                fragment,
                data!!.toString(),
                viewModel.value,
                callback,
                webview
            )
            callback.onResult("1")
        } catch (e: Throwable) {
            callback.onResult("0")
        }
    }
}
