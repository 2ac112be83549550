/*
 * Handles the server answer to a report. A status b of zero logs and dispatches answer.a as the
 * result with code 4098. Any other status uploads an ErrorReport with code -2 holding the server's
 * code and message, then dispatches a failure with the last score and code 4112.
 */
package app.detection

import app.detection.info.ErrorReport
import com.geek.detection.DetectionEntry
import com.bravavik.android.c2.b
import com.bravavik.android.i0.e

/**
 * 上报结果的回调
 */
class ReportSuccessHandler(private val requestCode : Int) : (e) -> Unit {
    override fun invoke(answer: e) {
        val appId = answer.a
        //服务端返回成功
        if (answer.b == 0) {
            val args = arrayOf(appId.toString())
            // Logging runs only when enabled, and any throwable while logging is ignored so the
            // result is still dispatched.
            if (DetectionEntry.isLogEnabled()) {
                val version = DetectionEntry.getSdkVersion()
                if (DetectionEntry.isLogEnabled()) {
                    try {
                        val list = arrayListOf(version.toString(), requestCode.toString())
                        list.addAll(args)
                        if (DetectionEntry.isLogEnabled()) {
                            b.j("nb", "as", list)
                        }
                    } catch (ignored: Throwable) {
                    }
                }
            }
            DetectionConfig.dispatchResult(appId, requestCode,
                4098, false)
        } else {
            val debugInfo = "server error_code=[${answer.b}] error_msg=[${answer.c}]"
            ErrorReport(
                -2,
                debugInfo
            ).uploadError(requestCode)
            DetectionConfig.dispatchFailure(DetectionConfig.getLastScore(), requestCode,
                4112, false)
        }
    }
}
