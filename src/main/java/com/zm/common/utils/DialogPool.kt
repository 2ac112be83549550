package com.zm.common.utils

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * A named queue of dialogs shown one at a time, the highest priority first. Dialogs put in
 * before start() wait; after it, each is shown as soon as the one before is gone.
 */
class DialogPool {
    class PriorityDialog(
        val dialog: DialogFragment,
        val tag: String,
        val manager: FragmentManager,
        val priority: Int
    )

    private val queue = mutableListOf<PriorityDialog>()
    private var showing: PriorityDialog? = null
    private var started = false

    fun put(dialog: PriorityDialog) {
        queue.add(dialog)
        showNext()
    }

    fun start() {
        started = true
        showNext()
    }

    internal fun clear() {
        queue.clear()
        // A dialog on screen stays. Its callback still calls showNext, which then finds started
        // false.
        started = false
    }

    private fun showNext() {
        // One dialog at a time, and none before start().
        if (!started || showing != null) return
        // maxByOrNull keeps the first of equal maxima, so equal priorities show in the order put.
        val next = queue.maxByOrNull { it.priority } ?: return
        queue.remove(next)
        showing = next
        // Registered before show so the dialog's destruction is seen. It unregisters itself, and
        // false leaves child fragments out.
        next.manager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                if (f !== next.dialog) return
                fm.unregisterFragmentLifecycleCallbacks(this)
                showing = null
                showNext()
            }
        }, false)
        next.dialog.show(next.manager, next.tag)
    }
}

/** The app's dialog pools, by name. */
object DialogPoolManager {
    private val pools = mutableMapOf<String, DialogPool>()

    /** The pool of this name, made on first use. */
    fun create(name: String): DialogPool = pools.getOrPut(name) { DialogPool() }

    fun destroy(name: String) {
        pools.remove(name)?.clear()
    }
}
