/*
 * Encrypts and decrypts text with AES in ECB mode with PKCS5 padding under one fixed key, carrying
 * the ciphertext as unwrapped Base64. Encrype turns UTF-8 text into Base64, Decrypt reverses it,
 * and both return null on any failure instead of throwing.
 */
package com.lorvatro.lianairiji.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES/ECB/PKCS5 with Base64 text, used when ZZApplication.isEncrype wraps request bodies. */
public class AES128 {
    private static final AES128 INSTANCE = new AES128();
    /**
     * The key bytes come from getBytes() with no argument, which uses the platform default
     * charset.
     */
    private final SecretKeySpec key = new SecretKeySpec("lianairiji000000".getBytes(), "AES");

    public static AES128 getInstance() {
        return INSTANCE;
    }

    public String Encrype(String input) {
        try {
            // A new Cipher is made on each call because Cipher instances are not thread-safe,
            // which lets the shared singleton be used from several threads.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(input.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public String Decrypt(String input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.decode(input, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
