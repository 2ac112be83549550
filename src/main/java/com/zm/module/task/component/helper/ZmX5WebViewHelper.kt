package com.zm.module.task.component.helper

import android.Manifest
import android.content.Context
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.bravavik.android.id.b
import com.bravavik.android.calendar.CalendarReminder
import com.zm.common.router.KueRouter
import io.reactivex.rxkotlin.p
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.zm.module.task.component.dialog.TaskDialog
import com.zm.module.task.component.view.ZmX5WebView
import com.zm.module.task.data.GameCoinEntity
import com.zm.module.task.viewmodel.GameViewModel
import org.json.JSONException
import org.json.JSONObject
import java.util.Calendar

/** The task page's game view model, as ZmX5WebViewHelperRegisterHandlerViewModel2 makes it. */
private val Fragment.taskViewModel: GameViewModel
    get() = ZmX5WebViewHelperRegisterHandlerViewModel2(this)()

/** A reminder [title] in the device calendar today at [time] ("HH:mm"); throws on another form. */
fun Context.addCalendarEvent(title: String, time: String) {
    val (hour, minute) = time.split(":").map { it.trim().toInt() }
    CalendarReminder.add(this, title, Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis)
}

/**
 * Puts the app's bridge handlers into a ZmX5WebView page (the task tab) and shows the dialogs they
 * open; the dialogs' actions are the ZmX5WebViewHelper* lambdas.
 */
object ZmX5WebViewHelper {
    /** The last game result the page sent ("isSuccess", "level"). */
    var gameJsonObject = JSONObject()

    /** The last jump-game result the page sent ("level", "callBack"). */
    var jumpJsonObject = JSONObject()

    lateinit var gameAdDialog: TaskDialog
    lateinit var jumpDialog: TaskDialog
    lateinit var normalAdDialog: TaskDialog
    lateinit var doubleDialog: TaskDialog
    lateinit var exchangeDialog: TaskDialog

    fun loadUrl(webview: ZmX5WebView, url: String, chrome: WebChromeClient, client: WebViewClient) {
        webview.settings.domStorageEnabled = true
        webview.webChromeClient = chrome
        webview.webViewClient = client
        if (url.isNotEmpty()) webview.loadUrl(url)
    }

    fun refreshWebView(webview: ZmX5WebView) {
        if (webview.url != null) webview.reload()
    }

