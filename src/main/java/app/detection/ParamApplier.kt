/*
 * A suspending wrapper that passes the four detection parameters unchanged to
 * DetectionConfig.applyParams.
 */
package app.detection

/***
 * 应用检测参数
 */
suspend fun ParamApplier(
        threshold: Float, pkgThreshold: Int, autoFeedback: Boolean, feedbackInterval: Int
) {
    DetectionConfig.applyParams(threshold, pkgThreshold, autoFeedback, feedbackInterval)
}
