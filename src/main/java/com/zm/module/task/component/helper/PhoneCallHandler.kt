/*
 * Answers a web page's request to open the phone dialer with a given number. The handler first
 * makes sure CALL_PHONE is granted, asking only for what is still missing through RxPermissions.
 * It moves on to callPhone only when the permission is already held or every requested permission
 * comes back granted. callPhone checks the permission again, then on the main thread parses the
 * page data into the shared WVJBWebViewHelper.gameJsonObject, opens ACTION_DIAL for its "phone"
 * value and answers "1".
 */
package com.zm.module.task.component.helper

import android.Manifest
import android.content.Intent
import android.net.Uri
import androidx.core.app.ActivityCompat
import com.bravavik.android.util.PermissionUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import timber.log.Timber
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 拨打电话
 */
object PhoneCallHandler : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        //callPhone
        var activity = KueRouter.getContext()
        // With no current context from KueRouter the request is dropped and the callback never
        // answers.
        if (activity != null) {
            val rxPermission = RxPermissions(activity)

            val permissions = arrayOf(
                Manifest.permission.CALL_PHONE
            )

            //只请求尚未授予的权限
            val denied = permissions.filter { !rxPermission.isGranted(it) }
            if (denied.isEmpty()) {
                Timber.tag("Permissions").d("requestPermission onSuccess")
                callPhone(rxPermission, data, callback)
            } else {
                // buffer gathers the per-permission results into one list so a single onNext
                // decides; the list is emitted when full or when the request stream completes.
                rxPermission.requestEach(*denied.toTypedArray())
                    .buffer(permissions.size)
                    .subscribeBy(onError = {
                        Timber.tag("Permissions").e("requestPermission onError")
                    }, onNext = {
                        for (permission in it) {
                            // The first refused permission ends this emission without dialing or
                            // answering the callback; the two branches differ only in what they
                            // log.
                            if (!permission.granted) {
                                if (permission.shouldShowRequestPermissionRationale) {
                                    for (name in listOf(permission.name)) {
                                        Timber.tag("callPhone").e("requestPermission onFailure$name")
                                    }
                                    Timber.tag("Permissions").e("requestPermission onFailure")
                                } else {
                                    listOf(permission.name)
                                    Timber.tag("Permissions").e("requestPermission onFailureWithNeverAsk")
                                }
                                return@subscribeBy
                            }
                        }
                        callPhone(rxPermission, data, callback)
                    })
            }
        }
    }

    private fun callPhone(
        rxPermission: RxPermissions,
        data: Any?,
        callback: WVJBWebView.WVJBResponseCallback<Any>
    ) {
        Timber.tag("callPhone ").d("requestPermission onSuccess")
        if (rxPermission.isGranted(Manifest.permission.CALL_PHONE)) {
            // Dialing also needs the phone permission held for the current activity, not
            // revoked and no rationale pending; otherwise the callback gets no answer.
            if (PermissionUtils.hasPermissions(BaseActivity.activity, PermissionUtils.callPhonePermissions()) &&
                !rxPermission.isRevoked(Manifest.permission.CALL_PHONE) && !ActivityCompat.shouldShowRequestPermissionRationale(
                    BaseActivity.activity,
                    Manifest.permission.CALL_PHONE
                )
            ) {

                // Parsing happens on the main thread, and the result replaces the previous value
                // of the shared WVJBWebViewHelper.gameJsonObject.
                GlobalScope.launch(Dispatchers.Main) {
                    WVJBWebViewHelper.gameJsonObject = JSONObject(data.toString())
                    // A missing or empty "phone" skips the dial, but the page still gets "1".
                    var phone = ""
                    if (WVJBWebViewHelper.gameJsonObject.has("phone")) {
                        phone = WVJBWebViewHelper.gameJsonObject.getString("phone")
                    }

                    if (phone.length > 0) {
                        // ACTION_DIAL only fills the number into the dialer, so the user still
                        // places the call; for example, phone 123 becomes the URI tel:123.
                        var intent = Intent()
                            .setAction(Intent.ACTION_DIAL)
                            .setData(Uri.parse("tel:$phone"))

                        // FLAG_ACTIVITY_NEW_TASK lets the intent start even when the context is
                        // not an activity.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        var activity = KueRouter.getContext()
                        if (activity != null) {
                            activity.startActivity(intent)
                        }
                    }

                    callback.onResult("1")
                }
            }
        }
    }
}
