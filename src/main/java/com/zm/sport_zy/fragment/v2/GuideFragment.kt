/*
 * Hosts the guide screen at /sport_zy/zy_index_v2. When its view is created, it starts the "main"
 * dialog pool and wires the next button to push the gender route. A back press here quits the
 * whole app rather than going back.
 */
package com.zm.sport_zy.fragment.v2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseFragment
import com.zm.common.utils.DialogPoolManager
import com.zm.sport_zy.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Route(path = "/sport_zy/zy_index_v2")
class GuideFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.review_frag_guide, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DialogPoolManager.create("main").start()
        requireView().findViewById<TextView>(R.id.rfg_tv_next).setOnClickListener {
            router.push("/sport_zy/zy_index_v2/gender")
        }
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
    }

    override fun onBackPressed(): Boolean {
        // 退出app
        MainScope().launch {
            activity?.finish()
            delay(300L)
            System.exit(0)
        }
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