    fun registerHandler(fragment: Fragment, webview: ZmX5WebView, rootView: ViewGroup) {
        val viewModel = lazy(ZmX5WebViewHelperRegisterHandlerViewModel2(fragment))
        val metadata = Fragment::taskViewModel
        webview.registerHandler("taskClick", ZmX5WebViewHelperRegisterHandler2)
        webview.registerHandler("openUrl", ZmX5WebViewHelperRegisterHandler4)
        webview.registerHandler("setStorage", ZmX5WebViewHelperRegisterHandler6)
        webview.registerHandler("share", ZmX5WebViewHelperRegisterHandler15)
        webview.registerHandler("gameOver", ZmX5WebViewHelperRegisterHandler39<Any, Any>(viewModel, metadata, fragment, webview))
        webview.registerHandler("jumpWin", ZmX5WebViewHelperRegisterHandler40<Any, Any>(viewModel, metadata))
        webview.registerHandler("openMiniProgram", ZmX5WebViewHelperRegisterHandler45<Any, Any>(webview))
        webview.registerHandler("showNormalAdDialog", ZmX5WebViewHelperRegisterHandler47<Any, Any>(fragment, viewModel, metadata, webview))
        webview.registerHandler("showNormalAdVideo", ZmX5WebViewHelperRegisterHandler48<Any, Any>(fragment, rootView, webview))
        webview.registerHandler("fankuaiWin", ZmX5WebViewHelperRegisterHandler52)
        webview.registerHandler("fankuaiAdView", ZmX5WebViewHelperRegisterHandler53)
        webview.registerHandler("addWidget", ZmX5WebViewHelperRegisterHandler54(viewModel, metadata))
        viewModel.value.getJumpCoinResult().observe(fragment, ZmX5WebViewHelperRegisterHandler41<Any>(fragment, viewModel, metadata, webview))
        viewModel.value.getWinCoinResult().observe(fragment, ZmX5WebViewHelperRegisterHandler43<Any>(fragment, viewModel, metadata, webview))
        viewModel.value.getWidgetToHomeResult().observe(fragment, ZmX5WebViewHelperRegisterHandler55)
        webview.registerHandler("openSignInNotify", signInNotify)
        webview.registerHandler("showInviteQrcode", InviteCodeCheckHandler(viewModel, metadata))
        webview.registerHandler("getStorageValue", StorageValueHandler)
        webview.registerHandler("signInVideoAd", SignInVideoHandler(fragment, rootView, webview))
        webview.registerHandler("taskVideoAd", VideoAdHandler(fragment, rootView, webview))
        webview.registerHandler("signInShowDialog", ZmX5WebViewHelperRegisterHandler8(fragment, webview))
        viewModel.value.getShareQrcode().observe(fragment, ZmX5WebViewHelperRegisterHandler14<Any>(webview))
        webview.registerHandler("signInDialog", ZmX5WebViewHelperRegisterHandler7(fragment, webview))
        ZmX5WebViewHelperRegisterHandler9(fragment, rootView).let { show -> webview.registerHandler("showAd", ZmX5WebView.WVJBHandler<Any?, Any?> { url, _ -> show(url.toString()) }) }
        webview.registerHandler("requestCalendarPermission", ZmX5WebViewHelperRegisterHandler16)
        webview.registerHandler("addRedRainCalendar", ZmX5WebViewHelperRegisterHandler17)
        webview.registerHandler("callPhone", ZmX5WebViewHelperRegisterHandler50)
        webview.registerHandler("showDialog", ZmX5WebView.WVJBHandler<Any, Any> { data, callback -> showDialog(fragment, data.toString(), callback, webview) })
    }

    private fun rewardText(data: GameCoinEntity?) = if (data == null) "很遗憾，挑战失败" else "恭喜获得 ${data.coin} 金币"

    /** The game's result; after the video a won level's coins are doubled (ShowGameAdDialog1/2). */
    fun showGameAdDialog(fragment: Fragment, data: GameCoinEntity?, viewModel: GameViewModel, webview: ZmX5WebView) {
        gameAdDialog = TaskDialog().apply {
            title = rewardText(data)
            message = if (data == null) "看视频继续游戏" else "看视频金币翻倍"
            button = "看视频"
            adPos = "in_game_video"
            onButton = ZmX5WebViewHelperShowGameAdDialog1
            onReward = { ZmX5WebViewHelperShowGameAdDialog2(viewModel, webview)() }
        }.show(fragment)
    }

    /** The jump game's coins; after the video they are doubled (ShowJumpAdDialog1, JumpAdDialogAction). */
    fun showJumpAdDialog(fragment: Fragment, data: GameCoinEntity?, viewModel: GameViewModel, webview: ZmX5WebView) {
        jumpDialog = TaskDialog().apply {
            title = rewardText(data)
            message = "看视频金币翻倍"
            button = "看视频"
            adPos = "in_game_video"
            onButton = ZmX5WebViewHelperShowJumpAdDialog1
            onReward = { JumpAdDialogAction(viewModel, webview)() }
        }.show(fragment)
    }

