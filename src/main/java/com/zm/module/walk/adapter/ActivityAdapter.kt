/*
 * Binds a list of ActivityEntity items to RecyclerView rows. Each row shows the entity image
 * through Glide, center-cropped with 8dp rounded corners, and acts as a click target. A click on
 * an item with a non-empty link starts DownloadEntrance with the row's context and records two
 * analytics entries keyed by campaign_id. An empty link only shows a toast. The list reference is
 * kept as passed in, and the item count follows its size.
 */
package com.zm.module.walk.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bravavik.android.stat.StatUtils
import com.bravavik.android.report.EventReporter
import com.zm.common.utils.ScreenUtils
import com.zm.common.utils.ToastUtils
import com.zm.module.walk.R
import com.zm.module.walk.data.ActivityEntity
import configs.load
import utils.download.DownloadEntrance
import utils.download.DownloadEntrance.DownloadEntranceType.Companion.CLAZZ_NAME_ActivityAdapter

class ActivityAdapter(val data: List<ActivityEntity>) :
    RecyclerView.Adapter<ActivityViewHolder>() {

    override fun onBindViewHolder(holder: ActivityViewHolder, position: Int) {
        holder.image.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        holder.image.load(data[position].img)

        val img = data[position].img
        // Built on every bind, so the corner radius always follows the current dpToPxInt result
        // for 8dp.
        val requestOptions = RequestOptions()
            .transform(CenterCrop(), RoundedCorners(ScreenUtils.dpToPxInt(8f)))
        // URLs ending in ".gif", matched case-insensitively, take the extra asGif() step before
        // load(img). All other URLs skip it.
        if (img.endsWith(".gif", true)) {
            Glide.with(holder.image.context)
                .asGif()
                .load(img)
                .apply(requestOptions)
                .into(holder.image)
        } else {
            Glide.with(holder.image.context)
                .load(img)
                .apply(requestOptions)
                .into(holder.image)
        }


        // The lambda captures link and position from this bind, so a click reports the campaign_id
        // of the item that was bound at that position.
        val link = data[position].link
        holder.itemView.setOnClickListener {
            if (link.isNotEmpty()) {
                val context: Context? = holder.itemView.context
                if (context != null) {
                    // The remaining arguments go in as two empty strings and 0. The source tag is
                    // CLAZZ_NAME_ActivityAdapter, the same one ActivityPagerAdapter passes.
                    DownloadEntrance().startDownload(
                        context, CLAZZ_NAME_ActivityAdapter, link, "", "", 0
                    )
                }
                //埋點
                EventReporter.report(
                    "user_action", listOf("ddhd", "ddhd_click_${data[position].campaign_id}", "null", "null")
                )
                // For campaign_id 12 this records "dd_c_12", and the report above sends
                // "ddhd_click_12".
                StatUtils.record("dd_c_${data[position].campaign_id}")
            } else {
                ToastUtils.toast("精心准备中，敬请期待~")
            }

        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
     * lets the layout's root params be resolved.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityViewHolder {
        return ActivityViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_activity_list, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
