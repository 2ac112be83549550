// Stand-in for the SDK's event reporter: it hands each event on to the app's DataReportHelper.
package com.bravavik.android.report;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import helpers.DataReportHelper;

public class EventReporter {
    /** Reports an event of {@code type} with {@code values}. */
    public static void report(String type, List<String> values) {
        DataReportHelper.send(type, values, new HashMap<>());
    }

    /** Reports an event of {@code type} with {@code values}, naming where it came from. */
    public static void report(String type, List<String> values, String source) {
        DataReportHelper.send(type, values, new HashMap<>(Collections.singletonMap("source", source)));
    }
}
