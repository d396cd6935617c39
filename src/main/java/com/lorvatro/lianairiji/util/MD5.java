/*
 * Computes MD5 hex digests: get hashes the UTF-8 bytes of a string, and hex renders any byte array
 * as two lower-case digits per byte.
 */
package com.lorvatro.lianairiji.util;

import java.security.MessageDigest;

public class MD5 {
    /** The lower-case hex MD5 digest of the text's UTF-8 bytes. */
    public static String get(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            // MD5 and UTF-8 are required on every Java platform, so this branch signals a broken
            // runtime. A null text also lands here, with its NullPointerException wrapped.
            throw new IllegalStateException(e);
        }
    }

    public static String hex(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // b & 0xff turns a negative byte such as -1 into 255, printed as "ff" instead of a
            // sign-extended value.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
