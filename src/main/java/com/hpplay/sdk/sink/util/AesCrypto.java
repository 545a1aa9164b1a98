/*
 * Derives one process-wide 16-byte AES key from the device's Android ID when the class loads. It
 * then uses that key to turn strings into Base64 AES/CBC ciphertext and back. The cipher adds no
 * padding, so encrypt fills the input with zero bytes up to whole blocks and decrypt removes that
 * fill with trim. The two methods therefore only round-trip with each other on a device that
 * derives the same key.
 */
package com.hpplay.sdk.sink.util;

import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.hpplay.common2.utils.EncryptUtil;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
    private static final String TAG = "AesUtils";

    private static final int KEY_LENGTH = 10;
    private static final String DEFAULT_KEY = "0000000000";

    private static String androidIdKey;
    /**
     * Set once in the static block. Both the key spec and the IV in encrypt and decrypt are built
     * from these same bytes, so a device with a different Android ID derives a different key.
     */
    public final static byte[] aesKey;

    static {
        try {
            // A failure here is only logged. androidIdKey stays null, and the check below replaces
            // it with DEFAULT_KEY.
            androidIdKey = Settings.System.getString(SinkUtils.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            SinkLog.w(TAG, "get android id,exception " + e);
        }

        SinkLog.i(TAG, "sKeyEncrypt,androidId empty:" + TextUtils.isEmpty(androidIdKey));

        //过滤无效key，采用默认key
        if (TextUtils.isEmpty(androidIdKey) || (androidIdKey != null && androidIdKey.length() < KEY_LENGTH)) {
            // IDs shorter than KEY_LENGTH are replaced as well, so the cut to KEY_LENGTH
            // characters that follows can never go out of range.
            androidIdKey = DEFAULT_KEY;
            SinkLog.i(TAG, "AesUtils,user default encrypt key");
        }

        //key取前10位
        androidIdKey = androidIdKey.substring(0, KEY_LENGTH);
        // Keeps the first 16 bytes of the string that EncryptUtil.md5EncryData returns.
        // copyOfRange fills with zero bytes if that string is shorter.
        aesKey = Arrays.copyOfRange(EncryptUtil.md5EncryData(androidIdKey).getBytes(), 0, 16);
    }

    public static String encrypt(String sSrc) {
        String sEnc = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            int blockSize = cipher.getBlockSize();
            byte[] paddingData = sSrc.getBytes();
            int plaintextLength = paddingData.length;
            // Rounds the length up to the block size. With 16-byte blocks a 20-byte input becomes
            // 32, while 16 or 32 stay as they are, and the added bytes remain zero.
            if (plaintextLength % blockSize != 0) {
                plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
            }
            byte[] plaintext = new byte[plaintextLength];
            System.arraycopy(paddingData, 0, plaintext, 0, paddingData.length);
            SecretKeySpec keyspec = new SecretKeySpec(aesKey, "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(aesKey);
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivParameterSpec);
            byte[] encrypted = cipher.doFinal(plaintext);
            // trim drops the line break that Base64 flag 0 appends at the end. A null input or any
            // cipher error is logged, and the method returns null.
            sEnc = toBase64(encrypted).trim();
        } catch (Exception e) {
            SinkLog.w(TAG, "encryptAES exception " + e);
        }
        return sEnc;
    }

    // decrypt a Base64 string using the key
    public static String decrypt(String sEnc) {
        String sDec = null;
        try {
            byte[] encrypted1 = fromBase64(sEnc);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            SecretKeySpec key = new SecretKeySpec(aesKey, "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(aesKey);
            cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
            byte[] original = cipher.doFinal(encrypted1);
            // trim removes the zero bytes that encrypt appended, but it also strips any leading or
            // trailing whitespace the original text had.
            sDec = new String(original).trim();
        } catch (Exception e) {
            SinkLog.w(TAG, "decryptAES exception " + e);
        }
        return sDec;
    }

    public static String toBase64(byte[] bytes) {
        return new String(Base64.encode(bytes,0));
    }

    public static byte[] fromBase64(String base64) {
        return Base64.decode(base64, 0);
    }
}
