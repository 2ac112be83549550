/*
 * Binds a mixed news feed into a RecyclerView through BaseMultiItemQuickAdapter, where each item's
 * type number picks both a layout and a bind method. convert dispatches on the holder's view type.
 * Types 0 and 1 cast the item to NewsListEntity and fill its title, source and images. Type 2
 * casts it to AdViewEntity and hosts that entity's ready-made ad view. A click on a news item
 * reports a user_action event tagged with the constructor's viewType string, then routes to the
 * web page screen with the item's url and title. An item's type number must match its entity
 * class, or the cast in convert throws ClassCastException.
 */
package com.zm.module.walk.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bravavik.android.imageloader.ImageLoader
import com.bravavik.android.report.EventReporter
import com.zm.common.router.KueRouter
import com.zm.module.walk.R
import com.zm.module.walk.data.AdViewEntity
import com.zm.module.walk.data.NewsAdBaseEntity
import com.zm.module.walk.data.NewsListEntity

/**
 * viewType only prefixes the click event name, so for example "kk" produces "kk_news_click".
 */
class NewsAdapter(val viewType: String) : BaseMultiItemQuickAdapter<NewsAdBaseEntity, BaseViewHolder>(null) {

    init {
        // 0: single image item, 1: multi image item, 2: ad view item
        addItemType(0, R.layout.item_news_list_single_img)
        addItemType(1, R.layout.item_news_list_multi_img)
        addItemType(2, R.layout.item_news_ad)
    }

    /**
     * Hosts a View built elsewhere inside the holder's frame, hiding the frame and its divider
     * line when the entity has no view.
     */
    private fun bindAdView(helper: BaseViewHolder, item: AdViewEntity) {
        val frameLayout = helper.getView<FrameLayout>(R.id.frame_ad)
        val line = helper.getView<TextView>(R.id.line)

        if (item.adView == null) {
            frameLayout.visibility = View.GONE
            line.visibility = View.GONE
        } else {
            frameLayout.visibility = View.VISIBLE
            line.visibility = View.VISIBLE
            // A recycled holder may still hold an earlier ad, so the frame is emptied before the
            // new one is added.
            frameLayout.removeAllViews()
            (item.adView?.parent as? ViewGroup)?.removeView(item.adView)
            frameLayout.addView(item.adView)
        }
    }

    /**
     * Fills the three-image layout, whose view ids end in 2 or hold image slots 1 to 3, so they
     * differ from the single-image layout's ids.
     */
    private fun bindMultiImgItem(helper: BaseViewHolder, item: NewsListEntity) {
        helper.getView<TextView>(R.id.tv_title2).text = item.title
        helper.getView<TextView>(R.id.tv_source2).text = item.source
        // Up to three images are loaded. A multi-image item has at least two; the third slot is
        // cleared when there is no third image, so a recycled holder shows none.
        if (item.content_img_list.isNotEmpty()) {
            ImageLoader.with(context).load(item.content_img_list[0]).into(helper.getView<ImageView>(R.id.iv_img1))
            if (item.content_img_list.size > 1) {
                ImageLoader.with(context).load(item.content_img_list[1]).into(helper.getView<ImageView>(R.id.iv_img2))
            }
            if (item.content_img_list.size > 2) {
                ImageLoader.with(context).load(item.content_img_list[2]).into(helper.getView<ImageView>(R.id.iv_img3))
            } else {
                ImageLoader.with(context).clear(helper.getView<ImageView>(R.id.iv_img3))
            }
        }
        // The listener is replaced on every bind, so a recycled holder opens the item it currently
        // shows rather than an older one.
        helper.itemView.setOnClickListener {
            EventReporter.report("user_action", listOf("null", viewType + "_news_click", "null", "null"))
            // The route receives the item's url and title plus show_toolbar set to true.
            KueRouter.push(
                "/module_task/x5page", mapOf("url" to item.url, "title" to item.title, "show_toolbar" to true)
            )
        }
    }

    /**
     * Fills the single-image layout using only the first entry of content_img_list.
     */
    private fun bindSingleImgItem(helper: BaseViewHolder, item: NewsListEntity) {
        helper.getView<TextView>(R.id.tv_title1).text = item.title
        helper.getView<TextView>(R.id.tv_source1).text = item.source
        if (item.content_img_list.isNotEmpty()) {
            ImageLoader.with(context).load(item.content_img_list[0]).into(helper.getView<ImageView>(R.id.iv_image1))
        }
        helper.itemView.setOnClickListener {
            EventReporter.report("user_action", listOf("null", viewType + "_news_click", "null", "null"))
            KueRouter.push(
                "/module_task/x5page", mapOf("url" to item.url, "title" to item.title, "show_toolbar" to true)
            )
        }
    }

    /**
     * An unknown view type falls into the empty else branch and leaves the holder unbound.
     */
    override fun convert(helper: BaseViewHolder, item: NewsAdBaseEntity) {
        when (helper.itemViewType) {
            0 -> bindSingleImgItem(helper, item as NewsListEntity)
            1 -> bindMultiImgItem(helper, item as NewsListEntity)
            2 -> bindAdView(helper, item as AdViewEntity)
            else -> {}
        }
    }
}
