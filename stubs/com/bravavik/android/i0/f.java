// Stand-in for the detection SDK's emulator detail: the hardware name it reports for an emulator.
package com.bravavik.android.i0;

public class f {
    public static String b = android.os.Build.HARDWARE;
}
