package com.tortazo.threatmetrix.background;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherHelper {
    public static int stepCount = 1;
    public static int cachedCount = 0;
    public static int blockIndex = 63;
    public static int modulus = 2;
    public static InputStream decryptStream(InputStream inputStream, byte[] secretKey, byte[] initialVector) throws IOException {
        try {
            IvParameterSpec ivParams;
            SecretKeySpec keySpec;
            char transformationKey;
            try {
                ivParams = new IvParameterSpec(initialVector);
                keySpec = new SecretKeySpec(secretKey, CharStrings.decodeString("", (char) (ConstantSourceD.getValue() ^ 0xd729815d), (char) (PseudoRandom.nextInt() ^ 0x015a6ce0)));
                transformationKey = (char) (SeedGenerator.getSeed() ^ 0x82a67397);
            } catch (Exception err) {
                throw new IOException(err.getMessage());
            }
            if ((blockIndex * (stepCount + blockIndex) % modulus) != 0) {
                blockIndex = 31;
                stepCount = 46;
            }
            Cipher cipher;
            try {
                cipher = Cipher.getInstance(CharStrings.decodeString("", transformationKey, (char) (ConstantSourceD.getValue() ^ 0xd729811a)));
            } catch (Exception err) {
                throw new IOException(err.getMessage());
            }
            if (((stepCount + blockIndex) * blockIndex % modulus) != cachedCount) {
                blockIndex = 44;
                // Reads the counter from a static method looked up by name.
                Method method = Class.forName(CharStrings.decodeString("", (char) (KeySource.getKey() ^ 0xe8aab688), (char) (KeySource.getKey() ^ 0xe8aab6c3)))
                        .getMethod(CharStrings.decodeString("", (char) (KeySource.getKey() ^ 0xe8aab679), (char) (SeedGenerator.getSeed() ^ 0x82a67321)));
                Object result;
                try {
                    result = method.invoke(null);
                } catch (InvocationTargetException err) {
                    throw err.getCause();
                }
                cachedCount = (Integer) result;
            }
            try {
                cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParams);
                return new DecryptingInputStream(inputStream, cipher);
            } catch (Exception err) {
                throw new IOException(err.getMessage());
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static byte[] decryptBlock(byte[] data, byte[] key, byte[] initialVector) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        try {
            Cipher cipher;
            byte[] decryptedData;
            IvParameterSpec ivParams = new IvParameterSpec(initialVector);
            // Reads a seed from a static method looked up by name.
            Method seedMethod = Class.forName(CharStrings.decodeString("", (char) (SeedGenerator.getSeed() ^ 0x82a67334), (char) (KeySource.getKey() ^ 0xe8aab69c), (char) (KeySource.getKey() ^ 0xe8aab6cd)))
                    .getMethod(CharStrings.decodeString("", (char) (KeySource.getKey() ^ 0xe8aab69c), (char) (PseudoRandom.nextInt() ^ 0x015a6c8f), (char) (ConstantSourceD.getValue() ^ 0xd729811a)));
            Object seedResult;
            try {
                seedResult = seedMethod.invoke(null);
            } catch (InvocationTargetException err) {
                throw err.getCause();
            }
            int seed = (Integer) seedResult;
            if ((seed * (stepCount + seed) % modulus) != 0) {
                Method indexMethod = Class.forName(CharStrings.decodeString("", (char) (KeySource.getKey() ^ 0xe8aab672), (char) (PseudoRandom.nextInt() ^ 0x015a6c5a), (char) (ConstantSourceD.getValue() ^ 0xd7298119)))
                        .getMethod(CharStrings.decodeString("", (char) (PseudoRandom.nextInt() ^ 0x015a6ce1), (char) (PseudoRandom.nextInt() ^ 0x015a6c3a), (char) (ConstantSourceD.getValue() ^ 0xd729811f)));
                Object indexResult;
                try {
                    indexResult = indexMethod.invoke(null);
                } catch (InvocationTargetException err) {
                    throw err.getCause();
                }
                blockIndex = (Integer) indexResult;
                Method countMethod = Class.forName(CharStrings.decodeString("", (char) (SeedGenerator.getSeed() ^ 0x82a67332), (char) (ConstantSourceD.getValue() ^ 0xd72981de), (char) (SeedGenerator.getSeed() ^ 0x82a67325)))
                        .getMethod(CharStrings.decodeString("", (char) (SeedGenerator.getSeed() ^ 0x82a67365), (char) (SeedGenerator.getSeed() ^ 0x82a673f5), (char) (PseudoRandom.nextInt() ^ 0x015a6ceb)));
                Object countResult;
                try {
                    countResult = countMethod.invoke(null);
                } catch (InvocationTargetException err) {
                    throw err.getCause();
                }
                cachedCount = (Integer) countResult;
            }
            SecretKeySpec decryptionKey = new SecretKeySpec(key, CharStrings.decodeString("", (char) (SeedGenerator.getSeed() ^ 0x82a67322), (char) (SeedGenerator.getSeed() ^ 0x82a673bc), (char) (SeedGenerator.getSeed() ^ 0x82a67325)));
            char transformationFirst = (char) (SeedGenerator.getSeed() ^ 0x82a67340);
            char transformationSecond = (char) (ConstantSourceD.getValue() ^ 0xd729811e);
            if (((stepCount + blockIndex) * blockIndex % modulus) != cachedCount) {
                blockIndex = 53;
                Method countMethod = Class.forName(CharStrings.decodeString("", (char) (KeySource.getKey() ^ 0xe8aab691), (char) (KeySource.getKey() ^ 0xe8aab6b0), (char) (SeedGenerator.getSeed() ^ 0x82a67325)))
                        .getMethod(CharStrings.decodeString("", (char) (KeySource.getKey() ^ 0xe8aab67c), (char) (PseudoRandom.nextInt() ^ 0x015a6ced)));
                Object countResult;
                try {
                    countResult = countMethod.invoke(null);
                } catch (InvocationTargetException err) {
                    throw err.getCause();
                }
                cachedCount = (Integer) countResult;
            }
            cipher = Cipher.getInstance(CharStrings.decodeString("", transformationFirst, transformationSecond));
            cipher.init(Cipher.DECRYPT_MODE, decryptionKey, ivParams);
            decryptedData = cipher.doFinal(data);
            return decryptedData;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static byte[] encryptBlock(byte[] data, byte[] key, byte[] initialVector) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        try {
            Cipher cipher;
            byte[] encryptedData;
            IvParameterSpec ivParams = new IvParameterSpec(initialVector);
            SecretKeySpec encryptionKey = new SecretKeySpec(key, CharStrings.decodeString("", (char) (KeySource.getKey() ^ 0xe8aab640), (char) (KeySource.getKey() ^ 0xe8aab612), (char) (PseudoRandom.nextInt() ^ 0x015a6ce9)));
            cipher = Cipher.getInstance(CharStrings.decodeString("", (char) (KeySource.getKey() ^ 0xe8aab63a), (char) (SeedGenerator.getSeed() ^ 0x82a67320)));
            if (((blockIndex + stepCount) * blockIndex % modulus) != cachedCount) {
                if (((stepCount + blockIndex) * blockIndex % modulus) != cachedCount) {
                    Method indexMethod = Class.forName(CharStrings.decodeString("", (char) (PseudoRandom.nextInt() ^ 0x015a6cb4), (char) (ConstantSourceD.getValue() ^ 0xd7298117)))
                            .getMethod(CharStrings.decodeString("", (char) (SeedGenerator.getSeed() ^ 0x82a673ba), (char) (SeedGenerator.getSeed() ^ 0x82a67331), (char) (SeedGenerator.getSeed() ^ 0x82a67327)));
                    Object indexResult;
                    try {
                        indexResult = indexMethod.invoke(null);
                    } catch (InvocationTargetException err) {
                        throw err.getCause();
                    }
                    blockIndex = (Integer) indexResult;
                    cachedCount = 63;
                }
                Method indexMethod = Class.forName(CharStrings.decodeString("", (char) (ConstantSourceD.getValue() ^ 0xd7298195), (char) (SeedGenerator.getSeed() ^ 0x82a673fc), (char) (KeySource.getKey() ^ 0xe8aab6ca)))
                        .getMethod(CharStrings.decodeString("", (char) (ConstantSourceD.getValue() ^ 0xd72981ef), (char) (KeySource.getKey() ^ 0xe8aab6ce)));
                Object indexResult;
                try {
                    indexResult = indexMethod.invoke(null);
                } catch (InvocationTargetException err) {
                    throw err.getCause();
                }
                blockIndex = (Integer) indexResult;
                Method countMethod = Class.forName(CharStrings.decodeString("", (char) (PseudoRandom.nextInt() ^ 0x015a6cef), (char) (KeySource.getKey() ^ 0xe8aab652), (char) (KeySource.getKey() ^ 0xe8aab6cb)))
                        .getMethod(CharStrings.decodeString("", (char) (SeedGenerator.getSeed() ^ 0x82a67340), (char) (SeedGenerator.getSeed() ^ 0x82a67325)));
                Object countResult;
                try {
                    countResult = countMethod.invoke(null);
                } catch (InvocationTargetException err) {
                    throw err.getCause();
                }
                cachedCount = (Integer) countResult;
            }
            cipher.init(Cipher.ENCRYPT_MODE, encryptionKey, ivParams);
            encryptedData = cipher.doFinal(data);
            return encryptedData;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static int getBlockSize() {
        return 21;
    }

    // Rethrows any throwable unchanged, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
