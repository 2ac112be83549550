package com.zm.module.task.component.helper

import androidx.fragment.app.Fragment
import com.bravavik.android.reflect.DelegatedProperty
import com.bravavik.android.runtime.LazyValue
import com.zm.module.task.viewmodel.GameViewModel
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 通用广告弹窗
 */
class ShowNormalAdDialogHandler(
    val fragment: Fragment,
    val viewModel: LazyValue<GameViewModel>,
    val viewModelMetadata: DelegatedProperty,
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
