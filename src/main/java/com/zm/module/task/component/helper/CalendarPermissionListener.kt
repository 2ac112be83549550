/*
 * Handles the result list of a calendar permission request made through RxPermissions. A denial is
 * logged and ends handling. If every entry is granted, three more layers of checks must all pass:
 * RxPermissions state, PermissionUtils on BaseActivity.activity, and no revocation or pending
 * rationale. Only then, on the main dispatcher in GlobalScope, it clears three titled reminder
 * events, adds new calendar entries, shows a toast, reports the allow event and answers
 * wvjbResponseCallback with "1". The coroutine is not tied to any lifecycle, so it keeps running
 * after the page or activity goes away.
 */
package com.zm.module.task.component.helper

import android.Manifest
import androidx.core.app.ActivityCompat
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.bravavik.android.calendar.CalendarReminder
import com.bravavik.android.report.EventReporter
import com.bravavik.android.util.PermissionUtils
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter
import com.zm.common.utils.ToastUtils
import com.zm.module.task.R
import com.zm.module.task.component.view.ZmX5WebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CalendarPermissionListener(
    val rxPermissions: RxPermissions,
    val wvjbResponseCallback: ZmX5WebView.WVJBResponseCallback<Any>
) : (List<Permission>) -> Unit {
    override fun invoke(permissions: List<Permission>) {

        // The first entry with granted false ends the whole callback. The page callback is then never
        // called.
        permissions.forEach { it ->
            if (!it.granted) {
                // shouldShowRequestPermissionRationale picks which failure gets logged; only that branch records the reminder-cancel
                // event.
                if (it.shouldShowRequestPermissionRationale) {
                    // The one-element list makes the inner it the permission name, so the log line
                    // and the cancel report each run exactly once for this denial.
                    listOf(it.name).forEach {
                        com.bravavik.android.pn.a_2.q("insertCalendar").e("requestPermission onFailure$it")
                        EventReporter.report(
                            "user_action",
                            listOf(
                                "null",
                                "zz_task_reminderpop_cancel",
                                "null",
                                "null"
                            )
                        )
                    }
                    com.bravavik.android.pn.a_2.q("Permissions").e("requestPermission onFailure")
                } else {
                    // Same one-element trick: the inner it is the name, and no event is reported
                    // on this branch.
                    listOf(it.name).forEach {
                        com.bravavik.android.pn.a_2.q("insertCalendar").e("requestPermission onFailureWithNeverAsk$it")
                    }
                    com.bravavik.android.pn.a_2.q("Permissions").e("requestPermission onFailureWithNeverAsk")
                }
                return
            }
        }
        // Reached only when no entry was denied, which includes an empty list.
        com.bravavik.android.pn.a_2.q("insertCalendar").d("requestPermission onSuccess")

        // If any of these nested conditions is false, invoke returns without touching the calendar
        // and without answering wvjbResponseCallback.
        if (rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR) &&
            rxPermissions.isGranted(Manifest.permission.READ_CALENDAR)
        ) {
            if (PermissionUtils.hasPermissions(
                    BaseActivity.activity,
                    PermissionUtils.writeCalendarPermissions()
                ) && PermissionUtils.hasPermissions(
                    BaseActivity.activity,
                    PermissionUtils.readCalendarPermissions()
                )
            ) {
                // A true rationale flag means the system would still prompt about this permission,
                // so both flags must be false to continue.
                if (!rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR) &&
                    !rxPermissions.isRevoked(Manifest.permission.WRITE_CALENDAR) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(
                        BaseActivity.activity,
                        Manifest.permission.READ_CALENDAR
                    ) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(
                        BaseActivity.activity,
                        Manifest.permission.WRITE_CALENDAR
                    )
                ) {
                    // These steps repeat enableSignInReminder, run inside GlobalScope.launch(Dispatchers.Main).
                    GlobalScope.launch(Dispatchers.Main) {
                        // Each title is project_name wrapped in 【】 plus fixed text. context!!
                        // throws inside the coroutine if KueRouter.context is null, before any
                        // event is removed.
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
                        // 0..6 is inclusive: seven addCalendarNotify calls for offsets 0 to 6, and
                        // addCalendarTips only for offset 0.
                        for (i in 0..6) {
                            ZmX5WebViewHelper.addCalendarNotify(i)
                            if (i == 0) {
                                ZmX5WebViewHelper.addCalendarTips(i)
                            }
                        }
                        ToastUtils.toast("开启签到通知成功")
                        EventReporter.report(
                            "user_action",
                            listOf(
                                "null",
                                "zz_task_reminderpop_allow",
                                "null",
                                "null"
                            )
                        )
                        // The page gets "1" only after the toast and the allow report have run.
                        wvjbResponseCallback.onResult("1");
                    }
                }
            }
        }
    }
}
