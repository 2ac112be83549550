/*
 * Clears three earlier calendar reminders, each matched by a title built from the project_name
 * string. It then schedules notifications for offsets 0 through 6, with the extra tip only for
 * offset 0. Finally it shows a toast, reports the allow event and answers the JS callback with
 * "1".
 */
package com.zm.module.task.component.helper

import com.tbruyelle.rxpermissions2.RxPermissions
import com.bravavik.android.report.EventReporter
import com.bravavik.android.calendar.CalendarReminder
import com.zm.common.router.KueRouter
import com.zm.common.utils.ToastUtils
import com.zm.module.task.R

import wendu.webviewjavascriptbridge.WVJBWebView

suspend fun enableCalendarNotify(rxPermissions: RxPermissions, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
    CalendarReminder.removeEvents(
            KueRouter.getContext(),
                    "【" + KueRouter.getContext()!!.getString(R.string.project_name) + "】签到领金币啦!"
            )
            CalendarReminder.removeEvents(
                KueRouter.getContext(),
                    "【" + KueRouter.getContext()!!.getString(R.string.project_name) + "】手指点一点，奖励轻松得，勤签到快提现"
            )
            CalendarReminder.removeEvents(
                KueRouter.getContext(),
                    "【" + KueRouter.getContext()!!.getString(R.string.project_name) + "】幸运大转盘，看图猜答案，动手动脑赢金币"
            )

            (0..6).forEach {
                // The range 0..6 is inclusive, so addCalendarNotify runs seven times and
                // addCalendarTips runs once, on the first pass.
                WVJBWebViewHelper.addCalendarNotify(it)
                if(it==0){
                    WVJBWebViewHelper.addCalendarTips(it)
                }

            }
            ToastUtils.toast("开启签到通知成功")
    EventReporter.report(
        "user_action", listOf("null", "zz_task_reminderpop_allow", "null", "null")
    )
            callback.onResult("1")
}
