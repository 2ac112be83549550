/*
 * Handles the result list of a calendar permission request made through RxPermissions. If any
 * entry is denied, it passes that permission's name and the kind of denial to a_2.q and stops
 * there. Otherwise it checks calendar read and write access again through RxPermissions,
 * PermissionUtils and ActivityCompat, and then calls showCalendarTips on the main thread. The
 * class is itself a function value, so an instance can be handed to any code that expects a
 * (List<Permission>) -> Unit.
 */
package com.zm.module.task.component.helper

import android.Manifest
import androidx.core.app.ActivityCompat
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.bravavik.android.util.PermissionUtils
import com.zm.common.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CalendarPermissionCallback(private val rxPermissions: RxPermissions) :
    (List<Permission>) -> Unit {
    override fun invoke(permissions: List<Permission>) {
        // Only the first denied permission is reported, because forEach is inline and the return
        // below leaves invoke itself, not just the lambda.
        permissions.forEach { permission ->
            if (!permission.granted) {
                if (permission.shouldShowRequestPermissionRationale) {
                    // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                    listOf(permission.name).forEach { name ->
                        com.bravavik.android.pn.a_2.q("Calendar").e("requestPermission onFailure$name")
                    }
                    com.bravavik.android.pn.a_2.q("Permissions").e("requestPermission onFailure")
                } else {
                    // 用户拒绝了该权限，并且选中『不再询问』
                    listOf(permission.name).forEach { name ->
                        com.bravavik.android.pn.a_2.q("Calendar").e("requestPermission onFailureWithNeverAsk$name")
                    }
                    com.bravavik.android.pn.a_2.q("Permissions").e("requestPermission onFailureWithNeverAsk")
                }
                return
            }
        }
        com.bravavik.android.pn.a_2.q("Calendar").d("requestPermission onSuccess");
        // permission权限已授权
        if (rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR) && rxPermissions.isGranted(Manifest.permission.READ_CALENDAR)) {
            // The current activity serves as the context for the PermissionUtils and
            // ActivityCompat checks below.
            val appHelper = BaseActivity.activity

            if (PermissionUtils.hasPermissions(appHelper, PermissionUtils.writeCalendarPermissions())) {
                if (PermissionUtils.hasPermissions(appHelper, PermissionUtils.readCalendarPermissions())) {
                    // The tips appear only if neither permission is revoked by policy and the
                    // system would show no rationale for either one.
                    if (!rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR) && !rxPermissions.isRevoked(
                            Manifest.permission.WRITE_CALENDAR
                        ) && !ActivityCompat.shouldShowRequestPermissionRationale(
                            appHelper, Manifest.permission.READ_CALENDAR
                        ) && !ActivityCompat.shouldShowRequestPermissionRationale(
                            appHelper, Manifest.permission.WRITE_CALENDAR
                        )
                    ) {
                        // showCalendarTips runs on the main thread in a coroutine that no
                        // lifecycle owns.
                        GlobalScope.launch(Dispatchers.Main) {
                            showCalendarTips()
                        }
                    }
                }
            }
        }
    }
}
