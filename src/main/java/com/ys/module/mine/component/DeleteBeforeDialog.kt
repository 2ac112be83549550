/*
 * Builds an AlertDialog from the tips and delete callback set before it is shown. 注销 runs the
 * callback and 取消 just closes it.
 */
package com.ys.module.mine.component

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/** Asks before the account is deleted: its tips, then cancel or delete. */
class DeleteBeforeDialog : DialogFragment() {
    /**
     * Read once in onCreateDialog, so setTips and setDeleteClick must be called before show.
     */
    private var tips = ""
    private var onDelete: () -> Unit = {}

    fun setTips(tips: String) {
        this.tips = tips
    }

    fun setDeleteClick(onDelete: () -> Unit) {
        this.onDelete = onDelete
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(tips)
            .setPositiveButton("注销") { _, _ -> onDelete() }
            .setNegativeButton("取消", null)
            .create()

    companion object {
        fun newInstance() = DeleteBeforeDialog()
    }
}
