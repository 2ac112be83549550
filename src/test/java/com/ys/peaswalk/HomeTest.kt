/*
 * Robolectric tests of the home screen against the fake ApiServer. They cover bottom tabs built
 * from the server's list, the back-press sequence, notification links with coin claims, launch
 * extras and PUSHGO events, sign-in, HomeViewModel's server calls, and push registration by
 * manufacturer. home() boots and waits until a MainFragment of that activity has its view.
 * message() reads the shown AlertDialog's text. Tests change shared ApiServer fields and put
 * several back at the end, and Host.stop() closes the app after each test.
 */
package com.ys.peaswalk

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import apiserver.ApiServer
import app.SysNotifyReceiver
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ys.module.mine.component.AboutFragment
import com.ys.module.mine.component.MyCenterFragment
import com.ys.module.mine.repository.UserDatabaseHelper
import com.ys.peaswalk.component.MainFragment
import com.ys.peaswalk.viewmodule.HomeViewModel
import com.zm.module.task.component.ActiveFragmentV2
import com.zm.module.walk.component.NewsFragment
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import configs.getSp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @After
    fun closeApp() = Host.stop()

    private fun home(intent: Intent? = null): MainActivity {
        val activity = Host.boot(0, intent)
        // Matching on the activity means only a MainFragment of this boot ends the wait.
        assertTrue(Host.idleUntil { KueRouter.fragments.any { it is MainFragment && it.view != null && it.activity === activity } })
        return activity
    }

    /**
     * Null when no dialog is shown or the shown one is not an AlertDialog.
     */
    private fun message(): String? = (Host.dialog() as? AlertDialog)?.let { shadowOf(it).message?.toString() }

    /** Boots home with the server listing [tabs] and runs [check] on the page and its tab bar; the server's tabs are put back after. */
    private fun withTabs(tabs: List<Map<String, String>>, check: (MainFragment, BottomNavigationView) -> Unit) {
        // The list is copied before being replaced. The finally restores it even when check fails,
        // because other tests read the same list.
        val saved = ApiServer.navTabs.toList()
        ApiServer.navTabs.clear()
        ApiServer.navTabs += tabs
        try {
            home()
            val main = KueRouter.fragments.first() as MainFragment
            val nav = main.requireView().findViewById<BottomNavigationView>(R.id.bottom_navigation)
            // The second slot turning visible shows the server's tabs have reached the menu.
            assertTrue(Host.idleUntil { nav.menu.findItem(R.id.navigation_1).isVisible })
            check(main, nav)
        } finally {
            ApiServer.navTabs.clear()
            ApiServer.navTabs += saved
        }
    }

    @Test
    fun tabsShowTheServersHeldPagesAndSwitch() = withTabs(listOf(mapOf("name" to "视频", "path" to "/module_ks_video/index"), mapOf("name" to "资讯", "path" to "/module_news/index"),
            mapOf("name" to "头条", "path" to "/module_news/index?channel=1"), mapOf("name" to "任务", "path" to "/module_task/active"))) { main, nav ->
        val held = ApiServer.navTabs.filter { KueRouter.holds(it["path"]!!.substringBefore("?")) }.map { it["name"] }
        assertEquals(held, (0 until nav.menu.size()).map { nav.menu.getItem(it) }.filter { it.isVisible }.map { it.title.toString() })
        // The task tab is added ahead, while the first tab is the one shown.
        assertTrue(Host.idleUntil { main.childFragmentManager.fragments.any { it is ActiveFragmentV2 } })
        // At first only one NewsFragment exists, the one shown for the first tab.
        assertTrue(Host.idleUntil { main.childFragmentManager.fragments.count { it is NewsFragment } == 1 })
        val first = main.childFragmentManager.fragments.first { it is NewsFragment }
        assertTrue(Host.idleUntil { first.isVisible })
        // Tapping slot 1 must show a different NewsFragment, hide the first one and report a
        // page_start event.
        nav.findViewById<View>(R.id.navigation_1).performClick()
        assertTrue(Host.idleUntil { main.childFragmentManager.fragments.count { it is NewsFragment && it.isVisible } == 1 && !first.isVisible })
        assertTrue(ApiServer.events.any { it["type"].asString == "page_start" })
        // Back on slot 0 the same first instance shows again, so it was kept, not rebuilt.
        nav.findViewById<View>(R.id.navigation_0).performClick()
        assertTrue(Host.idleUntil { first.isVisible })
    }

    // The app holds "/task/service", but as a service, not a page.
    @Test
    fun aTabWithoutAPageTakesNoMenuSlot() = withTabs(listOf(mapOf("name" to "资讯", "path" to "/module_news/index"), mapOf("name" to "服务", "path" to "/task/service"),
            mapOf("name" to "任务", "path" to "/module_task/active"))) { main, nav ->
        assertEquals("任务", nav.menu.findItem(R.id.navigation_1).title.toString())
        // "服务" gets no slot, so slot 1 holds 任务 and tapping it shows ActiveFragmentV2.
        nav.findViewById<View>(R.id.navigation_1).performClick()
        assertTrue(Host.idleUntil { main.childFragmentManager.fragments.any { it is ActiveFragmentV2 && it.isVisible } })
    }

    @Test
    fun backShowsDialogOnceThenToastThenGoesToBackground() {
        val activity = home()
        // Activities started during boot are cleared, so the checks below see only what the back
        // presses start.
        shadowOf(activity).clearNextStartedActivities()
        activity.onBackPressed()
        val main = KueRouter.currentFragment as MainFragment
        // The first back press adds a DialogFragment tagged "back" to MainFragment's child
        // manager.
        assertTrue(Host.idleUntil { main.childFragmentManager.findFragmentByTag("back")?.isAdded == true })
        (main.childFragmentManager.findFragmentByTag("back") as DialogFragment).dismiss()
        // Once that dialog is dismissed, the second press only toasts. The third starts the home
        // category, sending the app to the background.
        activity.onBackPressed()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        activity.onBackPressed()
        assertTrue(shadowOf(activity).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
    }

    @Test
    fun notificationLinkOpensPageAndDoubleCoinsAreClaimed() {
        val activity = home()
        // The server holds 50 coins for notification 7, the id the link carries.
        ApiServer.notifyCoins[7] = 50
        // The link opens AboutFragment. Its typed query values give coin 50, ad type 1, notify id
        // 7 and show id 3.
        SysNotifyReceiver.link = "/module_mine/index/about?coin_int=50&adtype_int=1&notify_id_int=7&notify_show_id_int=3"
        Host.controller.pause().resume()
        assertTrue(Host.idleUntil { message() == "恭喜获得 50 金币" })
        assertTrue(KueRouter.currentFragment is AboutFragment)
        // The link is emptied once taken, so a later resume does not open it again.
        assertEquals("", SysNotifyReceiver.link)
        (Host.dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The double button plays the video ad, which ends at once, and claims the coins. The
        // server then drops notification 7 and a new coin dialog shows.
        assertTrue(Host.idleUntil { ApiServer.notifyCoins.isEmpty() && Host.dialog() != null })
        assertEquals("恭喜获得 50 金币", message())
        assertEquals(50, ApiServer.coins)
        // A link whose numbers are missing is dropped; one without numbers only opens its page.
        SysNotifyReceiver.link = "/module_mine/index/mycenter?coin_int=50&adtype_int=1"
        Host.controller.pause().resume()
        // The link is consumed, yet the page stays on AboutFragment and the balance stays 50.
        assertTrue(Host.idleUntil { SysNotifyReceiver.link.isEmpty() })
        assertTrue(KueRouter.currentFragment is AboutFragment)
        SysNotifyReceiver.link = "/module_mine/index/mycenter"
        Host.controller.pause().resume()
        assertTrue(Host.idleUntil { KueRouter.currentFragment is MyCenterFragment })
        assertEquals(50, ApiServer.coins)
        activity.finish()
    }

    @Test
    fun launchExtrasReportShortcutAndOpenPushedPage() {
        ApiServer.events.clear()
        // The shortcutId extra 3 is reported as the values
        // ["shortcut","shortcut_click","null","null","3"], and the push extra opens its route.
        home(Intent().putExtra("push", "/module_mine/index/about").putExtra("shortcutId", 3))
        assertTrue(Host.idleUntil { KueRouter.currentFragment is AboutFragment })
        assertTrue(ApiServer.events.any { it["values"].toString() == "[\"shortcut\",\"shortcut_click\",\"null\",\"null\",\"3\"]" })
        // A PUSHGO event carrying a push extra opens that route while the app runs. An Intent
        // without the extra is posted last.
        LiveEventBus.get("PUSHGO", Intent::class.java).post(Intent().putExtra("push", "/module_mine/index/mycenter"))
        assertTrue(Host.idleUntil { KueRouter.currentFragment is MyCenterFragment })
        LiveEventBus.get("PUSHGO", Intent::class.java).post(Intent())
    }

    @Test
    fun loginEventSignsInAndMyCenterShowsTheUser() {
        home()
        Host.signIn()
        assertTrue(Host.idleUntil { KueRouter.currentFragment is MainFragment })
        // The database's online user must match the server's record for that uid. MyCenter must
        // show its name and "ID: " plus the uid.
        val user = UserDatabaseHelper.getInstance().userDatabase.userInfoDao().onlineUser!!
        assertEquals(user.user_name, ApiServer.users[user.uid]!!["user_name"])
        KueRouter.push("/module_mine/index/mycenter")
        assertTrue(Host.texts(KueRouter.currentFragment!!.requireView()).containsAll(listOf(user.user_name, "ID: " + user.uid)))
    }

    @Test
    fun homeViewModelPostsTheServersAnswers() {
        val model = ViewModelProviders.of(home()).get(HomeViewModel::class.java)
        listOf(model.tokenStatus, model.shareQrcode, model.jgSwitch, model.calendar, model.weather15, model.dayHour, model.asyTime, model.shortCuts)
            .forEach { it.observeForever { } }
        // jgSwitch is set false here and back to true at the end. The StepSum of 1234 is what
        // initStep must deliver to the server.
        ApiServer.jgSwitch = false
        getSp(Kue.kue).edit().putLong("StepSum", 1234).commit()
        model.requestToken(); model.requestShareCode(); model.resetJgSwitch(); model.triggerCalendar()
        model.loadWeatherForCity("北京"); model.fetchAsyTime(); model.loadShortCuts(); model.initStep()
        // The wait ends only once every LiveData holds a value and the server has the 1234 steps.
        assertTrue(Host.idleUntil {
            model.tokenStatus.value == true && model.shareQrcode.value != null && model.jgSwitch.value != null && model.calendar.value != null &&
                model.weather15.value != null && model.dayHour.value != null && model.asyTime.value != null && model.shortCuts.value != null && ApiServer.steps == 1234L
        })
        assertTrue(model.shareQrcode.value!!.url!!.contains("/invite?code="))
        assertFalse(model.jgSwitch.value!!)
        assertEquals("领金币", model.shortCuts.value!!.single().name)
        // A city the server has no weather for leaves the weather as it was.
        val before = model.dayHour.value
        // The server has no weather for this city, so the nonzero error code posts nothing and
        // dayHour stays the very same object.
        model.loadWeatherForCity("火星")
        Host.idleUntil(1000) { false }
        assertTrue(model.dayHour.value === before)
        ApiServer.jgSwitch = true
    }

    @Test
    fun pushRegistersWithThePhonesMakerAndSendsItsId() {
        // The maker is set before boot, so start-up registers that push service. The id stored
        // under VIVO_CID must equal the one the server got.
        ShadowBuild.setManufacturer("vivo")
        home()
        assertTrue(Host.idleUntil { ApiServer.cids["VIVO_CID"] != null })
        assertEquals(getSp(Kue.kue).getString("VIVO_CID", ""), ApiServer.cids["VIVO_CID"])
        val model = ViewModelProviders.of(Host.controller.get()).get(HomeViewModel::class.java)
        // A phone without a device id gets an empty token: nothing is stored or sent.
        ShadowBuild.setManufacturer("huawei")
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "")
        // initPush is called again on the same model, not through a new boot.
        model.initPush()
        Host.idleUntil(1000) { false }
        assertNull(getSp(Kue.kue).getString("HUAWEI_CID", null))
        // With push turned off nothing registers.
        ShadowBuild.setManufacturer("oppo")
        getSp(Kue.kue).edit().putBoolean("push_open", false).commit()
        model.initPush()
        Host.idleUntil(1000) { false }
        assertNull(getSp(Kue.kue).getString("OPPO_CID", null))
        // The collected ids are cleared for later tests.
        ApiServer.cids.clear()
    }
}
