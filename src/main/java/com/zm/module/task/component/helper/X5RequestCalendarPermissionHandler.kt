/*
 * Answers a bridge call that asks for a calendar reminder, and replies "1" or "0" through the
 * callback. It checks that the write and read calendar permissions are held. If they are not, it
 * asks for the missing ones through RxPermissions and runs the same gates again once all are
 * granted. The event is built from the "f" and "f1" fields of ZmX5WebViewHelper.gameJsonObject,
 * which this handler only reads. The data argument is never used, so the fields come from whatever
 * an earlier call, such as X5AddRedRainCalendarHandler, stored there.
 */
package com.zm.module.task.component.helper

import android.Manifest
import androidx.core.app.ActivityCompat
import com.tbruyelle.rxpermissions2.RxPermissions
import com.bravavik.android.pn.a_2
import com.bravavik.android.report.EventReporter
import com.bravavik.android.util.PermissionUtils
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter
import com.zm.common.utils.ToastUtils
import com.zm.module.task.component.view.ZmX5WebView
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 日历提醒接口
 */
internal object X5RequestCalendarPermissionHandler : ZmX5WebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, callback: ZmX5WebView.WVJBResponseCallback<Any>) {
        // Without a context the handler returns early, and the page then gets no reply.
        val activity = KueRouter.context ?: return
        val rxPermissions = RxPermissions(activity)
        // This event is reported once per call, before any permission check. Unlike the red-rain
        // handler, it is not reported again on success or denial.
        EventReporter.report("user_action", listOf("null", "zz_task_reminderpop_show", "null", "null"))
        val names = listOf(
			Manifest.permission.WRITE_CALENDAR,
			Manifest.permission.READ_CALENDAR
        )
        // For example, with only WRITE_CALENDAR granted, items is [READ_CALENDAR], and the request
        // branch below asks for that one alone.
        val items = names.filter {
            !rxPermissions.isGranted(it)//权限是否已经拥有
        }
        if (items.isEmpty()) {
			a_2.q("Permissions").d("requestPermission onSuccess")
			a_2.q("insertCalendar").d("requestPermission onSuccess")
			//允许
            if (rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR) &&
                    rxPermissions.isGranted(Manifest.permission.READ_CALENDAR)) {
                // All three nested gates must pass. If any fails, the method ends with no reply to
                // the page.
                if (PermissionUtils.hasPermissions(BaseActivity.activity, PermissionUtils.writeCalendarPermissions()) &&
                        PermissionUtils.hasPermissions(BaseActivity.activity, PermissionUtils.readCalendarPermissions())) {
                    // A permission that RxPermissions reports as revoked, or a pending rationale
                    // for either one, stops the insert even though isGranted returned true above.
                    if (!rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR) &&
                            !rxPermissions.isRevoked(Manifest.permission.WRITE_CALENDAR) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity, Manifest.permission.READ_CALENDAR) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity, Manifest.permission.WRITE_CALENDAR)
                    ) {
                        // The insert runs later on the main thread, so handler has returned before
                        // the callback fires.
                        GlobalScope.launch(Dispatchers.Main) {
                            // Unlike the red-rain handler, the reads of gameJsonObject sit inside
                            // the try as well. Any exception while reading fields or inserting
                            // ends in a "0" reply.
                            try {
                                var title = ""
                                var time = ""
                                // Each key is checked with has before getString, so a missing "f"
                                // or "f1" keeps the empty default and yields "0".
                                if (ZmX5WebViewHelper.gameJsonObject.has("f")) {
                                    title = ZmX5WebViewHelper.gameJsonObject.getString("f")
                                }
                                if (ZmX5WebViewHelper.gameJsonObject.has("f1")) {
                                    time = ZmX5WebViewHelper.gameJsonObject.getString("f1")
                                }
                                // A JSON null reads back as the text "null", so
                                // {"f":"Tip","f1":null} is rejected with "0".
                                if (title.isNotEmpty() && time.isNotEmpty() && title != "null" &&
                                        time != "null") {
                                    // addCalendarEvent is an extension on the router context. The
                                    // !! throws if that context became null after the check at the
                                    // top, and the catch turns that into "0".
                                    KueRouter.context!!.addCalendarEvent(title, time)
                                    ToastUtils.toast("开启提醒成功")
                                    callback.onResult("1")
                                } else {
                                    callback.onResult("0")
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                callback.onResult("0")
                            }
                        }
                    }
                }
            }
        }
        else {
            // Only the missing permissions are requested, and results arrive as lists of up to
            // names.size. onError only logs, which leaves the page without a reply.
            rxPermissions.requestEach(*items.toTypedArray())
                    .buffer(names.size)
                    .subscribeBy(
                            onError = {
                                a_2.q("Permissions").e("requestPermission onError")
                            },
                            onNext = {
                                it.forEach { permission ->
                                    if (!permission.granted) {
                                        // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）
                                        if (permission.shouldShowRequestPermissionRationale) {
                                            // This denial still has a rationale, so it can be
                                            // asked again later. Here it is only logged, with no
                                            // event report.
                                            listOf(permission.name).forEach { permiss ->
                                                a_2.q("insertCalendar").e("requestPermission onFailure$permiss")
                                            }
                                            a_2.q("Permissions").e("requestPermission onFailure")
                                        }
                                        // 用户拒绝了该权限，并且选中『不再询问』
                                        else {
                                            // This denial has no rationale and is logged as
                                            // never-ask-again. Either kind of denial ends in the
                                            // "0" reply below.
                                            listOf(permission.name).forEach { permiss ->
                                                a_2.q("insertCalendar").e("requestPermission onFailureWithNeverAsk$permiss")
                                            }
                                            a_2.q("Permissions").e("requestPermission onFailureWithNeverAsk")
                                        }
                                        // The first denied permission ends the onNext lambda. No
                                        // insert happens and the callback gets "0" on a denial.
                                        callback.onResult("0")
                                        return@subscribeBy
                                    }
                                }
								a_2.q("insertCalendar").d("requestPermission onSuccess")
								//允许
                                if (rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR) &&
                                        rxPermissions.isGranted(Manifest.permission.READ_CALENDAR)) {
                                    // With every result granted, the same gates and the same
                                    // main-thread insert as the already-granted path run again.
                                    if (PermissionUtils.hasPermissions(BaseActivity.activity, PermissionUtils.writeCalendarPermissions()) &&
                                            PermissionUtils.hasPermissions(BaseActivity.activity, PermissionUtils.readCalendarPermissions())) {
                                        if (!rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR) &&
                                                !rxPermissions.isRevoked(Manifest.permission.WRITE_CALENDAR) &&
                                                !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity, Manifest.permission.READ_CALENDAR) &&
                                                !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity, Manifest.permission.WRITE_CALENDAR)
                                        ) {
                                            // This coroutine repeats the already-granted block
                                            // step for step, reading the shared gameJsonObject
                                            // inside one try.
                                            GlobalScope.launch(Dispatchers.Main) {
                                                try {
                                                    var title = ""
                                                    var time = ""
                                                    if (ZmX5WebViewHelper.gameJsonObject.has("f")) {
                                                        title = ZmX5WebViewHelper.gameJsonObject.getString("f")
                                                    }
                                                    if (ZmX5WebViewHelper.gameJsonObject.has("f1")) {
                                                        time = ZmX5WebViewHelper.gameJsonObject.getString("f1")
                                                    }
                                                    if (title.isNotEmpty() && time.isNotEmpty() && title != "null" &&
                                                            time != "null")
                                                    {
                                                        KueRouter.context!!.addCalendarEvent(title, time)
                                                        ToastUtils.toast("开启提醒成功")
                                                        callback.onResult("1")
                                                    }
                                                    else callback.onResult("0")
                                                } catch (e: Exception) {
                                                    e.printStackTrace()
                                                    callback.onResult("0")
                                                }
                                            }
                                        }
                                    }
                                }
                            })
        }
    }
}
