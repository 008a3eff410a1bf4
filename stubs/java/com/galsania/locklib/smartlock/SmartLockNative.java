// Stand-in for the smart-lock library (com.galsania.locklib): derives a lock's temporary password
// from the user's password and start time, in Java instead of the native code.
package com.galsania.locklib.smartlock;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** SmartLock_CRYPTkey(password, length, startSeconds): a digit string of the given length (at most 10). */
public class SmartLockNative {
    public static String SmartLock_CRYPTkey(String password, int length, long startSeconds) {
        int digits = Math.max(1, Math.min(10, length));
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] hash = sha.digest((password + ":" + startSeconds).getBytes(StandardCharsets.UTF_8));
            long value = 0;
            for (int i = 0; i < 8; i++) {
                value = (value << 8) | (hash[i] & 0xFF);
            }
            long modulus = 1;
            for (int i = 0; i < digits; i++) {
                modulus *= 10;
            }
            String code = Long.toString(Math.floorMod(value, modulus));
            StringBuilder padded = new StringBuilder();
            for (int i = code.length(); i < digits; i++) {
                padded.append('0');
            }
            return padded.append(code).toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
