/*
 * Bridge handler that reads title, summary, url and imgUrl from the JSON text of data, using an
 * empty string for any absent key. It starts a web-page share only when url is non-empty. The JS
 * side gets "1" when a share was started and "0" otherwise.
 */
package com.zm.module.task.component.helper

import com.zm.module.share.ShareUntil

import org.json.JSONObject

import wendu.webviewjavascriptbridge.WVJBWebView

object ShareHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, jsCallback: WVJBWebView.WVJBResponseCallback<Any?>) {
        val json = JSONObject(data.toString())
        val shareTitle = if (json.has("title")) {
            json.getString("title")
        } else {
            ""
        }
        val shareDescription = if (json.has("summary")) {
            json.getString("summary")
        } else {
            ""
        }
        val shareUrl = if (json.has("url")) {
            json.getString("url")
        } else {
            ""
        }
        val imgUrl = if (json.has("imgUrl")) {
            json.getString("imgUrl")
        } else {
            ""
        }

        if (shareUrl.isNotEmpty()) {
            ShareUntil.shareWebPage(shareUrl, shareTitle, shareDescription, imgUrl)
            jsCallback.onResult("1")
        } else {
            jsCallback.onResult("0")
        }
    }
}
