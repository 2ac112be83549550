package com.zm.module.task.component.helper

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zm.common.utils.LogUtils

class ShowAdHandler(private val fragment: Fragment, private val root_view: ViewGroup) : (String) -> Unit {
    override fun invoke(ulr: String) {
        WVJBWebViewHelper.showAd(ulr, fragment, root_view)
        LogUtils.tag("WebAdTag").d("showAd")
    }
}
