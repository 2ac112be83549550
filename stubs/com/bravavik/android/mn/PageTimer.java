// Stand-in for the analytics SDK's page timer: reports when a page starts and ends, with its time on screen, through the app's DataReportHelper.
package com.bravavik.android.mn;

import android.os.SystemClock;
import android.util.Log;

import helpers.DataReportHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PageTimer {
    private static final Map<String, Long> started = new HashMap<>();

    /** A page comes into sight. */
    public static void onPageStart(String page) {
        started.put(page, SystemClock.elapsedRealtime());
        Log.d("PageTime", "start " + page);
        DataReportHelper.send("page_start", Collections.singletonList(page), Collections.emptyMap());
    }

    /** A page goes out of sight. */
    public static void onPageEnd(String page) {
        Long start = started.remove(page);
        if (start == null) return;
        long time = SystemClock.elapsedRealtime() - start;
        Log.d("PageTime", "end " + page + " after " + time + " ms");
        DataReportHelper.send("page_end", Arrays.asList(page, String.valueOf(time)), Collections.emptyMap());
    }
}
