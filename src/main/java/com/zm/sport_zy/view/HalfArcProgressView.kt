/*
 * Draws two arcs on one oval centred on the view's bottom edge: a full grey upper half, then an
 * orange sweep of 180 degrees times progress. setCurrentProgress sets and clamps progress, then
 * redraws.
 */
package com.zm.sport_zy.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A half-circle gauge: the grey arc is the target, the orange arc how much of it is reached.
 */
class HalfArcProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = 12 * resources.displayMetrics.density
    }
    private val oval = RectF()

    /** The share of the target reached, 0 to 1. */
    var progress = 0f
        private set

    fun setCurrentProgress(current: Float, target: Float) {
        // A target of zero or less gives 0; otherwise the ratio is clamped, so 3000 of 6000 gives
        // 0.5 and 9000 of 6000 gives 1.
        progress = if (target <= 0f) 0f else (current / target).coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val inset = paint.strokeWidth / 2
        // The radius fits both half the width and the full height, less half the stroke so the
        // line isn't clipped. A 200 by 80 px view with a 24 px stroke gets 80 - 12 = 68.
        val radius = minOf(width / 2f, height.toFloat()) - inset
        // The centre sits on the bottom edge, raised by half the stroke, so only the oval's upper
        // half falls inside the view.
        oval.set(width / 2f - radius, height - radius - inset, width / 2f + radius, height + radius - inset)
        paint.color = Color.parseColor("#FFE0E0E0")
        // Angle 180 is the left side, and the sweep runs clockwise over the top to the right.
        canvas.drawArc(oval, 180f, 180f, false, paint)
        paint.color = Color.parseColor("#FFFF6A00")
        canvas.drawArc(oval, 180f, 180f * progress, false, paint)
    }
}
