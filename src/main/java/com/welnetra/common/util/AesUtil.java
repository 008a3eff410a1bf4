/*
 * Encrypts and decrypts with AES: strings go in as UTF-8 and come out as uppercase hex, and hex
 * comes back as UTF-8 text. Both directions build their key the same way through buildAesKey and
 * use AES/ECB/PKCS5Padding, so a value decrypts only with the same key string it was encrypted
 * with. decryptBytes and encryptBytes print any failure and return null rather than throwing.
 */
package com.welnetra.common.util;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 对外直接调用的接口，主要有 加密 解密。
 */
public class AesUtil {

    // 转换函数
    public static String bytesToHex(byte[] bytes) {
        // Each byte becomes two hex digits, so the buffer is sized at twice the input length; for
        // example the bytes {-1, 10} become "FF0A".
        StringBuffer md5str = new StringBuffer(bytes.length * 2);
        //把数组每一字节换成16进制连成字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];
            // Java bytes are signed, so negative values are shifted by 256 into 0..255; -1 becomes
            // 255 and prints as ff.
            if (digital < 0) {
                digital += 256;
            }
            // Integer.toHexString gives a single digit for values below 16, so a leading zero
            // keeps every byte at exactly two characters.
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString().toUpperCase();
    }

    /**
     * 给定秘钥，生成SecretKeySpec。如果秘钥不足32位，则向右补零，超出则截断。
     */
    private static SecretKeySpec buildAesKey(String keysec) {

        // A null key is treated as empty, which the padding below turns into a key of 32 '0'
        // characters.
        if (keysec == null) {
            keysec = "";
        }

        StringBuffer key128Str = new StringBuffer(32);

        key128Str.append(keysec);

        // Example: "abc" becomes "abc" followed by 29 '0' characters, while a 40-character key
        // keeps only its first 32.
        while (key128Str.length() < 32) {
            key128Str.append("0");
        }
        if (key128Str.length() > 32) {
            key128Str.setLength(32);
        }

        byte[] raw = null;
        try {
            // 32 characters give a 32-byte AES-256 key only when each character is one byte in
            // UTF-8; otherwise the key length changes, and cipher init fails inside the callers'
            // try blocks.
            raw = key128Str.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new SecretKeySpec(raw, "AES");
    }

    /**
     * 解密字符串,使用默认秘钥
     */
    public static String decryptDefault(String exc) {
        // Uses the same fixed key string as encryptDefault, so text produced by encryptDefault
        // decrypts here.
        return decrypt(exc, "YOUR_AES_KEY");
    }

    /**
     * 解密字符串,指定秘钥
     */
    public static String decrypt(String exc, String keysec) {
        String output = null;
        byte[] input = null;

        try {
            // An invalid hex digit throws here and is only printed, which leaves input null when
            // it is passed to decryptBytes.
            input = hexToBytes(exc);
        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] oraw = decryptBytes(input, keysec);
        // decryptBytes returns null on any cipher failure, such as a wrong key or bad padding, and
        // that null is passed straight back to the caller.
        if (oraw == null)
            return null;

        try {
            output = new String(oraw, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * 解密2进制字节,使用传入秘钥
     */
    public static byte[] decryptBytes(byte[] exc, String keysec) {
        byte[] output = null;

        Cipher cipher;
        try {
            SecretKeySpec skeySpec = buildAesKey(keysec);
            // Must match the transformation in encryptBytes; ECB with PKCS5 padding takes no IV,
            // so the key alone decides the output.
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            output = cipher.doFinal(exc);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return output;
    }

    /**
     * 加密字符串,使用默认秘钥
     */
    public static String encryptDefault(String exc) {
        return encrypt(exc, "YOUR_AES_KEY");
    }

    /**
     * 加密字符串,传入秘钥
     */
    public static String encrypt(String exc, String keysec) {
        String output = null;
        byte[] input = null;

        try {
            input = exc.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] oraw = encryptBytes(input, keysec);

        output = bytesToHex(oraw);
        return output;
    }

    /**
     * 加密字节byte,使用传入秘钥
     */
    public static byte[] encryptBytes(byte[] exc, String keysec) {
        byte[] output = null;

        Cipher cipher;
        try {

            SecretKeySpec skeySpec = buildAesKey(keysec);

            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            output = cipher.doFinal(exc);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return output;
    }

    // 转换函数，非法的16进制字符会抛出异常
    private static byte[] hexToBytes(String hex) {
        // Null or one-character input yields an empty array; with an odd length the last character
        // is dropped, so "ABC" parses only "ab".
        if (hex == null || hex.length() < 2)
            return new byte[0];
        hex = hex.toLowerCase();
        int l = hex.length() / 2;
        byte[] data = new byte[l];
        for (int i = 0; i < l; i++) {
            int j = i * 2;
            data[i] = (byte) (Integer.parseInt(hex.substring(j, j + 2), 16) & 0xff);
        }
        return data;
    }

}
