/*
 * Hashes UTF-8 text with MD5 and writes any digest as two lower-case hex digits per byte.
 */
package com.brilavia.android.base.util;

import java.security.MessageDigest;

/**
 * MD5 digests as lower-case hex.
 */
public class Md5Util {

    public static String md5(String text) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff makes a negative byte such as -1 print as ff, not as a
            // sign-extended value.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
