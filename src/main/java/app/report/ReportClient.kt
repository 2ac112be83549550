/*
 * Base64-encodes the report payload without line breaks and posts it to detection/report. An
 * answer that carries an error code goes to onSuccess, passing data.appId, the code and the
 * message to e. An answer without a code, or a request that throws, becomes an ErrorReport with
 * code -3 for onFailure.
 */
package app.report

import android.util.Base64
import app.detection.info.ErrorReport
import com.bravavik.android.i0.e
import com.zm.common.Kue
import configs.getErrorCode
import configs.getErrorMessage
import configs.getHttp
import org.json.JSONObject

/**
 * 设备信息上报：把加密后的数据上传到服务端的 detection/report，
 * 服务端的回答交给 onSuccess，网络失败或无法读懂的回答交给 onFailure
 */
object ReportClient {
    fun upload(payload: ByteArray, onSuccess: (e) -> Unit, onFailure: (ErrorReport) -> Unit) {
        Kue.kue.getHttp().post {
            url = "detection/report"
            data = mapOf("payload" to Base64.encodeToString(payload, Base64.NO_WRAP))
            then {
                val code = it.getErrorCode()
                // A missing error code means the answer couldn't be read, so it counts as a
                // failure whatever the HTTP status.
                if (code == null) {
                    onFailure(ErrorReport(-3, "bad answer: HTTP ${it.code}"))
                } else {
                    // appId is null when the answer has no data object or no appId.
                    val appId = JSONObject(it.data!!).optJSONObject("data")?.optString("appId")
                    onSuccess(e(appId, code, it.getErrorMessage()))
                }
            }
            catch_ { onFailure(ErrorReport(-3, it.message ?: it.toString())) }
        }
    }
}
