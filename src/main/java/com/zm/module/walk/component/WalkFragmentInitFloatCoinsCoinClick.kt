/*
 * Handles a tap on a floating coin bubble. It reports the click, then, unless a reward video is
 * already busy, shows a loading toast, hides the bubble and plays a reward video. When the reward
 * arrives, it credits the bubble's coin through the view model.
 */
package com.zm.module.walk.component

import android.view.View

import com.bravavik.android.video.RewardVideoHelper
import com.zm.common.utils.ToastUtils
import com.zm.module.walk.R

import component.XYScrollView

class WalkFragmentInitFloatCoinsCoinClick(private val fragment: WalkFragment) : View.OnClickListener{
    override fun onClick(view: View) {
        fragment.bubbleReport("dd_qipaolx_click")
        if (RewardVideoHelper.isBusy()) return
        ToastUtils.toast("正在加载视频")
        view.visibility = View.INVISIBLE
        val sv = fragment.requireView().findViewById<XYScrollView>(R.id.sv_xy)
        RewardVideoHelper.showRewardVideo(
            fragment,
            "in_qipao_video2",
            sv,
            object : RewardVideoHelper.RewardCallback() {
                override fun onReward() {
                    super.onReward()
                    // The view's tag holds its index, so with a list of size 3, index 3 or a null
                    // list credits 0.
                    val index = view.tag.toString().toInt()
                    val randomCoinList = fragment.viewModel.randomCoinList.value
                    fragment.viewModel.addCoin(
                        index,
                        if (index >= randomCoinList?.size ?: 0)
                            0
                        else randomCoinList?.get(index)?.coin ?: 0
                    )
                }
            },
            false
        )


    }
}
