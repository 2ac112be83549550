// Stand-in for the SDK's tagged logger under its readable name: the same as pn.a_2.
package com.bravavik.android.log;

import com.bravavik.android.pn.a_2;

public class Logger {
    public static a_2.Tree tag(String tag) {
        return a_2.q(tag);
    }
}
