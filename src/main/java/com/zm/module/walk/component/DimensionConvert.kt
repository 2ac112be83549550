package com.zm.module.walk.component

import android.content.Context

/** Converts dp to px for a context's screen. */
object DimensionConvert {
    /**
     * Adding 0.5 rounds to the nearest pixel. For example, 10 dp at density 2.625 is 26.25 + 0.5,
     * which gives 26 px.
     */
    @JvmStatic
    fun dip2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
