package com.zm.module.walk.core

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.zm.common.Kue
import com.zm.module.walk.component.MyReceiver
import configs.getSp

/**
 * The step service's notification: today's steps, or the newcomer red packet while the user has
 * one ("NEWCOMER"). A tap on it goes to MyReceiver.
 */
object NotificationApiCompat {
    const val NOTIFY_ID = 1001
    private const val CHANNEL = "today_step"

    /** Whether the notification shown last is the newcomer one. */
    @JvmStatic
    var newcomer = false

    fun build(context: Context, step: Long): Notification {
        // Read on every build, so the next update after "NEWCOMER" changes switches the
        // notification's kind.
        newcomer = Kue.kue.getSp().getBoolean("NEWCOMER", false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists keeps the existing one's importance, so
            // this can run on every build.
            context.getSystemService(NotificationManager::class.java)
                .createNotificationChannel(NotificationChannel(CHANNEL, "计步", NotificationManager.IMPORTANCE_LOW))
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across builds.
        // FLAG_IMMUTABLE is required when targeting Android 12.
        val click = PendingIntent.getBroadcast(
            context, 0, Intent(context, MyReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // Ongoing, so the user cannot swipe it away.
        return NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(if (newcomer) "新人红包待领取" else "今日步数 $step")
            .setContentText(if (newcomer) "点击领取新人红包" else "点击查看更多任务")
            .setContentIntent(click)
            .setOngoing(true)
            .build()
    }
}
