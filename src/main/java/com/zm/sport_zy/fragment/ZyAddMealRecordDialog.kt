/*
 * A dialog for a meal's name and calories. The caller creates it with newInstance, sets the preset
 * values and a listener, then shows it; onViewCreated copies the presets into the fields. Close
 * reports only onClose. Confirm validates the input, then reports onConfirm followed by onClose,
 * and dismisses.
 */
package com.zm.sport_zy.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.zm.common.utils.ToastUtils
import com.zm.sport_zy.R

/**
 * The diet diary's "add a meal" dialog: a food name and its calories, pre-filled by the caller.
 */
class ZyAddMealRecordDialog : DialogFragment() {
    interface OnMealRecordListener {
        fun onClose()
        fun onConfirm(mealName: String, mealKcal: Float)
    }

    companion object {
        fun newInstance() = ZyAddMealRecordDialog()
    }

    /**
     * The presets are read only in onViewCreated, so setters called after the view exists don't
     * reach the fields.
     */
    private var mealName = ""
    private var mealKcal = ""
    private var listener: OnMealRecordListener? = null

    fun setMealName(name: String) {
        mealName = name
    }

    fun setMealKcal(kcal: String) {
        mealKcal = kcal
    }

    fun setOnMealRecordListener(listener: OnMealRecordListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.zy_dialog_add_meal, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val name = view.findViewById<EditText>(R.id.zy_et_meal_name).apply { setText(mealName) }
        val kcal = view.findViewById<EditText>(R.id.zy_et_meal_kcal).apply { setText(mealKcal) }
        view.findViewById<View>(R.id.zy_tv_meal_close).setOnClickListener {
            listener?.onClose()
            dismissAllowingStateLoss()
        }
        view.findViewById<View>(R.id.zy_tv_meal_confirm).setOnClickListener {
            // Calories must parse as a float after trimming: "120" gives 120.0, while "12o" or an
            // empty field gives null.
            val kcalValue = kcal.text.toString().trim().toFloatOrNull()
            // A blank name or unreadable calories shows a toast and keeps the dialog open.
            if (name.text.isBlank() || kcalValue == null) {
                ToastUtils.toast("请填写完整信息")
            } else {
                // The name is passed trimmed, so " rice " arrives as "rice".
                listener?.onConfirm(name.text.toString().trim(), kcalValue)
                listener?.onClose()
                dismissAllowingStateLoss()
            }
        }
    }
}
