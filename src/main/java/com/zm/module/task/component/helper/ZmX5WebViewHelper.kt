/*
 * Installs the JS bridge handlers of the task tab on a ZmX5WebView, ties the game view model's
 * LiveData to observers, and builds the TaskDialogs those handlers open. loadUrl prepares the
 * WebView and its clients, and registerHandler maps each JS name to a handler object. Each show
 * method stores the dialog it builds in a field and hands button, reward and close behaviour to
 * separate action objects. The game and jump results arrive in gameJsonObject and jumpJsonObject,
 * and the dialog fields hold the latest dialog of each kind. The calendar methods defer to
 * WVJBWebViewHelper, while addCalendarEvent keeps its own one-off, same-day variant.
 */
package com.zm.module.task.component.helper

import android.Manifest
import android.content.Context
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.tbruyelle.rxpermissions2.RxPermissions
import com.bravavik.android.calendar.CalendarReminder
import com.zm.common.router.KueRouter
import io.reactivex.rxkotlin.subscribeBy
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

/** The task page's game view model, as GameViewModelProvider makes it. */
private val Fragment.taskViewModel: GameViewModel
    get() = GameViewModelProvider(this)()

/** A reminder [title] in the device calendar today at [time] ("HH:mm"); throws on another form. */
fun Context.addCalendarEvent(title: String, time: String) {
    // "09 : 30" trims to hour 9 and minute 30, and "9:30:15" keeps only the first two parts; "9"
    // alone has no second part and fails at destructuring.
    val (hour, minute) = time.split(":").map { it.trim().toInt() }
    // The date stays today and no recurrence rule is passed, so this adds a single event that is
    // still today's even if the time has already passed.
    CalendarReminder.add(this, title, Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis)
}

/**
 * Puts the app's bridge handlers into a ZmX5WebView page (the task tab) and shows the dialogs they
 * open; the dialogs' button and reward actions are the *Action classes beside it.
 */
object ZmX5WebViewHelper {
    /** The last game result the page sent ("isSuccess", "level"). */
    var gameJsonObject = JSONObject()

    /** The last jump-game result the page sent ("level", "callBack"). */
    var jumpJsonObject = JSONObject()

    /**
     * Each field holds the most recent dialog of its kind and is replaced on every call of the
     * matching show method; reading one before its first show throws
     * UninitializedPropertyAccessException.
     */
    lateinit var gameAdDialog: TaskDialog
    lateinit var jumpDialog: TaskDialog
    lateinit var normalAdDialog: TaskDialog
    lateinit var doubleDialog: TaskDialog
    lateinit var exchangeDialog: TaskDialog

    /**
     * DOM storage and both clients are set before any load, so an empty url still leaves the
     * WebView configured, just without a page.
     */
    fun loadUrl(webview: ZmX5WebView, url: String, chrome: WebChromeClient, client: WebViewClient) {
        webview.settings.domStorageEnabled = true
        webview.webChromeClient = chrome
        webview.webViewClient = client
        if (url.isNotEmpty()) webview.loadUrl(url)
    }

    fun refreshWebView(webview: ZmX5WebView) {
        // Nothing is reloaded while the WebView has never loaded a url.
        if (webview.url != null) webview.reload()
    }

