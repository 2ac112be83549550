/*
 * Robolectric tests of the walking page, each adding it to the activity's content directly instead
 * of through the router. They check that setting the pager hint before the page has a view does
 * not throw, and that removing the page releases its step-service binding. The larger test seeds
 * today's step count and checks the steps, the server's records and podium, and the page's
 * reaction to newly walked steps. It ends by following the tips pager and the rank and check-in
 * buttons.
 */
package com.zm.sport_zy

import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.bravavik.android.util.DateUtil
import com.ys.peaswalk.Host
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import com.zm.sport_zy.fragment.ZyClockFragment
import com.zm.sport_zy.fragment.ZyJZFragment
import com.zm.sport_zy.fragment.v2.RunningRankListFragment
import com.zm.sport_zy.util.SpSaveModel
import configs.getSp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class WalkingTest {
    @After
    fun closeApp() = Host.stop()

    @Test
    fun aPagerMaySetTheHintBeforeThePageHasAView() {
        // The test passes as long as no exception is thrown.
        Host.boot()
        // As FragmentPagerAdapter does with a page it is about to add.
        @Suppress("DEPRECATION")
        ZyJZFragment.newInstance().userVisibleHint = false
    }

    @Test
    fun closingThePageUnbindsTheStepService() {
        val activity = Host.boot()
        assertTrue(Host.idleUntil { KueRouter.currentFragment?.view != null })
        val page = ZyJZFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The page's connection is found by class name: any class whose name starts with the
        // fragment's own name counts as the page's.
        fun pageBound() = app.boundServiceConnections.any { it.javaClass.name.startsWith(ZyJZFragment::class.java.name) }
        assertTrue(Host.idleUntil { pageBound() })
        // commitNow removes the page synchronously, so its unbind has already happened when the
        // check runs.
        activity.supportFragmentManager.beginTransaction().remove(page).commitNow()
        assertFalse(pageBound())
    }

    @Test
    fun walkingPageCountsStepsShowsRecordsPodiumTipsAndOpensRankAndCheckIns() {
        val activity = Host.boot()
        assertTrue(Host.idleUntil { KueRouter.currentFragment?.view != null })
        // A save stamped with the end of today holds today's count of 1000, which the page reads
        // on start.
        Kue.kue.getSp().edit().putString("SP_HW_STEP", Gson().toJson(SpSaveModel(DateUtil.getDayLastTime(Date()).time, 1000L))).commit()
        val page = ZyJZFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val root = page.requireView()
        fun text(id: Int) = root.findViewById<TextView>(id).text.toString()
        val records = root.findViewById<RecyclerView>(R.id.hw_jz_rank_list)
        // The step count, the records and the podium all load asynchronously; the test waits for
        // all three.
        assertTrue(Host.idleUntil { text(R.id.hw_jz_step) == "1000" && records.adapter?.itemCount == 2 && text(R.id.hw_run_name1).isNotEmpty() })
        assertEquals(1000, root.findViewById<ProgressBar>(R.id.hw_jz_progress).progress)
        assertEquals(listOf("晨跑小王", "快乐走走", "健步如飞"), listOf(R.id.hw_run_name1, R.id.hw_run_name2, R.id.hw_run_name3).map(::text))
        records.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        records.layout(0, 0, 480, 800)
        // The server sorts records by date, newest first, so position 0 is yesterday's: 2.74 km
        // and 1520 s, which is 25 × 60 + 20 = 0:25:20.
        val newest = records.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("2.74", newest.findViewById<TextView>(R.id.hw_run_distance).text.toString())
        assertEquals("0:25:20", newest.findViewById<TextView>(R.id.hw_run_time).text.toString())

        // A hundred steps: the service's count reaches the page at its next poll and is saved.
        Host.walk(100)
        // Three seconds let the page's next poll pick up the new steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(Host.idleUntil { text(R.id.hw_jz_step) == "1100" })
        // The run figures come from the 100 new steps only, not the 1100 total: 100 / 2.7 ≈ 37
        // gives 00:00:37.
        assertEquals("0.07", text(R.id.hw_run_distance))
        assertEquals("00:00:37", text(R.id.hw_run_time))
        assertEquals("4.0", text(R.id.hw_run_kcal))
        assertEquals("72.00", text(R.id.running_speed))

        val tips = root.findViewById<ViewPager>(R.id.hw_jz_vp)
        // The next arrow moves the tips pager from page 0 to page 1.
        root.findViewById<View>(R.id.hw_jz_vp_next).performClick()
        assertEquals(1, tips.currentItem)

        // The rank button opens the rank page with the walking title.
        root.findViewById<View>(R.id.hw_jz_btn_rank).performClick()
        assertEquals("今日走路排行榜", (KueRouter.currentFragment as RunningRankListFragment).title)
        KueRouter.back()
        // The check-in button opens the check-in page.
        root.findViewById<View>(R.id.hw_dd_btn_clock).performClick()
        assertTrue(KueRouter.currentFragment is ZyClockFragment)
    }
}
