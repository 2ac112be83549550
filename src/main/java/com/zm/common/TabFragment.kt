package com.zm.common

/**
 * A page shown as a bottom tab; pageName is the name its page time is reported under.
 */
open class TabFragment : BaseFragment() {
    open val pageName: String
        get() = javaClass.simpleName
}
