/*
 * Reads the system's display metrics on every call; nothing is cached.
 */
package com.zm.common.utils

import android.content.res.Resources

/** Screen measures. */
object ScreenUtils {
    /** [dp] in whole pixels of this screen. */
    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    /**
     * Same as dpToPx, which already rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 +
     * 0.5, truncated to 28.
     */
    @JvmStatic
    fun dpToPxInt(dp: Float): Int = dpToPx(dp)

    @JvmStatic
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels
}
