/*
 * Bridge handler that reads a "level" from the payload, stores the parsed object in the shared
 * ZmX5WebViewHelper.jumpJsonObject, and passes the level to GameViewModel.jumpCoin.
 */
package com.zm.module.task.component.helper

import com.zm.module.task.component.view.ZmX5WebView
import com.zm.module.task.viewmodel.GameViewModel
import org.json.JSONObject
import kotlin.reflect.KProperty

class X5JumpWinHandler(
	private val viewModel: Lazy<GameViewModel>,
	private val viewModelMetadata: KProperty<*>
) : ZmX5WebView.WVJBHandler<Any, Any> {

	override fun handler(data: Any, callback: ZmX5WebView.WVJBResponseCallback<Any>) {
		try {
			ZmX5WebViewHelper.jumpJsonObject = JSONObject(data.toString())
			viewModel.value.jumpCoin(ZmX5WebViewHelper.jumpJsonObject.getInt("level"))
			// The reply is "1" only after jumpCoin returns; malformed JSON or a missing or
			// non-numeric level leads to "0" instead.
			callback.onResult("1")
		} catch (e: Throwable) {
			callback.onResult("0")
		}
	}

}
