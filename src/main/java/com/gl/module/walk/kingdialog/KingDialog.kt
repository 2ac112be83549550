/*
 * A DialogFragment showing one KingDialogEntity's title and content, closed by its close view.
 * newInstance puts both strings into the arguments, so the text views are filled from there in
 * onViewCreated. However it is dismissed, onDismiss calls onGone, which KingDialogWorkerImpl uses
 * to clear its showing dialog and show the next queued one.
 */
package com.gl.module.walk.kingdialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.zm.module.walk.R
import com.zm.module.walk.data.KingDialogEntity

/** One strategy dialog: its title and text, closed by its button. */
class KingDialog : DialogFragment() {
    /** Called once the dialog is gone. */
    var onGone: () -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.NoBackGroundDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_king, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_king_title).text = arguments?.getString("title")
        view.findViewById<TextView>(R.id.tv_king_content).text = arguments?.getString("content")
        // dismissAllowingStateLoss doesn't throw when the host's state is already saved, which a
        // plain dismiss would.
        view.findViewById<View>(R.id.tv_king_close).setOnClickListener { dismissAllowingStateLoss() }
    }

    /**
     * onGone runs after super for every dismissal, whether by the button, back or cancel().
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onGone()
    }

    companion object {
        fun newInstance(entity: KingDialogEntity) = KingDialog().apply {
            arguments = Bundle().apply {
                putString("title", entity.title)
                putString("content", entity.content)
            }
        }
    }
}
