// Stand-in for the SDK's shrunk zxing QRCodeWriter: a(...) is encode, handing on to zxing's QRCodeWriter.
package com.bravavik.android.v8;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Map;

public class b {
    public com.bravavik.android.b8.b a(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
        return new com.bravavik.android.b8.b(new QRCodeWriter().encode(contents, format, width, height, hints));
    }
}
