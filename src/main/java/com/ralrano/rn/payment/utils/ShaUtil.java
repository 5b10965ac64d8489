/*
 * Hashes with MessageDigest and hex-encodes the digest byte by byte.
 */
package com.ralrano.rn.payment.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Lower-case hex SHA-256 of the UTF-8 text; signs the bridge's request headers.
 */
public class ShaUtil {
    public static String shaEncode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns a byte like -1 into 255 so it prints as "ff"; %02x pads 10 to
                // "0a", giving 64 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide SHA-256, so this is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
