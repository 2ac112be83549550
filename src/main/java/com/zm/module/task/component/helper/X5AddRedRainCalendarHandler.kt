/*
 * Answers a web-page bridge call that asks for a red-rain calendar reminder, and replies "1" or
 * "0" through the callback. The handler first checks that both calendar permissions are held. If
 * any is missing, it asks for the missing ones through RxPermissions and runs the same checks
 * again once the user answers. When every check passes, it parses data into the shared
 * ZmX5WebViewHelper.gameJsonObject on the main thread, removes earlier events with a fixed title,
 * and adds one event from the "f" and "f1" fields through ZmX5WebViewHelper.addCalendarRedRain.
 */
package com.zm.module.task.component.helper

import android.Manifest
import androidx.core.app.ActivityCompat
import com.tbruyelle.rxpermissions2.RxPermissions
import com.bravavik.android.pn.a_2
import com.bravavik.android.calendar.CalendarReminder
import com.bravavik.android.report.EventReporter
import com.bravavik.android.util.PermissionUtils
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter
import com.zm.common.utils.ToastUtils
import com.zm.module.task.R
import com.zm.module.task.component.view.ZmX5WebView
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

//用于日历提醒
internal object X5AddRedRainCalendarHandler : ZmX5WebView.WVJBHandler<Any, Any> {
    /**
     * Unlike X5RequestCalendarPermissionHandler, this handler parses data into the shared
     * ZmX5WebViewHelper.gameJsonObject itself. That overwrites what any other handler stored there
     * and later reads.
     */
    override fun handler(data: Any?, callback: ZmX5WebView.WVJBResponseCallback<Any>) {
        // Without a context the handler returns before it reports or asks anything, and the
        // callback is never called.
        val activity = KueRouter.context ?: return
        val rxPermissions = RxPermissions(activity)
        // This click event is reported on every call, before any permission check. The same event
        // is reported again on a successful insert and on a denial that still has a rationale, so
        // one tap can log it twice.
        EventReporter.report("user_action", listOf("null", "redpacketrain_rili_click", "null", "null"))
        val names = listOf(
			Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.READ_CALENDAR
        )
        // items holds only the permissions not yet held. For example, it is [READ_CALENDAR] when
        // only write was granted. An empty list means no dialog is needed.
        val items = names.filter {
            !rxPermissions.isGranted(it)//权限是否已经拥有
        }
        if (items.isEmpty()) {
			a_2.q("Permissions").d("requestPermission onSuccess")
			a_2.q("insertCalendar renRain").d("requestPermission onSuccess")
			//允许
            if (rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR) &&
                    rxPermissions.isGranted(Manifest.permission.READ_CALENDAR)) {
                // This is the second of three nested gates, and it checks BaseActivity.activity
                // rather than the KueRouter context used above. If any gate fails, no coroutine
                // starts and the callback gets no reply.
                if (PermissionUtils.hasPermissions(BaseActivity.activity, PermissionUtils.writeCalendarPermissions()) &&
                        PermissionUtils.hasPermissions(BaseActivity.activity, PermissionUtils.readCalendarPermissions())) {
                    // A permission that isGranted reports as held still stops the insert here if
                    // RxPermissions reports it revoked or the system still wants a rationale for
                    // it.
                    if (!rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR) &&
                            !rxPermissions.isRevoked(Manifest.permission.WRITE_CALENDAR) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity, Manifest.permission.READ_CALENDAR) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity, Manifest.permission.WRITE_CALENDAR)
                    ) {
                        // Dispatchers.Main defers the insert and the reply to a later main-thread
                        // turn, so handler returns before the callback fires.
                        GlobalScope.launch(Dispatchers.Main) {
                            // The parse sits outside the try below, so a malformed data string
                            // does not become a "0" reply. Only the insert and the toast are
                            // guarded.
                            ZmX5WebViewHelper.gameJsonObject = JSONObject(data.toString())
                            // Events matching this title, built from the project_name resource,
                            // are cleared before the add below. The clear also happens when the
                            // fields later turn out empty and the reply is "0".
                            CalendarReminder.removeEvents(KueRouter.context, "【${ KueRouter.context!!.getString(R.string
                                    .project_name) }】超级红包雨，瓜分100万，每天整点不间断！")
                            // Both fields default to empty, so a missing key leads to the "0"
                            // branch rather than a JSONException from getString.
                            var title = ""
                            var time = ""
                            if (ZmX5WebViewHelper.gameJsonObject.has("f")) {
                                title = ZmX5WebViewHelper.gameJsonObject.getString("f")
                            }
                            if (ZmX5WebViewHelper.gameJsonObject.has("f1")) {
                                time = ZmX5WebViewHelper.gameJsonObject.getString("f1")
                            }
                            // getString returns the text "null" for a JSON null. So
                            // {"f":"Rain","f1":null} yields time "null", and the callback gets
                            // "0".
                            if (title.isNotEmpty() && time.isNotEmpty() && title != "null" &&
                                    time != "null") {
                                try {
                                    // Any exception from the insert or the toast is printed and
                                    // turned into a "0" reply.
                                    ZmX5WebViewHelper.addCalendarRedRain(title, time)
                                    ToastUtils.toast("开启红包雨提醒成功")
                                    EventReporter.report("user_action", listOf("null", "redpacketrain_rili_click", "null", "null"))
                                    callback.onResult("1")
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    callback.onResult("0")
                                }
                            } else {
                                callback.onResult("0")
                            }
                        }
                    }
                }
            }
        } else {
            // Only the missing permissions are requested. requestEach emits one result per name,
            // and buffer groups them into lists of up to names.size (2), so a one-item request is
            // delivered when the source completes. onError only logs, which leaves the page
            // without a reply.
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
											// This denial still has a rationale pending, so the
											// user can be asked again. It is logged, and the click
											// event is reported once more.
											listOf(permission.name).forEach { permiss ->
												a_2.q("insertCalendar").e("requestPermission onFailure$permiss")
												EventReporter.report("user_action", listOf("null", "redpacketrain_rili_click", "null", "null"))
											}
											a_2.q("Permissions").e("requestPermission onFailure")
										}
										// 用户拒绝了该权限，并且选中『不再询问』
										else {
											// This denial has no rationale and is treated as
											// never-ask-again. It is only logged, with no event
											// report.
											listOf(permission.name).forEach { permiss ->
												a_2.q("insertCalendar").e("requestPermission onFailureWithNeverAsk$permiss")
											}
											a_2.q("Permissions").e(
												"requestPermission onFailureWithNeverAsk")
										}
										// The first denied permission ends the lambda with "0"
										// to the callback.
										callback.onResult("0")
										return@subscribeBy
									}
								}
                                a_2.q("insertCalendar renRain").d("requestPermission onSuccess")
                                //允许
                                if (rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR) &&
                                        rxPermissions.isGranted(Manifest.permission.READ_CALENDAR)) {
                                    // Once every result in the batch is granted, the same three
                                    // gates as the already-granted path run again before the
                                    // insert.
                                    if (PermissionUtils.hasPermissions(BaseActivity.activity, PermissionUtils.writeCalendarPermissions()) &&
                                            PermissionUtils.hasPermissions(BaseActivity.activity, PermissionUtils.readCalendarPermissions())) {
                                        if (!rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR) &&
                                                !rxPermissions.isRevoked(Manifest.permission.WRITE_CALENDAR) &&
                                                !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity, Manifest.permission.READ_CALENDAR) &&
                                                !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity, Manifest.permission.WRITE_CALENDAR)
                                        ) {
                                            // This coroutine repeats the already-granted path step
                                            // for step, including the parse into the shared
                                            // gameJsonObject and the removal of the old reminder.
                                            GlobalScope.launch(Dispatchers.Main) {
                                                ZmX5WebViewHelper.gameJsonObject = JSONObject(data.toString())
                                                CalendarReminder.removeEvents(KueRouter.context, "【${ KueRouter.context!!.getString(R.string
                                                        .project_name) }】超级红包雨，瓜分100万，每天整点不间断！")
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
                                                    try {
                                                        ZmX5WebViewHelper.addCalendarRedRain(title, time)
                                                        ToastUtils.toast("开启红包雨提醒成功")
                                                        EventReporter.report("user_action", listOf("null", "redpacketrain_rili_click", "null", "null"))
                                                        // The reply is a string. "1" means the reminder was
                                                        // inserted, and every other outcome that reaches a
                                                        // reply sends "0".
                                                        callback.onResult("1")
                                                    } catch (e: Exception) {
                                                        e.printStackTrace()
                                                        callback.onResult("0")
                                                    }
                                                }
                                                else callback.onResult("0")
                                            }
                                        }
                                    }
                                }
                            })
        }
    }
}
