// Stand-in for the ad SDK's ad view: holds the callbacks registered for each ad event and fires them; no ad network here.
package base

import android.content.Context
import android.widget.FrameLayout

class AdView(context: Context) : FrameLayout(context) {
    private val callbacks = mutableMapOf<String, () -> Unit>()

    fun onAdShow(callback: () -> Unit) = on("onAdShow", callback)
    fun onAdClick(callback: () -> Unit) = on("onAdClick", callback)
    fun onAdClose(callback: () -> Unit) = on("onAdClose", callback)
    fun onNoAD(callback: () -> Unit) = on("onNoAD", callback)
    fun onTimeOut(callback: () -> Unit) = on("onTimeOut", callback)
    fun onVideoComplete(callback: () -> Unit) = on("onVideoComplete", callback)
    fun onSplashAdSkip(callback: () -> Unit) = on("onSplashAdSkip", callback)
    fun onReward(callback: () -> Unit) = on("onReward", callback)

    private fun on(event: String, callback: () -> Unit) {
        callbacks[event] = callback
    }

    /** Fires [event] (the name of the method that registered its callback), as the ad network would. */
    fun fire(event: String) {
        callbacks[event]?.invoke()
    }

    override fun performClick(): Boolean {
        fire("onAdClick")
        return super.performClick()
    }
}
