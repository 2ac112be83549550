/*
 * A RecyclerView that, on upward swipes while its top edge sits lower on screen than dp_98, lets
 * its parent intercept touches again. It records the down position and compares each move against
 * it.
 */
package com.zm.module.walk.component

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

import com.zm.module.walk.R

import kotlin.math.abs
import kotlin.math.ceil

class MyRecyclerView : RecyclerView {

    private var downX = 0f
    private var downY = 0f


    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) {
            return super.dispatchTouchEvent(ev)
        }

        // The dimension is rounded up to whole pixels and recomputed on every event.
        val dp98 = ceil(context.resources.getDimension(R.dimen.dp_98)).toInt()

        var location = IntArray(2)
        // location[1] is the list's top edge in screen coordinates.
        getLocationOnScreen(location)


        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y

            }
            MotionEvent.ACTION_MOVE -> {
                val distanceY = ev.y - downY//Y轴距离

                // Vertical moves under 10 px are treated as jitter: they are dispatched as usual,
                // without the check below.
                if (abs(distanceY) < 10) {
                    return super.dispatchTouchEvent(ev)
                }
                // For example, if dp_98 resolves to 294 px and the list's top is at 400, a move of
                // -30 px re-enables parent interception. A list whose top is at or above 294 never
                // does.
                if (dp98 < location[1]) {

                    if (distanceY < 0) {
                        //上滑
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                }
            }
        }

        return super.dispatchTouchEvent(ev)
    }

    constructor(context: Context) : super(context) {
    }

    constructor(context: Context, attributes: AttributeSet?) : super(context, attributes) {
    }

    constructor(context: Context, attributes: AttributeSet?, defStyle: Int) : super(context, attributes, defStyle) {
    }

}
