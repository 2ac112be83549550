/*
 * Reads a phone number from a JSON bridge payload, opens the dialer prefilled with it when one is
 * present, and then replies "1" to the page.
 */
package com.zm.module.task.component.helper

import android.content.Intent
import android.net.Uri
import com.zm.common.router.KueRouter
import com.zm.module.task.component.view.ZmX5WebView
import org.json.JSONObject

fun dialPhone(
	data: Any,
	callback: ZmX5WebView.WVJBResponseCallback<Any>
) {
	// Overwrites the shared ZmX5WebViewHelper.gameJsonObject with this payload; malformed JSON
	// throws here, before any reply is sent.
	ZmX5WebViewHelper.gameJsonObject = JSONObject(data.toString())
	val phone: String = if (ZmX5WebViewHelper.gameJsonObject.has("phone")) {
		ZmX5WebViewHelper.gameJsonObject.getString("phone")
	} else {
		""
	}
	// An absent or empty phone skips the dialer but still reaches the "1" reply.
	if (phone.isNotEmpty()) {
		val intent = Intent()
		intent.setAction(Intent.ACTION_DIAL)
		intent.setData(Uri.parse("tel:$phone"))
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context; if
		// KueRouter.context is null, nothing starts.
		intent.flags =
			Intent.FLAG_ACTIVITY_NEW_TASK
		KueRouter.context?.startActivity(intent)
	}
	callback.onResult("1")
}
