package com.zm.module.task

import android.Manifest
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import apiserver.ApiServer
import com.bravavik.android.video.RewardVideoHelper
import com.ys.peaswalk.Host
import com.zm.common.router.KueRouter
import com.zm.module.task.component.ActiveFragmentV2
import com.zm.module.task.component.CustomerServiceActivity
import com.zm.module.task.component.WebPageFragment
import com.zm.module.task.component.dialog.TaskDialog
import com.zm.module.task.viewmodel.GameViewModel
import androidx.lifecycle.ViewModelProviders
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import wechat.WeChat
import wendu.webviewjavascriptbridge.WVJBWebView

/** The page calls each bridge handler by its name, as its script would, and reads the reply. */
@RunWith(RobolectricTestRunner::class)
class WVJBHandlersTest {
    @After
    fun closeApp() = Host.stop()

    private lateinit var page: ActiveFragmentV2
    private lateinit var webview: WVJBWebView

    @Before
    fun openActivityTab() {
        val activity = Host.boot()
        assertTrue(Host.idleUntil { KueRouter.currentFragment?.activity === activity && KueRouter.currentFragment?.view != null })
        KueRouter.pushUri("/module_task/active?url=https://h5.app.example/active")
        page = KueRouter.currentFragment as ActiveFragmentV2
        webview = page.requireView().findViewById(R.id.webview_real)
    }

    /**
     * Idles for a fixed 300 ms; the reply stays null if the handler never answered.
     */
    private fun call(name: String, data: String?): Any? {
        var reply: Any? = null
        assertTrue(webview.callFromPage(name, data) { reply = it })
        Host.idleUntil(300) { false }
        return reply
    }

    /**
     * The wait may time out, in which case this returns null. The last TaskDialog is the newest
     * one.
     */
    private fun dialog(): TaskDialog? {
        Host.idleUntil { page.childFragmentManager.fragments.any { it is TaskDialog && it.view != null } }
        return page.childFragmentManager.fragments.lastOrNull { it is TaskDialog } as TaskDialog?
    }

    private fun TaskDialog.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    private fun pageCalled(name: String, data: Any? = null) = webview.pageCalls.any { it[0] == name && it[1] == data }

    @Test
    fun linksPermissionDeviceInfoAndMiniProgram() {
        // A relative url is resolved against the H5 host.
        call("openUrl", """{"url":"/task/detail"}""")
        val opened = KueRouter.currentFragment as WebPageFragment
        assertEquals("https://h5.app.example/task/detail", shadowOf(opened.requireView().findViewById<WVJBWebView>(R.id.webview_real)).lastLoadedUrl)
        KueRouter.back()
        // Customer service links start CustomerServiceActivity with the url as an extra instead of
        // opening a page.
        call("openUrl", """{"url":"https://ykf-webchat.7moor.com/chat?id=1"}""")
        val started = shadowOf(page.requireActivity()).nextStartedActivity
        assertEquals(CustomerServiceActivity::class.java.name, started.component!!.className)
        assertEquals("https://ykf-webchat.7moor.com/chat?id=1", started.getStringExtra("url"))

        // Replies "1" and asks for READ_PHONE_STATE.
        assertEquals("1", call("requestPhonePermission", null))
        assertTrue(shadowOf(page.requireActivity()).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.READ_PHONE_STATE))

        val info = JSONObject(call("getEquipmentInformation", null) as String)
        assertEquals("android", info.getString("platform"))
        // projectname is the app_name string.
        assertEquals(page.getString(com.zm.libSettings.R.string.app_name), info.getString("projectname"))

