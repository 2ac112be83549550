/*
 * Asks the user for READ_PHONE_STATE through the current BaseActivity when it is not yet granted.
 * The reply "1" is sent at once, before the user answers, so it only means the request was started
 * or was not needed. The user's choice arrives later in the activity's permission result under
 * request code 5.
 */
package com.zm.module.task.component.helper

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.zm.common.BaseActivity
import wendu.webviewjavascriptbridge.WVJBWebView

object RequestPhonePermissionHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        //申请读取手机状态权限
        try {
            if (ContextCompat.checkSelfPermission(
                    BaseActivity.activity,
                    Manifest.permission.READ_PHONE_STATE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    BaseActivity.activity,
                    arrayOf(Manifest.permission.READ_PHONE_STATE),
                    5
                )
            }
            callback.onResult("1")
        } catch (e: Exception) {
            callback.onResult("0")
        }
    }
}
