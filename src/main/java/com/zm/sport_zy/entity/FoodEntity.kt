/*
 * Food list entry whose itemType, fixed at construction, selects its view type; name and icon
 * start unset.
 */
package com.zm.sport_zy.entity

import androidx.annotation.DrawableRes

import com.chad.library.adapter.base.entity.MultiItemEntity

class FoodEntity(override val itemType: Int) : MultiItemEntity {
    var name = ""

    @DrawableRes
    var iconResId: Int? = null
}
