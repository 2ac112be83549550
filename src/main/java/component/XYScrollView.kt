package component

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ScrollView
import kotlin.math.abs

/** A ScrollView that tells its listener where the user tapped (a touch that didn't scroll). */
class XYScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {
    interface OnClickXYListener {
        fun onClickXY(x: Int, y: Int)
    }

    var onClickXYListener: OnClickXYListener? = null
    /**
     * A move shorter than this many pixels on both axes still counts as a tap.
     */
    private val slop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // Raw screen coordinates, so the tap position doesn't depend on the scroll offset
                // or where the view sits.
                downX = ev.rawX
                downY = ev.rawY
            }
            // Reported on lift, only when neither axis moved as far as slop since the down.
            MotionEvent.ACTION_UP -> if (abs(ev.rawX - downX) < slop && abs(ev.rawY - downY) < slop) {
                onClickXYListener?.onClickXY(ev.rawX.toInt(), ev.rawY.toInt())
            }
        }
        // Every event is still passed on, so scrolling and child clicks work as before and the tap
        // is reported alongside them.
        return super.dispatchTouchEvent(ev)
    }

    /** Sets the listener as a function of the tap's x and y. */
    fun setOnClickXYListenr(listener: (Int, Int) -> Unit) {
        onClickXYListener = object : OnClickXYListener {
            override fun onClickXY(x: Int, y: Int) = listener(x, y)
        }
    }
}
