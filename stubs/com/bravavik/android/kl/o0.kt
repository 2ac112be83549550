// Stand-in for the SDK's relocated kotlinx.coroutines scope builders: hands on to kotlinx.coroutines.
package com.bravavik.android.kl

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlin.coroutines.CoroutineContext

object o0 {
    @JvmStatic
    fun b(): CoroutineScope = MainScope()

    @JvmStatic
    fun a(context: CoroutineContext): CoroutineScope = CoroutineScope(context)
}
