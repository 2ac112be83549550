/*
 * Renders ActivityEntity images in a BaseQuickAdapter with the same item_activity_list layout and
 * the same Glide crop and rounded corners as ActivityAdapter. The base class owns the item list
 * and view holders, and this adapter adds no click handling.
 */
package com.zm.module.walk.adapter

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zm.common.utils.ScreenUtils
import com.zm.module.walk.R
import com.zm.module.walk.data.ActivityEntity
import configs.load

class ActivityHotAdapter :
    BaseQuickAdapter<ActivityEntity, BaseViewHolder>(
        R.layout.item_activity_list) {
    override fun convert(holder: BaseViewHolder, item: ActivityEntity) {
        // iv_img is the same view id ActivityViewHolder looks up from this layout.
        val ivImg = holder.getView<ImageView>(R.id.iv_img)
        ivImg.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        ivImg.load(item.img)

        val requestOptions = RequestOptions()
            .transform(CenterCrop(), RoundedCorners(ScreenUtils.dpToPxInt(8f)))

        // GIF URLs, matched case-insensitively, take the extra asGif() step.
        if (item.img.endsWith(".gif", true)) {
            Glide.with(ivImg.context)
                .asGif()
                .load(item.img)
                .apply(requestOptions)
                .into(ivImg)
        } else {
            Glide.with(ivImg.context)
                .load(item.img)
                .apply(requestOptions)
                .into(ivImg)
        }
    }
}
