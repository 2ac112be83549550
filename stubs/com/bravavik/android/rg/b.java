// Stand-in for the SDK's event reporter class under its obfuscated name: it hands each event on to the app's DataReportHelper.
package com.bravavik.android.rg;

import java.util.List;

import helpers.DataReportHelper;

public class b {
    /** The reporter, for callers that write b.a.a(...) and b.a.b(...). */
    public static final Reporter a = new Reporter();

    /** Reports an event of {@code type} with {@code values} (the static form, b.a(...)). */
    public static void a(String type, List<String> values) {
        a.a(type, values);
    }

    public static class Reporter {
        /** Reports an event of {@code type} with {@code values}. */
        public void a(String type, List<String> values) {
            DataReportHelper.send(type, values, new java.util.HashMap<>());
        }

        /** Reports an event of {@code type} with {@code values}, naming where it came from. */
        public void b(String type, List<String> values, String source) {
            DataReportHelper.send(type, values, new java.util.HashMap<>(java.util.Collections.singletonMap("source", source)));
        }
    }
}
