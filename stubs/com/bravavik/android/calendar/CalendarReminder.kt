// Stand-in for the SDK's calendar reminder utility under its readable name: addEvent is rg.c's f.
package com.bravavik.android.calendar

import android.content.Context
import com.bravavik.android.rg.c

object CalendarReminder {
    fun addEvent(context: Context?, title: String, hour: Int) = c.f(context, title, hour)
}