    fun registerHandler(fragment: Fragment, webview: ZmX5WebView, rootView: ViewGroup) {
        // GameViewModelProvider is used as an initializer function here, so the view model is
        // built on the first value read; the observer registrations below force that during this
        // call.
        val viewModel = lazy(GameViewModelProvider(fragment))
        // A property reference rather than a value; it is handed to several handlers alongside the
        // lazy view model.
        val metadata = Fragment::taskViewModel
        webview.registerHandler("taskClick", X5TaskClickHandler)
        webview.registerHandler("openUrl", X5OpenUrlHandler)
        webview.registerHandler("setStorage", X5SetStorageHandler)
        webview.registerHandler("share", X5ShareHandler)
        webview.registerHandler("gameOver", X5GameOverHandler(viewModel, metadata, fragment, webview))
        webview.registerHandler("jumpWin", X5JumpWinHandler(viewModel, metadata))
        webview.registerHandler("openMiniProgram", X5OpenMiniProgramHandler(webview))
        webview.registerHandler("showNormalAdDialog", X5ShowNormalAdDialogHandler(fragment, viewModel, metadata, webview))
        webview.registerHandler("showNormalAdVideo", X5ShowNormalAdVideoHandler(fragment, rootView, webview))
        webview.registerHandler("fankuaiWin", X5FankuaiWinHandler)
        webview.registerHandler("fankuaiAdView", X5FankuaiAdViewHandler)
        webview.registerHandler("addWidget", X5AddWidgetHandler(viewModel, metadata))
        // The observers use the fragment as lifecycle owner, so they follow its lifecycle and are
        // dropped when it is destroyed.
        viewModel.value.getJumpCoinResult().observe(fragment, X5JumpCoinResultObserver(fragment, viewModel, metadata, webview))
        viewModel.value.getWinCoinResult().observe(fragment, X5WinCoinResultObserver(fragment, viewModel, metadata, webview))
        viewModel.value.getWidgetToHomeResult().observe(fragment, X5RefreshTaskHandler)
        webview.registerHandler("openSignInNotify", signInNotify)
        webview.registerHandler("showInviteQrcode", InviteCodeCheckHandler(viewModel, metadata))
        webview.registerHandler("getStorageValue", StorageValueHandler)
        webview.registerHandler("signInVideoAd", SignInVideoHandler(fragment, rootView, webview))
        webview.registerHandler("taskVideoAd", VideoAdHandler(fragment, rootView, webview))
        webview.registerHandler("signInShowDialog", X5SignInShowDialogHandler(fragment, webview))
        viewModel.value.getShareQrcode().observe(fragment, X5SharePictureObserver(webview))
        webview.registerHandler("signInDialog", X5SignInDialogHandler(fragment, webview))
        // The JS payload's toString becomes the ad position that the showAd handler receives; the
        // page gets no answer.
        X5ShowAdHandler(fragment, rootView).let { show -> webview.registerHandler("showAd", ZmX5WebView.WVJBHandler<Any?, Any?> { url, _ -> show(url.toString()) }) }
        webview.registerHandler("requestCalendarPermission", X5RequestCalendarPermissionHandler)
        webview.registerHandler("addRedRainCalendar", X5AddRedRainCalendarHandler)
        webview.registerHandler("callPhone", X5PhoneCallHandler)
        // The payload is declared non-null here and turned into text before showDialog parses it
        // as JSON.
        webview.registerHandler("showDialog", ZmX5WebView.WVJBHandler<Any, Any> { data, callback -> showDialog(fragment, data.toString(), callback, webview) })
    }

    private fun rewardText(data: GameCoinEntity?) = if (data == null) "很遗憾，挑战失败" else "恭喜获得 ${data.coin} 金币"

    /** The game's result; after the video a won level's coins are doubled (GameAdDialogClickAction/RewardAction). */
    fun showGameAdDialog(fragment: Fragment, data: GameCoinEntity?, viewModel: GameViewModel, webview: ZmX5WebView) {
        gameAdDialog = TaskDialog().apply {
            title = rewardText(data)
            message = if (data == null) "看视频继续游戏" else "看视频金币翻倍"
            button = "看视频"
            adPos = "in_game_video"
            onButton = GameAdDialogClickAction
            // A new reward action is built on each reward and captures this call's view model and
            // WebView.
            onReward = { GameAdDialogRewardAction(viewModel, webview)() }
        }.show(fragment)
    }

    /** The jump game's coins; after the video they are doubled (JumpAdDialogClickAction, JumpAdDialogAction). */
    fun showJumpAdDialog(fragment: Fragment, data: GameCoinEntity?, viewModel: GameViewModel, webview: ZmX5WebView) {
        jumpDialog = TaskDialog().apply {
            title = rewardText(data)
            message = "看视频金币翻倍"
            button = "看视频"
            adPos = "in_game_video"
            onButton = JumpAdDialogClickAction
            onReward = { JumpAdDialogAction(viewModel, webview)() }
        }.show(fragment)
    }

