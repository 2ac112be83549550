package utils

import android.app.AlertDialog
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.zm.common.utils.LogUtils

/**
 * The coin dialog and the video ad that doubles the coins.
 */
class NormalAdDialogUtils {
    companion object {
        /**
         * Plays the video ad of [adPos] in [container], then calls [onDone]. No ad SDK is in this
         * build, so the ad ends at once.
         */
        fun playVideoAd(fragment: Fragment, container: FrameLayout, adPos: String, onDone: () -> Unit) {
            // No ad plays, so onDone runs at once on the caller's thread, before this function
            // returns.
            LogUtils.tag("NormalAdDialog").i("video ad $adPos")
            onDone()
        }

        /**
         * Shows the [coin] the user got. With [onDouble], its button ([buttonText], "金币翻倍" by
         * default) plays the video ad of [videoPos] and then calls [onDouble].
         */
        fun showCoinDialog(
            fragment: Fragment, coin: Int, type: Int, tips: String?, buttonText: String?,
            videoPos: String?, dialogPos: String?, flag: Int, onDouble: (() -> Unit)?
        ) {
            // The dialog is built in a post to the main looper. It can therefore be requested from
            // any thread, and it appears only after this call returns.
            Handler(Looper.getMainLooper()).post {
                // If the fragment has no context by the time the post runs, the dialog is dropped
                // without notice.
                val context = fragment.context ?: return@post
                LogUtils.tag("NormalAdDialog").i("coin dialog $dialogPos type=$type")
                AlertDialog.Builder(context).setMessage("恭喜获得 $coin 金币").apply {
                    // Without onDouble the dialog has only the dismiss button.
                    if (onDouble != null) {
                        setPositiveButton(buttonText ?: "金币翻倍") { _, _ ->
                            playVideoAd(fragment, FrameLayout(context), videoPos ?: "", onDouble)
                        }
                    }
                    setNegativeButton("知道了", null)
                }.show()
            }
        }
    }
}
