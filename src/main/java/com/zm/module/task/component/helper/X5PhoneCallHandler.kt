/*
 * Bridge handler that places a phone call to the configured service number. It requests CALL_PHONE
 * through RxPermissions on the router's current context, asking only for permissions not yet
 * granted. Whether the permissions were already held or have just been granted, the same success
 * path runs. That path checks the grant again and only then starts an ACTION_CALL intent on the
 * main thread, answering the page with "1". With no context, a denied permission or any failed
 * check, the callback is never called.
 */
package com.zm.module.task.component.helper

import android.Manifest
import android.content.Intent
import android.net.Uri
import androidx.core.app.ActivityCompat
import com.bravavik.android.log.Logger
import com.bravavik.android.util.PermissionUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter
import com.zm.module.task.component.view.ZmX5WebView
import io.reactivex.rxkotlin.subscribeBy
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object X5PhoneCallHandler:    ZmX5WebView.WVJBHandler<Any, Any> {
            override  fun handler(data: Any, callBack: ZmX5WebView.WVJBResponseCallback<Any>) {
                //授权电话权限
                KueRouter.getContext()?.run {
                    val rxPermissions = RxPermissions(this)
                    val permissions = arrayOf(Manifest.permission.CALL_PHONE)
                    // Both the already-granted path and the request result path go through this
                    // block, so they share the same checks.
                    val onSuccess: () -> Unit = {
                        Logger.tag("callPhone ").d("requestPermission onSuccess")
                        if (rxPermissions.isGranted(Manifest.permission.CALL_PHONE)) {
                            // This second check uses BaseActivity.activity and the PermissionUtils
                            // permission list, not the RxPermissions context.
                            if (PermissionUtils.hasPermissions(
                                            BaseActivity.activity,
                                            PermissionUtils.callPhonePermissions()
                                    )
                            ) {
                                if (!rxPermissions.isRevoked(Manifest.permission.CALL_PHONE)) {
                                    // The call is placed only when the system would not show a
                                    // rationale for the permission.
                                    if (!ActivityCompat.shouldShowRequestPermissionRationale(
                                                    BaseActivity.activity,
                                                    Manifest.permission.CALL_PHONE
                                            )
                                    ) {
                                        // The page gets "1" only after startActivity returns on
                                        // the main dispatcher.
                                        GlobalScope.launch(Dispatchers.Main) {
                                            val launchPhone: Intent =
                                                    Intent().apply {
                                                        action = Intent.ACTION_CALL
                                                        // The number is read from remote config under the
                                                        // key held in XLinkHelper.
                                                        this.data = Uri.parse(
                                                        "tel:${configs.Kue.remoteConfig.getString(
                                                                XLinkHelper.myServicePhone
                                                        )}"
                                                        )
                                                    }

                                            startActivity(launchPhone)
                                            callBack.onResult("1")
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Permissions that are already granted are left out, so they are not requested
                    // again.
                    val notGranted = ArrayList<String>()
                    for (permission in permissions) {
                        if (!rxPermissions.isGranted(permission)) {
                            notGranted.add(permission)
                        }
                    }

                    if (notGranted.isEmpty()) {
                        Logger.tag("Permissions").d("requestPermission onSuccess")
                        onSuccess()
                    } else {
                        // buffer(permissions.size) collects the per-permission results into one
                        // list. With the single permission here, each list holds one result, and
                        // success needs it granted.
                        rxPermissions
                                .requestEach(*notGranted.toTypedArray())
                                .buffer(permissions.size)
                               .subscribeBy(onError = {

                                }, onNext = { results ->
                                    if (results.all { it.granted }) {
                                        Logger.tag("Permissions").d("requestPermission onSuccess")
                                        onSuccess()
                                    }
                                }
                )
                    }
                }

            }
        }
