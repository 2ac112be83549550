// Stand-in for the ad SDK's rewarded video: no ad network here, so a placeholder covers the page as the video; closing it pays the reward.
package com.bravavik.android.video

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ys.peaswalk.R

object RewardVideoHelper {
    private var busy = false

    /** Whether a video is showing. */
    @JvmStatic
    fun isBusy() = busy

    /** Shows the video for [adPosition] over [root]'s window; [callback] gets the reward when it is closed. */
    @JvmStatic
    fun showRewardVideo(fragment: Fragment, adPosition: String, root: ViewGroup, callback: RewardCallback, flag: Boolean) {
        val content = root.rootView.findViewById<ViewGroup>(android.R.id.content)
        busy = true
        content.addView(TextView(fragment.requireContext()).apply {
            id = R.id.reward_video_close
            text = "视频广告 $adPosition\n点击关闭"
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.DKGRAY)
            setOnClickListener {
                content.removeView(this)
                busy = false
                callback.onReward()
            }
        }, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    open class RewardCallback {
        open fun onReward() {}
    }
}
