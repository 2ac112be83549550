/*
 * The ARouter provider at /main/service. It hands tab switching and tab-fragment lookup to an open
 * MainFragment, and both return null when none is open.
 */
package com.ys.peaswalk.component.service

import android.content.Context
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.template.IProvider
import com.ys.peaswalk.component.MainFragment
import com.zm.common.router.KueRouter
import service.OnBottomNavigationSelected

/** The "/main/service" provider: the bottom tabs of the home page that is open. */
@Route(path = "/main/service")
class MainServiceImpl : OnBottomNavigationSelected, IProvider {
    /**
     * Recomputed on each access, taking the last MainFragment in KueRouter.fragments.
     */
    private val main: MainFragment?
        get() = KueRouter.fragments.filterIsInstance<MainFragment>().lastOrNull()

    /**
     * Nothing to set up; ARouter calls init when it first makes the provider.
     */
    override fun init(context: Context?) {}

    override fun switchFragment(path: String): Fragment? = main?.switchFragment(path)

    override fun getBottomNavigationFragment(path: String): Fragment? = main?.getBottomNavigationFragment(path)
}
