package com.zm.module.task.component.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A thin bar across the top of an H5 page that fills with the page's load progress (0 to 100). */
class ProgressView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint().apply { color = Color.rgb(255, 140, 0) }
    private var progress = 0

    fun setProgress(progress: Int) {
        // Clamped, so a value like 120 or -5 never draws past either edge.
        this.progress = progress.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // At width 1080 and progress 40 the bar is 432 px wide.
        canvas.drawRect(0f, 0f, width * progress / 100f, height.toFloat(), paint)
    }
}
