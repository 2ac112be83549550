/*
 * Routes a URL sent by the page. Values starting with "http" open CustomerServiceActivity for the
 * customer service host, or the task page route for any other host. All other values are treated
 * as paths on the H5 host. Data without a "url" key does nothing, and no reply is sent in any
 * case.
 */
package com.zm.module.task.component.helper

import android.content.Intent
import com.zm.common.router.KueRouter
import com.zm.module.task.component.CustomerServiceActivity
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

object OpenUrlHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        val jsonObject: JSONObject = JSONObject(data.toString())
        if (jsonObject.has("url")) {
            var url = jsonObject.getString("url")
            if (url.startsWith("http")) {
                if (url.startsWith("https://ykf-webchat.7moor.com")) {
                    val intent = Intent(KueRouter.context, CustomerServiceActivity::class.java)
                    intent.putExtra("url", url)
                    intent.putExtra("no_bar", false)
                    KueRouter.context?.startActivity(intent)
                } else {
                    KueRouter.push("/module_task/page", mapOf("url" to url))

                }
            } else {
                KueRouter.push(
                    "/module_task/page", mapOf
                        ("url" to "https://h5.app.example" + url)
                )
            }

        }
    }
}
