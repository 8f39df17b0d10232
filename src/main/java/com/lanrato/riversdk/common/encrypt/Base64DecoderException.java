/*
 * Checked exception that carries only a message; Base64Util.decode throws it for null or
 * undecodable input.
 */
package com.lanrato.riversdk.common.encrypt;

/**
 * Base64内容无法解码时抛出
 */
public class Base64DecoderException extends Exception {

    public Base64DecoderException(String message) {
        super(message);
    }
}
