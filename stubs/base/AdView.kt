// Stand-in for the ad SDK's ad view: holds the callbacks registered for each ad event and fires them; no ad network here.
package base

import android.content.Context
import android.widget.FrameLayout
import com.bravavik.android.functions.Callback
import com.bravavik.android.lang.VoidResult

class AdView(context: Context) : FrameLayout(context) {
    private val callbacks = mutableMapOf<String, Callback<VoidResult>>()

    fun onAdShow(callback: Callback<VoidResult>) = on("onAdShow", callback)
    fun onAdClick(callback: Callback<VoidResult>) = on("onAdClick", callback)
    fun onAdClose(callback: Callback<VoidResult>) = on("onAdClose", callback)
    fun onNoAD(callback: Callback<VoidResult>) = on("onNoAD", callback)
    fun onTimeOut(callback: Callback<VoidResult>) = on("onTimeOut", callback)
    fun onVideoComplete(callback: Callback<VoidResult>) = on("onVideoComplete", callback)
    fun onSplashAdSkip(callback: Callback<VoidResult>) = on("onSplashAdSkip", callback)
    fun onReward(callback: Callback<VoidResult>) = on("onReward", callback)

    private fun on(event: String, callback: Callback<VoidResult>) {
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
