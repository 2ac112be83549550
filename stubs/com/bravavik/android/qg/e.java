// Stand-in for the SDK's short-code stat recorder (e.a.o(code)): each code is reported as a "stat" event through rg.b, as StatUtils.record does.
package com.bravavik.android.qg;

import java.util.Collections;

public class e {
    public static final e a = new e();

    public void o(String code) {
        com.bravavik.android.rg.b.a.a("stat", Collections.singletonList(code));
    }

    /** The static form, e.g(code). */
    public static void g(String code) {
        a.o(code);
    }
}
