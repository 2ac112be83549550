/*
 * Two buttons record the user's sex as 1 or 2, both in Constants.SEX and in the preferences. The
 * choice also marks the first open as done, then forwards to the v2 review main route.
 */
package com.zm.sport_zy.fragment.v2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.edit
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.sport_zy.R
import configs.Constants
import configs.getSp

/** The review start's second page: the user picks a sex, which ends the first open and opens the review main page. */
@Route(path = "/sport_zy/zy_index_v2/gender")
class GenderFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.review_frag_gender, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.rfg_gender_man).setOnClickListener { choose(1) }
        view.findViewById<View>(R.id.rfg_gender_woman).setOnClickListener { choose(2) }
    }

    private fun choose(sex: Int) {
        Constants.SEX = sex
        // Both keys are written in one edit and applied together; with edit's default, the write
        // is applied, not committed.
        getSp(Kue.kue).edit { putInt("review_sex", sex).putBoolean("review_first_open", false) }
        router.forward(MAIN)
    }

    companion object {
        /**
         * Must stay equal to the route of ReviewMainV2Fragment.
         */
        const val MAIN = "/sport_zy/zy_index_v2/main"
    }
}
