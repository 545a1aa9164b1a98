package com.hpplay.common2.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * MD5 digests as lower-case hex, and AES decryption.
 */
public class EncryptUtil {
    private static final String TAG = "EncryptUtil";

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * MD5 of the UTF-8 bytes; null if the digest fails.
     */
    public static String md5EncryData(String data) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8")));
        } catch (Exception e) {
            LeLog.w(TAG, e);
            return null;
        }
    }

    /**
     * The middle 16 hex digits of the MD5.
     */
    public static String md5EncryData16(String data) {
        String md5 = md5EncryData(data);
        return md5 == null ? null : md5.substring(8, 24);
    }

    public static String encryptMD5File2String(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            in.close();
            return hex(digest.digest());
        } catch (Exception e) {
            LeLog.w(TAG, e);
            return null;
        }
    }

    public static String getMd5ByFile(String path) {
        return encryptMD5File2String(new File(path));
    }

    public static byte[] decryptAES(byte[] data, byte[] key, String transformation, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }
}
