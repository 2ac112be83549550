// Stand-in for the ad SDK's feed ads, which can't be had here: a placeholder ad view for a slot with an ad unit id, no ad for a slot without one.
package com.bravavik.android.ads

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView

object NewsFeedAd {
    /** The ad view for the unit [adId], or null when the slot has no unit. */
    @JvmStatic
    fun load(context: Context, adId: String): View? {
        if (adId.isBlank()) return null
        return TextView(context).apply {
            text = "广告 $adId"
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.rgb(0x4A, 0x90, 0xE2))
            minHeight = (80 * context.resources.displayMetrics.density).toInt()
        }
    }
}
