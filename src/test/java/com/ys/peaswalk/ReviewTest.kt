/*
 * Drives the app in review mode (reviewState 1) through Host. Each test boots the launcher, walks
 * the first-open guide by tapping views on the page at the top of KueRouter's stack, and then
 * checks pages, preferences, the local user database and ApiServer's state. Host.idleUntil runs
 * the main looper between steps so that posted work and server answers arrive. Signed-in state is
 * read from UserDatabaseHelper's online user and from Constants.IS_TOURIST.
 */
package com.ys.peaswalk

import android.app.AppOpsManager
import android.content.ClipboardManager
import android.content.DialogInterface
import android.widget.TextView
import apiserver.ApiServer
import com.ys.module.mine.component.AboutFragment
import com.ys.module.mine.component.MyCenterFragment
import com.ys.module.mine.repository.UserDatabaseHelper
import com.zm.sport_zy.fragment.v2.UserCenterFragment
import entity.UserInfoEntity
import org.junit.After
import org.junit.Assert.assertNull
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import android.os.Looper
import android.os.Process
import android.view.View
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import com.zm.sport_zy.fragment.ReviewMainFragment
import com.zm.sport_zy.fragment.v2.GenderFragment
import com.zm.sport_zy.fragment.v2.GuideFragment
import com.zm.sport_zy.fragment.v2.ReviewMainV2Fragment
import configs.APP_MAIN
import configs.Constants
import configs.getSp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAppOpsManager

@RunWith(RobolectricTestRunner::class)
class ReviewTest {
    @After
    fun closeApp() = Host.stop()

    /**
     * Clicks the view with [id] inside the page now on top of the router. It throws if no page is
     * on top or the page has no such view. It doesn't idle the looper, so right after the tap only
     * work done inside the click itself is visible.
     */
    private fun tap(id: Int) = KueRouter.currentFragment!!.requireView().findViewById<View>(id).performClick()

