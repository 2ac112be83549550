/*
 * Robolectric tests of SDK pieces. They check that StatsReporter and EventSender reports reach the
 * fake server's stats, and that AdCallbackBinder routes AdView events to its hooks and then to the
 * AdManager.AdListener. They also check TimeProbe's printed lines and wrapped exception. Reports
 * are read back through stat(). Delayed sends are driven by advancing the main looper's clock.
 */
package com.bravavik.android

import android.os.Looper
import apiserver.ApiServer
import base.AdView
import com.bravavik.android.adlistener.AdCallbackBinder
import com.bravavik.android.ads.AdManager
import com.bravavik.android.analytics.EventSender
import com.bravavik.android.analytics.FeatureFlags
import com.bravavik.android.analytics.StatsReporter
import com.bravavik.android.probe.TimeProbe
import com.google.gson.JsonObject
import com.ys.peaswalk.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SdkPartsTest {
    @After
    fun closeApp() = Host.stop()

    /**
     * Locks the shared stats list while searching. It takes the last match, so a repeated event
     * yields its newest report. It returns null until the report arrives.
     */
    private fun stat(event: String): JsonObject? = synchronized(ApiServer.stats) {
        ApiServer.stats.lastOrNull { it["event"].asString == event }
    }

    @Test
    fun reportsReachStatClientOnTheirChannels() {
        Host.boot()
        StatsReporter.reportCKa(true, false)
        StatsReporter.reportRs("r1", null)
        EventSender.sendNowVarargs("news", "open", "7")
        assertTrue(Host.idleUntil { stat("c_ka") != null && stat("rs") != null && stat("open") != null })
        assertEquals("otsc", stat("c_ka")!!["channel"].asString)
        // reportCKa(true, false) sends its booleans as the strings "1" and "0", in argument order.
        assertEquals("[\"1\",\"0\"]", stat("c_ka")!!["params"].toString())
        assertEquals("in_hi", stat("rs")!!["channel"].asString)
        assertEquals("news", stat("open")!!["channel"].asString)
        // Delayed reports go out 5 s later, outside a channel; later ones wait for their batch.
        StatsReporter.reportBSten(true)
        StatsReporter.reportRf(3, "x")
        // b_sten is still missing after a 300 wait. Only advancing the main looper by 5 s lets it
        // out.
        assertFalse(Host.idleUntil(300) { stat("b_sten") != null })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(Host.idleUntil { stat("b_sten") != null })
        assertFalse(stat("b_sten")!!.has("channel"))
        // rf, reported right after b_sten, is still held after the first 5 s. It comes out only
        // after a second 5 s advance, on the in_hi channel.
        assertTrue(stat("rf") == null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(Host.idleUntil { stat("rf") != null })
        assertEquals("in_hi", stat("rf")!!["channel"].asString)
        // Reporting starts disabled. The setter's change is then read back through the property.
        assertFalse(FeatureFlags.getReportEnabled())
        FeatureFlags.setReportEnabled(true)
        assertTrue(FeatureFlags.reportEnabled)
    }

    @Test
    fun adEventsReachHookThenListener() {
        val activity = Host.boot()
        val calls = mutableListOf<String>()
        // A dynamic proxy records each AdListener method name. It adds "@bg" when called off the
        // main thread, so both order and thread are checked.
        val listener = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AdManager.AdListener::class.java)) { _, m, _ ->
            calls.add(m.name + (if (Looper.myLooper() == Looper.getMainLooper()) "" else "@bg")); null
        } as AdManager.AdListener
        val view = AdView(activity)
        // Only the skip and timeout hooks are overridden. The recorded order shows each hook runs
        // before its listener call.
        object : AdCallbackBinder(view, 0, "t", listener) {
            override fun onSkipHandled() { calls.add("skipHook") }
            override fun onTimeoutHandled() { calls.add("timeoutHook") }
        }
        view.fire("onSplashAdSkip")
        assertEquals(listOf("skipHook", "onSkipSplashAd"), calls)
        calls.clear()
        // Fired from a background thread, the timeout reaches no one until the main looper is
        // idled. The hook and listener then run on main, with no @bg.
        Thread { view.fire("onTimeOut") }.apply { start(); join() }
        assertTrue(calls.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("timeoutHook", "onTimeOut"), calls)
        calls.clear()
        // These six events reach the listener method of the same name with no hook. The skip event
        // instead maps to onSkipSplashAd.
        listOf("onAdShow", "onAdClick", "onAdClose", "onNoAD", "onVideoComplete", "onReward").forEach { view.fire(it) }
        assertEquals(listOf("onAdShow", "onAdClick", "onAdClose", "onNoAD", "onVideoComplete", "onReward"), calls)
        var missing = false
        // A null view makes the binder call onViewMissing while it is being constructed.
        object : AdCallbackBinder(null, 0, "t", listener) {
            override fun onViewMissing() { missing = true }
        }
        assertTrue(missing)
    }

    @Test
    fun timeProbePrintsAndThrows() {
        val out = ByteArrayOutputStream()
        val old = System.out
        // System.out is swapped for an autoflushing buffer and restored in finally, so a failing
        // probe cannot leave output redirected.
        System.setOut(PrintStream(out, true))
        try {
            TimeProbe.printHello(arrayOf())
            TimeProbe().checkTimeMoves()
        } finally {
            System.setOut(old)
        }
        val lines = out.toString().lines()
        assertEquals("Hello", lines[0])
        // Either line is accepted, because which one prints depends on the clock readings.
        assertTrue(lines[1] in listOf("Ok, time still moving forward", "Time stood still!"))
        val e = runCatching { TimeProbe().throwWrappedFailure() }.exceptionOrNull()!!
        assertTrue(e is RuntimeException && e.cause!!.message == "Failed")
    }
}
