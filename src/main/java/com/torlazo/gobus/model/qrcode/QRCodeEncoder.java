/*
 * Turns a string into a black-and-white barcode bitmap with ZXing. The constructor keeps the text,
 * the format name and the side length; encodeAsBitmap encodes the text as UTF-8 into a bit matrix
 * and copies it pixel by pixel into an ARGB bitmap.
 */
package com.torlazo.gobus.model.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Encodes text as a square barcode bitmap (TicketFragment passes "TEXT_TYPE" and QR_CODE).
 */
public class QRCodeEncoder {

    private final String mContents;
    private final BarcodeFormat mFormat;
    private final int mDimension;

    public QRCodeEncoder(String data, Bundle bundle, String type, String format, int dimension) {
        mContents = data;
        // valueOf throws IllegalArgumentException for a name that is not a BarcodeFormat constant,
        // such as "QR_CODE".
        mFormat = BarcodeFormat.valueOf(format);
        mDimension = dimension;
    }

    public Bitmap encodeAsBitmap() throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = new MultiFormatWriter().encode(mContents, mFormat, mDimension, mDimension, hints);
        // Width and height come from the matrix rather than mDimension, since the writer can
        // return a matrix of another size.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major layout: with width 300, the module at x=3, y=2 lands at index 2*300+3
                // = 603.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
