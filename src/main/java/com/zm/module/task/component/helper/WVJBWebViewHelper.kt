package com.zm.module.task.component.helper

import android.Manifest
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.tbruyelle.rxpermissions2.RxPermissions
import com.bravavik.android.calendar.CalendarReminder
import com.bravavik.android.report.EventReporter
import com.bravavik.android.video.RewardVideoHelper
import com.zm.common.router.KueRouter
import com.zm.module.task.R
import helpers.DataReportHelper
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Calendar
import androidx.lifecycle.ViewModelProviders
import com.zm.module.task.component.dialog.TaskDialog
import com.zm.module.task.data.GameCoinEntity
import com.zm.module.task.viewmodel.GameViewModel
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

/** The page's game view model; its property is the handlers' delegate metadata. */
private val Fragment.gameViewModel: GameViewModel
    get() = ViewModelProviders.of(this).get(GameViewModel::class.java)

/**
 * Puts the app's bridge handlers into a WVJBWebView page and shows the dialogs they open. The page
 * calls each handler by its JS name with JSON text and gets "1"/"0" or data back.
 */
object WVJBWebViewHelper {
    /** The last game result the page sent ("isSuccess", "level"). */
    var gameJsonObject = JSONObject()

    /** The last jump-game result the page sent ("level", "callBack"). */
    var jumpJsonObject = JSONObject()

    fun registerWebChromeClient(fragment: Fragment, webview: WVJBWebView, client: WebChromeClient) {
        webview.webChromeClient = client
    }

    /** Opens [url] in [webview]; a page already holding it is loaded again only when [reload]. */
    fun loadUrl(webview: WVJBWebView, url: String, args: Bundle?, reload: Boolean) {
        // An empty url is ignored, and the current page stays in place.
        if (url.isEmpty()) return
        // A url equal to the one already shown is not loaded again, so that page keeps its state
        // unless reload is set.
        if (reload || webview.url != url) webview.loadUrl(url)
    }

    fun refreshWebView(webview: WVJBWebView) {
        // A webview that has never loaded a page has a null url, and the reload is skipped.
        if (webview.url == null) return
        webview.reload()
    }

