// Stand-in for the SDK's relocated kotlinx.coroutines Dispatchers: hands on to kotlinx.coroutines.
package com.bravavik.android.kl

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object c1 {
    @JvmStatic
    fun f(): CoroutineDispatcher = Dispatchers.IO

    @JvmStatic
    fun g(): CoroutineDispatcher = Dispatchers.Main
}
