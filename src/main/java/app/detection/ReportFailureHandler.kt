/*
 * A failed-upload callback that reports the error under its request code, then dispatches a
 * failure carrying the last score and code 4128.
 */
package app.detection

import app.detection.info.ErrorReport

/**
 * 上报失败回调
 */
class ReportFailureHandler(private val requestCode : Int) : (ErrorReport) ->Unit{
    override fun invoke(error: ErrorReport) {
        error.uploadError(requestCode)
        DetectionConfig.dispatchFailure(DetectionConfig.getLastScore(),requestCode,
            4128,false)
    }
}
