/*
 * Binds FoodEntity rows with two layouts, picked by each item's itemType: 0 for a meal header, 1
 * for a food. The companion's numbers must match what FoodEntity reports, because addItemType maps
 * each number to its layout before any row binds.
 */
package com.zm.sport_zy.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zm.sport_zy.R
import com.zm.sport_zy.entity.FoodEntity

/**
 * The sport assistant's food grid: meal headers across the row and the foods under them.
 */
class FoodOptionsAdapter : BaseMultiItemQuickAdapter<FoodEntity, BaseViewHolder>() {
    companion object {
        fun headerItemType() = 0
        fun foodItemType() = 1
    }

    init {
        addItemType(headerItemType(), R.layout.item_food_header)
        addItemType(foodItemType(), R.layout.item_food_option)
    }

    override fun convert(holder: BaseViewHolder, item: FoodEntity) {
        if (item.itemType == headerItemType()) {
            holder.setText(R.id.item_food_title, item.name)
        } else {
            holder.setText(R.id.item_food_name, item.name)
            // When iconResId is null, the icon view is left untouched.
            item.iconResId?.let { holder.setImageResource(R.id.item_food_icon, it) }
        }
    }
}
