/*
 * Plays the in-game reward video when the page asks, then tells the page which reward to grant. A
 * "type" of 1 calls "gameReviveCallback", while any other or missing type calls
 * "gameSpiritCallback".
 */
package com.zm.module.task.component.helper

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bravavik.android.video.RewardVideoHelper
import com.zm.common.utils.ToastUtils
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

class ShowGameVideoHandler(
    val fragment: Fragment,
    val rootView: ViewGroup,
    val webview: WVJBWebView
) : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            // While a reward video is busy, the call returns with no reply, so the page gets
            // neither "1" nor "0".
            if (RewardVideoHelper.isBusy()) {
                return
            }
            val jsonObject: JSONObject = JSONObject(data.toString())
            var type = 0
            if (jsonObject.has("type")) {
                type = jsonObject.getInt("type")
            }
            ToastUtils.toast("正在加载视频")
            RewardVideoHelper.showRewardVideo(
                fragment, "in_game_video", rootView, object : RewardVideoHelper.RewardCallback() {

                    // Runs only when the video reports a reward; type is captured from this call's
                    // data.
                    override fun onReward() {
                        super.onReward()
                        if (type == 1) {
                            webview.callHandler("gameReviveCallback")
                        } else {
                            webview.callHandler("gameSpiritCallback")
                        }
                    }
                }, false
            )

            // "1" is sent right after the video is requested, before it plays, so it does not mean
            // the reward was earned.
            callback.onResult("1")
        } catch (e: Throwable) {
            e.printStackTrace()
            callback.onResult("0")
        }
    }
}
