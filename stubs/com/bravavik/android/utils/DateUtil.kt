// Stand-in for the SDK's date formatter under its package utils: hands on to com.bravavik.android.util.DateUtil.
package com.bravavik.android.utils

import java.util.Date

object DateUtil {
    fun format(date: Date, pattern: String): String = com.bravavik.android.util.DateUtil.formatDate(date, pattern)
}
