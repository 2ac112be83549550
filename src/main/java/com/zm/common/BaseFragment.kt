package com.zm.common

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.zm.common.router.KueRouter
import com.zm.common.utils.ToastUtils

/**
 * The app's base Fragment. It tells a page when it is first seen, seen again and hidden, gives
 * it the router, and lets it take the back key.
 */
open class BaseFragment : Fragment() {
    val router = KueRouter

    /**
     * True until the first showing, which then fires onFragmentFirstVisible rather than
     * onFragmentBackVisible.
     */
    private var firstVisible = true
    private var visible = false

    /** Called once, the first time the page is seen. */
    open fun onFragmentFirstVisible() {}

    /** Called each time the page comes back into sight after the first. */
    open fun onFragmentBackVisible() {}

    /** Whether the page may lay out under a display cutout (the notch). */
    open fun supportNotchScreen(): Boolean = true

    /** Called each time the page comes into sight. */
    open fun onVisible() {}

    /** Called each time the page goes out of sight. */
    open fun onHidden() {}

    /** The page's own view. */
    val rootView: View
        get() = requireView()

    fun toast(msg: String?) = ToastUtils.toast(msg)

    fun toast(@StringRes resId: Int) = ToastUtils.toast(getString(resId))

    fun snackbar(view: View, msg: String?) = Snackbar.make(view, msg ?: "", Snackbar.LENGTH_SHORT).show()

    /** Hides the soft keyboard. */
    fun closeSoftInputV2() {
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(requireActivity().window.decorView.windowToken, 0)
    }

    /** Returns true when the page has handled the back key. */
    open fun onBackPressed(): Boolean = false

    override fun onResume() {
        super.onResume()
        // A page added hidden behind another stays unseen until onHiddenChanged shows it.
        if (!isHidden) changeVisible(true)
    }

    override fun onPause() {
        super.onPause()
        // Pausing always counts as hidden; changeVisible ignores it when the page was already
        // unseen.
        changeVisible(false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Show and hide only count while resumed; a page shown while paused is picked up by its
        // onResume.
        if (isResumed) changeVisible(!hidden)
    }

    private fun changeVisible(show: Boolean) {
        // Repeated events, such as onResume after onHiddenChanged, fire no second callback.
        if (show == visible) return
        visible = show
        if (show) {
            if (firstVisible) {
                firstVisible = false
                onFragmentFirstVisible()
            } else {
                onFragmentBackVisible()
            }
            // onVisible runs after the first or back callback, on every showing.
            onVisible()
        } else {
            onHidden()
        }
    }
}
