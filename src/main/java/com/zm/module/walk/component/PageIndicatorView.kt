/*
 * Draws a horizontally centred row of square dots, one per page, and marks one dot as active by
 * swapping its background drawable. initIndicator rebuilds the dots and keeps them in
 * indicatorViews. setSelectedPage restyles those dots by index and does nothing until
 * initIndicator has created the list.
 */
package com.zm.module.walk.component

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.bravavik.android.report.EventReporter
import com.zm.module.walk.R
import kotlin.jvm.JvmOverloads

class PageIndicatorView @JvmOverloads
        constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): LinearLayout(context, attrs, defStyleAttr) {
    // Null until the first initIndicator call with a count above one. Its order matches the child
    // order, so list index equals page index.
    private var indicatorViews:MutableList<View>? = null
    private var margins: Int = 0
    // Holds a dp value until init converts it in place to pixels, so init must run only once per
    // instance.
    private var dotSize: Int = 25
    private lateinit var mContext: Context

    init {
        init(context)
    }
    private fun init(context: Context){
        mContext = context
        gravity = Gravity.CENTER
        orientation = HORIZONTAL
        dotSize = DimensionConvert.dip2px(context, dotSize.toFloat())
        margins = DimensionConvert.dip2px(context, margins.toFloat())
    }

    fun initIndicator(count:Int){
        // With zero or one page no dots are drawn, and earlier dots are removed.
        if (count <= 1){
            indicatorViews?.clear()
            removeAllViews()
            return
        }
        if(indicatorViews == null){
            indicatorViews = arrayListOf()
        } else{
            indicatorViews!!.clear()
            removeAllViews()
        }
        // One LayoutParams instance is shared by every dot, and each dot is dotSize pixels square.
        val params = LayoutParams(dotSize, dotSize)
        params.setMargins(margins, margins, margins, margins)
        for (i in 0..count - 1){
            val view = View(mContext)
            view.setBackgroundResource(R.drawable.walk_page_indicator_bg)
            addView(view, params)
            indicatorViews!!.add(view)
        }

        // After a rebuild the first dot is active. For example, count 3 gives active, idle, idle
        // until setSelectedPage is called.
        if (indicatorViews != null && indicatorViews!!.size > 0) {
            indicatorViews!![0].setBackgroundResource(R.drawable.walk_page_indicator_act)
        }
    }

    // selected is zero-based, and a null or out-of-range index leaves every dot idle. Marking a
    // dot active reports user_action with the one-based page, so selected 2 reports "3".
    fun setSelectedPage(selected: Int?){
        if (indicatorViews == null){
            return
        }
        var size = indicatorViews!!.size
        for (index in 0 .. size -1) {
            if(selected != null && index == selected) {
                indicatorViews!![index].setBackgroundResource(R.drawable.walk_page_indicator_act)
                EventReporter.report("user_action",listOf<String>("null","index_hotcampaign","null","null", (selected+1).toString()))
            } else {
                indicatorViews!![index].setBackgroundResource(R.drawable.walk_page_indicator_bg)
            }

        }
    }
}
