/*
 * Routes a URL from the bridge payload. Relative paths are prefixed with a fixed H5 host and
 * opened in the task page. Customer-service chat URLs open CustomerServiceActivity, and all other
 * http URLs open in the task page.
 */
package com.zm.module.task.component.helper

import android.content.Intent
import com.zm.common.router.KueRouter
import com.zm.module.task.component.CustomerServiceActivity
import com.zm.module.task.component.view.ZmX5WebView
import org.json.JSONObject

/**
 * 打开页面链接，客服链接用客服页打开
 */

internal object X5OpenUrlHandler :
	ZmX5WebView.WVJBHandler<Any, Any> {

	override fun handler(data: Any, callback: ZmX5WebView.WVJBResponseCallback<Any>) {
		val jsonObject = JSONObject(data.toString())
		if (jsonObject.has("url")) {
			val url = jsonObject.getString("url")
			// Example: "/a/b" becomes the fixed host followed by "/a/b"; any string starting with
			// "http", including "https", skips the prefix.
			if (!url.startsWith("http")) {
				KueRouter.push(
					"/module_task/page",
					mapOf(Pair("url", "https://h5.example$url"))
				)
			} else {
				// Only URLs with this exact chat prefix go to CustomerServiceActivity, with the
				// toolbar flag set to false.
				if (url.startsWith("https://ykf-webchat.7moor.com")) {
					val intent = Intent(KueRouter.context, CustomerServiceActivity::class.java)
					intent.putExtra("url", url)
					intent.putExtra("no_bar", false)
					KueRouter.context?.startActivity(intent)
				} else {
					KueRouter.push("/module_task/page", mapOf("url" to url))
				}
			}
		}

	}

}
