/*
 * Tests the task tab's page, TaskFragment, and the bridge handlers its ZmX5WebView offers the page
 * script. These cover the task service, game rewards, ad dialogs, sharing, storage, the widget
 * guide, links, calendar reminders, phone calls, sign-in and lottery dialogs, and mini programs.
 * Before each test a task tab is added to the fake server's navigation tabs, the app is booted,
 * and the tab's fragment is shown in the home page's pager. After each test the tab is removed and
 * the app is stopped.
 */
package com.zm.module.task

import android.Manifest
import android.content.Intent
import android.provider.CalendarContract.Events
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import apiserver.ApiServer
import com.bravavik.android.video.RewardVideoHelper
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ys.peaswalk.Host
import com.ys.peaswalk.component.MainFragment
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import com.zm.module.task.component.TaskFragment
import com.zm.module.task.component.WebPageFragment
import com.zm.module.task.component.dialog.TaskDialog
import com.zm.module.task.component.view.ZmX5WebView
import configs.H5
import configs.getSp
import java.util.Calendar
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import service.ITaskService
import service.OnBottomNavigationSelected
import wechat.WeChat

/** Taps the dialog's button, then closes the reward video it plays (both bridges' tests). */
internal fun TaskDialog.watchVideo() {
    requireView().findViewById<View>(R.id.dialog_button).performClick()
    (requireView() as ViewGroup).findViewWithTag<View>(RewardVideoHelper.CLOSE_TAG).performClick()
    // Idles 300 ms so the video's close result reaches the page and the server.
    Host.idleUntil(300) { false }
}

@RunWith(RobolectricTestRunner::class)
class TaskFragmentTest {
    @After
    fun closeApp() = Host.stop()

    /**
     * The tab entry the fake server lists; its path is the route the home page looks up.
     */
    private val tab = mapOf("name" to "赚钱", "path" to "/module_task/index?url=https://h5.app.example/task")
    private lateinit var home: MainFragment
    private lateinit var page: TaskFragment
    private lateinit var webview: ZmX5WebView

    @Before
    fun openTaskTab() {
        ApiServer.navTabs.add(tab)
        val activity = Host.boot()
        assertTrue(Host.idleUntil { KueRouter.currentFragment?.activity === activity && (KueRouter.currentFragment as? MainFragment)?.view != null })
        home = KueRouter.currentFragment as MainFragment
        val nav = home.requireView().findViewById<BottomNavigationView>(com.ys.peaswalk.R.id.bottom_navigation)
        assertTrue(Host.idleUntil { (0 until nav.menu.size()).any { nav.menu.getItem(it).isVisible && nav.menu.getItem(it).title == "赚钱" } })
        // The tab's fragment is fetched by route and may not be added yet, hence the conditional
        // add below.
        page = home.getBottomNavigationFragment("/module_task/index") as TaskFragment
        // The tab is shown as the home page shows a selected tab.
        home.childFragmentManager.beginTransaction().apply { if (!page.isAdded) add(com.zm.shiji.R.id.main_pager, page) }.show(page).commitNow()
        // The webview is looked up only after commitNow has created the page's view.
        webview = page.requireView().findViewById(R.id.webview)
    }

    @After
    fun dropTab() {
        ApiServer.navTabs.remove(tab)
    }

    /**
     * Gives the handler 300 ms and returns whatever reply came, or null if none did.
     */
    private fun call(name: String, data: String?): Any? {
        var reply: Any? = null
        assertTrue(webview.callFromPage(name, data) { reply = it })
        Host.idleUntil(300) { false }
        return reply
    }

    /**
     * Waits for a reply using idleUntil's default timeout; returns null only if none arrived.
     */
    private fun reply(name: String, data: String): Any? {
        var reply: Any? = null
        assertTrue(webview.callFromPage(name, data) { reply = it })
        Host.idleUntil { reply != null }
        return reply
    }

    /**
     * The most recently added TaskDialog; throws if there is none.
     */
    private fun dialog(): TaskDialog = page.childFragmentManager.fragments.last { it is TaskDialog } as TaskDialog

    /**
     * Matches both name and data, for example share with 6 or closed with 0.
     */
    private fun pageCalled(name: String, data: Any? = null) = webview.pageCalls.any { it[0] == name && it[1] == data }

