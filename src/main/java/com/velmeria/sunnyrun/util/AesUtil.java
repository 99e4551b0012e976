/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. encrypt returns Base64
 * text of the IV followed by the cipher bytes, and decrypt reads the same layout. Both directions
 * derive the 128-bit key from the passphrase through keyOf, so text must be decrypted with the
 * passphrase that encrypted it.
 */
package com.velmeria.sunnyrun.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC 加解密；密文为 Base64(IV + 加密数据)。
 */
public class AesUtil {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    // 由字符串的 SHA-256 摘要取前 16 字节作 128 位密钥
    private static SecretKeySpec keyOf(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    public static String encrypt(String key, String clearText) throws Exception {
        // Each call draws a fresh random IV, so encrypting the same text twice gives different
        // output; the IV is stored in front of the data so decrypt can recover it.
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keyOf(key), new IvParameterSpec(iv));
        byte[] data = cipher.doFinal(clearText.getBytes("UTF-8"));
        byte[] out = new byte[IV_LENGTH + data.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(data, 0, out, IV_LENGTH, data.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String encrypted) throws Exception {
        byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The first IV_LENGTH bytes are the IV and the rest is decrypted; input that decodes to
        // fewer than 16 bytes makes the IvParameterSpec constructor throw.
        cipher.init(Cipher.DECRYPT_MODE, keyOf(key), new IvParameterSpec(in, 0, IV_LENGTH));
        return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), "UTF-8");
    }
}
