// Stand-in for an obfuscated SDK hook called on each bottom-tab tap, on the task page's taps and before a campaign page opens; its callers show no work for it, so it only logs.
package com.bravavik.android.un;

public class z {
    public static final z c = new z();

    public void d() {
        android.util.Log.d("z", "tab tap");
    }

    /** Called by the task page's "taskClick" handler; no work shows for it either. */
    public void f() {
        android.util.Log.d("z", "task page tap");
    }

    /** The hook called before a campaign page opens (work unknown: logs). */
    public static class c_3 {
        public static void c() {
            android.util.Log.d("z", "campaign page");
        }
    }
}
