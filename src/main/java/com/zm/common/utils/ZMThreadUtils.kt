package com.zm.common.utils

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Runs work on a background thread.
 */
object ZMThreadUtils {
    /**
     * One thread: blocks run one after another, so a slow one holds back the later ones.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor()

    /** Runs [block] on a background thread after [delayMillis]. */
    fun runDelayInSubThread(delayMillis: Long, block: () -> Unit) {
        executor.schedule(block, delayMillis, TimeUnit.MILLISECONDS)
    }
}
