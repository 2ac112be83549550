package com.zm.module.task.component.helper

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bravavik.android.ee.a_2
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
            if (a_2.b()) {
                return
            }
            ToastUtils.toast("正在加载视频")
            // 用户签到看签到视频
            a_2.k(
                fragment,
                "in_task_video2",
                rootView,
                object : a_2.b() {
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
