/*
 * Starts the sign-in reward video for the web page and tells the web view when the reward is
 * earned. While RewardVideoHelper is busy it returns at once. Otherwise it shows a toast, calls
 * showRewardVideo with placement "in_task_video2", and replies "1" straight after that call,
 * before the video ends. Any throwable leads to a reply of "0".
 */
package com.zm.module.task.component.helper

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bravavik.android.video.RewardVideoHelper
import com.zm.common.utils.ToastUtils
import com.zm.module.task.component.view.ZmX5WebView

class SignInVideoHandler(
    private val fragment: Fragment,
    private val rootView: ViewGroup,
    private val webview: ZmX5WebView
) :
    ZmX5WebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, callback: ZmX5WebView.WVJBResponseCallback<Any>?) {
        try {
            // In the busy case no reply is sent.
            if (RewardVideoHelper.isBusy()) {
                return
            }
            ToastUtils.toast("正在加载视频")
            // 用户签到看签到视频
            RewardVideoHelper.showRewardVideo(
                fragment,
                "in_task_video2",
                rootView,
                object : RewardVideoHelper.RewardCallback() {
                    // The web side learns of the reward through signInVideoAdCallback, not through
                    // the reply.
                    override fun onReward() {
                        super.onReward()
                        // 签到视频看完回调h5
                        webview.callHandler("signInVideoAdCallback")
                    }
                }
            )
            callback!!.onResult("1")
        } catch (e: Throwable) {
            e.printStackTrace()
            callback!!.onResult("0")
        }
    }
}
