package com.zm.common.ui

/** A looping pager's adapter: its indicator's dot drawable and how many dots it shows. */
interface InfinitePagerAdapter {
    /**
     * The drawable resource id for the dot at [index].
     */
    fun getIconResId(index: Int): Int

    fun getIndicatorCount(): Int
}
