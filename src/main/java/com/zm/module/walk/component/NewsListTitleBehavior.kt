/*
 * A CoordinatorLayout behavior for a title view that follows the view with id
 * news_fragment_layout. As that view moves, it scales the remaining gap against the first gap it
 * saw. It reports "index_news_show" once that gap has closed.
 */
package com.zm.module.walk.component

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.bravavik.android.report.EventReporter
import com.zm.module.walk.R

class NewsListTitleBehavior : CoordinatorLayout.Behavior<View> {
    private var deltaY = 0f

    constructor() : super()

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        return dependency.id == R.id.news_fragment_layout
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        // deltaY is captured on the first callback as the initial gap between the dependency's top
        // and the title's height. A gap of exactly 0 is captured again on later callbacks.
        if (deltaY == 0f) {
            deltaY = dependency.y - child.height
        }

        var offsetY = dependency.y - child.height

        if (offsetY < 0f) {
            offsetY = 0f
        }

        // Example: a title height of 100 and a first dependency y of 600 give a deltaY of 500. At
        // y = 350 the offset is 250 and value is -50, so nothing is reported. At y ≤ 100 the
        // offset is 0 and value is -0.0, which passes the check below. Each such callback reports
        // again.
        var value = -((offsetY / deltaY) * child.height)


        if (value >= 0 && value < 100) {
            EventReporter.report("user_action", listOf("null", "index_news_show", "null", "null"))
        }

        return true
    }
}
