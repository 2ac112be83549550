package datareport

import helpers.DataReportHelper

/** Reports the app's launch and which pages (normal or review) the user is on. */
class ReportUtils {
    /**
     * Each sends one value: page_mode with review or normal, and device with cold_start.
     */
    companion object {
        /** Reports that the user entered the normal pages, or the review pages when [review]. */
        fun reportPageMode(review: Boolean) = DataReportHelper.send("page_mode", listOf(if (review) "review" else "normal"))

        /** Reports a cold start. */
        fun reportColdStart() = DataReportHelper.send("device", listOf("cold_start"))
    }
}
