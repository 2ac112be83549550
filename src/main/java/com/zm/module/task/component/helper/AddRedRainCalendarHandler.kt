/*
 * Handles a bridge call from a web page that asks for a calendar reminder. It checks
 * WRITE_CALENDAR and READ_CALENDAR through RxPermissions and asks the user only for those not yet
 * granted. Once both pass a further chain of checks, a main-thread coroutine parses the call data
 * as JSON into WVJBWebViewHelper.gameJsonObject. It then removes events with a fixed title and
 * adds a new entry through WVJBWebViewHelper.addCalendarRedRain. The page gets "1" after a
 * successful add, and "0" on a denial, a missing or "null" field, or an exception from the add.
 */
package com.zm.module.task.component.helper

import android.Manifest

import androidx.core.app.ActivityCompat

import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.bravavik.android.pn.a_2
import com.bravavik.android.calendar.CalendarReminder
import com.bravavik.android.report.EventReporter
import com.bravavik.android.util.PermissionUtils
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter
import com.zm.common.utils.ToastUtils
import com.zm.module.task.R

import io.reactivex.rxkotlin.subscribeBy

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * This follows the same permission flow as RequestCalendarPermissionHandler. On success it also adds
 * a calendar entry built from the "f" and "f1" fields of data.
 */
