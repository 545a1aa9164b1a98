/*
 * Wraps cached text or bytes in a timestamp header and reads it back. makeTimestampHeader builds a
 * prefix of the current time in milliseconds padded to 13 digits, a '-', the lifetime in seconds
 * and a space; addHeader prepends it, hasHeader and parseHeader recognise and split it, isExpired
 * compares it with the clock, and stripHeader removes it. The class also converts between Bitmap,
 * Drawable and PNG bytes.
 */
package com.hpplay.sdk.sink.store;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

class CacheDataCodec {
    /**
     * Ends the header; hasHeader, parseHeader and stripHeader all search for its first occurrence.
     */
    private static final char SEPARATOR = ' ';

    private CacheDataCodec() {
    }

    private static boolean isExpired(String string) {
        return isExpired(string.getBytes());
    }

    private static boolean isExpired(byte[] raw) {
        String[] components = parseHeader(raw);
        if (components != null && components.length == 2) {
            String lastCachedTimeStr = components[0];

            // Leading zeros added by the 13-digit padding are dropped before the value is parsed.
            while (lastCachedTimeStr.startsWith("0")) {
                lastCachedTimeStr = lastCachedTimeStr.substring(1, lastCachedTimeStr.length());
            }

            long lastCachedTime = Long.valueOf(lastCachedTimeStr).longValue();
            // The header stores the lifetime in seconds, so it is scaled to milliseconds; for
            // example, the header "0000000001000-60 " counts as expired once the clock passes 1000
            // + 60000 = 61000 ms.
            long ipcExpireTime = Long.valueOf(components[1]).longValue() * 1000L;
            if (System.currentTimeMillis() > lastCachedTime + ipcExpireTime) {
                return true;
            }
        }

        return false;
    }

    private static String addHeader(int expire, String content) {
        return makeTimestampHeader(expire) + content;
    }

    private static byte[] addHeader(int expire, byte[] values) {
        byte[] temp = makeTimestampHeader(expire).getBytes();
        byte[] result = new byte[temp.length + values.length];
        System.arraycopy(temp, 0, result, 0, temp.length);
        System.arraycopy(values, 0, result, temp.length, values.length);
        return result;
    }

    private static String stripHeader(String content) {
        // 32 is the space character, so this cuts everything up to and including the first space
        // once hasHeader accepts the bytes; text without a header, or null, comes back unchanged.
        return content != null && hasHeader(content.getBytes()) ? content.substring(content.indexOf(32) + 1, content.length()) : content;
    }

    static byte[] stripHeader(byte[] values) {
        return hasHeader(values) ? copyRange(values, indexOfByte(values, SEPARATOR) + 1, values.length) : values;
    }

    private static boolean hasHeader(byte[] values) {
        // A header needs more than 15 bytes, '-' (45) at index 13 right after the 13 timestamp
        // digits, and its first space after index 14 so that the lifetime has at least one digit.
        return values != null && values.length > 15 && values[13] == 45 && indexOfByte(values, SEPARATOR) > 14;
    }

    private static String[] parseHeader(byte[] values) {
        // Returns {timestamp, lifetime}: bytes 0 to 12, and the bytes from 14 up to the first
        // space; returns null when hasHeader rejects the input.
        return hasHeader(values) ? new String[]{new String(copyRange(values, 0, 13)), new String(copyRange(values, 14, indexOfByte(values, SEPARATOR)))} : null;
    }

    private static int indexOfByte(byte[] values, char target) {
        for (int i = 0; i < values.length; ++i) {
            // Compares each byte with the char's numeric value, so it can only match single-byte
            // characters such as the separator.
            if (values[i] == target) {
                return i;
            }
        }

        return -1;
    }

    private static byte[] copyRange(byte[] values, int begin, int end) {
        // end must not be below begin; if end runs past the array, only the available bytes are
        // copied and the rest of the result stays zero.
        int length = end - begin;
        if (length < 0) {
            throw new IllegalArgumentException(begin + " > " + end);
        } else {
            byte[] result = new byte[length];
            System.arraycopy(values, begin, result, 0, Math.min(values.length - begin, length));
            return result;
        }
    }

    private static String makeTimestampHeader(int expire) {
        String timestamp;
        // Prepends zeros until the millisecond time has 13 digits, so the '-' always lands at
        // index 13, where hasHeader expects it.
        for (timestamp = System.currentTimeMillis() + ""; timestamp.length() < 13; timestamp = "0" + timestamp) {
            ;
        }

        return timestamp + "-" + expire + " ";
    }


    private static byte[] toPngBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        byte[] result = out.toByteArray();
        return result;
    }

    static Bitmap decodeBitmap(byte[] raw) {
        // An empty array returns null instead of asking BitmapFactory to decode nothing.
        if (raw.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(raw, 0, raw.length);
    }


    static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // The drawable is rendered at its intrinsic size; opaque drawables get RGB_565 with no
        // alpha channel, and all others get ARGB_8888 to keep transparency.
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw so that the drawable fills the whole bitmap.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    private static Drawable toDrawable(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDrawable(bitmap);
    }
}
