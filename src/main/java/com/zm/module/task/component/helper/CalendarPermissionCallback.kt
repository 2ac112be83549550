package com.zm.module.task.component.helper

import android.Manifest
import androidx.core.app.ActivityCompat
import com.bravavik.android.id.a_2
import com.bravavik.android.id.b
import com.bravavik.android.util.PermissionUtils
import com.zm.common.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CalendarPermissionCallback(private val rxPermissions: b) :
    (List<a_2>) -> Unit {
    override fun invoke(permissions: List<a_2>) {
        permissions.forEach { permission ->
            if (!permission.b) {
                if (permission.c) {
                    // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                    listOf(permission.a).forEach { name ->
                        com.bravavik.android.pn.a_2.q("Calendar").e("requestPermission onFailure$name")
                    }
                    com.bravavik.android.pn.a_2.q("Permissions").e("requestPermission onFailure")
                } else {
                    // 用户拒绝了该权限，并且选中『不再询问』
                    listOf(permission.a).forEach { name ->
                        com.bravavik.android.pn.a_2.q("Calendar").e("requestPermission onFailureWithNeverAsk$name")
                    }
                    com.bravavik.android.pn.a_2.q("Permissions").e("requestPermission onFailureWithNeverAsk")
                }
                return
            }
        }
        com.bravavik.android.pn.a_2.q("Calendar").d("requestPermission onSuccess");
        // permission权限已授权
        if (rxPermissions.j(Manifest.permission.WRITE_CALENDAR) && rxPermissions.j(Manifest.permission.READ_CALENDAR)) {
            val appHelper = BaseActivity.activity

            if (PermissionUtils.hasPermissions(appHelper, PermissionUtils.writeCalendarPermissions())) {
                if (PermissionUtils.hasPermissions(appHelper, PermissionUtils.readCalendarPermissions())) {
                    if (!rxPermissions.l(Manifest.permission.READ_CALENDAR) && !rxPermissions.l(
                            Manifest.permission.WRITE_CALENDAR
                        ) && !ActivityCompat.shouldShowRequestPermissionRationale(
                            appHelper, Manifest.permission.READ_CALENDAR
                        ) && !ActivityCompat.shouldShowRequestPermissionRationale(
                            appHelper, Manifest.permission.WRITE_CALENDAR
                        )
                    ) {
                        GlobalScope.launch(Dispatchers.Main) {
                            showCalendarTips()
                        }
                    }
                }
            }
        }
    }
}
