package com.gl.module.walk.kingdialog

import androidx.lifecycle.Lifecycle
import com.bravavik.android.worker.KingDialogWorker
import com.zm.common.BaseFragment
import com.zm.module.walk.data.KingDialogEntity

/**
 * Shows the strategy dialogs one after another in the host page. While the host is paused the
 * next one waits; cancel drops the rest and closes the one shown.
 */
class KingDialogWorkerImpl : KingDialogWorker {
    private val queue = ArrayDeque<KingDialogEntity>()
    private var host: BaseFragment? = null
    private var showing: KingDialog? = null
    private var paused = false

    override fun start(config: List<KingDialogEntity>, host: BaseFragment) {
        this.host = host
        queue.clear()
        queue.addAll(config)
        // If the host is not yet resumed, the first dialog waits for resume().
        paused = !host.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        showNext()
    }

    override fun cancel() {
        queue.clear()
        showing?.let { if (it.isAdded) it.dismissAllowingStateLoss() }
        // Cleared here because dismissing the dialog still calls onGone, which then finds host
        // null and shows nothing.
        showing = null
        host = null
    }

    override fun pause() {
        paused = true
    }

    override fun resume() {
        paused = false
        showNext()
    }

    private fun showNext() {
        val host = host ?: return
        // Only one dialog at a time, and a host that isn't attached can't show one.
        if (paused || showing != null || !host.isAdded) return
        val entity = queue.removeFirstOrNull() ?: return
        showing = KingDialog.newInstance(entity).also {
            it.onGone = {
                showing = null
                showNext()
            }
            it.show(host.childFragmentManager, "king_dialog")
        }
    }
}