    fun registerHandler(fragment: Fragment, webview: WVJBWebView, rootView: ViewGroup, client: WebViewClient) {
        webview.webViewClient = client
        // Every handler and observer shares this one lazy. The observe calls below resolve it
        // during registration.
        val viewModel = lazy { fragment.gameViewModel }
        val metadata = Fragment::gameViewModel
        webview.registerHandler("openUrl", OpenUrlHandler)
        webview.registerHandler("requestPhonePermission", RequestPhonePermissionHandler)
        webview.registerHandler("getEquipmentInformation", EquipmentInformationHandler)
        webview.registerHandler("showGameVideo", ShowGameVideoHandler(fragment, rootView, webview))
        webview.registerHandler("gameOver", GameOverHandler(viewModel, metadata, fragment, webview))
        webview.registerHandler("jumpWin", JumpWinHandler(viewModel, metadata))
        webview.registerHandler("openMiniProgram", OpenMiniProgramHandler(webview))
        webview.registerHandler("showNewCommerDialog", ShowNewCommerDialogHandler(fragment))
        webview.registerHandler("showNormalAdDialog", ShowNormalAdDialogHandler(fragment, viewModel, metadata, webview))
        webview.registerHandler("showNormalAdVideo", ShowNormalAdVideoHandler(fragment, rootView, webview))
        webview.registerHandler("showLotteryFailDialog", ShowLotteryFailDialogHandler(fragment))
        // These observers follow the fragment's lifecycle. Calling registerHandler twice adds a
        // second observer instance here, so each result would open two dialogs.
        viewModel.value.getJumpCoinResult().observe(fragment, JumpCoinResultObserver(fragment, viewModel, metadata, webview))
        viewModel.value.getJumpDoubleResult().observe(fragment, JumpDoubleResultObserver)
        viewModel.value.getWinCoinResult().observe(fragment, WinCoinResultObserver(fragment, viewModel, metadata, webview))
        viewModel.value.getWinDoubleResult().observe(fragment, WinDoubleResultObserver)
        webview.registerHandler("requestCalendarPermission", RequestCalendarPermissionHandler)
        webview.registerHandler("addRedRainCalendar", AddRedRainCalendarHandler)
        webview.registerHandler("showDialog", ShowDialogHandler(fragment, webview))
        webview.registerHandler("openSignInNotify", signInNotify)
        webview.registerHandler("addCalendarTips", calendarTips)
        webview.registerHandler("refreshCoinInfo", CoinInfoHandler)
        webview.registerHandler("fankuaiWin", FankuaiWinHandler)
        webview.registerHandler("fankuaiAdView", FankuaiAdViewHandler)
        webview.registerHandler("showInviteQrcode", FetchShareQrcodeHandler(viewModel, metadata))
        webview.registerHandler("callPhone", PhoneCallHandler)
        webview.registerHandler("share", ShareHandler)
        webview.registerHandler("getStorageValue", SharedPrefsHandler)
        webview.registerHandler("signInShowDialog", SignInShowDialogHandler(fragment, webview))
        webview.registerHandler("signInVideoAd", SignInVideoAdHandler(fragment, rootView, webview))
        webview.registerHandler("taskVideoAd", TaskVideoAdHandler(fragment, rootView, webview))
        webview.registerHandler("widgetGuide", WidgetGuideHandler(viewModel, metadata))
        // The page's data is passed on as text, as the ad position. This handler never answers the
        // page's callback.
        ShowAdHandler(fragment, rootView).let { show -> webview.registerHandler("showAd", WVJBWebView.WVJBHandler<Any?, Any?> { url, _ -> show(url.toString()) }) }
        viewModel.value.getShareQrcode().observe(fragment, SharePictureObserver(webview))
        viewModel.value.getWidgetToHomeResult().observe(fragment, RefreshTaskHandler)
    }

    // A null result means the level was lost, so the title reports failure instead of coins.
    private fun rewardText(data: GameCoinEntity?) = if (data == null) "很遗憾，挑战失败" else "恭喜获得 ${data.coin} 金币"

    /**
     * The game's result: after the video a won level's coins are doubled, and the page is told
     * through "gameDoubleCallback".
     */
    fun showGameAdDialog(fragment: Fragment, data: GameCoinEntity?, viewModel: GameViewModel, webview: WVJBWebView) {
        TaskDialog().apply {
            title = rewardText(data)
            message = if (data == null) "看视频继续游戏" else "看视频金币翻倍"
            button = "看视频"
            adPos = "in_game_video"
            onButton = { loadAd() }
            // The page hears gameDoubleCallback whether or not any coins were doubled, so a lost
            // game can continue.
            onReward = {
                gameJsonObject.run {
                    // A missing isSuccess counts as false. A win without "level" throws before the
                    // page is told and before the dialog is dismissed.
                    if (optBoolean("isSuccess")) viewModel.winDoubleCoin(getInt("level"))
                }
                webview.callHandler("gameDoubleCallback")
                dismissAllowingStateLoss()
            }
        }.show(fragment)
    }

    /** The jump game's coins: after the video they are doubled and the page's "callBack" is called. */
    fun showJumpAdDialog(fragment: Fragment, data: GameCoinEntity?, viewModel: GameViewModel, webview: WVJBWebView) {
        TaskDialog().apply {
            title = rewardText(data)
            message = "看视频金币翻倍"
            button = "看视频"
            adPos = "in_game_video"
            onButton = { loadAd() }
            // Both fields come from the last jump result stored in jumpJsonObject. A missing
            // "level" or "callBack" throws before the page is called or the dialog is dismissed.
            onReward = {
                viewModel.jumpDoubleCoin(jumpJsonObject.getInt("level"))
                webview.callHandler(jumpJsonObject.getString("callBack"))
                dismissAllowingStateLoss()
            }
        }.show(fragment)
    }

