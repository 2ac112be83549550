// Stand-in for the SDK's shrunk RxPermissions Permission: a name (a), granted (b), may be asked again (c).
package com.bravavik.android.id;

public class a_2 {
    public final String a;
    public final boolean b;
    public final boolean c;

    public a_2(String a, boolean b, boolean c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
