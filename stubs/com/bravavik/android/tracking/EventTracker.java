// Stand-in for the SDK's event tracker under another name: hands on to the app's DataReportHelper, as rg.b does.
package com.bravavik.android.tracking;

import java.util.List;

public class EventTracker {
    /** Reports an event of {@code type} with {@code values}. */
    public static void track(String type, List<String> values) {
        com.bravavik.android.rg.b.a.a(type, values);
    }
}
