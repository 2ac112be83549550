/*
 * Robolectric tests of the running page, opened through the router. open can count steps before
 * the page exists and keeps the page's root for the text and tap helpers. pass moves the main
 * looper's clock forward, running every delayed task due in that time, so the stopwatch's ticks
 * are driven by the test. The tests cover the stopwatch buttons, leaving while the clock runs,
 * leaving before the page is shown, and how steps from before the run are kept out of the saved
 * count.
 */
package com.zm.sport_zy

import android.os.Looper
import android.view.View
import android.widget.TextView
import apiserver.ApiServer
import com.ys.peaswalk.Host
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import com.zm.sport_zy.fragment.v2.RunningFragment
import configs.getSp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class RunningTest {
    @After
    fun closeApp() = Host.stop()

    private lateinit var root: View

    /**
     * Steps from stepsBefore are counted before the page opens, so the step service already holds
     * them when the page first reads it.
     */
    private fun open(stepsBefore: Int = 0): RunningFragment {
        Host.boot()
        assertTrue(Host.idleUntil { KueRouter.currentFragment?.view != null })
        Host.walk(stepsBefore)
        KueRouter.push("/sport_zy/running")
        val page = KueRouter.currentFragment as RunningFragment
        root = page.requireView()
        // Lets the page's asynchronous setup finish before the test starts tapping.
        Host.idleUntil(500) { false }
        return page
    }

    private fun text(id: Int) = root.findViewById<TextView>(id).text.toString()

    private fun tap(id: Int) = root.findViewById<View>(id).performClick()

    /**
     * Advances the main looper's clock by the given number of seconds, running the stopwatch ticks
     * due in that time.
     */
    private fun pass(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun stopwatchRunsPausesGoesOnAndStopsWhileStepsAreCountedAndSaved() {
        open()
        tap(R.id.running_start)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.running_pause).visibility)
        // Twenty steps are walked while the stopwatch runs.
        Host.walk(20)
        pass(3)
        assertEquals("00:00:03", text(R.id.rrf_tv_timeClock))
        assertTrue(Host.idleUntil { text(R.id.running_long) == "0.01" })
        assertEquals("14.40", text(R.id.running_speed))
        // running_time follows the steps, not the stopwatch: 20 / 2.7 ≈ 7.4, shown as 7 seconds,
        // while the clock reads 3.
        assertEquals("00:00:07", text(R.id.running_time))
        assertEquals("0.8", text(R.id.running_kcal))
        // The steps are kept for today and sent as today's record.
        assertTrue(Kue.kue.getSp().getString("SP_HW_STEP", "")!!.contains("\"value\":20"))
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        // Today's record, with duration 7, reaches the server asynchronously.
        assertTrue(Host.idleUntil { ApiServer.records.any { it["date"] == today && it["duration"] == "7" } })

        tap(R.id.running_pause)
        pass(5)
        // While paused, five seconds pass without the clock moving.
        assertEquals("00:00:03", text(R.id.rrf_tv_timeClock))
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.running_stop).visibility)
        tap(R.id.running_goon)
        pass(2)
        // After resuming, two more seconds take the clock from 3 to 5.
        assertEquals("00:00:05", text(R.id.rrf_tv_timeClock))
        tap(R.id.running_pause)
        tap(R.id.running_stop)
        // Stopping resets the clock to zero and brings back the start button.
        assertEquals("00:00:00", text(R.id.rrf_tv_timeClock))
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.running_start).visibility)
    }

    @Test
    fun leavingWhileTheClockRunsStopsIt() {
        open()
        tap(R.id.running_start)
        pass(2)
        // Leaving while the clock runs; the stopwatch has to stop along with the page.
        KueRouter.back()
        // No tick reaches the gone view.
        pass(3)
        assertTrue(KueRouter.currentFragment !is RunningFragment)
    }

    @Test
    fun leavingBeforeThePageIsShownUnbindsNothing() {
        Host.boot()
        assertTrue(Host.idleUntil { KueRouter.currentFragment?.view != null })
        // The activity is paused, so the pushed page is never shown and binds nothing.
        Host.controller.pause()
        KueRouter.push("/sport_zy/running")
        // As the system does, an unbind of a connection that was never bound is refused.
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true)
        KueRouter.back()
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(false)
        Host.controller.resume()
        assertTrue(KueRouter.currentFragment !is RunningFragment)
    }

    @Test
    fun aQuietLongPollKeepsTheServiceCountAsItsBase() {
        // 1000 steps are already counted by the service when the run starts.
        open(stepsBefore = 1000)
        tap(R.id.running_start)
        // No steps for ten seconds: the long poll makes up 5 to 15.
        pass(10)
        Host.idleUntil(300) { false }
        // Reads the number after "value": in the stored JSON, up to the closing brace.
        val made = Kue.kue.getSp().getString("SP_HW_STEP", "")!!.substringAfter("\"value\":").substringBefore("}").toDouble()
        assertTrue(made in 5.0..15.0)
        Host.walk(10)
        pass(3)
        Host.idleUntil(300) { false }
        // The ten new steps are added, not the service's whole count.
        val saved = Kue.kue.getSp().getString("SP_HW_STEP", "")!!.substringAfter("\"value\":").substringBefore("}").toDouble()
        // Only the ten new steps are added to the made-up figure; the earlier 1000 never reach the
        // saved value.
        assertEquals(made + 10, saved, 0.0)
        tap(R.id.running_pause)
    }
}
