package com.zm.module.share

import com.zm.common.utils.ToastUtils
import wechat.WeChat

/** The app's share module: hands links, pictures and mini programs to WeChat. */
object ShareUntil {
    @JvmStatic
    fun openMiniProgram(appId: String, path: String) {
        if (!WeChat.launchMiniProgram(appId, path)) ToastUtils.toast("请先安装微信")
    }
}
