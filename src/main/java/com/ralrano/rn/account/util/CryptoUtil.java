/*
 * Encrypts a UTF-8 string with AES-GCM under one of two built-in keys, chosen by an environment
 * string. It returns a versioned text token that carries the random IV, the ciphertext and the tag
 * as separate Base64 fields. An optional timestamp string is bound as additional authenticated
 * data, so whoever decrypts must pass the same string or tag verification fails.
 */
package com.ralrano.rn.account.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtil {
    private CryptoUtil() {}

    // 测试环境固定
    private static final String AES_KEY_DEFAULT               = "0123456789abcdef0123456789abcdef";

    // 线上AES key（32字节）
    private static final String AES_KEY_PROD                  = "REPLACE_WITH_32_BYTE_PROD_AESKEY";

    private static final String ENV_PROD                              = "prod";

    public static String aesGcmEncrypt(String plainText, String timestampMsStr, String env) throws Exception {

        // Only the exact string "prod" selects the production key; any other value, including
        // null, uses the default key. The key is the string's UTF-8 bytes, so the string's byte
        // length sets the AES key size, and 32 bytes gives AES-256.
        String usedKeyStr = ENV_PROD.equals(env) ? AES_KEY_PROD : AES_KEY_DEFAULT;
        byte[] keyBytes = usedKeyStr.getBytes(StandardCharsets.UTF_8);

        // A fresh 12-byte IV comes from SecureRandom on every call, because GCM must not reuse an
        // IV with the same key.
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        GCMParameterSpec spec = new GCMParameterSpec(128, iv);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, spec);

        if (timestampMsStr != null) {
            cipher.updateAAD(timestampMsStr.getBytes(StandardCharsets.UTF_8));
        }
        // doFinal returns the ciphertext with the 128-bit tag appended, so the last 16 bytes are
        // split off. For a 3-byte plaintext, the result is 19 bytes and ctLen is 3.
        byte[] cipherAndTag = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        int tagLen = 16;
        int ctLen = cipherAndTag.length - tagLen;
        byte[] ct = new byte[ctLen];
        byte[] tag = new byte[tagLen];
        System.arraycopy(cipherAndTag, 0, ct, 0, ctLen);
        System.arraycopy(cipherAndTag, ctLen, tag, 0, tagLen);

        // The token is ENC:v1:iv:ct:tag. NO_WRAP keeps each field free of line breaks, and the
        // Base64 alphabet has no ':', so a reader can split the fields on colons.
        return "ENC:v1:" +Base64.encodeToString(iv, Base64.NO_WRAP)
                + ":" + Base64.encodeToString(ct, Base64.NO_WRAP)
                + ":" + Base64.encodeToString(tag, Base64.NO_WRAP)
                ;
    }
}
