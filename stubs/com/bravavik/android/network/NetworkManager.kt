// Stand-in for the SDK's connectivity watcher: tells its listener the network type now and on each change.
package com.bravavik.android.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.zm.sport_zy.wifi.NetType

class NetworkManager private constructor(private val app: Context) {
    private val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private var listener: NetworkListener? = null
    private var registered = false
    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = report()
        override fun onLost(network: Network) = report()
    }

    fun register() {
        if (registered) return
        connectivity.registerDefaultNetworkCallback(callback)
        registered = true
    }

    fun unregister() {
        if (!registered) return
        connectivity.unregisterNetworkCallback(callback)
        registered = false
    }

    fun setListener(listener: NetworkListener) {
        this.listener = listener
        report()
    }

    @Suppress("DEPRECATION")
    private fun report() {
        val info = connectivity.activeNetworkInfo
        when {
            info == null || !info.isConnected -> listener?.onDisconnected()
            info.type == ConnectivityManager.TYPE_WIFI -> listener?.onConnected(NetType.WIFI)
            else -> listener?.onConnected(NetType.MOBILE)
        }
    }

    companion object {
        private var instance: NetworkManager? = null

        @JvmStatic
        fun getInstance(context: Context): NetworkManager =
            instance?.takeIf { it.app === context.applicationContext }
                ?: NetworkManager(context.applicationContext).also { instance = it }
    }
}
