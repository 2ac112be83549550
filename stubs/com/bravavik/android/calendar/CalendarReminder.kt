// Stand-in for the SDK's calendar reminder utility: keeps the app's reminders in the device calendar through CalendarContract, in a local calendar of the app's own. removeEvents removes the entries of a title, addEvent adds a daily one at an hour, add one at a time.
package com.bravavik.android.calendar

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.provider.CalendarContract
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import android.provider.CalendarContract.Reminders
import java.util.Calendar
import java.util.TimeZone

object CalendarReminder {
    /** Removes the app's calendar entries titled [title]. */
    fun removeEvents(context: Context?, title: String) {
        context ?: return
        context.contentResolver.delete(
            Events.CONTENT_URI, "${Events.CALENDAR_ID}=? AND ${Events.TITLE}=?",
            arrayOf(calendarId(context).toString(), title)
        )
    }

    /** Adds [title] every day at [hour]:00, from today on. */
    fun addEvent(context: Context?, title: String, hour: Int) {
        val start = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        add(context, title, start.timeInMillis, "FREQ=DAILY")
    }

    /** Adds [title] at [start] (repeating by [rule] when given) with an alarm at its time; its event id. */
    fun add(context: Context?, title: String, start: Long, rule: String? = null): Long {
        context ?: return -1
        val values = ContentValues().apply {
            put(Events.CALENDAR_ID, calendarId(context))
            put(Events.TITLE, title)
            put(Events.DESCRIPTION, title)
            put(Events.DTSTART, start)
            put(Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
            put(Events.HAS_ALARM, 1)
            if (rule == null) put(Events.DTEND, start + 10 * 60_000L) else {
                put(Events.RRULE, rule)
                put(Events.DURATION, "PT10M")
            }
        }
        val event = ContentUris.parseId(context.contentResolver.insert(Events.CONTENT_URI, values)!!)
        context.contentResolver.insert(Reminders.CONTENT_URI, ContentValues().apply {
            put(Reminders.EVENT_ID, event)
            put(Reminders.MINUTES, 0)
            put(Reminders.METHOD, Reminders.METHOD_ALERT)
        })
        return event
    }

    /** The app's own local calendar, made on first use. */
    private fun calendarId(context: Context): Long {
        val account = context.packageName
        context.contentResolver.query(
            Calendars.CONTENT_URI, arrayOf(Calendars._ID), "${Calendars.ACCOUNT_NAME}=?", arrayOf(account), null
        )?.use { if (it.moveToFirst()) return it.getLong(0) }
        val values = ContentValues().apply {
            put(Calendars.ACCOUNT_NAME, account)
            put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            put(Calendars.NAME, account)
            put(Calendars.CALENDAR_DISPLAY_NAME, account)
            put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER)
            put(Calendars.OWNER_ACCOUNT, account)
            put(Calendars.VISIBLE, 1)
            put(Calendars.SYNC_EVENTS, 1)
            put(Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().id)
        }
        val uri = Calendars.CONTENT_URI.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(Calendars.ACCOUNT_NAME, account)
            .appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            .build()
        return ContentUris.parseId(context.contentResolver.insert(uri, values)!!)
    }
}
