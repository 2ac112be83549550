// Stand-in for the SDK's relocated copy of Kotlin's string functions under obfuscated names: u2 is startsWith, I1 endsWith, U1 isBlank.
package com.bravavik.android.gl;

public class u {
    public static boolean u2(String s, String prefix, boolean ignoreCase) {
        return s != null && s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    public static boolean I1(String s, String suffix, boolean ignoreCase) {
        return s != null && s.length() >= suffix.length() && s.regionMatches(ignoreCase, s.length() - suffix.length(), suffix, 0, suffix.length());
    }

    public static boolean U1(String s) {
        return s.trim().isEmpty();
    }
}
