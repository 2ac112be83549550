// Stand-in for the stats SDK's client: sends each event (channel, name, values) to the server's "stat/track"; events sent later wait in a batch that goes out 10 s after the first of them.
package com.bravavik.android.stat

import android.os.Handler
import android.os.Looper
import com.zm.common.Kue
import configs.getHttp

object StatClient {
    private val batch = mutableListOf<Map<String, Any?>>()

    @JvmStatic
    fun trackNow(channel: String, event: String?, params: List<String?>?) = send(listOf(event(channel, event, params)))

    @JvmStatic
    fun trackLater(channel: String, event: String?, params: List<String?>?) {
        synchronized(batch) {
            batch.add(event(channel, event, params))
            if (batch.size == 1) Handler(Looper.getMainLooper()).postDelayed(::flush, 10_000L)
        }
    }

    /** An event outside any channel. */
    @JvmStatic
    fun trackEvent(event: String?, params: List<String?>?) = send(listOf(event(null, event, params)))

    private fun flush() = send(synchronized(batch) { batch.toList().also { batch.clear() } })

    private fun event(channel: String?, event: String?, params: List<String?>?) =
        mapOf("channel" to channel, "event" to event, "params" to params.orEmpty())

    private fun send(events: List<Map<String, Any?>>) {
        Kue.kue.getHttp().post {
            url = "stat/track"
            data = mapOf("events" to events)
        }
    }
}
