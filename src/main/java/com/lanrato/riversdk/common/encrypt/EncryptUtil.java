/*
 * Produces lowercase 32-character hex MD5 digests of strings and files. encrypt and encode are
 * both aliases that end in getMd5(String), and both getMd5 overloads turn the 16-byte digest into
 * text through the shared toHex table. Failures do not throw but yield an empty string, so callers
 * must treat "" as a failed digest.
 */
package com.lanrato.riversdk.common.encrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 签名工具：请求的sign由拼接字符串的MD5（32位小写十六进制）生成，服务端按同样规则校验
 */
public class EncryptUtil {

    /**
     * Lookup table indexed by a 4-bit value from 0 to 15; its lowercase letters make every digest
     * lowercase.
     */
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * 生成签名，相同输入得到相同结果
     */
    public static String encrypt(String source) {
        return getMd5(source);
    }

    /**
     * encrypt的旧名称
     */
    public static String encode(String source) {
        return encrypt(source);
    }

    /**
     * 字符串的MD5，null按空串处理
     */
    public static String getMd5(String source) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Null and the empty string produce the same digest, and text is hashed by its UTF-8
            // bytes, so non-ASCII input depends on that encoding.
            return toHex(md.digest((source == null ? "" : source).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 文件的MD5，文件不存在或读取失败时返回空串
     */
    public static String getMd5(File file) {
        // Directories and missing paths return the empty string before any stream is opened.
        if (file == null || !file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Reads in 8 KB chunks so large files are hashed without loading them whole; only the
            // len bytes actually read are fed to the digest.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            return toHex(md.digest());
        } catch (Exception e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Each byte becomes two chars, high nibble first: byte 0xAF (-81) gives (-81 >> 4) & 0x0f = 10
     * -> 'a' and -81 & 0x0f = 15 -> 'f'. The mask removes the sign bits that the arithmetic shift
     * copies in.
     */
    private static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
