package com.zm.common.utils

/** Text checks. */
object StringUtils {
    /** True for null or "". */
    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()
}
