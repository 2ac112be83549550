/*
 * Opens the mini program named by the page's "appId" and "path" through ShareUntil. When an "id"
 * is also given, it tells the page through "openAutoDownloadSuccess" and reports a user action
 * event.
 */
package com.zm.module.task.component.helper

import com.bravavik.android.report.EventReporter
import com.zm.module.share.ShareUntil
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

class OpenMiniProgramHandler(val webview: WVJBWebView) :
    WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        val jsonObject: JSONObject = JSONObject(data.toString())
        val mainId: String = jsonObject.optString("id")
        val appId: String = jsonObject.getString("appId")
        val path: String = jsonObject.getString("path")
        ShareUntil.openMiniProgram(appId, path)
        // optString gives an empty string for a missing "id", which skips both steps. By contrast,
        // getString throws when "appId" or "path" is missing.
        if (mainId.isNotEmpty()) {
            webview.callHandler("openAutoDownloadSuccess", mainId)
            EventReporter.report("user_action", arrayListOf("null", "huanxing_wechatmini", "null", "null", appId))
        }
    }
}
