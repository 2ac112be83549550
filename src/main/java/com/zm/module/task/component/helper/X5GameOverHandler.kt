/*
 * Bridge handler for a game-over message. It parses the payload into the shared
 * ZmX5WebViewHelper.gameJsonObject, then either asks GameViewModel to award coins for the reported
 * level or shows the game ad dialog. The page gets "1" once that finishes, or "0" if any step
 * throws.
 */
package com.zm.module.task.component.helper

import androidx.fragment.app.Fragment
import com.zm.module.task.component.view.ZmX5WebView
import com.zm.module.task.viewmodel.GameViewModel
import org.json.JSONObject
import kotlin.reflect.KProperty

internal class X5GameOverHandler(
	private val viewModel: Lazy<GameViewModel>,
	private val viewModelMetadata: KProperty<*>,
	private val fragment: Fragment,
	private val webview: ZmX5WebView
) : ZmX5WebView.WVJBHandler<Any, Any> {

	override fun handler(data: Any, callback: ZmX5WebView.WVJBResponseCallback<Any>) {
		try {
			ZmX5WebViewHelper.gameJsonObject = JSONObject(data.toString())
			// A missing "isSuccess" or "level" key throws and leads to the "0" reply; for example,
			// {"isSuccess":true,"level":3} calls winCoin(3).
			if (ZmX5WebViewHelper.gameJsonObject.getBoolean("isSuccess")) {
				viewModel.value.winCoin(ZmX5WebViewHelper.gameJsonObject.getInt("level"))
			} else {
				//弹广告弹窗
				ZmX5WebViewHelper.showGameAdDialog(fragment, null, viewModel.value, webview)
			}
			callback.onResult("1")
		} catch (e: Throwable) {
			callback.onResult("0")
		}
	}

}
