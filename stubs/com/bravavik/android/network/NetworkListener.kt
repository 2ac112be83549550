// Stand-in for the SDK's connectivity listener.
package com.bravavik.android.network

import com.zm.sport_zy.wifi.NetType

interface NetworkListener {
    fun onDisconnected()
    fun onConnected(netType: NetType)
}
