// Stand-in for the SDK's short-key stat counter: each key is reported as a "stat" event through the event reporter.
package com.bravavik.android.stat;

import com.bravavik.android.report.EventReporter;

import java.util.Collections;

public class StatUtils {
    public static void record(String key) {
        EventReporter.report("stat", Collections.singletonList(key));
    }
}
