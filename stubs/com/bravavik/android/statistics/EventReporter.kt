// Stand-in for the SDK's event reporter under this name: hands each event on to the app's DataReportHelper.
package com.bravavik.android.statistics

import helpers.DataReportHelper

object EventReporter {
    @JvmStatic
    fun report(type: String, values: List<String>) = DataReportHelper.send(type, values)
}
