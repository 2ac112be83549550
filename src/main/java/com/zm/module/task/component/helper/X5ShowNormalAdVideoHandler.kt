/*
 * Bridge handler that plays a reward video at the payload's "video_pos" and, once the reward
 * fires, calls the page handler named in "callBack". The immediate reply only says the request was
 * started: "1" after showRewardVideo returns, or "0" if parsing or the call throws.
 */
package com.zm.module.task.component.helper

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bravavik.android.video.RewardVideoHelper
import com.zm.common.utils.ToastUtils
import com.zm.module.task.component.view.ZmX5WebView
import org.json.JSONObject

/**
 * 激励视频，获得奖励后回调页面
 */
internal class X5ShowNormalAdVideoHandler(
	private val fragment: Fragment,
	private val rootView: ViewGroup,
	private val webview: ZmX5WebView
) : ZmX5WebView.WVJBHandler<Any, Any> {

	override fun handler(data: Any, callback: ZmX5WebView.WVJBResponseCallback<Any>) {
		try {
			// While RewardVideoHelper reports busy, the request is dropped with no reply at all.
			if (RewardVideoHelper.isBusy()) return
			val jsonObject = JSONObject(data.toString())
			val callBack = jsonObject.getString("callBack")
			val videoPos = jsonObject.getString("video_pos")
			ToastUtils.toast("正在加载视频")
			RewardVideoHelper.showRewardVideo(
				fragment,
				videoPos,
				rootView,
				object : RewardVideoHelper.RewardCallback() {
					override fun onReward() {
						super.onReward()
						// Runs only when the reward is granted, and calls the page handler whose
						// name was read from the payload.
						webview.callHandler(callBack)
					}
				}
			)
			callback.onResult("1")
		} catch (e: Throwable) {
			e.printStackTrace()
			callback.onResult("0")
		}
	}

}
