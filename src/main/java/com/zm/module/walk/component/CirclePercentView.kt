/*
 * Draws a circular progress ring made of a full background circle and an arc that starts at the
 * top. The arc's sweep is progressPercent × 3.6 degrees, so 0 to 100 covers 0 to 360. Each color
 * comes from the styled XML attribute, else from the loaded skin, else from the app resources, and
 * apply() reloads them all on a skin change. onSizeChanged rebuilds the gradient and drops the
 * cached arc rectangle, which onDraw then recreates on its next pass. onMeasure forces the view
 * square, which onDraw relies on.
 */
package com.zm.module.walk.component

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

import androidx.annotation.Keep

import com.bravavik.android.skin.SkinApplicable
import com.bravavik.android.skinmanager.SkinManager
import com.bravavik.android.skinresources.SkinResources
import com.zm.module.walk.R

class CirclePercentView : View, SkinApplicable {
    private var bgColor: Int = 0
    private var endColor: Int = 0
    private var gradient: LinearGradient? = null
    private var isGradient: Boolean = false
    private var mPaint: Paint? = null
    private var progressColor: Int = 0
    private var progressPercent: Float = 0.0f
    /**
     * radius is a divisor of half the width, not a length in pixels, and defaults to
     * WIDTH_RADIUS_RATIO. A value of 0 makes the integer division in onDraw throw
     * ArithmeticException.
     */
    private var radius: Int = 0
    private var rectF: RectF? = null
    private var startColor: Int = 0

    /**
     * Passes through the two-argument constructor to the three-argument one, so init() always runs
     * and mPaint is set before any draw.
     */
    constructor(context: Context) : this(context, null)

    /**
     * The paint is stroked with round caps, so the arc's ends are rounded. onDraw dereferences
     * mPaint with !!, so drawing fails if this has not run.
     */
    private fun init() {
        mPaint = Paint()
        val paint = mPaint!!
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
        paint.isAntiAlias = true
    }

    /**
     * The setters only store the colors, so invalidate is needed to redraw with them.
     */
    override fun apply(skinResources: SkinResources) {
        setStartColor(skinResources.getColor(context, R.color.skin_code_10000_start_color))
        setEndColor(skinResources.getColor(context, R.color.skin_code_10000_end_color))
        setProgressColor(skinResources.getColor(context, R.color.skin_code_10000_progress_color))
        setBgColor(skinResources.getColor(context, R.color.skin_code_10000_circle_bg))
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // half of the view width, used as the circle center
        val width = getWidth() / 2
        // Integer math: a width of 240 gives a half-width of 120, a strokeWidth of 120 / 12 = 10
        // and a topMargin of 5. The circle is then centered at (120,120) with radius 115, so the
        // stroke spans from 110 to 120 and just touches the edge.
        val strokeWidth = width / radius
        // The shader is cleared because a gradient set on the previous draw would otherwise paint
        // the background circle too.
        mPaint!!.shader = null
        mPaint!!.setStrokeWidth(strokeWidth.toFloat())
        mPaint!!.color = bgColor
        val topMargin = strokeWidth / 2

        canvas.drawCircle(width.toFloat(), width.toFloat(), (width - topMargin).toFloat(), mPaint!!)
        // rectF is built from the first draw after each size change (onSizeChanged drops it).
        if (rectF == null) {
            val inset = topMargin.toFloat()
            // With the numbers above the rectangle is (5,5,235,235), so the arc follows the
            // background circle exactly.
            rectF = RectF(inset, inset, (width * 2 - topMargin).toFloat(), (width * 2 - topMargin).toFloat())
        }

        if (isGradient) {
            mPaint!!.shader = gradient
        } else {
            mPaint!!.color = progressColor
        }

        // -90 degrees is the top and the sweep runs clockwise, so 50 gives a half ring. With the
        // gradient on, the arc shades from startColor at the top to endColor at the bottom.
        canvas.drawArc(rectF!!, -90f, progressPercent * 3.6f, false, mPaint!!)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Height is set to the measured width, which lets onDraw use half the width as both center
        // coordinates.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth())
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        rectF = null
        // The gradient runs vertically from the top to the bottom edge. It uses startColor and
        // endColor as they are at the moment of the size change.
        gradient = LinearGradient(
            getWidth().toFloat(),
            0f,
            getWidth().toFloat(),
            getHeight().toFloat(),
            startColor,
            endColor,
            Shader.TileMode.MIRROR
        )
    }

    fun setBgColor(bgColor: Int) {
        this.bgColor = bgColor
    }

    fun setEndColor(endColor: Int) {
        this.endColor = endColor
    }

    /**
     * Only chooses between the gradient and progressColor on the next draw. Like the color
     * setters, it does not call invalidate.
     */
    fun setGradient(gradient: Boolean) {
        isGradient = gradient
    }

    @Keep
    fun setPercentage(percentage: Float) {
        progressPercent = percentage
        invalidate()
    }

    fun setProgressColor(progressColor: Int) {
        this.progressColor = progressColor
    }

    fun setRadius(radius: Int) {
        this.radius = radius
    }

    fun setStartColor(startColor: Int) {
        this.startColor = startColor
    }

    companion object {
        val WIDTH_RADIUS_RATIO = 12
        val MAX = 100
    }

    /**
     * For every color, an attribute set in XML wins. Otherwise the current skin's color is used,
     * or the app resource when no skin is loaded.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val array: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleBarView, defStyleAttr, 0)
        val bgAttr = R.styleable.CircleBarView_circle_bg_color
        val bgSkin = SkinManager.getInstance().getSkinResources()
        this.bgColor = array.getColor(
            bgAttr,
            if (bgSkin == null) resources.getColor(R.color.skin_code_10000_circle_bg) else bgSkin
                .getColor(context, R.color.skin_code_10000_circle_bg)
        )
        val progressAttr = R.styleable.CircleBarView_circle_progress_color
        val progressSkin = SkinManager.getInstance().getSkinResources()
        this.progressColor = array.getColor(
            progressAttr,
            if (progressSkin == null) resources.getColor(R.color.skin_code_10000_progress_color) else progressSkin
                .getColor(context, R.color.skin_code_10000_progress_color)
        )
        // The default radius of 12 makes the stroke one twelfth of the half-width.
        this.radius = array.getInt(R.styleable.CircleBarView_circle_radius, WIDTH_RADIUS_RATIO)
        this.isGradient = array.getBoolean(R.styleable.CircleBarView_circle_is_gradient, false)
        val startAttr = R.styleable.CircleBarView_circle_start_color
        val startSkin = SkinManager.getInstance().getSkinResources()
        this.startColor = array.getColor(
            startAttr,
            if (startSkin == null) resources.getColor(R.color.skin_code_10000_start_color) else startSkin
                .getColor(context, R.color.skin_code_10000_start_color)
        )
        val endAttr = R.styleable.CircleBarView_circle_end_color
        val endSkin = SkinManager.getInstance().getSkinResources()
        this.endColor = array.getColor(
            endAttr,
            if (endSkin == null) resources.getColor(R.color.skin_code_10000_end_color) else endSkin
                .getColor(context, R.color.skin_code_10000_end_color)
        )
        // The TypedArray is recycled once all values are read and before init(), since it must not
        // be used after recycling.
        array.recycle()
        this.init()
    }

    /**
     * Reads the attributes through the three-argument constructor, with no default style.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
}
