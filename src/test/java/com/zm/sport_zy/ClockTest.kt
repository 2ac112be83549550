/*
 * Robolectric tests of the daily check-in list. One test opens the page through the router and
 * taps one row's button twice, then checks the toast, the button and streak labels, and the JSON
 * stored under SP_CLOCK_LIST. The other writes that key directly and drives HwClockViewModel
 * without any UI, to check that a streak carries over from yesterday and resets after a missed
 * day. Each test boots the host itself, and closeApp stops it after every test.
 */
package com.zm.sport_zy

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravavik.android.util.DateUtil
import com.google.gson.Gson
import com.ys.peaswalk.Host
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import com.zm.sport_zy.entity.ClockEntity
import com.zm.sport_zy.fragment.ZyClockFragment
import com.zm.sport_zy.model.HwClockViewModel
import configs.getSp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ClockTest {
    @After
    fun closeApp() = Host.stop()

    /**
     * Measures and lays out the list at a fixed 480x800 so that RecyclerView binds its visible
     * holders. Without this, findViewHolderForAdapterPosition finds nothing and the !! throws.
     * Callers call it again after each click, so they read the row as it was re-bound after the
     * data changed.
     */
    private fun row(list: RecyclerView, index: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        return list.findViewHolderForAdapterPosition(index)!!.itemView
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun checkInMarksTheItemAndCountsTheStreakOncePerDay() {
        Host.boot()
        // The first page must have a view before another route is pushed on top of it.
        assertTrue(Host.idleUntil { KueRouter.currentFragment?.view != null })
        KueRouter.push("/sport_zy/zy_clock")
        val list = (KueRouter.currentFragment as ZyClockFragment).requireView().findViewById<RecyclerView>(R.id.hw_clock_list)
        // The list loads asynchronously, so the test waits for all seven items rather than reading
        // it at once.
        assertTrue(Host.idleUntil { list.adapter?.itemCount == 7 })
        assertEquals("吃水果", text(row(list, 2), R.id.hw_clock_name))
        assertEquals("打卡", text(row(list, 2), R.id.hw_clock_btn))

        row(list, 2).findViewById<View>(R.id.hw_clock_btn).performClick()
        // A condition that is never met, used as a plain 300 ms pause so the click's work and its
        // toast can land.
        Host.idleUntil(300) { false }
        assertEquals("打卡成功", ShadowToast.getTextOfLatestToast())
        assertEquals("已打卡", text(row(list, 2), R.id.hw_clock_btn))
        assertEquals("连续1天", text(row(list, 2), R.id.hw_clock_days))
        // The neighbouring row keeps its own state: checking in one item leaves the others
        // untouched.
        assertEquals("打卡", text(row(list, 3), R.id.hw_clock_btn))

        // A second tap on the same day is refused by the toast, and the streak stays at 1 instead
        // of reaching 2.
        row(list, 2).findViewById<View>(R.id.hw_clock_btn).performClick()
        Host.idleUntil(300) { false }
        assertEquals("当天已打卡，明天再来吧~", ShadowToast.getTextOfLatestToast())
        assertEquals("连续1天", text(row(list, 2), R.id.hw_clock_days))
        // The persisted list is a JSON array of ClockEntity. Index 2 matches the tapped row, so
        // the stored flag agrees with the UI.
        val stored = Kue.kue.getSp().getString("SP_CLOCK_LIST", "")!!
        assertEquals(true, Gson().fromJson(stored, Array<ClockEntity>::class.java)[2].isclock)
    }

    @Test
    fun streakGoesOnFromYesterdayAndLapsesAfterAMissedDay() {
        Host.boot()
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
        val day = 24 * 60 * 60 * 1000L
        // The stored times are anchored to the end of today. Minus one day is the end of
        // yesterday, which continues the streak; minus two days skips yesterday, so that streak
        // lapses.
        val endOfToday = DateUtil.getDayLastTime(Date()).time
        val stored = listOf(
            ClockEntity(0, "每日打卡", true, endOfToday - day, 3),
            ClockEntity(1, "不喝碳酸饮料", true, endOfToday - 2 * day, 5)
        )
        // commit() writes synchronously, so loadClocks sees the seeded list.
        Kue.kue.getSp().edit().putString("SP_CLOCK_LIST", Gson().toJson(stored)).commit()
        val viewModel = HwClockViewModel()
        viewModel.loadClocks()
        // Runs the main-thread work queued by the view model so that clockList holds the loaded
        // value.
        shadowOf(Looper.getMainLooper()).idle()
        val loaded = viewModel.clockList.value!!
        // Yesterday's check-in is no longer done today, but its streak holds; a missed day resets it.
        assertEquals(false, loaded[0].isclock)
        assertEquals(3, loaded[0].continuTime)
        assertEquals(0, loaded[1].continuTime)
        // Checking in today: the carried streak goes from 3 to 4, and the lapsed one starts again
        // at 1.
        viewModel.clockIn(0)
        viewModel.clockIn(1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(4, viewModel.clockList.value!![0].continuTime)
        assertEquals(1, viewModel.clockList.value!![1].continuTime)
    }
}
