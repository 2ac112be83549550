/*
 * Logs a detection error with its request code, then posts the request code, error code and
 * message to detection/error without reading the answer.
 */
package app.detection.info

import com.zm.common.Kue
import com.zm.common.utils.LogUtils
import configs.getHttp

/**
 * 检测上报的错误：错误码与说明，上传到服务端的 detection/error
 */
class ErrorReport(val code: Int, val debugInfo: String) {
    fun uploadError(requestCode: Int) {
        LogUtils.tag("ErrorReport").i("request $requestCode: $code $debugInfo")
        Kue.kue.getHttp().post {
            url = "detection/error"
            data = mapOf("requestCode" to requestCode, "code" to code, "msg" to debugInfo)
        }
    }
}
