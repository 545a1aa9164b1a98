/*
 * XORs a string's UTF-8 bytes with a repeating UTF-8 key and decodes the result as UTF-8;
 * xorTransform is only an alias. A null or empty key returns the message unchanged.
 */
package com.hpplay.sdk.sink.util;

import android.text.TextUtils;

import java.nio.charset.Charset;

public class XorCipher {
    private static final Charset UTF8_CHARSET = Charset.forName("utf-8");

    public static String xorWithKey(String msg, String key) {
        if (TextUtils.isEmpty(key)) {
            return msg;
        }
        byte[] msgBytes = msg.getBytes(UTF8_CHARSET);
        byte[] keyBytes = key.getBytes(UTF8_CHARSET);
        byte[] res = xorBytes(msgBytes, keyBytes);
        String ret = new String(res, UTF8_CHARSET);
        return ret;
    }

    public static String xorTransform(String src, String key) {
        return xorWithKey(src, key);
    }

    /**
     * Works in place on src and cycles through the key. With a 3-byte key, the fourth message byte
     * is combined with the first key byte again.
     */
    private static byte[] xorBytes(byte[] src, byte[] key) {
        final int key_len = key.length;
        final int len = src.length;
        for (int i = 0; i < len; ) {
            for (int j = 0; j < key_len && i < len; j++) {
                src[i++] ^= key[j];
            }
        }
        return src;
    }
}
