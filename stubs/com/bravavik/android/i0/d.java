// Stand-in for the detection SDK's extra device fields (obfuscated getters whose source can't be had): this device has none of them, so each is empty or 0.
package com.bravavik.android.i0;

public class d {
    public static final d a = new d();

    public String a() { return ""; }
    public String c() { return ""; }
    public Object d() { return 0; }
    public String e() { return ""; }
}
