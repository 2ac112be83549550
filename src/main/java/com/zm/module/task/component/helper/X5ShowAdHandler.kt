/*
 * Action that shows an ad for the given URL inside the fragment's root view through the WVJB
 * helper, then logs the call.
 */
package com.zm.module.task.component.helper

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zm.common.utils.LogUtils

class X5ShowAdHandler(private val fragment: Fragment, private val rootView: ViewGroup): (String) -> Unit{
            override  fun invoke(url: String) {
                ZmX5WebViewHelper.run {
                    WVJBWebViewHelper.showAd(url, fragment, rootView)
                    LogUtils.tag("WebAdTag").d("showAd")
                }
            }
        }
