// Stand-in for the Kotlin Android Extensions accessors of layout hw_zy_health_fragment (the plugin ended with Kotlin 1.8): the views the code uses, found in the fragment's view.
@file:JvmName("HwZyHealthFragmentSynthetics")
package kotlinx.android.synthetic.main.hw_zy_health_fragment

import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.zm.sport_zy.R
import com.zm.sport_zy.view.HalfArcProgressView

/**
 * Each accessor calls requireView, so reading one before the fragment's view exists or after it is
 * destroyed throws IllegalStateException, where the plugin's accessor reads getView() and gives
 * null.
 */
val Fragment.food_record_list: RecyclerView get() = requireView().findViewById(R.id.food_record_list)
val Fragment.food_grid: RecyclerView get() = requireView().findViewById(R.id.food_grid)
val Fragment.btn_add_food: TextView get() = requireView().findViewById(R.id.btn_add_food)
val Fragment.tv_add_record: TextView get() = requireView().findViewById(R.id.tv_add_record)
val Fragment.btn_jump_food: TextView get() = requireView().findViewById(R.id.btn_jump_food)
val Fragment.tv_kcal_value: TextView get() = requireView().findViewById(R.id.tv_kcal_value)
val Fragment.half_arc_progress: HalfArcProgressView get() = requireView().findViewById(R.id.half_arc_progress)
val Fragment.ll_week1: LinearLayout get() = requireView().findViewById(R.id.ll_week1)
val Fragment.ll_week2: LinearLayout get() = requireView().findViewById(R.id.ll_week2)
val Fragment.ll_week3: LinearLayout get() = requireView().findViewById(R.id.ll_week3)
val Fragment.ll_week4: LinearLayout get() = requireView().findViewById(R.id.ll_week4)
val Fragment.ll_week5: LinearLayout get() = requireView().findViewById(R.id.ll_week5)
val Fragment.ll_week6: LinearLayout get() = requireView().findViewById(R.id.ll_week6)
val Fragment.ll_week7: LinearLayout get() = requireView().findViewById(R.id.ll_week7)
val Fragment.tv_day1: TextView get() = requireView().findViewById(R.id.tv_day1)
val Fragment.tv_day2: TextView get() = requireView().findViewById(R.id.tv_day2)
val Fragment.tv_day3: TextView get() = requireView().findViewById(R.id.tv_day3)
val Fragment.tv_day4: TextView get() = requireView().findViewById(R.id.tv_day4)
val Fragment.tv_day5: TextView get() = requireView().findViewById(R.id.tv_day5)
val Fragment.tv_day6: TextView get() = requireView().findViewById(R.id.tv_day6)
val Fragment.tv_day7: TextView get() = requireView().findViewById(R.id.tv_day7)
val Fragment.lunarDay1: TextView get() = requireView().findViewById(R.id.lunarDay1)
val Fragment.lunarDay2: TextView get() = requireView().findViewById(R.id.lunarDay2)
val Fragment.lunarDay3: TextView get() = requireView().findViewById(R.id.lunarDay3)
val Fragment.lunarDay4: TextView get() = requireView().findViewById(R.id.lunarDay4)
val Fragment.lunarDay5: TextView get() = requireView().findViewById(R.id.lunarDay5)
val Fragment.lunarDay6: TextView get() = requireView().findViewById(R.id.lunarDay6)
val Fragment.lunarDay7: TextView get() = requireView().findViewById(R.id.lunarDay7)
