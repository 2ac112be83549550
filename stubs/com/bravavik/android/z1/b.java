// Stand-in for an obfuscated router helper: opens a route with the default arguments, handing on to the app's router.
package com.bravavik.android.z1;

import com.zm.common.router.KueRouter;

public class b {
    /** Opens {@code path} through {@code router}. */
    public static void p(KueRouter router, String path) {
        router.push(path, null);
    }
}
