// Stand-in for the analytics SDK's page timer: logs when a page starts and ends, with its time on screen.
package com.bravavik.android.mn;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class a {
    public static final a a = new a();
    private final Map<String, Long> started = new HashMap<>();

    /** A page comes into sight. */
    public void b(String page) {
        started.put(page, SystemClock.elapsedRealtime());
        Log.d("PageTime", "start " + page);
    }

    /** A page goes out of sight. */
    public void c(String page) {
        Long start = started.remove(page);
        if (start != null) Log.d("PageTime", "end " + page + " after " + (SystemClock.elapsedRealtime() - start) + " ms");
    }
}
