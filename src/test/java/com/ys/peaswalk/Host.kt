package com.ys.peaswalk

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import apiserver.ApiServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Robolectric as the app's host: starts the stand-in server and boots the launcher activity. */
object Host {
    lateinit var controller: ActivityController<MainActivity>

    /** Boots the launcher with [intent] (its extras as a launch's), on a phone with a device id. */
    fun boot(reviewState: Int = 0, intent: Intent? = null): MainActivity {
        ApiServer.reviewState = reviewState
        ApiServer.start()
        val app = RuntimeEnvironment.getApplication()
        // The device's calendar.
        Robolectric.setupContentProvider(device.CalendarProvider::class.java, android.provider.CalendarContract.AUTHORITY)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, Integer.toHexString(java.net.InetAddress.getLocalHost().hostName.hashCode()))
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        return controller.get()
    }

    /** Runs the main looper, its clock keeping pace with real time, until [done] holds, for at most [millis]. */
    fun idleUntil(millis: Long = 10000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        var last = System.currentTimeMillis()
        while (System.currentTimeMillis() < end) {
            val now = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(maxOf(1, now - last)))
            last = now
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** The dialog on screen, if any. */
    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The texts of the shown TextViews under [view], in layout order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The user answers the system's permission dialog, which the system hands back to [activity]; false when none is open. */
    fun answerPermissions(activity: android.app.Activity, grant: Boolean): Boolean {
        val request = shadowOf(activity).nextStartedActivityForResult?.intent ?: return false
        val names = request.getStringArrayExtra(PERMISSION_NAMES) ?: return false
        if (grant) shadowOf(activity.application).grantPermissions(*names)
        val result = if (grant) android.content.pm.PackageManager.PERMISSION_GRANTED else android.content.pm.PackageManager.PERMISSION_DENIED
        shadowOf(activity).receiveResult(request, android.app.Activity.RESULT_OK,
            Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, IntArray(names.size) { result }))
        return true
    }

    private const val PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
    private const val PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"
}
