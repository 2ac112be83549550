/*
 * Feeds a looping banner of ActivityEntity images to a ViewPager. With two or more items, getCount
 * reports Int.MAX_VALUE and each page maps to items[position % size], so swiping seems endless
 * while the indicator shows the real count. Each page is a new full-size ImageView loaded through
 * Glide. Its BannerClickListener repeats ActivityAdapter's download, report and toast logic.
 * setItems replaces the contents only when they differ, and POSITION_NONE makes the pager rebuild
 * every page after notifyDataSetChanged.
 */
package com.zm.module.walk.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bravavik.android.stat.StatUtils
import com.bravavik.android.report.EventReporter
import com.zm.common.ui.InfinitePagerAdapter
import com.zm.common.utils.ToastUtils
import com.zm.module.walk.R
import com.zm.module.walk.data.ActivityEntity
import utils.download.DownloadEntrance
import utils.download.DownloadEntrance.DownloadEntranceType.Companion.CLAZZ_NAME_ActivityAdapter

class ActivityPagerAdapter : PagerAdapter(), InfinitePagerAdapter {

    private val items = arrayListOf<ActivityEntity>()

    fun setItems(data: List<ActivityEntity>?) {
        data?.let {
            // For lists, != compares elements in order, so passing an equal list skips both the
            // clear and the notify. A null argument leaves items as they are.
            if (items != it) {
                items.clear()
                items.addAll(it)
                notifyDataSetChanged()
            }
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        if (obj is View) {
            container.removeView(obj)
        }
    }

    override fun getCount(): Int {
        // 3 items give Int.MAX_VALUE pages, 1 item gives a single page with no looping, and an
        // empty list gives 0.
        return if (items.size > 1) {
            Int.MAX_VALUE
        } else if (items.size == 1) {
            1
        } else {
            0
        }
    }

    override fun getIconResId(index: Int): Int {
        return R.drawable.selector_activity_indicator
    }

    override fun getIndicatorCount(): Int {
        // 1 item gives 0 indicators and 3 items give 3, so a lone banner shows no indicator.
        return if (items.size > 1) {
            items.size
        } else {
            0
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // With 3 items, position 7 maps to index 1. The pager calls this only when getCount is
        // above 0, so the divisor is never zero.
        val item = items[position % items.size]
        val image = ImageView(container.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            scaleType = ImageView.ScaleType.FIT_XY
        }
        val img = item.img
        // DATA keeps the original downloaded bytes in the disk cache, not a transformed copy.
        val requestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA)

        if (img.endsWith(".gif", true)) {
            Glide.with(image.context)
                .asGif()
                .load(img)
                .apply(requestOptions)
                .into(image)
        } else {
            Glide.with(image.context)
                .load(img)
                .apply(requestOptions)
                .into(image)
        }

        val link = item.link
        image.setOnClickListener(BannerClickListener(link, image, item))

        // The returned view is the page key. isViewFromObject compares by identity, and
        // destroyItem removes this same view.
        container.addView(image)
        return image
    }

    override fun getItemPosition(obj: Any): Int {
        // Every page counts as changed, so setItems always leads to fresh ImageViews.
        return POSITION_NONE
    }

    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view === o
    }


    /**
     * Holds the link, image and entity of one page, so each page's click reports its own campaign.
     */
    class BannerClickListener(
        private val link: String,
        private val image: ImageView,
        private val entity: ActivityEntity,
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (link.isNotEmpty()) {
                // The context comes from the page's ImageView, not from the clicked view passed in
                // as v.
                val context: Context? = image.context
                if (context != null) {
                    DownloadEntrance().startDownload(
                        context, CLAZZ_NAME_ActivityAdapter, link, "", "", 0
                    )
                }
                //埋點
                EventReporter.report(
                    "user_action", listOf("ddhd", "ddhd_click_${entity.campaign_id}", "null", "null")
                )
                // For campaign_id 7 this records "dd_c_7", the same key ActivityAdapter records.
                StatUtils.record("dd_c_${entity.campaign_id}")
            } else {
                ToastUtils.toast("精心准备中，敬请期待~")
            }

        }

    }
}
