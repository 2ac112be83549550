// Stand-in for the SDK's relocated copy of Kotlin's string functions under obfuscated names: u2 is startsWith.
package com.bravavik.android.gl;

public class u {
    public static boolean u2(String s, String prefix, boolean ignoreCase) {
        return s != null && s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }
}
