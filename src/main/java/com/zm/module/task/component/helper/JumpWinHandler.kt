/*
 * Takes the page's jump win message, saves it as WVJBWebViewHelper.jumpJsonObject, and asks the
 * view model for the jump coin reward at its "level".
 */
package com.zm.module.task.component.helper

import com.zm.module.task.viewmodel.GameViewModel
import kotlin.reflect.KProperty
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

class JumpWinHandler(
    val viewModel: Lazy<GameViewModel>,
    val viewModelMetadata: KProperty<*>
) : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            WVJBWebViewHelper.jumpJsonObject = JSONObject(data.toString())
            viewModel.value.jumpCoin(WVJBWebViewHelper.jumpJsonObject.getInt("level"))
            callback.onResult("1")
        } catch (e: Throwable) {
            // Answers "0" when the data is not a JSON object or lacks an integer "level".
            callback.onResult("0")
        }
    }
}
