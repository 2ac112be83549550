// Stand-in for the SDK's tagged logger under its logging-package name: the same as pn.a_2.
package com.bravavik.android.logging;

import com.bravavik.android.pn.a_2;

public class LogHelper {
    public static a_2.Tree tag(String tag) {
        return a_2.q(tag);
    }
}
