/*
 * Exercises the native jobs that the Activity tab's page script calls over its bridge: calendar
 * reminders, sharing, the invite poster, stored values, phone calls, the widget guide, the block
 * game and reward videos. open boots the app and pushes the page. call invokes a handler and waits
 * for replies to grow, and answer settles a pending permission prompt. shared, events, hour and
 * called read back the share sheet, calendar rows and page calls the jobs produced. The last test
 * reaches the same jobs through the task tab's ZmX5WebView.
 */
package com.zm.module.task

import android.Manifest
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.CalendarContract.Events
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import apiserver.ApiServer
import com.bravavik.android.video.RewardVideoHelper
import com.ys.peaswalk.Host
import com.ys.peaswalk.component.MainFragment
import com.ys.peaswalk.component.WidgetProvider
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import com.zm.common.utils.ScreenUtils
import com.zm.module.task.component.ActiveFragmentV2
import com.zm.module.task.component.WebPageFragment
import com.zm.module.task.component.dialog.TaskDialog
import livedata.CoinInfoLiveData
import configs.Constants
import configs.H5
import configs.sp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import com.zm.module.task.component.view.ZmX5WebView
import wendu.webviewjavascriptbridge.WVJBWebView
import java.util.Calendar

/** The bridge jobs of the Activity tab's page, called as its script calls them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BridgeJobsTest {
    @After
    fun closeApp() = Host.stop()


    /**
     * Set by open, or directly in the last test; every helper reads these, so open must run first.
     */
    private lateinit var activity: Activity
    private lateinit var webview: WVJBWebView
    /**
     * Collects each bridge reply of the current test in order. Assertions read either the last
     * entry or the whole list.
     */
    private val replies = mutableListOf<Any?>()

    private fun open(signIn: Boolean = false) {
        activity = Host.boot()
        Host.idleUntil { KueRouter.currentFragment?.view != null }
        if (signIn) {
            // Signing in needs the home fragment's view in place, so that wait comes first.
            Host.idleUntil { KueRouter.fragments.any { it is MainFragment && it.view != null } }
            Host.signIn()
        }
        KueRouter.pushUri("/module_task/active?url=https://h5.app.example/active")
        webview = (KueRouter.currentFragment as ActiveFragmentV2).requireView().findViewById(R.id.webview_real)
    }

    /**
     * replied is the reply count to wait for, by default one more than now. Passing 0 makes the
     * wait succeed at once; tests use this when the handler first asks for a permission. Returns
     * whether the count was reached within three seconds.
     */
    private fun call(name: String, data: String, replied: Int = replies.size + 1): Boolean {
        assertTrue(webview.callFromPage(name, data) { replies.add(it) })
        return Host.idleUntil(3000) { replies.size >= replied }
    }

    private fun answer(grant: Boolean) {
        assertTrue(Host.answerPermissions(activity, grant))
        // Idles 300 ms so the permission result reaches the handler before the next assertion.
        Host.idleUntil(300) { false }
    }

    /** The next share sheet the app opened: the intent it shares. */
    private fun shared(): Intent? {
        val app = RuntimeEnvironment.getApplication()
        var sheet: Intent? = null
        // Pops started activities in order until one is a chooser, for up to ten seconds; any
        // other activities popped along the way are discarded.
        Host.idleUntil(10000) { generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_CHOOSER }?.also { sheet = it } != null }
        // The shared intent is the chooser's EXTRA_INTENT; the result is null if no chooser
        // appeared in time.
        return sheet?.getParcelableExtra(Intent.EXTRA_INTENT)
    }

    /**
     * Reads each calendar event's title and start time through the content resolver; use closes
     * the cursor.
     */
    private fun events(): List<Pair<String, Long>> = activity.contentResolver.query(
        Events.CONTENT_URI, arrayOf(Events.TITLE, Events.DTSTART), null, null, null
    )!!.use { c -> generateSequence { if (c.moveToNext()) c.getString(0) to c.getLong(1) else null }.toList() }

    /**
     * Start hour in the default time zone; for example, an event starting at 20:00 local time
     * gives 20.
     */
    private fun hour(millis: Long) = Calendar.getInstance().apply { timeInMillis = millis }.get(Calendar.HOUR_OF_DAY)

    /**
     * Returns the second element of each recorded page call with this name, which is the data the
     * app passed to the page.
     */
    private fun called(name: String) = webview.pageCalls.filter { it[0] == name }.map { it[1] }

    @Test
    fun signInRemindersLandInTheCalendarOnceCalendarAccessIsGranted() {
        open()
        // While a rationale is to be shown, a denial ends in a cancel event and writes no calendar
        // rows.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR, true)
        call("openSignInNotify", "{}", 0)
        answer(grant = false)
        assertTrue(events().isEmpty())
        assertTrue(Host.idleUntil { ApiServer.events.any { it.toString().contains("zz_task_reminderpop_cancel") } })

        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR, false)
        call("openSignInNotify", "{}", 0)
        answer(grant = true)
        assertTrue(Host.idleUntil { replies == listOf<Any?>("1") })
        val rows = events()
        // Once granted, seven rows share one sign-in title, and two other reminders start at 8 and
        // 15 o'clock.
        assertEquals(7, rows.count { it.first == "【PeasWalk】签到领金币啦!" })
        assertEquals(8, hour(rows.single { it.first.endsWith("手指点一点，奖励轻松得，勤签到快提现") }.second))
        assertEquals(15, hour(rows.single { it.first.endsWith("幸运大转盘，看图猜答案，动手动脑赢金币") }.second))

        // Asked again, the reminders are replaced, not doubled.
        call("openSignInNotify", "{}")
        assertEquals(rows.size, events().size)

        // f is the event title and f1 an HH:mm time. A parsable time replies "1" and adds an event
        // at that hour; an unparsable one replies "0".
        assertTrue(call("addRedRainCalendar", """{"f":"红包雨开始啦","f1":"20:00"}"""))
        assertEquals("1", replies.last())
        assertEquals(20, hour(events().single { it.first == "红包雨开始啦" }.second))
        assertTrue(call("addRedRainCalendar", """{"f":"红包雨开始啦","f1":"晚上"}"""))
        assertEquals("0", replies.last())
        // Calendar permission is already granted at this point, so the request replies "1".
        assertTrue(call("requestCalendarPermission", "{}"))
        assertEquals("1", replies.last())
    }

    @Test
    fun shareLinkAndInvitePosterGoToTheShareSheet() {
        open()
        val app = RuntimeEnvironment.getApplication()
        assertTrue(call("share", """{"title":"走路赚金币","summary":"一起来走","url":"https://h5.app.example/invite"}"""))
        assertEquals("1", replies.last())
        val link = shared()!!
        // The shared text joins title, summary and url with newlines; a share with only a title
        // replies "0".
        assertEquals("走路赚金币\n一起来走\nhttps://h5.app.example/invite", link.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(call("share", """{"title":"走路赚金币"}"""))
        assertEquals("0", replies.last())

        // An empty invite code stops the poster with a toast instead of a share.
        Constants.INVITE_CODE = ""
        assertTrue(call("showInviteQrcode", "{}"))
        assertEquals("用户邀请码为空", ShadowToast.getTextOfLatestToast())
        Constants.INVITE_CODE = "AB12CD"
        assertTrue(call("showInviteQrcode", "{}"))
        // The poster PNG is written to the cache directory's share folder and offered through the
        // FileProvider; its size equals the screen's.
        val picture = shared()!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content://com.ys.peaswalk.fileprovider/share/picture.png", picture.toString())
        val bitmap = java.io.File(app.cacheDir, "share/picture.png").readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        assertEquals(ScreenUtils.getScreenWidth(), bitmap.width)
        assertEquals(ScreenUtils.getScreenHeight(), bitmap.height)
    }

    @Test
    fun invitePosterCarriesTheSignedInUsersCode() {
        // After sign-in, the invite code comes from the fake server's record for this user.
        open(signIn = true)
        val user = ApiServer.users[Constants.UID]!!
        assertEquals(user["user_name"], Constants.USER_NAME)
        assertTrue(call("showInviteQrcode", "{}"))
        shared()!!
        val poster = java.io.File(RuntimeEnvironment.getApplication().cacheDir, "share/picture.png").readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // The poster's pixels are fed to the ZXing QR reader; TRY_HARDER helps it find a code
        // inside a full-screen image.
        val pixels = IntArray(poster.width * poster.height).also { poster.getPixels(it, 0, poster.width, 0, 0, poster.width, poster.height) }
        val qr = com.google.zxing.qrcode.QRCodeReader().decode(com.google.zxing.BinaryBitmap(com.google.zxing.common.HybridBinarizer(
            com.google.zxing.RGBLuminanceSource(poster.width, poster.height, pixels))), mapOf(com.google.zxing.DecodeHintType.TRY_HARDER to true))
        // The decoded text is the invite link carrying the user's invite code and a fixed channel
        // code.
        assertEquals("https://h5.app.example/stepByDay?invitationCode=${user["invite_code"]}&channelCode=b00022", qr.text)
    }

    @Test
    fun storedValuesAreReadByTheirTypedSuffix() {
        open()
        // commit writes synchronously, so the handler sees these values at once.
        Kue.kue.sp.edit().putInt("steps", 5230).putBoolean("vip", true).putString("name", "小美").putString("token", "t0k3n").commit()
        // A _int or _boolean suffix reads the bare key typed, and a missing key reads as "-1".
        // SAVE_TOKEN returns the value stored under token, as the expected replies show.
        val asked = listOf("steps_int", "vip_boolean", "name", "city", "SAVE_TOKEN")
        asked.forEach { call("getStorageValue", """{"key":"$it"}""") }
        assertEquals(listOf<Any?>("5230", "true", "小美", "-1", "t0k3n"), replies)
    }

    @Test
    fun phoneCallDialsOnlyWithCallPermission() {
        open()
        val app = RuntimeEnvironment.getApplication()
        // With call permission denied, no reply is sent. Once granted, the handler replies "1" and
        // starts a dial intent for the given number.
        call("callPhone", """{"phone":"10086"}""", 0)
        answer(grant = false)
        assertTrue(replies.isEmpty())
        call("callPhone", """{"phone":"10086"}""", 0)
        answer(grant = true)
        assertTrue(Host.idleUntil { replies == listOf<Any?>("1") })
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:10086", dial.dataString)
    }

    @Test
    fun widgetGuideOpensTheGuideOrFinishesTheWidgetTask() {
        open()
        // Without a placed widget, the guide page is pushed and no reply is sent.
        assertTrue(webview.callFromPage("widgetGuide", "{}") { replies.add(it) })
        assertTrue(Host.idleUntil { KueRouter.currentFragment is WebPageFragment })
        assertEquals(H5.WIDGEGUIDE_URL, KueRouter.currentFragment!!.requireArguments().getString("url"))
        assertTrue(replies.isEmpty())
        // With the widget on the home screen, its task is finished instead.
        ApiServer.finishedTasks.remove(16)
        shadowOf(AppWidgetManager.getInstance(activity)).createWidget(WidgetProvider::class.java, com.ys.peaswalk.R.layout.app_widget_layout)
        assertTrue(webview.callFromPage("widgetGuide", "{}") { replies.add(it) })
        assertTrue(Host.idleUntil { 16 in ApiServer.finishedTasks })
    }

    @Test
    fun blockGameAnswersWithTheServersResult() {
        open()
        // The replied coin equals ten times the level in both cases: level 2 gives 20 and level 3
        // gives 30.
        assertTrue(call("fankuaiWin", """{"level":2}"""))
        assertTrue(replies.last().toString().contains("\"coin\":20"))
        assertTrue(call("fankuaiAdView", """{"level":3}"""))
        assertTrue(replies.last().toString().contains("\"coin\":30"))
        // Without a level no reply arrives, so call returns false after its three-second wait.
        assertTrue(!call("fankuaiWin", "{}"))
    }

    private fun closeVideo() {
        // The reward video's close control is found by its tag in the window's view tree.
        val video = activity.window.decorView.findViewWithTag<View>(RewardVideoHelper.CLOSE_TAG)
        assertTrue(video.performClick())
    }

    @Test
    fun rewardVideosAndTheSignInDialogCallThePageBack() {
        open()
        // A loading toast shows first, and closing the video calls the page's videoAdCallback with
        // the task id, 7.
        assertTrue(call("taskVideoAd", """{"taskId":7}"""))
        assertEquals("正在加载视频", ShadowToast.getTextOfLatestToast())
        closeVideo()
        assertEquals(listOf<Any?>(7), called("videoAdCallback"))

        assertTrue(call("signInVideoAd", "{}"))
        closeVideo()
        assertEquals(1, called("signInVideoAdCallback").size)

        // The dialog's button plays a video inside the dialog. Closing it makes the second
        // signInVideoAdCallback and logs the double-click event.
        assertTrue(call("signInShowDialog", """{"coin":30,"type":2}"""))
        val page = KueRouter.currentFragment!!
        assertTrue(Host.idleUntil { page.childFragmentManager.fragments.any { it is TaskDialog && it.view != null } })
        val dialog = page.childFragmentManager.fragments.last { it is TaskDialog }.requireView() as ViewGroup
        assertEquals("恭喜获得 30 金币", dialog.findViewById<TextView>(R.id.dialog_message).text.toString())
        dialog.findViewById<View>(R.id.dialog_button).performClick()
        dialog.findViewWithTag<View>(RewardVideoHelper.CLOSE_TAG).performClick()
        assertEquals(2, called("signInVideoAdCallback").size)
        assertTrue(Host.idleUntil { ApiServer.events.any { it.toString().contains("zz_sign_pop_double_click") } })

        assertTrue(call("refreshCoinInfo", "{}"))
        // refreshCoinInfo sets CoinInfoLiveData to true.
        assertEquals(true, CoinInfoLiveData.value)
        // showAd takes a plain placement string rather than JSON, and is given no reply callback.
        webview.callFromPage("showAd", "in_banner_ad", null)
        closeVideo()
    }

    @Test
    fun taskTabRemindersStoredValuesAndSignInDouble() {
        activity = Host.boot()
        Host.idleUntil { KueRouter.currentFragment?.view != null }
        // The task tab's page uses ZmX5WebView under a different view id from the Activity tab's
        // page.
        KueRouter.pushUri("/module_task/index?url=https://h5.app.example/task")
        val page = KueRouter.currentFragment!!
        val x5 = page.requireView().findViewById<ZmX5WebView>(R.id.webview)
        // Waits up to three seconds for the first reply and returns null if none arrived.
        fun x5call(name: String, data: String): Any? {
            var reply: Any? = null
            assertTrue(x5.callFromPage(name, data) { reply = it })
            Host.idleUntil(3000) { reply != null }
            return reply
        }
        // Permissions are granted up front, so openSignInNotify replies "1" without a prompt and
        // writes all nine events.
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        assertEquals("1", x5call("openSignInNotify", "{}"))
        assertEquals(9, events().size)

        // What the page stores with a typed suffix it reads back typed.
        assertEquals("1", x5call("setStorage", """{"key":"steps_int","value":"5230"}"""))
        assertEquals("5230", x5call("getStorageValue", """{"key":"steps_int"}"""))
        // A typed suffix on setStorage stores an int under the bare key.
        assertEquals(5230, Kue.kue.sp.getInt("steps", 0))

        assertEquals("1", x5call("signInShowDialog", """{"coin":30,"type":2}"""))
        assertTrue(Host.idleUntil { page.childFragmentManager.fragments.any { it is TaskDialog && it.view != null } })
        val dialog = page.childFragmentManager.fragments.last { it is TaskDialog }.requireView() as ViewGroup
        dialog.findViewById<View>(R.id.dialog_button).performClick()
        dialog.findViewWithTag<View>(RewardVideoHelper.CLOSE_TAG).performClick()
        assertEquals(1, x5.pageCalls.count { it[0] == "signInVideoAdCallback" })
        assertTrue(Host.idleUntil { ApiServer.events.any { it.toString().contains("zz_sign_pop_double_click") } })
    }
}
