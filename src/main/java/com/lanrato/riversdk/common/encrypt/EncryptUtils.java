/*
 * Encrypts strings or bytes with AES in CBC mode and returns Base64 text on one line; decrypt
 * reverses it. The key and IV are derived once, lazily, from a constant seed and cached in static
 * fields used by every call, while a new Cipher is built for each operation. encrypt swallows
 * errors and returns an empty string, whereas decrypt lets them propagate to the caller.
 */
package com.lanrato.riversdk.common.encrypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 可逆加密（AES/CBC，固定密钥和向量，Base64文本输出）：用于本地保存的补单文件和FCM token。
 * 同一明文总是得到同一密文，密钥在版本间保持不变，旧文件可以继续解密。
 */
public class EncryptUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * Sole input to the key derivation; changing it makes all data encrypted earlier
     * undecryptable.
     */
    private static final String KEY_SEED = "com.lanrato.riversdk.local.storage";

    /**
     * Cached key and IV, null until initKey first runs; written only while holding the class lock.
     */
    private static byte[] keyBytes;
    private static byte[] ivBytes;

    /**
     * The SHA-256 of the seed is 32 bytes: the first 16 become the AES-128 key and the last 16 the
     * IV, so both are the same on every run. The method is synchronized, so concurrent first calls
     * derive them only once.
     */
    private static synchronized void initKey() throws Exception {
        if (keyBytes == null) {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes(StandardCharsets.UTF_8));
            keyBytes = Arrays.copyOfRange(digest, 0, 16);
            ivBytes = Arrays.copyOfRange(digest, 16, 32);
        }
    }

    /**
     * A Cipher carries state, so a fresh one is created and initialised per call instead of being
     * shared between threads.
     */
    private static Cipher getCipher(int mode) throws Exception {
        initKey();
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(ivBytes));
        return cipher;
    }

    /**
     * 加密字符串，失败时返回空串
     */
    public static String encrypt(String data) {
        if (data == null) {
            return "";
        }
        // Text is encrypted as its UTF-8 bytes, matching the UTF-8 decoding in decrypt.
        return encrypt(data.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 加密字节数据，失败时返回空串
     */
    public static String encrypt(byte[] data) {
        if (data == null) {
            return "";
        }
        try {
            byte[] result = getCipher(Cipher.ENCRYPT_MODE).doFinal(data);
            // NO_WRAP keeps the Base64 output on a single line, matching the flag decrypt uses.
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 解密encrypt生成的文本；内容无法解密时抛出异常
     */
    public static String decrypt(String data) throws Exception {
        // Malformed Base64, or ciphertext not made with this key, surfaces as an exception from
        // decoding or doFinal, for example a padding error, which the caller must handle.
        byte[] raw = Base64.decode(data, Base64.NO_WRAP);
        return new String(getCipher(Cipher.DECRYPT_MODE).doFinal(raw), StandardCharsets.UTF_8);
    }
}