    @Test
    fun firstOpenGoesGuideGenderMainAndNextStartOpensTheReviewIndex() {
        Host.boot(reviewState = 1)
        // Also waits for the guide's view, since tapping needs a created view and not just a page
        // on the stack.
        assertTrue(Host.idleUntil { KueRouter.currentFragment is GuideFragment && KueRouter.currentFragment!!.view != null })
        tap(com.zm.sport_zy.R.id.rfg_tv_next)
        assertTrue(KueRouter.currentFragment is GenderFragment)
        tap(com.zm.sport_zy.R.id.rfg_gender_woman)
        // Choosing woman leaves the main page as the only page on the stack, with 2 stored as
        // Constants.SEX.
        val main = KueRouter.currentFragment as ReviewMainV2Fragment
        assertEquals(listOf(main), KueRouter.fragments)
        assertEquals(2, Constants.SEX)
        assertFalse(getSp(Kue.kue).getBoolean("review_first_open", true))
        // Each review page the app holds is a tab, the first one shown.
        val held = main.tabs.filter { runCatching { Class.forName(it.second) }.isSuccess }.map { it.first }
        // held keeps the titles of tabs whose class name (each pair's second item) loads on this
        // classpath. It must not be empty, and the shown texts, filtered to tab titles, must list
        // exactly these titles in the same order.
        assertTrue(held.isNotEmpty())
        assertEquals(held, Host.texts(main.requireView()).filter { it in main.tabs.map { tab -> tab.first } })
        // The first child page becoming visible shows that the first tab is the selected one.
        assertTrue(Host.idleUntil { main.childFragmentManager.fragments.firstOrNull()?.isVisible == true })

        // No usage access: the data usage tab offers the settings (the host has no network stats service).
        val app = RuntimeEnvironment.getApplication()
        Shadow.extract<ShadowAppOpsManager>(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        // A second boot in the same test, after the first open wrote its preferences. The app now
        // starts on the non-V2 review index, and the check excludes ReviewMainV2Fragment so the V2
        // page can't pass it.
        Host.boot(reviewState = 1)
        assertTrue(Host.idleUntil { KueRouter.currentFragment is ReviewMainFragment && KueRouter.currentFragment !is ReviewMainV2Fragment })
        assertEquals("/sport_zy/zy_index", APP_MAIN)
    }

    @Test
    fun backOnTheGuideQuits() {
        val activity = Host.boot(reviewState = 1)
        assertTrue(Host.idleUntil { KueRouter.currentFragment is GuideFragment })
        // The guide is the first page, so back finishes the activity instead of popping a page.
        activity.onBackPressed()
        // Only the queued finish runs: the process exit 300 ms later is left on the paused clock.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun userCentreShowsTheUserAndItsRowsWork() {
        Host.boot(reviewState = 1)
        assertTrue(Host.idleUntil { KueRouter.currentFragment is GuideFragment && KueRouter.currentFragment!!.view != null })
        // Signs in through the login route directly; its WeChat button leaves the login page and
        // returns to the guide.
        KueRouter.push("/module_mine/index/login")
        tap(com.ys.module.mine.R.id.mine_login_wechat)
        assertTrue(Host.idleUntil { KueRouter.currentFragment is GuideFragment })
        // The sign-in must have stored an online user (the !! fails the test otherwise); its name
        // and uid are checked later.
        val user = UserDatabaseHelper.getInstance().userDatabase.userInfoDao().onlineUser!!
        tap(com.zm.sport_zy.R.id.rfg_tv_next)
        tap(com.zm.sport_zy.R.id.rfg_gender_man)
        val main = KueRouter.currentFragment as ReviewMainV2Fragment
        val ids = listOf(R.id.review_tab_0, R.id.review_tab_1, R.id.review_tab_2, R.id.review_tab_3)
        // The four tab slots hold whatever titles the review config gives, so the user centre tab
        // is found by its text 我的 and not by a fixed slot.
        ids.map { main.requireView().findViewById<TextView>(it) }.first { it.text == "我的" }.performClick()
        assertTrue(Host.idleUntil { main.childFragmentManager.fragments.any { it is UserCenterFragment && it.isVisible } })
        val centre = main.childFragmentManager.fragments.first { it is UserCenterFragment }.requireView()
        fun row(id: Int) = centre.findViewById<View>(id).performClick()
        // The user name fills in after the page shows, so the test waits for it to match the
        // stored user; a signed-in user sees the logout row.
        assertTrue(Host.idleUntil { centre.findViewById<TextView>(R.id.txt_username).text == user.user_name })
        assertTrue(centre.findViewById<View>(R.id.hw_mine_logout).isShown)
        // Rows that open pages.
        row(R.id.hw_mine_info)
        assertTrue(KueRouter.currentFragment is MyCenterFragment)
        // Back pops the opened page before the next row is tried.
        KueRouter.back()
        row(R.id.hw_mine_about)
        assertTrue(KueRouter.currentFragment is AboutFragment)
        KueRouter.back()
        // Copy QQ copies the server's contact text.
        assertTrue(Host.idleUntil { centre.findViewById<TextView>(R.id.qq_text).text == "加qq:" + ApiServer.contactQq })
        row(R.id.hw_mine_line_us)
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)
        assertEquals("加qq:" + ApiServer.contactQq, clipboard.primaryClip!!.getItemAt(0).text.toString())
        // Clear cache asks, then clears.
        row(R.id.hw_mine_clear_cache)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The clear-cache dialog is an appcompat AlertDialog, taken as the latest dialog; the
        // toast shows that the positive button ran the clearing.
        assertTrue(Host.idleUntil { ShadowToast.getTextOfLatestToast() == "缓存清理完成" })
        // Delete account asks, then the server deletes it and the user is signed out.
        row(R.id.btn_log_off)
        // The delete-account dialog is a platform android.app.AlertDialog and opens later, so the
        // test waits for Host.dialog() to return one before pressing its positive button.
        assertTrue(Host.idleUntil { Host.dialog() is android.app.AlertDialog })
        (Host.dialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(Host.idleUntil { ShadowToast.getTextOfLatestToast() == "账号已注销" })
        // Deletion is checked on both sides: the server no longer holds the uid, no local user is
        // online, and the app is back in tourist mode.
        assertFalse(ApiServer.users.containsKey(user.uid))
        assertNull(UserDatabaseHelper.getInstance().userDatabase.userInfoDao().onlineUser)
        assertTrue(Constants.IS_TOURIST)
    }

    @Test
    fun logoutSignsOut() {
        Host.boot(reviewState = 1)
        // The user is written straight into the database after boot, instead of signing in, with
        // IS_TOURIST set to match, so the user centre shows the logout row.
        UserDatabaseHelper.getInstance().userDatabase.userInfoDao().insert(UserInfoEntity(uid = "u1", user_name = "走走", member = 1))
        Constants.IS_TOURIST = false
        assertTrue(Host.idleUntil { KueRouter.currentFragment is GuideFragment && KueRouter.currentFragment!!.view != null })
        tap(com.zm.sport_zy.R.id.rfg_tv_next)
        tap(com.zm.sport_zy.R.id.rfg_gender_man)
        val main = KueRouter.currentFragment as ReviewMainV2Fragment
        listOf(R.id.review_tab_0, R.id.review_tab_1, R.id.review_tab_2, R.id.review_tab_3)
            .map { main.requireView().findViewById<TextView>(it) }.first { it.text == "我的" }.performClick()
        assertTrue(Host.idleUntil { main.childFragmentManager.fragments.any { it is UserCenterFragment && it.view?.findViewById<View>(R.id.hw_mine_logout)?.isShown == true } })
        main.childFragmentManager.fragments.first { it is UserCenterFragment }.requireView().findViewById<View>(R.id.hw_mine_logout).performClick()
        // There is no idle after the click, so sign-out must clear the online user and set tourist
        // mode within the click itself.
        assertNull(UserDatabaseHelper.getInstance().userDatabase.userInfoDao().onlineUser)
        assertTrue(Constants.IS_TOURIST)
    }
}
