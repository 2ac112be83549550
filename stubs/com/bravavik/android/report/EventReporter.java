// Stand-in for the SDK's event reporter under its readable name: it hands each event on to the app's DataReportHelper.
package com.bravavik.android.report;

import java.util.List;

import helpers.DataReportHelper;

public class EventReporter {
    /** Reports an event of {@code type} with {@code values}. */
    public static void report(String type, List<String> values) {
        DataReportHelper.report(type, values.toArray(new String[0]));
    }
}
