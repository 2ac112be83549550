/*
 * Handles a bridge call that makes sure both calendar permissions are held, asking the user only
 * for those not yet granted. When both pass a chain of checks, it replies "1" from a main-thread
 * coroutine. It shares its permission flow with AddRedRainCalendarHandler but touches no calendar
 * data and reports a different event. On a denial, onNext writes only a log entry before it
 * returns.
 */
package com.zm.module.task.component.helper

import android.Manifest

import androidx.core.app.ActivityCompat

import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.bravavik.android.pn.a_2
import com.bravavik.android.report.EventReporter
import com.bravavik.android.util.PermissionUtils
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter

import io.reactivex.rxkotlin.subscribeBy

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 唤起系统日历读写权限
 */
object RequestCalendarPermissionHandler : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        // With no context in KueRouter the handler returns before reporting the event and without
        // calling the callback.
        val activity = KueRouter.context?:return
        val rxPermissions: RxPermissions = RxPermissions(activity)
        // 系统日历权限申请弹窗展示埋点
        EventReporter.report("user_action", listOf("null", "zz_task_reminderpop_show", "null", "null"))
        val currentPermissions = arrayOf(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
        val needRequestPermissions = mutableListOf<String>()
        // Collects the permissions not yet granted: with both granted the list is empty, and with
        // neither granted it holds both in array order.
        for (i in currentPermissions.indices) {
            if (!rxPermissions.isGranted(currentPermissions[i])) {
                needRequestPermissions += currentPermissions[i]
            }
        }

        // An empty list means both permissions passed the check above, so no request dialog
        // is shown on this path.
        if (needRequestPermissions.isEmpty()) { // 申请的权限都已经通过
            a_2.q("Permissions").d("requestPermission onSuccess")
            a_2.q("insertCalendar").d("requestPermission onSuccess")
            if (rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR) &&
                    rxPermissions.isGranted(Manifest.permission.READ_CALENDAR)) {
                // All six conditions must hold: both PermissionUtils checks against
                // BaseActivity.activity pass, neither permission is revoked, and no rationale is
                // pending for either. If any of them fails, this path sends no reply.
                if (PermissionUtils.hasPermissions(BaseActivity.activity, PermissionUtils.writeCalendarPermissions()) &&
                        PermissionUtils.hasPermissions(BaseActivity.activity, PermissionUtils.readCalendarPermissions()) &&
                        !rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR) &&
                        !rxPermissions.isRevoked(Manifest.permission.WRITE_CALENDAR) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity, Manifest.permission.READ_CALENDAR) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity, Manifest.permission.WRITE_CALENDAR)) {
                    // The reply is sent from inside the GlobalScope.launch block, not directly on this line.
                    GlobalScope.launch(Dispatchers.Main) {
                        callback.onResult("1")
                    }
                }
            }
        } else {
            // 申请权限并回调
            rxPermissions.requestEach(*needRequestPermissions.toTypedArray()).buffer(currentPermissions.size).subscribeBy(
                onError = PermissionErrorHandler,
                onNext = fun(permissions: List<Permission>) {
                    // granted: 已授权；shouldShowRequestPermissionRationale: 被拒绝但仍可再次询问
                    for (permission in permissions) {
                        // The first permission in the list that is not granted ends the callback.
                        if (!permission.granted) {
                            // A denial that can still be asked again and one logged as never-ask
                            // differ only in the log text; neither reports an event or calls the
                            // callback.
                            if (permission.shouldShowRequestPermissionRationale) {
                                a_2.q("Permissions").e("requestPermission onFailure")
                                // return leaves only the anonymous onNext function.
                                return
                            }
                            a_2.q("Permissions").e("requestPermission onFailureWithNeverAsk")
                            return
                        }
                    }
                    // Reached only when all buffered results are granted. Buffering by two still
                    // emits a one-item list, once the request completes, when only one permission
                    // was requested.
                    a_2.q("insertCalendar").d("requestPermission onSuccess")
                    if (rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR) &&
                            rxPermissions.isGranted(Manifest.permission.READ_CALENDAR)) {
                        // The same six checks as on the already-granted path must hold again
                        // before "1" is sent.
                        if (PermissionUtils.hasPermissions(BaseActivity.activity, PermissionUtils.writeCalendarPermissions()) &&
                                PermissionUtils.hasPermissions(BaseActivity.activity, PermissionUtils.readCalendarPermissions()) &&
                                !rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR) &&
                                !rxPermissions.isRevoked(Manifest.permission.WRITE_CALENDAR) &&
                                !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity, Manifest.permission.READ_CALENDAR) &&
                                !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity, Manifest.permission.WRITE_CALENDAR)) {
                            GlobalScope.launch(Dispatchers.Main) {
                                // No data from the call is read; the reply carries only "1".
                                callback.onResult("1")
                            }
                        }
                    }
                }
            )
        }


    }


}
