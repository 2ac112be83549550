/*
 * Callback that passes an ad URL, together with the held fragment and root view, to
 * WVJBWebViewHelper.showAd, then logs the call.
 */
package com.zm.module.task.component.helper

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zm.common.utils.LogUtils

class ShowAdHandler(private val fragment: Fragment, private val rootView: ViewGroup) : (String) -> Unit {
    override fun invoke(url: String) {
        WVJBWebViewHelper.showAd(url, fragment, rootView)
        LogUtils.tag("WebAdTag").d("showAd")
    }
}