    /**
     * The general ad dialog ("type", "activityId", "callBack", "closeCallBack", "title",
     * "content", "button", "video_pos"): NormalAdClickAction on the button, NormalAdRewardAction
     * after the video, NormalAdCloseListener on close.
     */
    fun showNormalAdDialog(fragment: Fragment, json: String, viewModel: GameViewModel, callback: ZmX5WebView.WVJBResponseCallback<Any>, webview: ZmX5WebView) {
        val data = JSONObject(json)
        // optInt and optString never throw on a missing key: a missing "type" gives 0 and a
        // missing "activityId" or "callBack" gives "".
        val type = data.optInt("type")
        val activityId = data.optString("activityId")
        val callBack = data.optString("callBack")
        normalAdDialog = TaskDialog().apply {
            title = data.optString("title")
            message = data.optString("content")
            button = data.optString("button", "领取")
            adPos = data.optString("video_pos", "in_task_video2")
            onButton = NormalAdClickAction(type, activityId, webview, callBack, viewModel)
            onReward = NormalAdRewardAction(webview, callBack)
            // Without "closeCallBack", closing calls the same page function as "callBack".
            onClose = NormalAdCloseListener(webview, data.optString("closeCallBack", callBack), type, activityId)
        }.show(fragment)
    }

    /** The sign-in reminders: added at once with calendar access, else once the user grants it. */
    private val signInNotify = ZmX5WebView.WVJBHandler<Any?, Any> { _, callback ->
        val rxPermissions = RxPermissions(KueRouter.context ?: return@WVJBHandler)
        if (rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR) && rxPermissions.isGranted(Manifest.permission.READ_CALENDAR)) {
            // With both permissions already held, the reminder is set up at once in a coroutine on
            // the main thread.
            GlobalScope.launch(Dispatchers.Main) { enableSignInReminder(rxPermissions, callback) }
        } else rxPermissions.requestEach(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR).buffer(2)
            .subscribeBy(onError = RequestPermissionErrorLogger, onNext = CalendarPermissionListener(rxPermissions, callback))
    }

    /**
     * The sign-in reminder is for the given day at 9:00, as WVJBWebViewHelper sets it.
     */
    fun addCalendarNotify(day: Int) = WVJBWebViewHelper.addCalendarNotify(day)

    fun addCalendarTips(day: Int) = WVJBWebViewHelper.addCalendarTips(day)

    /**
     * Unlike addCalendarEvent, this repeats daily, and it throws on a time that is not "HH:mm".
     */
    fun addCalendarRedRain(title: String, time: String) = WVJBWebViewHelper.addCalendarRedRain(title, time)

    /** The lottery's prize ("coin"): its video ("type", LotteryDialogClickAction) ends in the page's "lotteryAdCallback" (LotteryDialogRewardAction). */
    fun showDialog(fragment: Fragment, json: String, callback: ZmX5WebView.WVJBResponseCallback<Any>, webview: ZmX5WebView) {
        val data = JSONObject(json)
        exchangeDialog = TaskDialog().apply {
            title = "恭喜获得 ${data.optInt("coin")} 金币"
            message = "看视频再领一份"
            button = "看视频"
            adPos = "in_task_video2"
            onButton = LotteryDialogClickAction(data.optInt("type"))
            onReward = { LotteryDialogRewardAction(webview)() }
        }.show(fragment)
        // The page gets "1" as soon as the dialog is shown, before the user taps anything.
        callback.onResult("1")
    }

    /** The sign-in's coins ("coin") alone, no video to double them; text that isn't JSON gets "0". */
    fun signInShowDialog(fragment: Fragment, json: String, callback: ZmX5WebView.WVJBResponseCallback<Any>, webview: ZmX5WebView) {
        val data = try {
            JSONObject(json)
        } catch (e: JSONException) {
            // Text that is not valid JSON shows no dialog, and the page gets "0".
            return callback.onResult("0")
        }
        TaskDialog().apply {
            title = "签到成功"
            message = "恭喜获得 ${data.optInt("coin")} 金币"
            button = "知道了"
        }.show(fragment)
        // The page gets "1" once the dialog is shown.
        callback.onResult("1")
    }

    /** The sign-in's coins ("coin"): the double button plays the video (SignInDoubleClickAction), which ends in SignInCloseAction. */
    fun signInDoubleDialog(fragment: Fragment, json: String, callback: ZmX5WebView.WVJBResponseCallback<Any>, webview: ZmX5WebView) {
        val data = JSONObject(json)
        doubleDialog = TaskDialog().apply {
            title = "签到成功"
            message = "恭喜获得 ${data.optInt("coin")} 金币"
            button = "看视频翻倍"
            adPos = "in_task_video2"
            // A missing "type" gives 0 to the double action.
            onButton = SignInDoubleClickAction(data.optInt("type"))
            onReward = { SignInCloseAction(webview)() }
        }.show(fragment)
        // The page gets "1" right after showing, whatever the user does with the video.
        callback.onResult("1")
    }
}
