package com.zm.module.walk

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import apiserver.ApiServer
import com.bravavik.android.video.RewardVideoHelper
import com.ys.peaswalk.Host
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import com.zm.common.utils.DialogPoolManager
import com.zm.module.walk.component.CirclePercentView
import com.zm.module.walk.component.MyReceiver
import com.zm.module.walk.component.ShoesTipsDialog
import com.zm.module.walk.component.UserAgreementDialog
import com.zm.module.walk.component.WalkFragment
import configs.getSp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import service.OnBottomNavigationSelected

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WalkTest {
    @After
    fun closeApp() = Host.stop()

    @Before
    fun serverState() {
        // coin0 to coin3 show these four values in order.
        ApiServer.floatCoins.run { clear(); addAll(listOf(18, 25, 12, 30)) }
        ApiServer.floatRedPackages.run { clear(); add(50) }
        ApiServer.activityBubbles.run { clear(); add(mapOf("url" to "/module_walk/index?from=bubble", "url_type" to 1, "campaign_id" to "c9")) }
        ApiServer.tasks.clear()
        ApiServer.strategyDialogs.clear()
        ApiServer.savedSteps.clear()
        // Payouts are checked against 100: coin1 gives 100 + 25 = 125, and the red packet gives
        // 100 + 50 = 150.
        ApiServer.coins = 100
        // The "main" dialog pool is cleared, so no dialog queued by a previous test shows.
        DialogPoolManager.destroy("main")
    }

    /** The walk page opened from the walk module's entry screen, its coins shown. */
    private fun walkPage(): WalkFragment {
        Host.start(MainActivity::class.java).findViewById<View>(R.id.btn1).performClick()
        val page = KueRouter.currentFragment as WalkFragment
        // coin3 being visible means all four coins have arrived.
        assertTrue(Host.idleUntil { page.view(R.id.coin3).visibility == View.VISIBLE })
        return page
    }

    private fun WalkFragment.view(id: Int) = requireView().findViewById<View>(id)
    private fun WalkFragment.text(id: Int) = (view(id) as TextView).text.toString()
    private fun closeVideo() = KueRouter.currentFragment!!.requireActivity().findViewById<View>(R.id.reward_video_close).performClick()
    /**
     * Checks once without waiting, unlike the other test files' helper.
     */
    private fun reported(value: String) = ApiServer.events.any { it.toString().contains(value) }

    @Test
    fun entryScreenSecondButtonToastsAndFirstOpensWalkPage() {
        val entry = Host.start(MainActivity::class.java)
        entry.findViewById<View>(R.id.btn2).performClick()
        // Waits 200 ms for the toast to be posted.
        Host.idleUntil(200) { false }
        assertEquals("按钮2 已点击", ShadowToast.getTextOfLatestToast())
        entry.findViewById<View>(R.id.btn1).performClick()
        assertTrue(KueRouter.currentFragment is WalkFragment)
    }

    @Test
    fun stepsAreShownStoredAndSavedAtMostOnceAMinute() {
        val page = walkPage()
        Host.walk(30)
        assertTrue(Host.idleUntil { page.text(R.id.txt_walk_number) == "30" })
        assertEquals(30L, Kue.kue.getSp().getLong("StepSum", 0))
        assertTrue(Host.idleUntil { ApiServer.savedSteps.isNotEmpty() })
        Host.walk(5)
        assertTrue(Host.idleUntil { page.text(R.id.txt_walk_number) == "35" })
        // Steps added within the same minute are not saved, so only the first save of 30 is
        // expected.
        Host.idleUntil(500) { false }
        assertEquals(listOf(30), ApiServer.savedSteps.map { it["newStep"].asInt })
    }

    @Test
    fun coinPaysAfterItsVideoAndNotWhileAVideoIsBusy() {
        val page = walkPage()
        // Tapping a coin hides it and starts its reward video.
        page.view(R.id.coin1).performClick()
        assertEquals(View.INVISIBLE, page.view(R.id.coin1).visibility)
        assertTrue(RewardVideoHelper.isBusy())
        // While a video is busy, a tap is ignored and the coin stays shown.
        page.view(R.id.coin0).performClick()
        assertEquals(View.VISIBLE, page.view(R.id.coin0).visibility)
        closeVideo()
        // Closing the video pays coin1's 25. The list drops to three, so coin3 hides and the rest
        // shift up to 18, 12, 30.
        assertTrue(Host.idleUntil { ApiServer.coins == 125 && page.view(R.id.coin3).visibility == View.INVISIBLE })
        assertEquals(listOf("18", "12", "30"), listOf(R.id.coin0, R.id.coin1, R.id.coin2).map { page.text(it) })
        // coin3's place is past the three coins left: its video pays nothing, and nothing breaks.
        page.view(R.id.coin3).performClick()
        closeVideo()
        Host.idleUntil(500) { false }
        assertEquals(125, ApiServer.coins)
        // The server list is unchanged by the unpaid tap.
        assertEquals(listOf(18, 12, 30), ApiServer.floatCoins)
    }

    @Test
    fun redPacketPaysAfterItsVideoAndBubbleOpensItsRoute() {
        val page = walkPage()
        assertTrue(Host.idleUntil { page.view(R.id.float_red_package).visibility == View.VISIBLE })
        page.view(R.id.float_red_package).performClick()
        closeVideo()
        assertTrue(Host.idleUntil { ApiServer.coins == 150 })
        assertTrue(reported("ddhd_click_floating_redpacket"))
        assertTrue(Host.idleUntil { page.view(R.id.activity_coin).visibility == View.VISIBLE })
        page.view(R.id.activity_coin).performClick()
        // The bubble's route pushes a second WalkFragment that carries its from argument.
        val opened = KueRouter.currentFragment as WalkFragment
        assertNotEquals(page, opened)
        assertEquals("bubble", opened.arguments?.getString("from"))
        assertTrue(Host.idleUntil { reported("index_campaign_qipao_click") })
    }

    @Test
    fun newcomerTaskIsKeptAndQueuesItsDialogWithTheTaskCoin() {
        ApiServer.tasks.add(mapOf("coin" to 88, "newcomer" to true))
        val page = walkPage()
        // The dialog must be both added and inflated before its text is read.
        assertTrue(Host.idleUntil { page.mNewcomerDialog.isAdded && page.mNewcomerDialog.view != null })
        assertTrue(Kue.kue.getSp().getBoolean("NEWCOMER", false))
        assertEquals("88", Kue.kue.getSp().getString("NEWCOMER_COIN", ""))
        assertEquals("新人红包 88 金币", page.mNewcomerDialog.requireView().findViewById<TextView>(R.id.tv_newcomer_coin).text.toString())
    }

    @Test
    fun notificationTapOpensTheWalkTabForANewcomerAndReportsWhichNotice() {
        ApiServer.tasks.add(mapOf("coin" to 88, "newcomer" to true))
        Host.boot()
        val app = RuntimeEnvironment.getApplication()
        assertTrue(Host.idleUntil { Kue.kue.getSp().getBoolean("NEWCOMER", false) })
        Host.walk(1)
        // A step is taken before the broadcast; for a newcomer the tap starts MainActivity and
        // opens the walk tab.
        app.sendBroadcast(Intent(app, MyReceiver::class.java))
        Host.idleUntil(300) { false }
        assertEquals("com.ys.peaswalk.MainActivity", shadowOf(app).nextStartedActivity.component!!.className)
        val walk = KueRouter.service<OnBottomNavigationSelected>("/main/service")!!.getBottomNavigationFragment("/module_walk/index") as WalkFragment
        assertFalse(walk.newComerEntrance)
        assertTrue(Host.idleUntil { reported("newrednotice_click") })

        // With NEWCOMER off, the same tap reports the other notice.
        Kue.kue.getSp().edit().putBoolean("NEWCOMER", false).commit()
        Host.walk(1)
        app.sendBroadcast(Intent(app, MyReceiver::class.java))
        assertTrue(Host.idleUntil { reported("qitanotice_click") })
    }

    @Test
    fun shoesTipsAndUserAgreementDialogsAndTheStepRing() {
        val activity = Host.start(MainActivity::class.java)
        var closed = false
        val tips = ShoesTipsDialog.newInstance().apply {
            tips = "记得穿跑鞋"
            setDismissListener(object : ShoesTipsDialog.DismissListener {
                override fun onDismiss() { closed = true }
            })
        }
        tips.show(activity.supportFragmentManager, "tips")
        Host.idleUntil(200) { false }
        assertEquals("记得穿跑鞋", tips.requireView().findViewById<TextView>(R.id.tv_tips).text.toString())
        tips.requireView().findViewById<View>(R.id.tv_know).performClick()
        assertTrue(closed)
        assertTrue(Host.idleUntil { reported("dd_Runningshoes_tipshow") && reported("dd_Runningshoes_tipclose") })

        val agreement = UserAgreementDialog.newInstance()
        agreement.show(activity.supportFragmentManager, "agreement")
        Host.idleUntil(200) { false }
        // Disagreeing records the agreement as shown but keeps the dialog open; only agreeing
        // closes it.
        agreement.requireView().findViewById<View>(R.id.tv_not_agree).performClick()
        assertTrue(Kue.kue.getSp().getBoolean("isShowedUserAgreement", false))
        assertTrue(agreement.isAdded)
        agreement.requireView().findViewById<View>(R.id.tv_agree).performClick()
        Host.idleUntil(200) { false }
        assertFalse(agreement.isAdded)

        // The ring from the walk page's layout: its stroke from circle_radius, a quarter in progress.
        val ring = LayoutInflater.from(activity).inflate(R.layout.fragment_walk, null).findViewById<CirclePercentView>(R.id.walk_circle)
        // The ring is 240 px square, so y = 120 is its horizontal midline.
        ring.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY))
        ring.layout(0, 0, 240, 240)
        ring.setPercentage(25f)
        val bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)
        ring.draw(Canvas(bitmap))
        // At 25% the left edge shows the background track and the right edge a different colour.
        // The pixel at x = 15 lies inside the stroke's inner edge and stays transparent.
        assertEquals(ContextCompat.getColor(activity, R.color.skin_code_10000_circle_bg), bitmap.getPixel(5, 120))
        assertNotEquals(bitmap.getPixel(5, 120), bitmap.getPixel(235, 120))
        assertEquals(0, bitmap.getPixel(15, 120))
    }

    @Test
    fun ringsMadeInCodeDraw() {
        val activity = Host.start(MainActivity::class.java)
        // Both code constructors, without layout attributes, still draw the background track.
        for (ring in listOf(CirclePercentView(activity), CirclePercentView(activity, null, 0))) {
            ring.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY))
            ring.layout(0, 0, 240, 240)
            val bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)
            ring.draw(Canvas(bitmap))
            assertEquals(ContextCompat.getColor(activity, R.color.skin_code_10000_circle_bg), bitmap.getPixel(5, 120))
        }
    }

    @Test
    fun backOnTheUserAgreementCountsAsADismiss() {
        val activity = Host.start(MainActivity::class.java)
        // The flag is removed first, so the back press is what sets it.
        Kue.kue.getSp().edit().remove("isShowedUserAgreement").commit()
        var dismissed = false
        val agreement = UserAgreementDialog.newInstance().apply { dismissCallback = { dismissed = true } }
        agreement.show(activity.supportFragmentManager, "agreement")
        Host.idleUntil(200) { false }
        agreement.requireDialog().onBackPressed()
        Host.idleUntil(200) { false }
        assertFalse(agreement.isAdded)
        assertTrue(dismissed)
        assertTrue(Kue.kue.getSp().getBoolean("isShowedUserAgreement", false))
    }

    @Test
    fun bubbleClickAfterTheListShrinksOpensTheFirstBubble() {
        ApiServer.activityBubbles.add(mapOf("url" to "/module_walk/index?from=second", "url_type" to 1, "campaign_id" to "c10"))
        val page = walkPage()
        assertTrue(Host.idleUntil { page.view(R.id.activity_coin).visibility == View.VISIBLE })
        page.view(R.id.activity_coin).performClick()
        // Opening a bubble moves the index on to the next one, 1.
        assertTrue(Host.idleUntil { page.viewModel.currentActivityBubbleIndex.value == 1 })
        KueRouter.back()
        ApiServer.activityBubbles.removeAt(1)
        // After the refetch, index 1 lies past the one-item list.
        page.viewModel.refreshActivityCoin()
        assertTrue(Host.idleUntil { page.viewModel.activityBubbleList.value?.size == 1 })
        page.view(R.id.activity_coin).performClick()
        // An index past the list's end falls back to the first bubble.
        assertEquals("bubble", (KueRouter.currentFragment as WalkFragment).arguments?.getString("from"))
    }

    @Test
    fun strategyDialogsShowInTurnAndWaitWhileThePageIsPaused() {
        ApiServer.strategyDialogs.add(mapOf("title" to "攻略一", "content" to "一"))
        ApiServer.strategyDialogs.add(mapOf("title" to "攻略二", "content" to "二"))
        val page = walkPage()
        // Strategy dialogs are shown under the tag king_dialog.
        fun shown() = page.childFragmentManager.findFragmentByTag("king_dialog") as DialogFragment?
        fun title() = shown()?.view?.findViewById<TextView>(R.id.tv_king_title)?.text?.toString()
        assertTrue(Host.idleUntil { title() == "攻略一" })
        // While the page is paused, closing the first dialog does not bring up the next.
        Host.controller.pause()
        shown()!!.requireView().findViewById<View>(R.id.tv_king_close).performClick()
        Host.idleUntil(300) { false }
        assertNull(shown())
        Host.controller.resume()
        assertTrue(Host.idleUntil { title() == "攻略二" })
        // The shared worker would otherwise keep this dialog for a later test's page to cancel.
        shown()!!.requireView().findViewById<View>(R.id.tv_king_close).performClick()
        assertTrue(Host.idleUntil { shown() == null })
    }
}
