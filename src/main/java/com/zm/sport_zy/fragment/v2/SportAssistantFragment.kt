/*
 * Shows a step total and a week of dates above a food grid for the chosen day. On view creation
 * the total is read from preferences under review_step_record; if it is missing or not positive,
 * AssistantDataManager.recommendStep() seeds it and the value is stored back. Tapping a date swaps
 * the food list through WeekDateClickListener. Tapping a food item opens the one shared
 * RecommendStepDialog, whose confirm callback adds its count to the total, saves it and refreshes
 * the label.
 */
package com.zm.sport_zy.fragment.v2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.edit
import androidx.recyclerview.widget.GridLayoutManager
import com.bravavik.android.assistant.AssistantDataManager
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.utils.DialogPoolManager
import com.zm.sport_zy.R
import com.zm.sport_zy.adapter.FoodOptionsAdapter
import com.zm.sport_zy.adapter.WeekDateAdapter
import configs.getSp
import kotlinx.android.synthetic.main.review_sport_assistant_fragment.*

/**
 * 运动助手页面：推荐步数与食物选项
 */
class SportAssistantFragment : BaseFragment() {

  // A single dialog instance serves every food tap; its fields are overwritten before each show.
  private val stepDialog: RecommendStepDialog = RecommendStepDialog.newInstance()
  private var step: Int = 0

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.review_sport_assistant_fragment, container, false)
  }

  override fun onFragmentFirstVisible() {
    super.onFragmentFirstVisible()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    DialogPoolManager.create("main").start()
    // The -1 default marks a missing record, so the check below treats it like zero.
    step = getSp(Kue.kue).getInt("review_step_record", -1)
    println("recommendStep  recordStep= $step")
    if (step <= 0) {
      step = AssistantDataManager.recommendStep()
      getSp(Kue.kue).edit {
        putInt("review_step_record", step)
      }
    }
    println("recommendStep  recommendStep= $step")

    val foodAdapter = FoodOptionsAdapter()
    // Seven columns set the date items out in rows of seven.
    rsaf_rv_date.layoutManager = GridLayoutManager(activity, 7)

    rsaf_tv_step.text = step.toString()

    //日期
    val weekAdapter = WeekDateAdapter()
    rsaf_rv_date.adapter = weekAdapter
    weekAdapter.setNewData(AssistantDataManager.weekDates())
    weekAdapter.setOnItemClickListener(WeekDateClickListener(weekAdapter, foodAdapter))
    //食物
    foodAdapter.setNewData(AssistantDataManager.foodsOfDay(AssistantDataManager.todayIndex()))
    // A span count of 3 matches FoodSpanSizeLookup, so header items fill a whole row.
    GridLayoutManager(activity, 3).apply {
      spanSizeLookup = FoodSpanSizeLookup(foodAdapter)

    }.run {
      rsaf_rv_food.adapter = foodAdapter
      rsaf_rv_food.layoutManager = this
    }
    foodAdapter.setOnItemClickListener { adapter, view, position ->
      val item = foodAdapter.getItem(position)
      if (item.itemType == FoodOptionsAdapter.foodItemType()) {
        // Dismissing first avoids showing a dialog fragment that is already added.
        if (stepDialog.isAdded) {
          stepDialog.dismissAllowingStateLoss()
        }
        stepDialog.foodImageRes = item.iconResId!!
        stepDialog.foodName = item.name
        stepDialog.stepCount = AssistantDataManager.recommendStep()
        // it is the count the dialog reports; a total of 3000 plus 500 is stored and shown as
        // 3500.
        stepDialog.onConfirm = {
          step += it
          getSp(Kue.kue).edit {
            putInt("review_step_record", step)
          }
          rsaf_tv_step.text = step.toString()
          println("recommendStep  onConfirm= $step")
        }
        fragmentManager?.let {
          stepDialog.show(it, stepDialog.javaClass.name)
        }
      }
    }

    tv_bottom_btn_step.setOnClickListener(ActivityFragmentsClickListener)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }


}
