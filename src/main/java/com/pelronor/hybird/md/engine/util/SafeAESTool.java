/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. The key's UTF-8 bytes are
 * the key, and each encryption uses a fresh random 16-byte IV. The IV is stored in front of the
 * ciphertext and the whole is Base64-encoded without line breaks, so decrypt reads the first 16
 * bytes back as the IV. Any error returns null.
 */
package com.pelronor.hybird.md.engine.util;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密, key为16个字符; 密文为Base64(随机IV + 密文)
 */
public class SafeAESTool {
    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    /**
     * 加密
     */
    public static String encrypt(String key, String data) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            // Because the IV is random, the same plaintext and key give different output on each
            // call.
            byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data.getBytes("UTF-8"));
            // For example, 5 bytes of plaintext pad to 16 bytes of ciphertext, giving 32 bytes in
            // all and 44 Base64 characters.
            byte[] result = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, result, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解密
     */
    public static String decrypt(String key, String data) {
        try {
            byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
            byte[] iv = new byte[IV_LENGTH];
            System.arraycopy(bytes, 0, iv, 0, IV_LENGTH);
            // Decryption covers everything after the IV. Input shorter than 16 bytes, a wrong key
            // or altered data all throw here and end as null.
            byte[] result = getCipher(Cipher.DECRYPT_MODE, key, iv).doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH);
            return new String(result, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Cipher getCipher(int mode, String key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // AES needs a key of 16, 24 or 32 bytes; 16 ASCII characters give AES-128, while multibyte
        // characters change the byte count.
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), ALGORITHM), new IvParameterSpec(iv));
        return cipher;
    }
}