    @Test
    fun taskServiceReloadsThePageOrUpdatesItsTasks() {
        assertEquals("https://h5.app.example/task", shadowOf(webview).lastLoadedUrl)
        val service = KueRouter.service<ITaskService>("/task/service")
        // The main service hands out the same fragment instance this test showed.
        assertSame(page, KueRouter.service<OnBottomNavigationSelected>("/main/service").getBottomNavigationFragment("/module_task/index"))
        // refresh(true) reloads the webview once; refresh(false) instead calls the page's
        // updateTask.
        service.refresh(true)
        assertEquals(1, shadowOf(webview).reloadInvocations)
        service.refresh(false)
        assertTrue(pageCalled("updateTask"))
    }

    @Test
    fun gameHandlersPayCoinsAndDoubleThemAfterTheVideo() {
        val coins = ApiServer.coins
        // A won level 1 shows a 10-coin dialog; after the video, the server balance stands 20
        // above the start.
        assertEquals("1", call("gameOver", """{"isSuccess":true,"level":1}"""))
        assertTrue(Host.idleUntil { page.childFragmentManager.fragments.any { it is TaskDialog && it.view != null } })
        assertEquals("恭喜获得 10 金币", dialog().requireView().findViewById<TextView>(R.id.dialog_title).text.toString())
        dialog().watchVideo()
        assertTrue(Host.idleUntil { ApiServer.coins == coins + 20 })
        assertTrue(pageCalled("gameDoubleCallback"))

        // Level 2 puts the balance 40 above the start before the video and 60 after it. The page's
        // own callBack name, jumpDone, is then called.
        assertEquals("1", call("jumpWin", """{"level":2,"callBack":"jumpDone"}"""))
        assertTrue(Host.idleUntil { page.childFragmentManager.fragments.count { it is TaskDialog && it.view != null } == 1 && ApiServer.coins == coins + 40 })
        dialog().watchVideo()
        assertTrue(pageCalled("jumpDone"))
        assertTrue(Host.idleUntil { ApiServer.coins == coins + 60 })

        var reply: Any? = null
        webview.callFromPage("fankuaiWin", """{"level":3}""") { reply = it }
        assertTrue(Host.idleUntil { reply != null })
        assertEquals(30, JSONObject(reply as String).getJSONObject("data").getInt("coin"))
        // Malformed JSON replies "0".
        assertEquals("0", call("gameOver", "{level"))
    }

    @Test
    fun adDialogStorageWidgetAndLinks() {
        // The dialog's button calls the page's callBack with the type, 6. Its close calls
        // closeCallBack with 0 and logs an event built from the activityId, "close" and the type.
        assertEquals("1", call("showNormalAdDialog", """{"type":6,"activityId":"t1","callBack":"share","closeCallBack":"closed"}"""))
        assertTrue(Host.idleUntil { page.childFragmentManager.fragments.any { it is TaskDialog && it.view != null } })
        dialog().requireView().findViewById<View>(R.id.dialog_button).performClick()
        assertTrue(pageCalled("share", 6))
        dialog().requireView().findViewById<View>(R.id.dialog_close).performClick()
        assertTrue(pageCalled("closed", 0))
        assertTrue(Host.idleUntil { ApiServer.events.any { it.toString().contains("t1_close_6") } })

        assertEquals("1", call("share", """{"title":"走路赚钱","url":"https://h5.app.example/invite"}"""))
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.action)
        // A share without a url replies "0".
        assertEquals("0", call("share", """{"title":"走路赚钱"}"""))

        assertEquals("1", call("setStorage", """{"key":"task_note","value":"done"}"""))
        assertEquals("done", Kue.kue.getSp().getString("task_note", null))
        // Data that is not JSON replies "0".
        assertEquals("0", call("setStorage", "not json"))

