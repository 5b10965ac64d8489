/*
 * Encrypts a string with a public RSA key embedded as Base64 X.509 text and returns the ciphertext
 * as single-line Base64. Each call decodes the key and builds a new cipher, and no state is kept
 * between calls.
 */
package com.ralrano.rn.payment.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {

    public static String encrypt(String text) throws Exception {
        String Key = "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEA243TNq4wFuNanISA0RsJZBmbM4njhDI+7LqkJFTQh2PB1TuTXFOgmQ551vvDzGLkoIh5Y9REImrlSuuWMOjVzkEkZXn4oaj0vKOz3XKn8sDLvAsXT6mhDxx6kkNxKAC53PD7ySnyL5BJS0vFluRu28lgTjq+6+EbpGZ0nqqLb0f4ifVmHKqF949WU+BObAzohbo9Exmfhmda9pBgeRo9a/2LUZ0HebK81NC9l9SIEZLQEwx5yGgy674RFe9pNj2L7YfVagXkMwTy3/QsTD7bD+qGMXq11Z1joA5lXSU3stKrrNCE7qrRyEy6dsCJjjk3JWdyBB8OX+D/f5CMW0E+/uPBVkjFXf7Dlw6LYZU62SNZID9T8Mu91yD3AZW0+5HrrKibetpm3bR8X4Vb+M1//Y/TsguKdI33z0d1efC1HflCEuHFVgvpC3+NK89t9NJ6WnWrNTon+zp9rpWJA6dgg+RyKzgqVkfWcgFSe/72RQHJLIrfo+3b4emkA4NMZY5zQbsOXBCoyAW3DKyspTIIVwXqUE0JWiXVqtsUKZzjjS/gMJ9q4ZuZhXTp3VwJLtOmcv11og5kHysZePpYdTAF9ujrkJSLRIeiiZXhscymZTK8Uu2H3Ysx/zJELSbkLgjdTK8XIe9bq8BJOCMAIMwj8E0HuIHwqLjX3di5eoKHTFsCAwEAAQ==";
        // Strips any whitespace so that a key split across lines still decodes as one Base64
        // block.
        Key = Key.replaceAll("\\s+", "");

        // Decode Base64 public key
        byte[] keyBytes = Base64.decode(Key, Base64.DEFAULT);

        // Create public key
        X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(spec);

        // Encrypt the text with RSA public key
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // PKCS#1 v1.5 padding limits the plaintext to the key's modulus size in bytes minus 11.
        // Longer UTF-8 input makes doFinal throw, and the exception propagates to the caller.
        byte[] encryptedBytes = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP produces the output as one line with no inserted line breaks.
        String encryptedBase64Str = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);

        return encryptedBase64Str;
    }
}
