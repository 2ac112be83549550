/*
 * Lists the check-ins from HwClockViewModel's clockList and asks for them to load when the view is
 * made. The view model comes from the activity, so fragments of the same activity share its list.
 * Each new list value rebuilds the adapter. A tap on a row's button passes that row's id to
 * clockIn, and the rows redraw only when clockList posts again.
 */
package com.zm.sport_zy.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseFragment
import com.zm.sport_zy.R
import com.zm.sport_zy.adapter.KotlinDataAdapter
import com.zm.sport_zy.entity.ClockEntity
import com.zm.sport_zy.model.HwClockViewModel

/** The daily check-in page: HwClockViewModel's seven check-ins with their streaks; a tap on its button checks one in. */
@Route(path = "/sport_zy/zy_clock")
class ZyClockFragment : BaseFragment() {
    /**
     * lazy delays the lookup until first use in onViewCreated, when the fragment is attached;
     * activity!! throws if it is not.
     */
    private val viewModel: HwClockViewModel by lazy {
        ViewModelProviders.of(activity!!).get(HwClockViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.hw_clock_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.hw_clock_list)
        list.layoutManager = LinearLayoutManager(activity)
        // Observing with viewLifecycleOwner stops the updates once the view is destroyed, so the
        // captured RecyclerView is not touched afterwards.
        viewModel.clockList.observe(viewLifecycleOwner, Observer { clocks ->
            list.adapter = KotlinDataAdapter.Builder<ClockEntity>()
                .setData(clocks)
                .setLayoutId(R.layout.item_clock)
                .bindData { itemView, item ->
                    itemView.findViewById<TextView>(R.id.hw_clock_name).text = item.name
                    // continuTime fills the format argument of hw_clock_days.
                    itemView.findViewById<TextView>(R.id.hw_clock_days).text = getString(R.string.hw_clock_days, item.continuTime)
                    itemView.findViewById<TextView>(R.id.hw_clock_btn).apply {
                        // The button text follows isclock, but the click calls clockIn in both
                        // states.
                        setText(if (item.isclock) R.string.hw_clock_done else R.string.hw_clock_in)
                        setOnClickListener { viewModel.clockIn(item.id) }
                    }
                }
                .build()
        })
        // Runs on every view creation, so returning to the page reloads the check-ins.
        viewModel.loadClocks()
    }
}
