/*
 * Answers the web page's invite-code check when KueRouter.context is set. It either calls
 * fetchShareQrcode on the GameViewModel or shows a toast about an empty code, and it replies "1"
 * in both cases.
 */
package com.zm.module.task.component.helper

import com.zm.common.router.KueRouter
import com.zm.common.utils.ToastUtils
import com.zm.module.task.component.view.ZmX5WebView
import com.zm.module.task.viewmodel.GameViewModel
import configs.Constants
import kotlin.reflect.KProperty

class InviteCodeCheckHandler(
    private val viewModel: Lazy<GameViewModel>,
    private val viewModelMetadata: KProperty<*>
) :
    ZmX5WebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, callback: ZmX5WebView.WVJBResponseCallback<Any>?) {
        // When the context is null, nothing runs and the callback gets no reply.
        KueRouter.context?.let {
            if (Constants.INVITE_CODE.isNotEmpty()) {
                // Reading viewModel.value creates the view model on first access.
                viewModel.value.fetchShareQrcode()
                callback!!.onResult("1")
            } else {
                ToastUtils.toast("用户邀请码为空")
                callback!!.onResult("1")
            }
        }
    }
}
