package app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Takes a tapped notification's link and keeps it until the home page opens it.
 */
class SysNotifyReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        e.b(intent.dataString ?: "")
    }

    companion object e {
        @Volatile
        private var link = ""

        /** The link still to open; empty when there is none. */
        fun a() = link

        /** Sets the link still to open; "" clears it. */
        fun b(value: String) {
            link = value
        }
    }
}
