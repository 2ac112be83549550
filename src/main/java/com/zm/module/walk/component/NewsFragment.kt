/*
 * A tab fragment at route "/module_news/index" that hosts one NewsChildFragment in its layout's
 * container. The child is only created when onFragmentFirstVisible runs, not in onCreateView. A
 * "kk_show" event is reported from every onVisible call, and the page name is "kk_page".
 */
package com.zm.module.walk.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.alibaba.android.arouter.facade.annotation.Route
import com.bravavik.android.report.EventReporter
import com.zm.common.TabFragment
import com.zm.module.walk.R

@Route(path = "/module_news/index")
class NewsFragment : TabFragment() {


    /**
     * The child is added through childFragmentManager, so its lifecycle follows this fragment.
     * replace swaps out anything already in R.id.news_fragment.
     */
    private fun initView() {
        val newsChildFragment: Fragment =
            NewsChildFragment.getInstance(0, 0, "kk");
        val manager: FragmentManager = childFragmentManager
        val transaction: FragmentTransaction = manager.beginTransaction()
        transaction.replace(R.id.news_fragment, newsChildFragment)
        transaction.commit()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passing false leaves attaching the inflated view to the container to the fragment
        // framework.
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        initView();
    }

    override fun onVisible() {
        super.onVisible()
        EventReporter.report("user_action", listOf("null", "kk_show", "null", "null"))
    }

    override fun getPageName(): String {
        return "kk_page"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
