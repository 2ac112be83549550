/*
 * Links the week date list to the food grid: tapping a date marks it selected and reloads the food
 * adapter with that day's foods.
 */
package com.zm.sport_zy.fragment.v2

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bravavik.android.assistant.AssistantDataManager
import com.zm.sport_zy.adapter.FoodOptionsAdapter
import com.zm.sport_zy.adapter.WeekDateAdapter

/**
 * 点击事件
 */
class WeekDateClickListener(val adapter: WeekDateAdapter, val foodAdapter: FoodOptionsAdapter) : OnItemClickListener {
  override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
    this.adapter.setSelectedPosition(position)
    // The tapped position is passed directly as the day index to foodsOfDay.
    foodAdapter.setNewData(AssistantDataManager.foodsOfDay(position))
  }

}
