/*
 * Bridge handler that passes the raw payload string, the lazy GameViewModel and the callback to
 * ZmX5WebViewHelper.showNormalAdDialog, then replies "1", or "0" if that call throws.
 */
package com.zm.module.task.component.helper

import androidx.fragment.app.Fragment
import com.zm.module.task.component.view.ZmX5WebView
import com.zm.module.task.viewmodel.GameViewModel
import kotlin.reflect.KProperty

//普通广告弹窗
internal class X5ShowNormalAdDialogHandler(
	private val fragment: Fragment,
	private val viewModel: Lazy<GameViewModel>,
	private val viewModelMetadata: KProperty<*>,
	private val webview: ZmX5WebView
) : ZmX5WebView.WVJBHandler<Any, Any> {
	override fun handler(data: Any, callback: ZmX5WebView.WVJBResponseCallback<Any>) {
		try {
			// viewModel.value creates the GameViewModel here if it does not exist yet; callback is
			// passed into the dialog as well as being answered below.
			ZmX5WebViewHelper.showNormalAdDialog(fragment, data.toString(), viewModel.value, callback, webview)
			callback.onResult("1")
		} catch (e: Throwable) {
			callback.onResult("0")
		}

	}


}