object AddRedRainCalendarHandler : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        // With no context in KueRouter the handler returns at once, before the event report and
        // without calling the callback.
        val activity = KueRouter.context?:return
        val rxPermissions: RxPermissions = RxPermissions(activity)
        // The same event name is logged again on success and on a retryable denial. Those events
        // cannot be told apart by name.
        EventReporter.report("user_action", listOf("null", "redpacketrain_rili_click", "null", "null"))
        // The order of this array sets the request order, and its size, two, is the buffer size
        // used for the request results below.
        val currentPermissions = arrayOf(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
        val needRequestPermissions = mutableListOf<String>()
        // Only permissions not yet granted are collected; for example, with READ_CALENDAR granted
        // and WRITE_CALENDAR not, the list is just [WRITE_CALENDAR].
        for (i in currentPermissions.indices) {
            if (!rxPermissions.isGranted(currentPermissions[i])) {
                needRequestPermissions += currentPermissions[i]
            }
        }

        // An empty list means both permissions are already granted, so no dialog appears and the
        // calendar work starts right away.
        if (needRequestPermissions.isEmpty()) {
            a_2.q("Permissions").d("requestPermission onSuccess")
            a_2.q("insertCalendar renRain").d("requestPermission onSuccess")
            if (rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR) &&
                    rxPermissions.isGranted(Manifest.permission.READ_CALENDAR)) {
                // Beyond isGranted, six conditions must all hold: both PermissionUtils checks
                // against BaseActivity.activity pass, neither permission is revoked, and no
                // rationale is pending for either. If any of them fails, nothing below runs and
                // this path sends no reply.
                if (PermissionUtils.hasPermissions(BaseActivity.activity, PermissionUtils.writeCalendarPermissions()) && PermissionUtils.hasPermissions(BaseActivity.activity, PermissionUtils.readCalendarPermissions()) && !rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR) && !rxPermissions.isRevoked(Manifest.permission.WRITE_CALENDAR) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity, Manifest.permission.READ_CALENDAR) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity, Manifest.permission.WRITE_CALENDAR)) {
                    // The coroutine runs after handler has returned, so the reply reaches the page
                    // asynchronously on the main thread.
                    GlobalScope.launch(Dispatchers.Main) {
                        // data.toString() must be JSON text. A parse failure throws here, outside
                        // the try below, so no "0" is sent. The parsed object is stored in
                        // shared state and replaced on each call.
                        WVJBWebViewHelper.gameJsonObject = JSONObject(data.toString())
                        // This runs before title and time are validated, so it happens even when
                        // the reply turns out to be "0".
                        CalendarReminder.removeEvents(
                                KueRouter.context,
                                "【${KueRouter.context!!.getString(R.string.project_name)}】超级红包雨，瓜分100万，每天整点不间断！"
                        )
                        // A missing key leaves the value empty, and the check below then
                        // fails.
                        var title: String = ""
                        var time: String = ""

                        // has() guards against a missing key. For a key that is present,
                        // org.json's getString turns a non-string value into text, so a JSON null
                        // becomes "null" and a number such as 1700 becomes "1700".
                        if (WVJBWebViewHelper.gameJsonObject.has("f")) {
                            title = WVJBWebViewHelper.gameJsonObject.getString("f")
                        }
                        if (WVJBWebViewHelper.gameJsonObject.has("f1")) {
                            time = WVJBWebViewHelper.gameJsonObject.getString("f1")
                        }
                        // Both fields must be non-empty and must differ from the text "null"; for
                        // example {"f":"Rain","f1":null} gives time "null", so the reply is "0"
                        // and no entry is added.
                        if (title.length > 0 && time.length > 0 && "null" != title && "null" != time) {
                            // An exception from addCalendarRedRain skips the toast and the success
                            // event, and the reply is "0" instead of "1".
                            try {
                                WVJBWebViewHelper.addCalendarRedRain(title, time)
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
        } else { // 申请的权限中存在需要申请的
            // 申请权限
            rxPermissions.requestEach(*needRequestPermissions.toTypedArray()).buffer(currentPermissions.size).subscribeBy(
                onError = PermissionErrorHandler,
                onNext = fun(permissions: List<Permission>) {
                    // granted: 已授权；shouldShowRequestPermissionRationale: 被拒绝但仍可再次询问
                    for (permission in permissions) {
                        // The first permission that is not granted ends the callback with "0" to
                        // the page.
                        if (!permission.granted) {
                            // Both kinds of denial reply "0"; they differ only in what is logged
                            // and in whether an event is reported.
                            if (permission.shouldShowRequestPermissionRationale) {
                                // The loop runs once, over just this permission's name.
                                for (s in listOf(permission.name)) {
                                    a_2.q("insertCalendar").e("requestPermission onFailure$s")
                                    EventReporter.report("user_action", listOf("null", "redpacketrain_rili_click", "null", "null"))
                                }
                                a_2.q("Permissions").e("requestPermission onFailure")
                                callback.onResult("0")
                                // return leaves only this anonymous onNext function, so the
                                // remaining permissions in the list are not looked at.
                                return
                            }
                            // This branch is reached when the denied permission has no rationale
                            // flag and is logged as never-ask; unlike the branch above, it reports
                            // no event.
                            for (s in listOf(permission.name)) {
                                a_2.q("insertCalendar").e("requestPermission onFailureWithNeverAsk$s")
                            }
                            a_2.q("Permissions").e("requestPermission onFailureWithNeverAsk")
                            callback.onResult("0")
                            return
                        }
                    }
                    // Reached only when every permission in the list is granted. The list comes
                    // from buffering requestEach by two: when only one permission was requested,
                    // buffer emits a one-item list once the request completes.
                    a_2.q("insertCalendar renRain").d("requestPermission onSuccess")
                    // These checks repeat those of the already-granted path, so after a grant the
                    // same six conditions must still hold before any calendar work or reply.
                    if (rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR) &&
                            rxPermissions.isGranted(Manifest.permission.READ_CALENDAR)) {
                        if (PermissionUtils.hasPermissions(BaseActivity.activity, PermissionUtils.writeCalendarPermissions()) && PermissionUtils.hasPermissions(BaseActivity.activity, PermissionUtils.readCalendarPermissions()) && !rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR) && !rxPermissions.isRevoked(Manifest.permission.WRITE_CALENDAR) &&
                                !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity, Manifest.permission.READ_CALENDAR) &&
                                !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity, Manifest.permission.WRITE_CALENDAR)) {
                            GlobalScope.launch(Dispatchers.Main) {
                                // This is identical to the block above, so any change there must be
                                // repeated here.
                                WVJBWebViewHelper.gameJsonObject = JSONObject(data.toString())
                                CalendarReminder.removeEvents(
                                        KueRouter.context,
                                        "【${KueRouter.context!!.getString( R.string.project_name)}】超级红包雨，瓜分100万，每天整点不间断！"
                                )
                                var title: String = ""
                                var time: String = ""

                                if (WVJBWebViewHelper.gameJsonObject.has("f")) {
                                    title = WVJBWebViewHelper.gameJsonObject.getString("f")
                                }
                                if (WVJBWebViewHelper.gameJsonObject.has("f1")) {
                                    time = WVJBWebViewHelper.gameJsonObject.getString("f1")
                                }
                                if (title.length > 0 && time.length > 0 && "null" != title && "null" != time) {
                                    try {
                                        WVJBWebViewHelper.addCalendarRedRain(title, time)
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
            )
        }
    }
}
