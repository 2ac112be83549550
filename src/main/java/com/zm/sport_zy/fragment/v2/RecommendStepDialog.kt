/*
 * Shows a dialog offering extra steps for a food. The caller sets the image, name, step count and
 * confirm callback on the instance before showing it, and onViewCreated copies into the layout
 * only the values that differ from their defaults. Dismissing through dismissAllowingStateLoss
 * clears all four values, so a reused instance does not show the previous food.
 */
package com.zm.sport_zy.fragment.v2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.zm.sport_zy.R

class RecommendStepDialog : DialogFragment() {
    companion object {

        fun newInstance(): RecommendStepDialog {
            return RecommendStepDialog()
        }
    }

    /**
     * -1 means no image, which leaves the layout's own background in place.
     */
    var foodImageRes: Int = -1
    var foodName: String = ""
    var stepCount: Int = 0
    /**
     * Gets the step count when the user confirms. It is a no-op by default.
     */
    var onConfirm: (step: Int) -> Unit = {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.review_dialog_show_step, container, false)
    }

    /**
     * Only this dismiss path resets the fields; a plain dismiss() keeps them.
     */
    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        foodImageRes = -1
        foodName = ""
        stepCount = 0
        onConfirm = {}
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (foodImageRes != -1) {
            requireView().findViewById<ImageView>(R.id.rdss_iv_foodImg).setBackgroundResource(foodImageRes)
        }
        if (foodName.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.rdsstv_foodName).run {
                text = foodName
            }
        }
        // A count of 0 keeps the layout's text. Any other value, negatives included, replaces it;
        // for example, 500 gives "增加运动步数 500 步".
        if (stepCount != 0) {
            requireView().findViewById<TextView>(R.id.rdss_tv_step).run {
                text = "增加运动步数 $stepCount 步"
            }
        }

        // Tapping the background or the close icon dismisses without calling onConfirm.
        requireView().findViewById<ConstraintLayout>(R.id.rdss_cl_root).setOnClickListener {
            dismissAllowingStateLoss()
        }

        requireView().findViewById<ImageView>(R.id.rdss_iv_close).setOnClickListener {
            dismissAllowingStateLoss()
        }

        requireView().findViewById<TextView>(R.id.rdsstv_tv_confirm).setOnClickListener {
            // Calls onConfirm before dismissing, because dismissing resets both onConfirm and
            // stepCount.
            onConfirm(stepCount)
            dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
