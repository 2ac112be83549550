/*
 * Handles a tap on the floating red packet. It reports the click and records a stat, then, unless
 * a reward video is busy, shows a loading toast, hides the packet and plays a reward video. When
 * the reward arrives, it credits the packet's coin through the view model.
 */
package com.zm.module.walk.component

import android.view.View

import com.bravavik.android.video.RewardVideoHelper
import com.bravavik.android.stat.StatUtils
import com.bravavik.android.report.EventReporter
import com.zm.common.utils.ToastUtils
import com.zm.module.walk.R

import component.XYScrollView

internal class WalkFragmentInitFloatRedPackageClick(private val fragment: WalkFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        EventReporter.report(
            "user_action",
            listOf("ddhd", "ddhd_click_floating_redpacket", "null", "null")
        )
        StatUtils.record("f_c")
        // Reporting and stat recording come before this check, so they count taps that play no
        // video.
        if (RewardVideoHelper.isBusy()) return
        ToastUtils.toast("正在加载视频")
        view!!.visibility = View.INVISIBLE
        val sv = fragment.requireView().findViewById<XYScrollView>(R.id.sv_xy)
        RewardVideoHelper.showRewardVideo(
            fragment,
            "in_ddhongbao_video",
            sv,
            object : RewardVideoHelper.RewardCallback() {
                override fun onReward() {
                    super.onReward()
                    // The tag gives the packet's index into the list, and a missing list or coin
                    // credits 0.
                    val index = view.tag.toString().toInt()
                    val floatRedPackageData = fragment.viewModel.floatRedPackageData.value
                    val floatRedPackageList = floatRedPackageData?.list
                    val floatRedPackage =
                        if (floatRedPackageList == null || floatRedPackageData == null)
                            null
                        else floatRedPackageList[index]
                    fragment.viewModel.addFloatRedPackage(
                        index,
                        floatRedPackage?.coin ?: 0
                    )
                }
            },
            false
        )
    }
}
