// Stand-in for the SDK's phone-permission check under a readable name: canProceed(activity, currentState()) is un.b's n0(activity, p()).
package com.bravavik.android.util

import android.content.Context
import com.bravavik.android.un.b

class ActivityGuard {
    fun currentState() = b.p()

    fun canProceed(context: Context, permissions: Array<String>) = b.n0(context, permissions)

    companion object {
        val instance = ActivityGuard()
    }
}
