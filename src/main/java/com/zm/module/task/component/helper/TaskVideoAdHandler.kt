/*
 * Bridge handler that starts a rewarded video for a task. It requires an integer taskId in the
 * payload JSON and sends that id back through the page's "videoAdCallback" when the reward fires.
 * Because the web view is nullable, a reward with no web view reaches the page as nothing.
 */
package com.zm.module.task.component.helper

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bravavik.android.video.RewardVideoHelper
import com.zm.common.utils.ToastUtils
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

class TaskVideoAdHandler(fragment: Fragment, rootView: ViewGroup, webview: WVJBWebView?) : WVJBWebView.WVJBHandler<Any?, Any?> {

    private val fragment: Fragment
    private val rootView: ViewGroup
    private val webview: WVJBWebView?

    init {
        this.fragment = fragment
        this.rootView = rootView
        this.webview = webview
    }

    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
        try {
            if (RewardVideoHelper.isBusy()) {
                return
            }
            // Parsing comes after the busy check but before the toast. A payload without an
            // integer taskId therefore replies "0" and shows no toast or video.
            val jsonObject = JSONObject(data.toString())
            val taskId = jsonObject.getInt("taskId")
            ToastUtils.toast("正在加载视频")
            RewardVideoHelper.showRewardVideo(fragment, "in_task_video2", rootView, object : RewardVideoHelper.RewardCallback() {
                override fun onReward() {
                    super.onReward()
                    // taskId is captured when the video is requested, so each reward reports the
                    // task that started its own video.
                    webview?.callHandler("videoAdCallback", taskId)
                }
            }, false)
            callback.onResult("1")
        }catch (t: Throwable) {
            t.printStackTrace()
            callback.onResult("0")
        }
    }
}
