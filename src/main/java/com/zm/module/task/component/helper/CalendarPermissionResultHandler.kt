/*
 * Handles the result list of a calendar permission request made for the JS bridge. The first
 * permission that is not granted ends the handling: with a rationale it logs and reports a cancel
 * event, and without one it logs a never-ask failure. In both of those cases the JS callback is
 * never answered. When every entry is granted, the grant is checked again through RxPermissions,
 * PermissionUtils and ActivityCompat. Only if all checks pass does a main-thread coroutine rebuild
 * the reminders and answer the callback with "1".
 */
package com.zm.module.task.component.helper

import android.Manifest

import androidx.core.app.ActivityCompat

import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.bravavik.android.pn.a_2 as Logger
import com.bravavik.android.report.EventReporter
import com.bravavik.android.calendar.CalendarReminder
import com.bravavik.android.util.PermissionUtils
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter
import com.zm.common.utils.ToastUtils
import com.zm.module.task.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * Keeps the RxPermissions used for the recheck and the bridge callback that is answered with "1"
 * on success.
 */
class CalendarPermissionResultHandler (private val rxPermissions: RxPermissions, private val callback: WVJBWebView.WVJBResponseCallback<Any?>): Function1<List<Permission>, Unit> {
    override fun invoke(it: List<Permission>) {
        it.forEach {
            // granted marks a granted permission; move on to the next one.
            if(it.granted) {
                return@forEach
            }

            // This permission was denied but can still be asked for, unlike the never-ask-again
            // case handled below.
            if (it.shouldShowRequestPermissionRationale) {
                // onFailure
                var permissions: List<String> = listOf(it.name)

                permissions.forEach {
                    Logger.q("insertCalendar").e("requestPermission onFailure"+it)
                    EventReporter.report(
                        "user_action", listOf("null", "zz_task_reminderpop_cancel", "null", "null")
                    )
                }
                Logger.q("Permissions")
                    .e("requestPermission onFailure")

                // forEach is inline, so this return leaves invoke itself: the remaining
                // permissions go unchecked and the callback is not called.
                return
            }

            // Reached when the permission is denied and no rationale would be shown, which this
            // code logs as never-ask; no report event is sent here.
            var permissions: List<String> = listOf(it.name)
            permissions.forEach {
                Logger.q("insertCalendar").e("requestPermission onFailureWithNeverAsk"+it)

            }
            Logger.q("Permissions")
                .e("requestPermission onFailureWithNeverAsk")

            return
        }
        // Only reached when every entry was granted, including an empty list, where forEach runs
        // zero times.
        Logger.q("insertCalendar").d("requestPermission onSuccess")
        if (rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR) &&
            rxPermissions.isGranted(Manifest.permission.READ_CALENDAR)) {
            // Holds the result of PermissionUtils.hasPermissions for the write group against the
            // current activity; both this and the read result must be true to go on.
            val needWriteVerify = PermissionUtils.hasPermissions(
                BaseActivity.getActivity(),
                PermissionUtils.writeCalendarPermissions()
            )
            val needReadVerify = PermissionUtils.hasPermissions(
                BaseActivity.getActivity(),
                PermissionUtils.readCalendarPermissions()
            )

            if (needWriteVerify && needReadVerify) {
                // Last gate: neither permission may be revoked by policy, and neither may have a
                // rationale pending. If any check fails, nothing runs and the callback stays
                // unanswered.
                if (!rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR) &&
                    !rxPermissions.isRevoked(Manifest.permission.WRITE_CALENDAR) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(
                        BaseActivity.getActivity(),
                        Manifest.permission.READ_CALENDAR
                    ) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(
                        BaseActivity.getActivity(),
                        Manifest.permission.WRITE_CALENDAR
                    )
                ) {
                    // The reminder work runs on the main dispatcher through GlobalScope, so it is
                    // tied to no lifecycle; its steps mirror enableCalendarNotify.
                    GlobalScope.launch(Dispatchers.Main) {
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
                            WVJBWebViewHelper.addCalendarNotify(it)
                            if (it == 0) {
                                WVJBWebViewHelper.addCalendarTips(it)
                            }

                        }
                        ToastUtils.toast("开启签到通知成功")
                        EventReporter.report(
                            "user_action", listOf("null", "zz_task_reminderpop_allow", "null", "null")
                        )
                        callback.onResult("1")
                    }


                }

            }

        }
    }
}
