// Stand-in for the Kotlin Android Extensions accessors of layout review_sport_assistant_fragment (the plugin ended with Kotlin 1.8): the views the code uses, found in the fragment's view.
@file:JvmName("ReviewSportAssistantFragmentSynthetics")
package kotlinx.android.synthetic.main.review_sport_assistant_fragment

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.zm.sport_zy.R

/**
 * Throws without a view; the plugin gives null.
 */
val Fragment.rsaf_rv_date: RecyclerView get() = requireView().findViewById(R.id.rsaf_rv_date)
val Fragment.rsaf_tv_step: TextView get() = requireView().findViewById(R.id.rsaf_tv_step)
val Fragment.rsaf_rv_food: RecyclerView get() = requireView().findViewById(R.id.rsaf_rv_food)
val Fragment.tv_bottom_btn_step: TextView get() = requireView().findViewById(R.id.tv_bottom_btn_step)
