/*
 * Row holder for ActivityAdapter. It looks up iv_img once when the holder is created, so each bind
 * reuses that ImageView.
 */
package com.zm.module.walk.adapter

import android.view.View
import android.widget.ImageView
import com.zm.common.adapter.ItemViewHolder
import com.zm.module.walk.R
import com.zm.module.walk.data.ActivityEntity

class ActivityViewHolder(itemView: View) : ItemViewHolder<ActivityEntity>(itemView) {
    var image: ImageView = itemView.findViewById(R.id.iv_img)
}
