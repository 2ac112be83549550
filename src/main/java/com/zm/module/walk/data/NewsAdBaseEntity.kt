package com.zm.module.walk.data

import android.view.View
import com.chad.library.adapter.base.entity.MultiItemEntity

/** A row of the news list: its item type picks NewsAdapter's layout (0 single image, 1 multi image, 2 ad). */
abstract class NewsAdBaseEntity : MultiItemEntity

/**
 * A news item as the server sends it. An item with an ad_id (even an empty one) is a slot for an
 * ad row, filled with that ad unit's view.
 */
class NewsListEntity(
    val title: String = "",
    val source: String = "",
    val url: String = "",
    val content_img_list: List<String> = emptyList(),
    val ad_id: String? = null
) : NewsAdBaseEntity() {
    /**
     * Two or more images give the multi-image row, and zero or one give the single-image row. An
     * ad slot's type still comes from its images.
     */
    override val itemType: Int
        get() = if (content_img_list.size > 1) 1 else 0
}

/** An ad row: the ad service's view, or null when it has no ad for the slot. */
class AdViewEntity(val adView: View?) : NewsAdBaseEntity() {
    /**
     * Always the ad row, even when adView is null.
     */
    override val itemType: Int
        get() = 2
}
