/*
 * Runs the sign-in reminder setup. It removes three reminder events whose titles are built from
 * project_name, adds notify entries for offsets 0 to 6 and one tip for offset 0, then shows a
 * success toast, reports the allow action and answers the page with "1". The steps run strictly in
 * that order, so the page answer comes last. If an earlier step throws, the callback is never
 * answered.
 */
package com.zm.module.task.component.helper

import com.tbruyelle.rxpermissions2.RxPermissions
import com.bravavik.android.calendar.CalendarReminder
import com.bravavik.android.report.EventReporter
import com.zm.common.router.KueRouter
import com.zm.common.utils.ToastUtils
import com.zm.module.task.R
import com.zm.module.task.component.view.ZmX5WebView

suspend fun enableSignInReminder(
    rxPermissions: RxPermissions,
    callback: ZmX5WebView.WVJBResponseCallback<Any>
) {
    // context!! throws if KueRouter.context is null, and that happens before any event is removed.
    CalendarReminder.removeEvents(
        KueRouter.context,
        "【${KueRouter.context!!.getString(R.string.project_name)}】签到领金币啦!"
    )
    CalendarReminder.removeEvents(
        KueRouter.context,
        "【${KueRouter.context!!.getString(R.string.project_name)}】手指点一点，奖励轻松得，勤签到快提现"
    )
    CalendarReminder.removeEvents(
        KueRouter.context,
        "【${KueRouter.context!!.getString(R.string.project_name)}】幸运大转盘，看图猜答案，动手动脑赢金币"
    )
    // Seven calls for offsets 0 to 6; addCalendarTips runs once, for offset 0 only.
    for (i in 0..6) {
        ZmX5WebViewHelper.addCalendarNotify(i)
        if (i == 0) {
            ZmX5WebViewHelper.addCalendarTips(i)
        }
    }
    ToastUtils.toast("开启签到通知成功")
    // The four-slot list holds literal "null" strings around the allow action tag, not null
    // references.
    EventReporter.report(
        "user_action",
        listOf(
            "null",
            "zz_task_reminderpop_allow",
            "null",
            "null"
        )
    )
    // "1" is the only answer sent from here.
    callback.onResult("1");
}
