package helpers

import com.zm.common.Kue
import configs.getHttp

/**
 * The app's event reporter: each event goes to the server's "report/event" as its type and its
 * values in order. The SDK's reporter (report.EventReporter) hands on to it.
 */
class DataReportHelper {
    /**
     * report sends values in the given order with no params; reportEvent sends params with no
     * values.
     */
    companion object {
        /** Reports an event of [type] with [values]. */
        @JvmStatic
        fun report(type: String, vararg values: String) = send(type, values.toList())

        /** Reports [event] with named [params]. */
        @JvmStatic
        fun reportEvent(event: String, params: Map<String, String>) = send(event, emptyList(), params)

        /**
         * params are copied into a HashMap, and an event without params sends an empty map.
         */
        @JvmStatic
        fun send(type: String, values: List<String>, params: Map<String, String> = emptyMap()) {
            getHttp(Kue.kue).post {
                url = "report/event"
                data = mapOf("type" to type, "values" to values, "params" to HashMap(params))
            }
        }
    }
}
