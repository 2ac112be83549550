// Stand-in for the SDK's connectivity state message.
package com.bravavik.android.network

import com.zm.sport_zy.wifi.NetType

class NetworkState(val hasNet: Boolean, val netType: NetType)
