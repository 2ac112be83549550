/*
 * Binds WeekDateEntity rows. setSelectedPosition rewrites every entity's selected flag and redraws
 * all rows, and convert colours each row's three texts by that flag.
 */
package com.zm.sport_zy.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zm.sport_zy.R
import com.zm.sport_zy.entity.WeekDateEntity

/**
 * The sport assistant's week row: weekday, date and lunar day, the selected day highlighted.
 */
class WeekDateAdapter : BaseQuickAdapter<WeekDateEntity, BaseViewHolder>(R.layout.item_week_date) {

    fun setSelectedPosition(position: Int) {
        // A position in range leaves exactly one day selected; a position out of range leaves
        // none.
        data.forEachIndexed { index, entity -> entity.selected = index == position }
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: WeekDateEntity) {
        // Selected days take color_FF6A00 and all others color_333333, for the weekday, date and
        // lunar texts alike.
        val color = ContextCompat.getColor(context, if (item.selected) R.color.color_FF6A00 else R.color.color_333333)
        holder.setText(R.id.item_week_name, item.week).setTextColor(R.id.item_week_name, color)
        holder.setText(R.id.item_week_day, item.day).setTextColor(R.id.item_week_day, color)
        holder.setText(R.id.item_week_lunar, item.lunarDay).setTextColor(R.id.item_week_lunar, color)
    }
}
