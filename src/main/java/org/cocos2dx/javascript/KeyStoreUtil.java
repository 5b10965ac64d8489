/*
 * Creates an RSA key pair and keeps it in static fields. Strings become Base64 ciphertext by
 * encrypting with the private key, and decrypting with the public key turns them back. The keys
 * must be set before encrypt or decrypt runs, either by generateKey or by assigning the fields
 * from getPrivateKey and getPublicKey. Those two rebuild keys from the Base64 strings that
 * generateKey exposes through its two getters. Failures inside encrypt, decrypt and generateKey
 * are printed and swallowed, so callers see an empty string or unchanged keys rather than an
 * exception.
 */
package org.cocos2dx.javascript;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class KeyStoreUtil {

    /**
     * Shared by every caller: encrypt reads the private key and decrypt reads the public key. Both
     * must come from the same pair for a round trip to return the original text.
     */
    public static PublicKey publicKey_;
    public static PrivateKey privateKey_;
    /**
     * Both strings stay empty until generateKey succeeds, so their getters return an empty string
     * before that.
     */
    private static String privateKeyString_ = "";
    private static String publicKeyString_ = "";

    /**
     * Malformed Base64, a key from another pair or damaged ciphertext all land in the catch
     * blocks. An empty result therefore signals failure, though decrypting an encrypted empty
     * string also returns it.
     */
    public static String decrypt(String value){
        try {
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.DECRYPT_MODE, KeyStoreUtil.publicKey_); // 公钥解密
            // 输入为 encrypt 生成的 Base64 字符串
            return new String(cipher.doFinal(Base64.decode(value, Base64.DEFAULT)));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * String bytes use the platform default charset here and in decrypt, so both ends need the
     * same default. With a 1024-bit key the whole input must fit in one RSA block; longer text
     * makes doFinal throw and the method returns an empty string.
     */
    public static String encrypt(String value){
        try {
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.ENCRYPT_MODE, KeyStoreUtil.privateKey_); // 私钥加密
            // Base64.DEFAULT inserts line breaks into long output, and the decode in decrypt
            // accepts them.
            return Base64.encodeToString( cipher.doFinal(value.getBytes()),Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Each call replaces both keys and both strings with a fresh pair, so text encrypted under an
     * earlier pair no longer decrypts.
     */
    public static void generateKey(){

        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
            // A 1024-bit key gives 128-byte ciphertext, which encrypt encodes as 172 Base64
            // characters before line breaks.
            keyPairGenerator.initialize(1024);
            KeyPair keyPair = keyPairGenerator.generateKeyPair();

            RSAPublicKey rsaPublicKey = (RSAPublicKey) keyPair.getPublic();
            RSAPrivateKey rsaPrivateKey = (RSAPrivateKey) keyPair.getPrivate();

            // 私钥
            PKCS8EncodedKeySpec pkcs8 = new PKCS8EncodedKeySpec(
                    rsaPrivateKey.getEncoded());
            // The key is rebuilt from its PKCS#8 encoding, giving the same form that getPrivateKey
            // produces when the saved string is read back.
            privateKey_ = KeyFactory.getInstance("RSA").generatePrivate(pkcs8);

            // 公钥
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(
                    rsaPublicKey.getEncoded());
            publicKey_ = KeyFactory.getInstance("RSA").generatePublic(x509EncodedKeySpec);

            // Flag 0 is Base64.DEFAULT, the flag getPrivateKey and getPublicKey decode with, so
            // these strings can be passed straight back to them.
            privateKeyString_ = new String(Base64.encode(privateKey_.getEncoded(), 0));
            publicKeyString_ = new String(Base64.encode(publicKey_.getEncoded(), 0));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes Base64 PKCS#8 key bytes; bad Base64 or invalid key bytes throw, and initFile in
     * LocalStoreHelper catches that.
     */
    public static PrivateKey getPrivateKey(String key) throws Exception {
        byte[] keyBytes;
        keyBytes = Base64.decode(key, Base64.DEFAULT);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
        return privateKey;
    }

    public static String getPrivateKeyString() {
        return privateKeyString_;
    }

    /**
     * X.509 counterpart of getPrivateKey, used with the public key string saved by generateKey.
     */
    public static PublicKey getPublicKey(String key) throws Exception {
        byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        return publicKey;
    }

    public static String getPublicKeyString() {
        return publicKeyString_;
    }
}
