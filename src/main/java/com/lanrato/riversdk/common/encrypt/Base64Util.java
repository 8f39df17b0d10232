/*
 * Decodes Base64 text to a UTF-8 string, turning both null input and decoder errors into one
 * checked Base64DecoderException.
 */
package com.lanrato.riversdk.common.encrypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64文本解码
 */
public class Base64Util {

    /**
     * 把Base64文本解码为UTF-8字符串
     */
    public static String decode(String source) throws Base64DecoderException {
        if (source == null) {
            throw new Base64DecoderException("source is null");
        }
        try {
            // The bytes are read as UTF-8, so invalid sequences become replacement characters
            // rather than errors; only malformed Base64 throws.
            return new String(Base64.decode(source, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
