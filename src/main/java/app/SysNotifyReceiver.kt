package app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Takes a tapped notification's link and keeps it until the home page opens it.
 */
class SysNotifyReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A notification without data stores "", which reads the same as having no link to open.
        link = intent.dataString ?: ""
    }

    companion object {
        /** The link still to open; empty when there is none, and "" clears it. */
        @Volatile
        var link = ""
    }
}
