package service

import androidx.fragment.app.Fragment

/** The home page's bottom tabs, as the "/main/service" provider offers them. */
interface OnBottomNavigationSelected {
    /** Switches to the tab of [path] and returns its page. */
    fun switchFragment(path: String): Fragment?

    /** The page of the tab of [path], without switching. */
    fun getBottomNavigationFragment(path: String): Fragment?
}