    /** The new user's welcome: the page's "title", "content" and "coin". */
    fun showNewCommerDialog(fragment: Fragment, json: String) {
        val data = JSONObject(json)
        TaskDialog().apply {
            title = data.optString("title", "新人红包")
            // The default message is used only when "content" is absent. A missing "coin" shows 0.
            message = data.optString("content", "恭喜获得 ${data.optInt("coin")} 金币")
            button = "开心收下"
        }.show(fragment)
    }

    /**
     * The general ad dialog. Types 3 and 5 play a video and call the page's "callBack" with 1;
     * type 6 calls "callBack" with 6 and fetches the invite poster. Closing calls "closeCallBack"
     * with 0. Clicks and closes are reported under the page's "activityId".
     */
    fun showNormalAdDialog(fragment: Fragment, json: String, viewModel: GameViewModel, callback: WVJBWebView.WVJBResponseCallback<Any>, webview: WVJBWebView) {
        val data = JSONObject(json)
        // A missing "type" reads as 0, so the button does nothing and nothing is reported.
        val type = data.optInt("type")
        val activityId = data.optString("activityId")
        val callBack = data.optString("callBack")
        // The event name joins activityId, action and type. For example, activity "a1" clicked at
        // type 3 gives "a1_click_3".
        val report = { action: String -> EventReporter.report("user_action", listOf("null", "${activityId}_${action}_$type", "null", "null")) }
        TaskDialog().apply {
            title = data.optString("title")
            message = data.optString("content")
            button = data.optString("button", "领取")
            adPos = data.optString("video_pos", "in_task_video2")
            onButton = {
                if (type == 3 || type == 5) handleAdAction()
                if (type == 6) {
                    // Type 6 answers the page with 6 at once, before any video, and then fetches
                    // the invite QR code.
                    webview.callHandler(callBack, type)
                    viewModel.fetchShareQrcode()
                }
                if (type == 3 || type == 5 || type == 6) report("click")
            }
            onReward = {
                webview.callHandler(callBack, it)
                dismissAllowingStateLoss()
            }
            // Without "closeCallBack", the close goes to "callBack". Closes are reported for every
            // type from 3 to 6, so type 4 logs a close but never a click.
            onClose = {
                webview.callHandler(data.optString("closeCallBack", callBack), it)
                dismissAllowingStateLoss()
                if (type in 3..6) report("close")
            }
        }.show(fragment)
    }

    /** The lottery's miss: the consolation [coin]. */
    fun showLotteryFailDialog(fragment: Fragment, coin: Int) {
        TaskDialog().apply {
            title = "很遗憾，未中奖"
            message = "送你 $coin 金币，明天再来"
            button = "知道了"
        }.show(fragment)
    }