    /**
     * The general ad dialog ("type", "activityId", "callBack", "closeCallBack", "title",
     * "content", "button", "video_pos"): NormalAdClickAction on the button, NormalAdCloseCallBack
     * after the video, NormalAdCloseListener on close.
     */
    fun showNormalAdDialog(fragment: Fragment, json: String, viewModel: GameViewModel, callback: ZmX5WebView.WVJBResponseCallback<Any>, webview: ZmX5WebView) {
        val data = JSONObject(json)
        val type = data.optInt("type")
        val activityId = data.optString("activityId")
        val callBack = data.optString("callBack")
        normalAdDialog = TaskDialog().apply {
            title = data.optString("title")
            message = data.optString("content")
            button = data.optString("button", "领取")
            adPos = data.optString("video_pos", "in_task_video2")
            onButton = NormalAdClickAction(type, activityId, webview, callBack, viewModel)
            onReward = NormalAdCloseCallBack(webview, callBack)
            onClose = NormalAdCloseListener(webview, data.optString("closeCallBack", callBack), type, activityId)
        }.show(fragment)
    }

    /** The sign-in reminders: added at once with calendar access, else once the user grants it. */
    private val signInNotify = ZmX5WebView.WVJBHandler<Any?, Any> { _, callback ->
        val rxPermissions = b(KueRouter.context ?: return@WVJBHandler)
        if (rxPermissions.j(Manifest.permission.WRITE_CALENDAR) && rxPermissions.j(Manifest.permission.READ_CALENDAR)) {
            GlobalScope.launch(Dispatchers.Main) { enableSignInReminder(rxPermissions, callback) }
        } else rxPermissions.r(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR).z(2)
            .p(onError = RequestPermissionErrorLogger, onNext = CalendarPermissionListener(rxPermissions, callback))
    }

    fun addCalendarNotify(day: Int) = WVJBWebViewHelper.addCalendarNotify(day)

    fun addCalendarNotify2(day: Int) = WVJBWebViewHelper.addCalendarNotify2(day)

    fun addCalendarRedRain(title: String, time: String) = WVJBWebViewHelper.addCalendarRedRain(title, time)

    /** The lottery's prize ("coin"): its video ("type", ShowDialog1) ends in the page's "lotteryAdCallback" (ShowDialog2). */
    fun showDialog(fragment: Fragment, json: String, callback: ZmX5WebView.WVJBResponseCallback<Any>, webview: ZmX5WebView) {
        val data = JSONObject(json)
        exchangeDialog = TaskDialog().apply {
            title = "恭喜获得 ${data.optInt("coin")} 金币"
            message = "看视频再领一份"
            button = "看视频"
            adPos = "in_task_video2"
            onButton = ZmX5WebViewHelperShowDialog1(data.optInt("type"))
            onReward = { ZmX5WebViewHelperShowDialog2(webview)() }
        }.show(fragment)
        callback.onResult("1")
    }

    /** The sign-in's coins ("coin") alone, no video to double them; text that isn't JSON gets "0". */
    fun signInShowDialog(fragment: Fragment, json: String, callback: ZmX5WebView.WVJBResponseCallback<Any>, webview: ZmX5WebView) {
        val data = try {
            JSONObject(json)
        } catch (e: JSONException) {
            return callback.onResult("0")
        }
        TaskDialog().apply {
            title = "签到成功"
            message = "恭喜获得 ${data.optInt("coin")} 金币"
            button = "知道了"
        }.show(fragment)
        callback.onResult("1")
    }

    /** The sign-in's coins ("coin"): the double button plays the video (SignInDoubleClickAction), which ends in SignInCloseAction. */
    fun signInShowDialog2(fragment: Fragment, json: String, callback: ZmX5WebView.WVJBResponseCallback<Any>, webview: ZmX5WebView) {
        val data = JSONObject(json)
        doubleDialog = TaskDialog().apply {
            title = "签到成功"
            message = "恭喜获得 ${data.optInt("coin")} 金币"
            button = "看视频翻倍"
            adPos = "in_task_video2"
            onButton = SignInDoubleClickAction(data.optInt("type"))
            onReward = { SignInCloseAction(webview)() }
        }.show(fragment)
        callback.onResult("1")
    }
}
