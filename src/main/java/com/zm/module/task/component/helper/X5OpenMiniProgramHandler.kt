/*
 * Bridge handler that opens a mini program from the payload's "appId" and "path". When an "id" is
 * given, it then sends that id back to the page's openAutoDownloadSuccess handler and reports a
 * user_action event.
 */
package com.zm.module.task.component.helper

import com.bravavik.android.report.EventReporter
import com.zm.module.share.ShareUntil
import com.zm.module.task.component.view.ZmX5WebView
import org.json.JSONObject

/**
 * 拉起微信小程序
 */
internal class X5OpenMiniProgramHandler(
	private val webview: ZmX5WebView
) : ZmX5WebView.WVJBHandler<Any, Any> {

	override fun handler(data: Any, callback: ZmX5WebView.WVJBResponseCallback<Any>) {
		val jsonObject = JSONObject(data.toString())
		// optString yields an empty string when "id" is absent, which skips the notify-and-report
		// step.
		val openAutoDownloadCallBack = jsonObject.optString("id")
		// A missing "appId" or "path" throws out of handler, since nothing here catches it.
		ShareUntil.openMiniProgram(
			jsonObject.getString("appId"),
			jsonObject.getString("path")
		)
		if (!openAutoDownloadCallBack.isNullOrEmpty()) {
			webview.callHandler(
				"openAutoDownloadSuccess",
				openAutoDownloadCallBack
			)
			EventReporter.report(
				"user_action",
				listOf(
					"null",
					"huanxing_wechatmini",
					"null",
					"null",
					jsonObject.getString("appId")
				)
			)
		}
	}

}
