/*
 * Adds the same two calendar reminders, each prefixed with the project name, through two entry
 * points: a plain object method and a top-level suspend function. Neither switches threads, so the
 * caller chooses where the calendar writes run.
 */
package com.zm.module.task.component.helper

import com.bravavik.android.calendar.CalendarReminder
import com.zm.common.router.KueRouter
import com.zm.module.task.R

object CalendarTips {
    fun show(){
        CalendarReminder.addEvent(KueRouter.context,"【${KueRouter.context!!.getString(R.string.project_name)}】手指点一点，奖励轻松得，勤签到快提现", 8)
        CalendarReminder.addEvent(KueRouter.context,"【${KueRouter.context!!.getString(R.string.project_name)}】幸运大转盘，看图猜答案，动手动脑赢金币", 15)
    }
}

/**
 * This is marked suspend but makes no suspending call, so it runs entirely on the caller's
 * context.
 */
suspend fun showCalendarTips() {
    CalendarReminder.addEvent(
        KueRouter.context,
        "【${KueRouter.context!!.getString(R.string.project_name)}】手指点一点，奖励轻松得，勤签到快提现",
        8
    )
    CalendarReminder.addEvent(
        KueRouter.context,
        "【${KueRouter.context!!.getString(R.string.project_name)}】幸运大转盘，看图猜答案，动手动脑赢金币",
        15
    )
}
