package com.ys.peaswalk

import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import apiserver.ApiServer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jeremyliao.liveeventbus.core.LiveEventBusCore
import com.ys.module.mine.component.LoginFragment
import com.zm.common.router.KueRouter
import com.zm.module.walk.core.TodayStepService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor

/** Robolectric as the app's host: starts the stand-in server and boots the launcher activity. */
object Host {
    /** The activity started last. */
    lateinit var controller: ActivityController<out FragmentActivity>

    /** Boots the launcher with [intent] (its extras as a launch's), on a phone with a device id. */
    fun boot(reviewState: Int = 0, intent: Intent? = null): MainActivity {
        // Set before the server starts and the activity is built, so the first answer the launcher
        // gets already carries this state.
        ApiServer.reviewState = reviewState
        return start(MainActivity::class.java, intent)
    }

    /** Starts the server, the phone (device id, step sensor, step service) and [activity]. */
    fun <T : FragmentActivity> start(activity: Class<T>, intent: Intent? = null): T {
        ApiServer.start()
        val app = RuntimeEnvironment.getApplication()
        // The device's calendar.
        Robolectric.setupContentProvider(device.CalendarProvider::class.java, android.provider.CalendarContract.AUTHORITY)
        // The device id is the host name's hash in hex, so it stays the same across runs on one
        // machine. A negative hash prints unsigned: -1 gives "ffffffff".
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, Integer.toHexString(java.net.InetAddress.getLocalHost().hostName.hashCode()))
        // The event bus is static and still holds its receiver on the last test's application:
        // it registers again on this one, as a fresh process would.
        LiveEventBusCore::class.java.getDeclaredField("isRegisterReceiver").apply { isAccessible = true }.setBoolean(LiveEventBusCore.get(), false)
        LiveEventBus.config().setContext(app)
        // FileProvider keeps each authority's folders statically, the last test's cache folder among them.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Runs before the page stack is cleared and the new activity is built, so late answers
        // can't reach this test's pages.
        stop()
        // The page stack is static too and still holds the last test's pages.
        KueRouter.fragments.clear()
        // The service's binder must be registered before setup(), because a page may bind the
        // service while it is being created.
        startStepService()
        // setup() runs the activity up to resumed and visible. The controller is kept so stop()
        // can pause and stop it later.
        return Robolectric.buildActivity(activity, intent).setup().also { controller = it }.get()
    }

    /**
     * The app is gone, as its process would be: the last activity is stopped, so its pages no longer
     * take late answers (a review state arriving in the next test would open the home page over that
     * test's page; a tab list arriving while Robolectric sets up the next test would build pages then).
     * An activity already stopped is left alone: pausing it again would start its pages' observers.
     */
    fun stop() {
        // Not initialized in the first test of a run, when no activity was started yet.
        if (::controller.isInitialized && controller.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            // Errors the app throws while pausing or stopping are dropped, so closing the app
            // never fails a test.
            runCatching { controller.pause().stop() }
        }
    }

    /** Signs in as a user does: the "login" event opens the sign-in page, whose WeChat button signs in and leaves it. */
    fun signIn() {
        LiveEventBus.get("login", Boolean::class.java).post(true)
        // Waits for the page's view as well, since the button is looked up in it.
        org.junit.Assert.assertTrue(idleUntil { KueRouter.currentFragment is LoginFragment && KueRouter.currentFragment!!.view != null })
        KueRouter.currentFragment!!.requireView().findViewById<View>(com.ys.module.mine.R.id.mine_login_wechat).performClick()
        // The page leaves after the click returns, so the looper is run until it has gone.
        org.junit.Assert.assertTrue(idleUntil { KueRouter.currentFragment !is LoginFragment })
    }

    private lateinit var stepSensor: Sensor
    private lateinit var sensors: SensorManager

    /** The phone has a step detector; the system runs the step service when a page binds it. */
    private fun startStepService() {
        val app = RuntimeEnvironment.getApplication()
        sensors = app.getSystemService(SensorManager::class.java)
        // A step detector reports each step as a single event with the value 1.
        stepSensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR)
        shadowOf(sensors).addSensor(stepSensor)
        // Created and started once here. Every bindService to this component then gets this same
        // instance's binder.
        val service = Robolectric.buildService(TodayStepService::class.java).create().startCommand(0, 1).get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, TodayStepService::class.java), service.onBind(null))
    }

    /** The user takes [steps] steps: the step detector fires once a step. */
    fun walk(steps: Int) = repeat(steps) {
        // Only listeners registered on stepSensor receive these. A page that hasn't bound the
        // service counts nothing.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(stepSensor).setValues(floatArrayOf(1f)).build())
    }

    /** Runs the main looper, its clock keeping pace with real time, until [done] holds, for at most [millis]. */
    fun idleUntil(millis: Long = 10000, done: () -> Boolean): Boolean {
        // The deadline is in real time, not looper time.
        val end = System.currentTimeMillis() + millis
        var last = System.currentTimeMillis()
        while (System.currentTimeMillis() < end) {
            val now = System.currentTimeMillis()
            // The looper clock advances by the real time that elapsed, at least 1 ms. A 20 ms
            // sleep plus 5 ms of work moves posted delays on by about 25 ms, as on a device.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(maxOf(1, now - last)))
            last = now
            if (done()) return true
            // The sleep lets other threads, such as network answers, post their results to the
            // main looper.
            Thread.sleep(20)
        }
        // Callers assert on this result. Calling with a condition that is always false just runs
        // the app for [millis].
        return false
    }

    /** The dialog on screen, if any. */
    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The texts of the shown TextViews under [view], in layout order. */
    fun texts(view: View): List<String> = when {
        // A hidden view hides its whole subtree, so hidden children are not searched.
        !view.isShown -> emptyList()
        // Blank texts are dropped so empty labels don't shift the order.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The user answers the system's permission dialog, which the system hands back to [activity]; false when none is open. */
    fun answerPermissions(activity: android.app.Activity, grant: Boolean): Boolean {
        // Takes the next started activity off the queue even when it turns out not to be a
        // permission request.
        val request = shadowOf(activity).nextStartedActivityForResult?.intent ?: return false
        val names = request.getStringArrayExtra(PERMISSION_NAMES) ?: return false
        // On denial nothing is granted, so later permission checks still fail.
        if (grant) shadowOf(activity.application).grantPermissions(*names)
        val result = if (grant) android.content.pm.PackageManager.PERMISSION_GRANTED else android.content.pm.PackageManager.PERMISSION_DENIED
        // RESULT_OK even on denial: each permission's outcome is carried in the results array.
        shadowOf(activity).receiveResult(request, android.app.Activity.RESULT_OK,
            Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, IntArray(names.size) { result }))
        return true
    }

    /**
     * The platform's keys for a permission request's names and results, so the activity reads this
     * answer as the system's.
     */
    private const val PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
    private const val PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"
}
