/*
 * Presents the user agreement dialog and, on every dismissAllowingStateLoss, writes true under
 * isShowedUserAgreement in shared preferences. Taps on the agreement and privacy links, and
 * refusal while DYNC_REVIEW_STATE is set, are handed to lambdas the caller assigns. These lambdas
 * default to empty no-ops. onStop records whether the decor view is GONE, and onStart hides the
 * dialog again if it was.
 */
package com.zm.module.walk.component

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.edit
import androidx.fragment.app.DialogFragment
import com.bravavik.android.pn.a_2
import com.zm.common.Kue
import com.zm.common.utils.LogUtils
import com.zm.module.walk.R
import configs.Constants
import configs.getSp

class UserAgreementDialog : DialogFragment() {
    private var gone = false
    private val TAG = "ShoesTipsDialog"
    /**
     * Assign these before showing the dialog, since the listeners call whatever value the property
     * holds at tap time.
     */
    var userAgreementCallback = {}
    var privacyPolicyCallback = {}
    var dismissCallback = {}
    var onNotAgreeAndInKingChannel = {}

    companion object {
        fun newInstance() = UserAgreementDialog()
    }

    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        // This write happens on every dismissal path, including tapping the root view and
        // cancelling by back or an outside tap.
        Kue.kue.getSp().edit { putBoolean("isShowedUserAgreement", true) }
        LogUtils.tag("dialog-lifecycle").i("${UserAgreementDialog::class.java.simpleName}:dismissAllowingStateLoss")
        if (dismissCallback != {}) dismissCallback()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.NoBackGroundDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_user_agreement, container, false)

    /** Back or a tap outside cancels the dialog: a dismiss like the others. */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        dismissAllowingStateLoss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        LogUtils.tag("dialog-lifecycle").i("${UserAgreementDialog::class.java.simpleName} onDismiss")
    }

    override fun onStart() {
        super.onStart()
        // Keep the dialog hidden if it was hidden before stopping
        if (gone) {
            dialog?.hide()
        }
    }

    override fun onStop() {
        val decorView = dialog?.window?.decorView
        // Captured before super.onStop while the window still exists. A null decor view counts as
        // not hidden.
        gone = decorView?.visibility == View.GONE
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        a_2.q(TAG).d("onViewCreated")
        // A tap anywhere on the root view dismisses the dialog and records the flag, the same as
        // agreeing.
        view.setOnClickListener { dismissAllowingStateLoss() }
        isCancelable = true
        requireView().findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            // The flag is written here and again inside dismissAllowingStateLoss, both times as
            // true.
            Kue.kue.getSp().edit { putBoolean("isShowedUserAgreement", true) }
            dismissAllowingStateLoss()
        }

        // Refusing never dismisses the dialog. With DYNC_REVIEW_STATE set it only calls
        // onNotAgreeAndInKingChannel; otherwise it only writes the flag and leaves the dialog up.
        requireView().findViewById<TextView>(R.id.tv_not_agree).setOnClickListener {
            if (Constants.DYNC_REVIEW_STATE) {
                onNotAgreeAndInKingChannel()
            } else {
                Kue.kue.getSp().edit { putBoolean("isShowedUserAgreement", true) }
            }
        }

        // Both link listeners call the current lambda, which does nothing unless the caller
        // replaced it.
        requireView().findViewById<TextView>(R.id.tv_user_agreement).setOnClickListener {
            if (userAgreementCallback != {}) userAgreementCallback()
        }

        requireView().findViewById<TextView>(R.id.tv_privacy_policy).setOnClickListener {
            if (privacyPolicyCallback != {}) privacyPolicyCallback()
        }
    }

}
