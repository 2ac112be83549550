/*
 * Handles the result list of an RxPermissions calendar request. The first denied entry is logged
 * as either a plain denial or a never-ask-again denial, and handling stops there. When every entry
 * is granted, read and write calendar access is checked again through RxPermissions,
 * PermissionUtils and the activity's rationale flags. Only if all of those pass are two reminders
 * added on an IO coroutine.
 */
package com.zm.module.task.component.helper

import android.Manifest
import androidx.core.app.ActivityCompat
import com.bravavik.android.calendar.CalendarReminder
import com.bravavik.android.log.Logger
import com.bravavik.android.util.PermissionUtils
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter
import com.zm.module.task.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** 日历权限申请回调 */
class CalendarPermissionHandler(private val rxPermissions: RxPermissions) : (MutableList<Permission>) -> Unit {
    override fun invoke(it: MutableList<Permission>) {
        // The return on the first non-granted entry ends the whole call, so later entries are not
        // logged and no reminder is added. An empty list skips straight to the success path.
        it.forEach { permission ->
            if (!permission.granted) {
                // A denied entry whose rationale flag is true was refused without never ask again.
                // A false flag on a denied entry is logged as the permanent-denial case.
                if (permission.shouldShowRequestPermissionRationale) {
                    listOf(permission.name).forEach {
                        Logger.tag("Calendar").e("requestPermission onFailure$it")
                    }
                    Logger.tag("Permissions").e("requestPermission onFailure")
                } else {
                    listOf(permission.name).forEach {
                        Logger.tag("Calendar").e("requestPermission onFailureWithNeverAsk$it")
                    }
                    Logger.tag("Permissions").e("requestPermission onFailureWithNeverAsk")
                }
                return
            }
        }
        Logger.tag("Calendar").d("requestPermission onSuccess")
        // A reminder is added only if every check in this chain passes for both READ_CALENDAR and
        // WRITE_CALENDAR, checked again against the live activity after the request result.
        if (rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR) && rxPermissions.isGranted(Manifest.permission.READ_CALENDAR)){
            if (PermissionUtils.hasPermissions(BaseActivity.activity, PermissionUtils.readCalendarPermissions()) && PermissionUtils.hasPermissions(BaseActivity.activity, PermissionUtils.writeCalendarPermissions())
                && !rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR) && !rxPermissions.isRevoked(Manifest.permission.WRITE_CALENDAR)
                && !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity, Manifest.permission.READ_CALENDAR)
                && !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity, Manifest.permission.WRITE_CALENDAR)){
                // GlobalScope ties the two inserts to no lifecycle. The IO dispatcher keeps the
                // calendar writes off the calling thread.
                GlobalScope.launch(Dispatchers.IO){
                    // KueRouter.context is force-unwrapped to build the project-name prefix, so a
                    // null context throws inside this coroutine.
                    CalendarReminder.addEvent(KueRouter.context,"【${KueRouter.context!!.getString(R.string.project_name)}】手指点一点，奖励轻松得，勤签到快提现", 8)
                    CalendarReminder.addEvent(KueRouter.context,"【${KueRouter.context!!.getString(R.string.project_name)}】幸运大转盘，看图猜答案，动手动脑赢金币", 15)
                }
            }
        }
    }
}
