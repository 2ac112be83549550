package com.ys.peaswalk

import android.app.Activity
import android.content.ComponentName
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import apiserver.ApiServer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jeremyliao.liveeventbus.core.LiveEventBusCore
import com.zm.module.walk.core.TodayStepService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/** Robolectric as the app's host: starts the stand-in server and boots the launcher activity. */
object Host {
    fun boot(reviewState: Int = 0): MainActivity {
        ApiServer.reviewState = reviewState
        return start(MainActivity::class.java)
    }

    /** The activity started last. */
    lateinit var controller: ActivityController<out Activity>

    /** Starts the server, the phone's step sensor and step service, and [activity]. */
    fun <T : Activity> start(activity: Class<T>): T {
        ApiServer.start()
        // The event bus is static and still holds its receiver on the last test's application:
        // it registers again on this one, as a fresh process would.
        LiveEventBusCore::class.java.getDeclaredField("isRegisterReceiver").apply { isAccessible = true }.setBoolean(LiveEventBusCore.get(), false)
        LiveEventBus.config().setContext(RuntimeEnvironment.getApplication())
        startStepService()
        return Robolectric.buildActivity(activity).setup().also { controller = it }.get()
    }

    private lateinit var stepSensor: Sensor
    private lateinit var sensors: SensorManager

    /** The phone has a step detector; the system runs the step service when a page binds it. */
    private fun startStepService() {
        val app = RuntimeEnvironment.getApplication()
        sensors = app.getSystemService(SensorManager::class.java)
        stepSensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR)
        shadowOf(sensors).addSensor(stepSensor)
        val service = Robolectric.buildService(TodayStepService::class.java).create().startCommand(0, 1).get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, TodayStepService::class.java), service.onBind(null))
    }

    /** The user takes [steps] steps: the step detector fires once a step. */
    fun walk(steps: Int) = repeat(steps) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(stepSensor).setValues(floatArrayOf(1f)).build())
    }

    /** Runs the main looper until [done] holds, for at most [millis]. */
    fun idleUntil(millis: Long = 5000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        var last = System.currentTimeMillis()
        while (System.currentTimeMillis() < end) {
            // The app's clock runs as the real one does, so its timers and delays come due.
            val now = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - last))
            last = now
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** The texts of the shown TextViews under [view], in layout order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
