// Stand-in for an obfuscated SDK hook called on each bottom-tab tap; its callers show no work for it, so it only logs.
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
}
