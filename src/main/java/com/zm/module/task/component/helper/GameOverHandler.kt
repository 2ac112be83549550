/*
 * Handles the page's game-over message. A win asks the view model to award coins for the reported
 * "level", and a loss opens the game ad dialog with no coin result. The parsed message is stored
 * in the shared WVJBWebViewHelper.gameJsonObject, replacing the previous one.
 */
package com.zm.module.task.component.helper

import androidx.fragment.app.Fragment
import com.zm.module.task.viewmodel.GameViewModel
import kotlin.reflect.KProperty
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 结束游戏
 */
class GameOverHandler(
    val viewModel: Lazy<GameViewModel>,
    val viewModelMetadata: KProperty<*>,
    val fragment: Fragment,
    val webview: WVJBWebView
) : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            WVJBWebViewHelper.gameJsonObject = JSONObject(data.toString())
            if (WVJBWebViewHelper.gameJsonObject.getBoolean("isSuccess")) {
                viewModel.value.winCoin(WVJBWebViewHelper.gameJsonObject.getInt("level"))

            } else {
                WVJBWebViewHelper.showGameAdDialog(fragment, null, viewModel.value, webview)
            }
            callback.onResult("1")
        } catch (e: Throwable) {
            // Any failure answers "0", such as data that is not JSON or a missing "isSuccess" or
            // "level" key; "1" is sent only after the chosen branch returns.
            callback.onResult("0")
        }
    }
}
