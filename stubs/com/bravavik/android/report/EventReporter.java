// Stand-in for the SDK's event reporter under its readable name: hands on to the app's DataReportHelper, as rg.b does.
package com.bravavik.android.report;

import java.util.List;

public class EventReporter {
    /** Reports an event of {@code type} with {@code values}. */
    public static void report(String type, List<String> values) {
        com.bravavik.android.rg.b.a.a(type, values);
    }
}
