/*
 * Handles a page share request: it parses the JSON payload, shares the page through ShareUntil
 * when url is non-empty and answers "1", and otherwise answers "0".
 */
package com.zm.module.task.component.helper

import com.zm.module.share.ShareUntil
import com.zm.module.task.component.view.ZmX5WebView

import org.json.JSONObject

object X5ShareHandler : ZmX5WebView.WVJBHandler<Any, Any> {

    // data为JSON：title（分享的标题）、summary（分享的内容）、url（分享的链接）、imgUrl（分享链接的图标）
    override fun handler(data: Any?, callback: ZmX5WebView.WVJBResponseCallback<Any>) {
        // Null data becomes the text "null", which org.json rejects with a JSONException that
        // leaves the method before any answer is sent.
        val json = JSONObject(data.toString())
        val title = if (json.has("title")) json.getString("title") else ""
        val summary = if (json.has("summary")) json.getString("summary") else ""
        val url = if (json.has("url")) json.getString("url") else ""
        val imgUrl = if (json.has("imgUrl")) json.getString("imgUrl") else ""
        // Only url decides the outcome; missing title, summary or imgUrl are passed on as empty
        // strings.
        if (url.length > 0) {
            ShareUntil.shareWebPage(url, title, summary, imgUrl)
            callback.onResult("1");
        } else {
            callback.onResult("0");
        }
    }
}