        // No widget placed and no pinning here: the guide page opens.
        call("addWidget", "{}")
        val guide = KueRouter.currentFragment as WebPageFragment
        assertEquals(H5.WIDGEGUIDE_URL, guide.requireArguments().getString("url"))
        // Going back pops the guide, so openUrl pushes a fresh WebPageFragment with its url.
        KueRouter.back()
        call("openUrl", """{"url":"https://h5.app.example/rule"}""")
        assertEquals("https://h5.app.example/rule", (KueRouter.currentFragment as WebPageFragment).requireArguments().getString("url"))
    }

    @Test
    fun calendarRemindersTakeTheRedRainCallsTitleAndTime() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        // Returns the local start hours of the events carrying the red-rain title.
        fun hours() = app.contentResolver.query(Events.CONTENT_URI, arrayOf(Events.DTSTART), "${Events.TITLE}=?", arrayOf("红包雨"), null)!!
            .use { c -> generateSequence { if (c.moveToNext()) Calendar.getInstance().apply { timeInMillis = c.getLong(0) }.get(Calendar.HOUR_OF_DAY) else null }.toList() }
        assertEquals("1", reply("addRedRainCalendar", """{"f":"红包雨","f1":"20:00"}"""))
        assertEquals("1", reply("requestCalendarPermission", "{}"))
        // After requestCalendarPermission, two such events exist at 20 o'clock. With an unparsable
        // time, both calls reply "0" and the count stays at two.
        assertEquals(listOf(20, 20), hours())
        assertEquals("0", reply("addRedRainCalendar", """{"f":"红包雨","f1":"晚上"}"""))
        assertEquals("0", reply("requestCalendarPermission", "{}"))
        assertEquals(2, hours().size)
    }

    @Test
    fun callPhoneCallsTheServicePhoneOnceCallPermissionIsGranted() {
        val activity = page.requireActivity()
        val calls = mutableListOf<Intent>()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        for (grant in listOf(false, true)) {
            // The call carries no number. The first prompt is denied and the second granted, each
            // answered once it is pending.
            assertTrue(webview.callFromPage("callPhone", "{}", null))
            assertTrue(Host.idleUntil { Host.answerPermissions(activity, grant) })
        }
        // Only ACTION_CALL intents are kept. Exactly one, to the service number, shows that the
        // denied request started no call.
        assertTrue(Host.idleUntil { generateSequence { app.nextStartedActivity }.filterTo(calls) { it.action == Intent.ACTION_CALL }.isNotEmpty() })
        assertEquals(listOf("tel:4008200000"), calls.map { it.dataString })
    }

    @Test
    fun signInDialogLotteryDialogAndAd() {
        assertEquals("1", reply("signInDialog", """{"coin":30}"""))
        assertTrue(Host.idleUntil { page.childFragmentManager.fragments.any { it is TaskDialog && it.view != null } })
        assertEquals("恭喜获得 30 金币", dialog().requireView().findViewById<TextView>(R.id.dialog_message).text.toString())
        dialog().requireView().findViewById<View>(R.id.dialog_button).performClick()
        // The plain sign-in dialog's button dismisses it; malformed data replies "0".
        assertTrue(Host.idleUntil { page.childFragmentManager.fragments.none { it is TaskDialog } })
        assertEquals("0", reply("signInDialog", "coin"))

        // For a type 1 dialog, the button plays a video. Closing it calls lotteryAdCallback and
        // logs an extra-coins event.
        assertEquals("1", reply("showDialog", """{"coin":50,"type":1}"""))
        assertTrue(Host.idleUntil { page.childFragmentManager.fragments.any { it is TaskDialog && it.view != null } })
        dialog().requireView().findViewById<View>(R.id.dialog_button).performClick()
        (dialog().requireView() as ViewGroup).findViewWithTag<View>(RewardVideoHelper.CLOSE_TAG).performClick()
        assertTrue(pageCalled("lotteryAdCallback"))
        assertTrue(Host.idleUntil { ApiServer.events.any { it.toString().contains("extra_gold_coins") } })

        // showAd with a placement name shows a video overlay whose text names that placement.
        webview.callFromPage("showAd", "in_banner_ad", null)
        val video = page.requireActivity().window.decorView.findViewWithTag<TextView>(RewardVideoHelper.CLOSE_TAG)
        assertEquals("广告视频 in_banner_ad\n点击关闭", video.text.toString())
        video.performClick()
    }

    @Test
    fun miniProgramWithoutAnIdStillOpens() {
        // The request carries no id field, yet it still reaches the recorded mini-program
        // requests, and no openAutoDownloadSuccess page call is made.
        call("openMiniProgram", """{"appId":"wx01","path":"pages/index"}""")
        assertEquals("miniProgram" to mapOf("appId" to "wx01", "path" to "pages/index"), WeChat.requests.last())
        assertTrue(webview.pageCalls.none { it[0] == "openAutoDownloadSuccess" })
    }
}
