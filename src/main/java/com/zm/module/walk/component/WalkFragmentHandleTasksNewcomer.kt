/*
 * Runs the newcomer path for a task: broadcasts true on the NEWCOMER event twice, then loads the
 * task's coin into the fragment's newcomer dialog, saves that coin to shared preferences and
 * queues the dialog in the main dialog pool.
 */
package com.zm.module.walk.component

import androidx.core.content.edit

import com.jeremyliao.liveeventbus.LiveEventBus
import com.zm.common.Kue
import com.zm.common.utils.DialogPool
import com.zm.common.utils.DialogPoolManager
import com.zm.module.walk.data.TaskEntity

import configs.getSp

import kotlinx.coroutines.delay

internal class WalkFragmentHandleTasksNewcomer(
    private val item: TaskEntity,
    private val fragment: WalkFragment
) {
    suspend fun start() {
        // Two broadcasts one second apart suspend the caller about two seconds.
        repeat(2) {
            LiveEventBus.get<Boolean?>("NEWCOMER", Boolean::class.java).broadcast(true)
            delay(1000)
        }
        if (fragment.mNewcomerDialog.isAdded) fragment.mNewcomerDialog.dismissAllowingStateLoss()
        fragment.mNewcomerDialog.setCoin(item.coin?.toString() ?: "")
        // A null coin becomes an empty string, so nothing is saved.
        if (fragment.mNewcomerDialog.getCoin().isNotEmpty()) {
            Kue.kue.getSp().edit {
                putString(
                    "NEWCOMER_COIN",
                    fragment.mNewcomerDialog.getCoin()
                )
            }
        }
        // Without a fragment manager the dialog is neither configured nor queued.
        fragment.fragmentManager?.let {
            fragment.mNewcomerDialog.setSource(if (fragment.newComerEntrance) "motion" else "notice")
            fragment.mNewcomerDialog.setEntrance(fragment.newComerEntrance)
            DialogPoolManager.create("main")
                .put(DialogPool.PriorityDialog(fragment.mNewcomerDialog, "newcomer", it, 1))
        }
    }
}
