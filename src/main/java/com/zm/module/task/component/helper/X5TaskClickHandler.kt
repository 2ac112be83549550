/*
 * Answers a bridge call by calling z.c.f(). The data is ignored, and the callback is never called.
 */
package com.zm.module.task.component.helper

import com.bravavik.android.un.z
import com.zm.module.task.component.view.ZmX5WebView

internal object X5TaskClickHandler : ZmX5WebView.WVJBHandler<Any, Any> {
	override fun handler(data: Any?, callback: ZmX5WebView.WVJBResponseCallback<Any>?) {
		z.c.f()
	}
}
