/*
 * Builds rounded-rectangle GradientDrawables and QR-code bitmaps. The drawable helpers form a
 * chain: the colour-name form parses the colour, the int form scales the radius to the screen, and
 * all of them end in createBorderedDrawable. createQRCodeBitmap encodes text with ZXing as UTF-8,
 * paints it black on white and trims the quiet zone down to the requested margin.
 */
package com.hpplay.sdk.sink.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class DrawableUtils {
    private static final String TAG = "DrawableUtils";

    public static GradientDrawable createDrawableWithColorName(int radius, String colorString) {
        return createGradientDrawable(radius, Color.parseColor(colorString));
    }

    public static GradientDrawable createGradientDrawable(int radius, int bgColor) {
        return createDefaultStrokedDrawable(SinkUtils.scaleToScreenInt(radius), bgColor);
    }

    /**
     * A stroke of width 0 in the fill colour draws no visible border. Here the radius is used as
     * given, without screen scaling.
     */
    public static GradientDrawable createDefaultStrokedDrawable(int radius, int bgColor) {
        return createBorderedDrawable(radius, bgColor, 0, bgColor);
    }

    public static GradientDrawable createBorderedDrawable(int radius, int bgColor, int borderWidth, int borderColor) {
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(bgColor);
        drawable.setCornerRadius(radius);
        drawable.setStroke(borderWidth, borderColor);
        return drawable;
    }

    /**
     * Returns null if encoding or bitmap creation throws. The pixel loops index by size, so they
     * rely on the matrix being size by size.
     */
    public static Bitmap createQRCodeBitmap(String url, int size, int margin) {
        long startTime = System.currentTimeMillis();
        SinkLog.i(TAG, "createQRCode start");
        Bitmap bitmap = null;
        try {
            Hashtable<EncodeHintType, String> hashtable = new Hashtable<EncodeHintType, String>();
            hashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix bitMatrix = new QRCodeWriter().encode(url,
                    BarcodeFormat.QR_CODE, size, size, hashtable);
            final int width = bitMatrix.getWidth();
            final int height = bitMatrix.getHeight();
            final int[] pixels = new int[width * height];
            int start_x = 0;
            int start_y = 0;
            // need marks the first dark module in row-major order. Its coordinates are the code's
            // top-left corner, where the top-left finder pattern starts.
            boolean need = false;
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (bitMatrix.get(x, y)) {
                        if (!need) {
                            need = true;
                            start_x = x;
                            start_y = y;
                        }
                        pixels[y * size + x] = 0xff000000;
                    } else {
                        pixels[y * size + x] = 0xffffffff;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            // Cropping leaves a symmetric border of margin pixels. With size 300, the first dark
            // module at (40,40) and margin 10, the crop starts at (30,30) and is 300−60=240 pixels
            // square. A code that already starts within margin is returned uncropped.
            if (start_x <= margin) {
                return bitmap;
            }
            start_x -= margin;
            start_y -= margin;
            if (start_x < 0 || start_y < 0) {
                return bitmap;
            }
            bitmap = Bitmap.createBitmap(bitmap, start_x, start_y, width - start_x * 2, height - start_y * 2);
        } catch (Exception ex) {
            SinkLog.w(TAG, ex);
            bitmap = null;
        }
        long endTime = System.currentTimeMillis();
        SinkLog.i(TAG, "createQRCode end, cost " + (endTime - startTime));
        return bitmap;
    }
}
