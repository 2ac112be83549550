// Stand-in for the SDK's event reporter class under its obfuscated name: it hands each event on to the app's DataReportHelper.
package com.bravavik.android.rg;

import java.util.List;

import helpers.DataReportHelper;

public class b {
    public static final b a = new b();

    /** Reports an event of {@code type} with {@code values}. */
    public void a(String type, List<String> values) {
        DataReportHelper.send(type, values, java.util.Collections.emptyMap());
    }

    /** Reports an event of {@code type} with {@code values}, naming where it came from. */
    public void b(String type, List<String> values, String source) {
        DataReportHelper.send(type, values, java.util.Collections.singletonMap("source", source));
    }
}
