/*
 * Broadcasts false on the NEWCOMER event twice, one second apart, for users who are not newcomers.
 */
package com.zm.module.walk.component

import com.jeremyliao.liveeventbus.LiveEventBus

import kotlinx.coroutines.delay

internal class WalkFragmentHandleTasksNoNewcomer {

    suspend fun start() {
        repeat(2) {
            LiveEventBus.get<Boolean?>("NEWCOMER", Boolean::class.java).broadcast(false)
            delay(1000)
        }
    }

}
