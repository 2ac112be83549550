// Stand-in for the ad SDK's reward video under its readable name: the same as video.RewardVideoHelper.
package com.bravavik.android.ad

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bravavik.android.video.RewardVideoHelper

object RewardVideoAd {
    open class Callback : RewardVideoHelper.RewardCallback()

    fun isLoading() = RewardVideoHelper.isBusy()

    fun show(fragment: Fragment, adPos: String, container: ViewGroup, callback: Callback, preload: Boolean) =
        RewardVideoHelper.showRewardVideo(fragment, adPos, container, callback, preload)
}
