/*
 * Shows a full-screen tip dialog whose text comes from tips and which closes from its tv_know
 * button. Each onResume reports a tip-show event. Closing calls the registered DismissListener,
 * clears tips and reports a tip-close event before the fragment is dismissed. The window is
 * stretched to the parent and immersive flags are added in onCreate, onCreateView and onStart,
 * each guarded by a dialog null check. show falls back to a state-loss-tolerant commit when the
 * normal show throws IllegalStateException.
 */
package com.zm.module.walk.component

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.bravavik.android.pn.a_2
import com.zm.module.walk.R
import helpers.DataReportHelper

class ShoesTipsDialog:DialogFragment() {

    private  val TAG = "ShoesTipsDialog"

    /**
     * Read only in onViewCreated, so assigning it after the view exists does not change the shown
     * text. It is reset to empty on dismiss.
     */
    var tips:String = ""
    var entrance:Boolean = true
    /**
     * setDismissListener must be called before dismissAllowingStateLoss runs, or reading this
     * lateinit field throws UninitializedPropertyAccessException.
     */
    private lateinit var dismissListener:DismissListener

    companion object {
        fun newInstance(): ShoesTipsDialog {
            return ShoesTipsDialog()
        }
    }

    fun setDismissListener(listener: DismissListener) {
        dismissListener = listener
    }

    override fun getTheme(): Int {
        return R.style.NoBackGroundDialog
    }

    /**
     * The listener runs and tips is cleared before super dismisses, so the listener runs while the
     * fragment is still added.
     */
    override fun dismissAllowingStateLoss() {
        dismissListener.onDismiss()
        tips = ""
        DataReportHelper.reportEvent("dd_Runningshoes_tipclose", mapOf("campaign_id" to "Runningshoes"))
        super.dismissAllowingStateLoss()
        a_2.q(TAG).d("dismissAllowingStateLoss")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        a_2.q(TAG).d("onActivityCreated")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        a_2.q(TAG).d("onAttach")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        a_2.q(TAG).d("onCreate")
        // setStyle only affects the dialog if it runs before the dialog is built, which is why it
        // sits in onCreate. getTheme returns the same style.
        setStyle(DialogFragment.STYLE_NORMAL, com.zm.module.walk.R.style.NoBackGroundDialog)
        // The same layout and flags are applied again in onCreateView and onStart, because the
        // window may not exist at this point.
        if (dialog != null) {
            dialog!!.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            // Full-screen immersive mode, keeping the flags already set
            val decorView = dialog!!.window!!.decorView
            decorView.systemUiVisibility =
                (decorView.systemUiVisibility
                        or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_IMMERSIVE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        a_2.q(TAG).d("onCreateView")
        if (dialog != null) {
            dialog!!.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            val decorView = dialog!!.window!!.decorView
            decorView.systemUiVisibility =
                (decorView.systemUiVisibility
                        or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_IMMERSIVE)
        }
        // attachToRoot is false because the dialog window, not the container, hosts this view.
        val view = inflater.inflate(R.layout.dialog_shoes_tips, container, false)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        a_2.q(TAG).d("onDestroy")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        a_2.q(TAG).d("onDestroyView")
    }

    override fun onDetach() {
        super.onDetach()
        a_2.q(TAG).d("onDetach")
    }

    override fun onPause() {
        super.onPause()
        a_2.q(TAG).d("onPause")
    }

    override fun onResume() {
        super.onResume()
        // This fires on every resume, so coming back to the foreground with the dialog open
        // reports another show.
        DataReportHelper.reportEvent("dd_Runningshoes_tipshow", mapOf("campaign_id" to "Runningshoes"))
        a_2.q(TAG).d("onResume")
    }

    override fun onStart() {
        super.onStart()
        a_2.q(TAG).d("onStart")

        if (dialog != null) {
            dialog!!.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            val decorView = dialog!!.window!!.decorView
            decorView.systemUiVisibility =
                (decorView.systemUiVisibility
                        or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_IMMERSIVE)
        }
    }

    override fun onStop() {
        super.onStop()
        a_2.q(TAG).d("onStop")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        a_2.q(TAG).d("onViewCreated")

        // The text is copied from tips once, at this point.
        requireView().findViewById<TextView>(R.id.tv_tips).text = tips
        requireView().findViewById<TextView>(R.id.tv_know).setOnClickListener{dismissAllowingStateLoss()}
    }

    /**
     * Only IllegalStateException is caught, and any other exception from super.show propagates.
     * Both paths add the fragment under the given tag.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (ex: IllegalStateException) {
            a_2.q(TAG).e(ex)
            // Fall back to a commit that tolerates a saved state
            val transaction: FragmentTransaction = manager.beginTransaction()
            transaction.add(this, tag)
            transaction.commitAllowingStateLoss()
        }
        a_2.q(TAG).d("show")
    }

    /**
     * Invoked only from dismissAllowingStateLoss, with no arguments.
     */
    interface DismissListener{
        fun onDismiss()
    }
}
