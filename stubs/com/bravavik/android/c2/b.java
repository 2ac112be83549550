// Stand-in for the detection SDK's trace logger: writes each trace (tag, event, values) to the log.
package com.bravavik.android.c2;

import java.util.List;

public class b {
    public static void j(String tag, String event, List<String> values) {
        android.util.Log.d("trace", tag + "/" + event + " " + values);
    }
}
