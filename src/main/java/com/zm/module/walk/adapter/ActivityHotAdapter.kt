package com.zm.module.walk.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bravavik.android.h3.g
import com.bravavik.android.y2.j
import com.bravavik.android.y2.v
import com.zm.common.utils.ScreenUtils
import com.zm.module.walk.R
import com.zm.module.walk.data.ActivityEntity
import configs.load

/**
 * Same image loading as ActivityAdapter, but it sets no click handling on items.
 */
class ActivityHotAdapter :
    BaseQuickAdapter<ActivityEntity, BaseViewHolder>(
        R.layout.item_activity_list) {
    override fun convert(holder: BaseViewHolder, item: ActivityEntity) {
        val ivImg = holder.getView<ImageView>(R.id.iv_img)
        ivImg.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        // As in ActivityAdapter, this load runs before the chained request below, and both target
        // the same view.
        ivImg.load(item.img)

        val requestOptions = g()
            .g1(j(), v(ScreenUtils.dpToPxInt(8f)))

        // GIF URLs, matched case-insensitively, take the extra o() step.
        if (item.img.endsWith(".gif", true)) {
            com.bravavik.android.j2.c.D(ivImg.context)
                .o()
                .k(item.img)
                .apply {
                    m(requestOptions)
                    B(ivImg)
                }
        } else {
            com.bravavik.android.j2.c.D(ivImg.context)
                .k(item.img)
                .apply {
                    m(requestOptions)
                    B(ivImg)
                }
        }
    }
}
