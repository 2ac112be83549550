/*
 * Plays a reward video at the placement named by "video_pos". When a reward is earned, it calls
 * the page handler whose name came in "callBack". Both keys are required: if either is missing,
 * getString throws, the stack trace is logged and the page gets "0".
 */
package com.zm.module.task.component.helper

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bravavik.android.video.RewardVideoHelper
import com.zm.common.utils.LogUtils
import com.zm.common.utils.ToastUtils
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 通用视频播放
 */
class ShowNormalAdVideoHandler(
    val fragment: Fragment,
    val rootView: ViewGroup,
    val webview: WVJBWebView
) : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            // A video already in progress makes the call return with no reply at all.
            if (RewardVideoHelper.isBusy()) {
                return
            }
            val jsonObject: JSONObject = JSONObject(data.toString())
            var callBackName = jsonObject.getString("callBack")
            var videoPos = jsonObject.getString("video_pos")
            ToastUtils.toast("正在加载视频")
            RewardVideoHelper.showRewardVideo(
                fragment, videoPos, rootView, object : RewardVideoHelper.RewardCallback() {

                    override fun onReward() {
                        super.onReward()
                        webview.callHandler(callBackName)
                    }
                }, false
            )

            // Sent as soon as the video is requested, not when it finishes or rewards.
            callback.onResult("1")
        } catch (e: Throwable) {
            LogUtils.tag("showNormalAdVideo").i("Throwable=${e.stackTraceToString()}")
            callback.onResult("0")
        }
    }
}
