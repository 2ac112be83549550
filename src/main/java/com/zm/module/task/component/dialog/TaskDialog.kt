package com.zm.module.task.component.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.bravavik.android.video.RewardVideoHelper
import com.zm.module.task.R

/**
 * The task pages' dialogs (game rewards, new user, general ad, lottery, sign-in double): a title,
 * a message, a button and a close mark. The button runs [onButton]; an ad button plays the reward
 * video at [adPos] and, once it is watched, runs [onReward] with the type it was loaded for.
 */
class TaskDialog : DialogFragment() {
    var title = ""
    var message = ""
    var button = ""
    var adPos = ""
    /**
     * The default only dismisses. Callers replace it to act on the button.
     */
    var onButton: () -> Unit = { dismissAllowingStateLoss() }
    var onReward: (Int) -> Unit = {}
    /**
     * The close mark always passes 0.
     */
    var onClose: (Int) -> Unit = { dismissAllowingStateLoss() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_task, container, false).apply {
            findViewById<TextView>(R.id.dialog_title).text = title
            findViewById<TextView>(R.id.dialog_message).text = message
            findViewById<TextView>(R.id.dialog_button).apply {
                text = button
                setOnClickListener { onButton() }
            }
            findViewById<View>(R.id.dialog_close).setOnClickListener { onClose(0) }
        }

    /** Plays the reward video over this dialog; [onReward] gets [type] when it has been watched. */
    fun loadAd(type: Int = 0) {
        // Before the view exists, or after it is gone, the call does nothing.
        val root = view as? ViewGroup ?: return
        // A video already playing makes this a no-op, so repeated taps do not stack videos.
        if (RewardVideoHelper.isBusy()) return
        RewardVideoHelper.showRewardVideo(this, adPos, root, object : RewardVideoHelper.RewardCallback() {
            override fun onReward() {
                onReward(type)
            }
        }, false)
    }

    /** The general ad dialog's ad button. */
    fun handleAdAction() = loadAd(1)

    /** The sign-in dialog's double button. */
    fun onDoubleClick(type: Int) = loadAd(type)

    /** Shows the dialog over [fragment]'s page. */
    fun show(fragment: Fragment): TaskDialog {
        // The title doubles as the fragment tag.
        show(fragment.childFragmentManager, title)
        return this
    }
}