    /** The sign-in reminders: added at once with calendar access, else once the user grants it. */
    private val signInNotify = WVJBWebView.WVJBHandler<Any?, Any?> { _, callback ->
        val rxPermissions = RxPermissions(KueRouter.context ?: return@WVJBHandler)
        // A missing router context has already returned with no answer. With both calendar
        // permissions held, the reminders are added straight away. Otherwise both are requested,
        // and buffer(2) hands the two results over together.
        if (rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR) && rxPermissions.isGranted(Manifest.permission.READ_CALENDAR)) {
            GlobalScope.launch(Dispatchers.Main) { enableCalendarNotify(rxPermissions, callback) }
        } else rxPermissions.requestEach(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR).buffer(2)
            .subscribeBy(onError = PermissionErrorHandler, onNext = CalendarPermissionResultHandler(rxPermissions, callback))
    }

    /** The two daily tips, once the user grants calendar access; the page gets no answer. */
    private val calendarTips = WVJBWebView.WVJBHandler<Any?, Any?> { _, _ ->
        val rxPermissions = RxPermissions(KueRouter.context ?: return@WVJBHandler)
        // Both permissions are requested on every call, and buffer(2) lets
        // CalendarPermissionCallback see the two results at once.
        rxPermissions.requestEach(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR).buffer(2)
            .subscribeBy(onError = RequestPermissionErrorLogger, onNext = CalendarPermissionCallback(rxPermissions))
    }

    /** [day] days from today at [hour]:[minute]. */
    private fun at(day: Int, hour: Int, minute: Int = 0) = Calendar.getInstance().apply {
        // Days are added before the clock fields are set. For example, day 1 and hour 9 give
        // tomorrow at 9:00:00.000 local time, while day 0 with an hour already passed gives a time
        // earlier today.
        add(Calendar.DAY_OF_YEAR, day)
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /** The sign-in reminder [day] days from today, at 9:00. */
    fun addCalendarNotify(day: Int) {
        // Without a router context, no reminder is added and nothing is reported.
        val context = KueRouter.context ?: return
        CalendarReminder.add(context, "【${context.getString(R.string.project_name)}】签到领金币啦!", at(day, 9))
    }

    /** The two tips, every day from [day] days on: at 8:00 and 15:00. */
    fun addCalendarTips(day: Int) {
        val context = KueRouter.context ?: return
        val name = context.getString(R.string.project_name)
        // Both tips start on the same day and repeat through the daily recurrence rule.
        CalendarReminder.add(context, "【$name】手指点一点，奖励轻松得，勤签到快提现", at(day, 8), "FREQ=DAILY")
        CalendarReminder.add(context, "【$name】幸运大转盘，看图猜答案，动手动脑赢金币", at(day, 15), "FREQ=DAILY")
    }

    /** The red packet rain's reminder [title] every day at [time] ("HH:mm"); throws on another form. */
    fun addCalendarRedRain(title: String, time: String) {
        // For example, " 20:05 " gives hour 20 and minute 5. A third part such as seconds is
        // ignored, while a missing minute or a non-number throws.
        val (hour, minute) = time.split(":").map { it.trim().toInt() }
        // The first event is today at that time, even when that time has already passed.
        CalendarReminder.add(KueRouter.context, title, at(0, hour, minute), "FREQ=DAILY")
    }

    /** The lottery's prize ("coin"): its video ("type") adds as much again, and "lotteryAdCallback" tells the page. */
    fun showDialog(fragment: Fragment, json: String, callback: WVJBWebView.WVJBResponseCallback<Any>, webview: WVJBWebView) {
        val data = JSONObject(json)
        TaskDialog().apply {
            title = "恭喜获得 ${data.optInt("coin")} 金币"
            message = "看视频再领一份"
            button = "看视频"
            adPos = "in_task_video2"
            onButton = {
                loadAd(data.optInt("type"))
                DataReportHelper.reportEvent("extra_gold_coins", mapOf("campaign_id" to "lottery"))
            }
            onReward = {
                webview.callHandler("lotteryAdCallback")
                dismissAllowingStateLoss()
            }
        }.show(fragment)
        // "1" is sent as soon as the dialog is shown. The video result reaches the page only
        // through lotteryAdCallback.
        callback.onResult("1")
    }

    /** The sign-in's coins ("coin"): its video doubles them, and "signInVideoAdCallback" tells the page. */
    fun signInDoubleDialog(fragment: Fragment, json: String, callback: WVJBWebView.WVJBResponseCallback<Any?>, webview: WVJBWebView) {
        val data = JSONObject(json)
        TaskDialog().apply {
            title = "签到成功"
            message = "恭喜获得 ${data.optInt("coin")} 金币"
            button = "看视频翻倍"
            adPos = "in_task_video2"
            onButton = {
                onDoubleClick(data.optInt("type"))
                EventReporter.report("user_action", listOf("null", "zz_sign_pop_double_click", "null", "null"))
            }
            onReward = {
                webview.callHandler("signInVideoAdCallback")
                dismissAllowingStateLoss()
            }
        }.show(fragment)
        // "1" is sent as soon as the dialog is shown. The doubled coins reach the page only
        // through signInVideoAdCallback.
        callback.onResult("1")
    }

    /** The ad of position [url] over [rootView]. */
    fun showAd(url: String, fragment: Fragment, rootView: ViewGroup) =
        RewardVideoHelper.showRewardVideo(fragment, url, rootView, RewardVideoHelper.RewardCallback(), false)
}
