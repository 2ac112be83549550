// Stand-in for the SDK's relocated kotlinx.coroutines GlobalScope (t1, its INSTANCE a): hands on to GlobalScope.
package com.bravavik.android.kl

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope

object t1 : CoroutineScope by GlobalScope {
    val a get() = this
}
