/*
 * Builds a tabbed page from tabs. Each (title, class name) pair becomes a Fragment by reflection,
 * and its tab TextView is shown; select then swaps the child fragments in the pager container.
 * Subclasses override tabs to change the pages.
 */
package com.zm.sport_zy.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseFragment
import com.zm.sport_zy.R

/**
 * The review main page: a tab for each review page the app holds, in [tabs] order (title, class).
 */
@Route(path = "/sport_zy/zy_index")
open class ReviewMainFragment : BaseFragment() {
    open val tabs = listOf(
        "计步" to "com.zm.sport_zy.fragment.ZyJZFragment",
        "流量" to "com.zm.sport_zy.fragment.ZyRunFragment",
        "健康" to "com.zm.sport_zy.fragment.ZyHealthFragment"
    )

    /**
     * Five tab ids are available, so at most five pages can get a tab.
     */
    private val tabIds = listOf(R.id.review_tab_0, R.id.review_tab_1, R.id.review_tab_2, R.id.review_tab_3, R.id.review_tab_4)
    private var pages = listOf<Pair<String, Fragment>>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.review_main_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A class that can't be found, created or cast to Fragment is dropped. The later tabs then
        // move down one slot, so indexes follow pages, not tabs.
        pages = tabs.mapNotNull { (title, name) ->
            runCatching { title to (Class.forName(name).newInstance() as Fragment) }.getOrNull()
        }
        pages.forEachIndexed { index, (title, _) ->
            view.findViewById<TextView>(tabIds[index]).apply {
                text = title
                visibility = View.VISIBLE
                setOnClickListener { select(index) }
            }
        }
        // If no page loads, no tab is shown and nothing is selected.
        if (pages.isNotEmpty()) select(0)
    }

    private fun select(position: Int) {
        val transaction = childFragmentManager.beginTransaction()
        pages.forEachIndexed { index, (_, page) ->
            if (index == position) {
                // A page is added on its first selection only and afterwards shown or hidden, so
                // its fragment and view stay alive across tab switches.
                if (page.isAdded) transaction.show(page) else transaction.add(R.id.review_main_pager, page)
            } else if (page.isAdded) {
                transaction.hide(page)
            }
        }
        // commitAllowingStateLoss lets a switch go through even after the fragment's state is
        // saved.
        transaction.commitAllowingStateLoss()
        // Marks the chosen tab's view as selected and clears all the others, hidden ids included.
        tabIds.forEachIndexed { index, id -> view?.findViewById<View>(id)?.isSelected = index == position }
    }
}
