// Stand-in for the SDK's event reporter under its stat-package name: hands each event on to rg.b.
package com.bravavik.android.stat;

import java.util.List;

public class EventReporter {
    public static void report(String type, List<String> values) {
        com.bravavik.android.rg.b.a.a(type, values);
    }
}
