// Stand-in for the SDK's relocated kotlin.Unit: the one value a callback without a result has.
package com.bravavik.android.lang;

public final class VoidResult {
    public static final VoidResult INSTANCE = new VoidResult();

    private VoidResult() {
    }
}