        call("openMiniProgram", """{"id":"m1","appId":"wx01","path":"pages/index"}""")
        assertEquals("miniProgram" to mapOf("appId" to "wx01", "path" to "pages/index"), WeChat.requests.last())
        // The id is echoed to openAutoDownloadSuccess and logged; without an id the app still
        // opens it.
        assertTrue(pageCalled("openAutoDownloadSuccess", "m1"))
        assertTrue(Host.idleUntil { ApiServer.events.any { it.toString().contains("huanxing_wechatmini") } })
    }

    @Test
    fun miniProgramWithoutAnIdStillOpens() {
        call("openMiniProgram", """{"appId":"wx02","path":"pages/index"}""")
        assertEquals("miniProgram" to mapOf("appId" to "wx02", "path" to "pages/index"), WeChat.requests.last())
    }

    @Test
    fun gameOverAndJumpWinPayCoinsAndDoubleThemAfterTheVideo() {
        val coins = ApiServer.coins
        // Level 2 pays 20 and the video doubles it, for +40.
        assertEquals("1", call("gameOver", """{"isSuccess":true,"level":2}"""))
        var shown = dialog()!!
        assertEquals("恭喜获得 20 金币", shown.text(R.id.dialog_title))
        shown.watchVideo()
        assertTrue(Host.idleUntil { ApiServer.coins == coins + 40 })
        assertTrue(pageCalled("gameDoubleCallback"))

        assertEquals("1", call("gameOver", """{"isSuccess":false,"level":2}"""))
        shown = dialog()!!
        // A failed game shows the failure title and pays nothing; the dialog is closed without a
        // video.
        assertEquals("很遗憾，挑战失败", shown.text(R.id.dialog_title))
        shown.requireView().findViewById<View>(R.id.dialog_close).performClick()

        assertEquals("1", call("jumpWin", """{"level":3,"callBack":"jumpDone"}"""))
        assertTrue(Host.idleUntil { dialog()?.text(R.id.dialog_title) == "恭喜获得 30 金币" })
        dialog()!!.watchVideo()
        assertTrue(pageCalled("jumpDone"))
        // Level 3 pays 30 and the double 30 more: 40 + 60 = +100.
        assertTrue(Host.idleUntil { ApiServer.coins == coins + 100 })

        // Malformed JSON or a missing level is answered with "0".
        assertEquals("0", call("gameOver", "{isSuccess"))
        assertEquals("0", call("jumpWin", """{"callBack":"jumpDone"}"""))
    }

    @Test
    fun dialogsAndVideosAnswerThePage() {
        assertEquals("1", call("showNewCommerDialog", """{"coin":88}"""))
        assertEquals("恭喜获得 88 金币", dialog()!!.text(R.id.dialog_message))
        // Missing data or a missing coin is answered with "0".
        assertEquals("0", call("showNewCommerDialog", null))

        assertEquals("1", call("showLotteryFailDialog", """{"coin":5}"""))
        assertEquals("送你 5 金币，明天再来", dialog()!!.text(R.id.dialog_message))
        assertEquals("0", call("showLotteryFailDialog", "{}"))

        assertEquals("1", call("showNormalAdDialog", """{"type":3,"activityId":"a1","callBack":"adDone","title":"看视频领金币"}"""))
        val ad = dialog()!!
        assertEquals("看视频领金币", ad.text(R.id.dialog_title))
        ad.watchVideo()
        // After the video the callback receives 1, and activityId_click_type is logged.
        assertTrue(pageCalled("adDone", 1))
        assertTrue(Host.idleUntil { ApiServer.events.any { it.toString().contains("a1_click_3") } })

        val root = page.requireView() as ViewGroup
        // The video view is put into the page's own view. Without video_pos the handler replies
        // "0".
        assertEquals("1", call("showNormalAdVideo", """{"callBack":"videoDone","video_pos":"in_task_video"}"""))
        root.findViewWithTag<View>(RewardVideoHelper.CLOSE_TAG).performClick()
        assertTrue(pageCalled("videoDone"))
        assertEquals("0", call("showNormalAdVideo", """{"callBack":"videoDone"}"""))

        assertEquals("1", call("showGameVideo", """{"type":1}"""))
        root.findViewWithTag<View>(RewardVideoHelper.CLOSE_TAG).performClick()
        assertTrue(pageCalled("gameReviveCallback"))
        assertEquals("0", call("showGameVideo", "not json"))
    }

    @Test
    fun gameViewModelPostsTheServersAnswers() {
        val model = ViewModelProviders.of(page).get(GameViewModel::class.java)
        // Task 16 is unmarked so the server accepts it once.
        ApiServer.finishedTasks.remove(16)
        model.setWidgetToHome()
        assertTrue(Host.idleUntil { model.getWidgetToHomeResult().value == true })
        // The task is finished once: the server refuses it again.
        model.setWidgetToHome()
        assertTrue(Host.idleUntil { model.getWidgetToHomeResult().value == false })
        model.fetchShareQrcode()
        assertTrue(Host.idleUntil { model.getShareQrcode().value?.domain == "https://h5.app.example" })
        model.winCoin(1)
        // Level 1 posts a reward of 10 coins.
        assertTrue(Host.idleUntil { model.getWinCoinResult().value?.coin == 10 })
        // A level the server refuses posts no reward.
        model.winCoin(0)
        assertTrue(Host.idleUntil { model.getWinCoinResult().value == null })
    }
}
