/*
 * Pages a list of texts in a ViewPager. instantiateItem builds one padded TextView per page and
 * adds it to the container.
 */
package com.zm.sport_zy.adapter

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.PagerAdapter

/** A pager of tip cards: one page per text. */
class ManyPictureAdapter(private val activity: FragmentActivity, private val data: List<String>) : PagerAdapter() {
    override fun getCount() = data.size

    /**
     * The TextView returned by instantiateItem is the page's key object, so identity is the whole
     * match.
     */
    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        TextView(activity).apply {
            text = data[position]
            gravity = Gravity.CENTER_VERTICAL
            // The padding is in raw pixels, 24 on the left and right.
            setPadding(24, 0, 24, 0)
            container.addView(this)
        }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
