/*
 * Span lookup for the food grid: header items of the food adapter fill a whole row, every other
 * item takes one cell.
 */
package com.zm.sport_zy.fragment.v2

import androidx.recyclerview.widget.GridLayoutManager
import com.zm.sport_zy.adapter.FoodOptionsAdapter

/**
 * 设置表格布局的跨列数：标题项占满一行，其余占一列
 */
class FoodSpanSizeLookup(val adapter: FoodOptionsAdapter) : GridLayoutManager.SpanSizeLookup() {
  override fun getSpanSize(position: Int): Int {
    val type: Int = adapter.data[position].itemType
    return if (type == FoodOptionsAdapter.headerItemType()) {
      // 3 matches the span count of the food grid's GridLayoutManager in SportAssistantFragment.
      3
    } else {
      1
    }
  }

}
