// Stand-in for the SDK's shrunk zxing BitMatrix: n width, j height, f(x, y) get; hands on to zxing's BitMatrix.
package com.bravavik.android.b8;

import com.google.zxing.common.BitMatrix;

public class b {
    private final BitMatrix matrix;

    public b(BitMatrix matrix) {
        this.matrix = matrix;
    }

    public int n() {
        return matrix.getWidth();
    }

    public int j() {
        return matrix.getHeight();
    }

    public boolean f(int x, int y) {
        return matrix.get(x, y);
    }
}
