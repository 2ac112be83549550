// Stand-in for the SDK's network check: whether the active network is connected.
package com.bravavik.android.network

import android.content.Context
import android.net.ConnectivityManager
import com.zm.common.BaseApplication

object NetworkUtils {
    @JvmStatic
    fun isConnected(): Boolean =
        (BaseApplication.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.activeNetworkInfo?.isConnected == true
}
