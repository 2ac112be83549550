package com.zm.module.walk.core

import android.app.Service
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.IBinder
import android.os.RemoteException
import androidx.core.app.NotificationManagerCompat

/**
 * Counts today's steps from the phone's step sensor (the step counter, else the step detector),
 * keeps them in its foreground notification and tells its listener each new count. Pages bind it
 * and talk to it through ISportStepInterface.
 */
class TodayStepService : Service(), SensorEventListener {
    /**
     * Steps since this service's first reading. initStep is added only for the notification.
     */
    private var step = 0
    /**
     * -1 means there has been no counter reading yet.
     */
    private var counterBase = -1L
    private var initStep = 0L
    private var listener: IWalkStepListener? = null

    private val binder = object : ISportStepInterface.Stub() {
        // Returns the raw count without initStep, because the page adds its own.
        override fun getCurrentTimeSportStep(): Int = step

        override fun setInitStep(step: Long) {
            initStep = step
            // The notification is redrawn at once with the new sum.
            showNotification()
        }

        override fun setWalkReceiveNotify(listener: IWalkStepListener?) {
            this@TodayStepService.listener = listener
        }
    }

    override fun onCreate() {
        super.onCreate()
        val manager = getSystemService(SENSOR_SERVICE) as SensorManager
        // A phone with neither sensor registers nothing, so the count stays 0.
        val sensor = manager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) ?: manager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR)
        sensor?.let { manager.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL) }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // This meets the foreground deadline that startForegroundService sets.
        startForeground(NotificationApiCompat.NOTIFY_ID, NotificationApiCompat.build(this, initStep + step))
        // After the system kills the service it restarts it with a null intent, and the new
        // instance counts from 0 again.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onSensorChanged(event: SensorEvent) {
        when (event.sensor.type) {
            // The counter gives the steps since the phone started: the first reading is the base.
            Sensor.TYPE_STEP_COUNTER -> {
                val total = event.values[0].toLong()
                // A first total of 5200 sets the base, so a later 5230 gives 30 steps.
                if (counterBase < 0) counterBase = total
                step = (total - counterBase).toInt()
            }
            // The detector fires once a step.
            Sensor.TYPE_STEP_DETECTOR -> step++
            else -> return
        }
        try {
            // A listener whose call fails is dropped, so later events do not call it again.
            listener?.onStepChanged(step.toLong())
        } catch (e: RemoteException) {
            listener = null
        }
        showNotification()
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    private fun showNotification() {
        NotificationManagerCompat.from(this).notify(NotificationApiCompat.NOTIFY_ID, NotificationApiCompat.build(this, initStep + step))
    }

    override fun onDestroy() {
        (getSystemService(SENSOR_SERVICE) as SensorManager).unregisterListener(this)
        super.onDestroy()
    }
}
