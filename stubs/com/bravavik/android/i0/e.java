// Stand-in for the detection SDK's upload answer: the id the server gave (a), its error code (b, 0 = done) and message (c).
package com.bravavik.android.i0;

public class e {
    public final String a;
    public final int b;
    public final String c;

    public e(String a, int b, String c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
