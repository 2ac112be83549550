/*
 * Robolectric tests that run DeviceReporter against the fake ApiServer and check what
 * DetectionConfig hands back to the caller registered under a request code. report() registers a
 * callback in DetectionConfig.requests, runs the reporter and idles until the callback fires. One
 * test checks a successful report (code 4098) and what the server stored. The other checks a
 * blocked device (4112, with an error sent to the server) and an unreachable server (4128).
 */
package app.detection

import android.provider.Settings
import apiserver.ApiServer
import com.ys.peaswalk.Host
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class DeviceReporterTest {
    @After
    fun closeApp() = Host.stop()

    /** Runs DeviceReporter for [requestCode] and returns what DetectionConfig dispatched to the asker. */
    private fun report(requestCode: Int): DetectionConfig.Dispatch {
        // Stays null until the dispatch callback sets it, which is what idleUntil waits for.
        val got = AtomicReference<DetectionConfig.Dispatch>()
        DetectionConfig.requests[requestCode] = { got.set(it) }
        runBlocking { DeviceReporter(requestCode) }
        // A report that never dispatches fails this assert instead of returning null.
        assertTrue(Host.idleUntil { got.get() != null })
        return got.get()
    }

    @Test
    fun reportReachesServerAndDispatchesItsId() {
        val activity = Host.boot()
        // Parameters are applied first, so the stored report carries the values checked below.
        runBlocking { ParamApplier(0.5f, 3, false, 60) }
        val result = report(7)
        assertEquals(4098, result.code)
        val device = ApiServer.devices.last()
        assertEquals(activity.packageName, device["567E"].asString)
        assertTrue(result.appId!!.startsWith("d"))
        // The applied parameters: auto feedback off, detection on.
        assertEquals("false", device["7085"].asString)
        assertEquals("true", device["72DE"].asString)
        assertTrue("com.tencent.mm" in DetectionConfig.whitelist.value && "DCIM" in DetectionConfig.sdWhitelist.value)
        ShowIdStore.mContext = WeakReference(activity)
        assertEquals(activity.cacheDir.absolutePath + "/showid_list.txt", ShowIdStore.mCacheDirPathLazy)
    }

    @Test
    fun serverErrorAndUnreachableServerDispatchFailures() {
        val activity = Host.boot()
        // This device id is listed as blocked on the server, so the report is refused with 403.
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "blocked-1")
        ApiServer.blockedDevices.add("blocked-1")
        assertEquals(4112, report(8).code)
        assertTrue(Host.idleUntil { ApiServer.detectionErrors.any { it["requestCode"].asInt == 8 } })
        val error = ApiServer.detectionErrors.last { it["requestCode"].asInt == 8 }
        assertEquals(-2, error["code"].asInt)
        assertEquals("server error_code=[403] error_msg=[device blocked]", error["msg"].asString)
        ApiServer.down = true
        // The finally brings the server back up even when the assertion fails, since later tests
        // share ApiServer.
        try {
            assertEquals(4128, report(9).code)
        } finally {
            ApiServer.down = false
        }
    }
}
