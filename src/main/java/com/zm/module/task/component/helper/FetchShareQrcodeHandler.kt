/*
 * Bridge handler that lets the web page ask the GameViewModel to fetch the share QR code. The
 * request is made only when an app context exists and Constants.INVITE_CODE is non-empty.
 */
package com.zm.module.task.component.helper

import com.zm.common.router.KueRouter
import com.zm.common.utils.ToastUtils
import com.zm.module.task.viewmodel.GameViewModel
import configs.Constants
import wendu.webviewjavascriptbridge.WVJBWebView
import kotlin.reflect.KProperty

class FetchShareQrcodeHandler(viewModel: Lazy<*>, viewModelMetadata: KProperty<*>) : WVJBWebView.WVJBHandler<Any?, Any?> {

    /**
     * Kept as an untyped Lazy and cast to GameViewModel on each call, so a Lazy of another type
     * fails with a cast exception.
     */
    val viewModel: Lazy<*>
    val viewModelMetadata: KProperty<*>

    init {
        this.viewModel = viewModel
        this.viewModelMetadata = viewModelMetadata
    }

    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
        //查看 邀请码/二维码
        if (KueRouter.context != null) {
            if (Constants.INVITE_CODE.isNotEmpty()) {
                (viewModel.value as GameViewModel).fetchShareQrcode()
                callback.onResult("1")
            } else {
                ToastUtils.toast("用户邀请码为空")
                callback.onResult("1")
            }
        }
    }
}
