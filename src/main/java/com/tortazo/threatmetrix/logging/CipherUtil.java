/*
 * Encrypts and decrypts byte arrays, and sets up stream decryption, using a key and IV supplied by
 * the caller. StringDecoder2 supplies the key algorithm and cipher transformation names at call
 * time. Around the cipher work, each method calls static methods found by reflection. It tests
 * their Integer results against the shared static fields pendingState, counter, modulus and
 * expectedRemainder, and sometimes overwrites those fields. The cipher result does not depend on
 * these tests, but any exception they raise ends the call. Every Throwable, including the
 * unwrapped cause of an InvocationTargetException, leaves through sneakyThrow unchanged, so
 * checked exceptions outside the declared throws lists can escape.
 */
package com.tortazo.threatmetrix.logging;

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

public class CipherUtil {

    /**
     * All calls share these fields. The start values 83 and 1 give
     * pendingState*(counter+pendingState) = 83*84 = 6972. That is even, so the first parity tests
     * in encrypt and decrypt do not fire.
     */
    public static int pendingState = 83;
    public static int counter = getOne();
    public static int modulus = 2;
    /**
     * No initializer, so it starts at the language default of 0.
     */
    public static int expectedRemainder;

    // Algorithm, class and method names are decoded at runtime.
    public static byte[] encrypt(byte[] data, byte[] encryptionKey, byte[] escapedIV) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        try {
            SecretKeySpec key;
            IvParameterSpec iv;
            try {
                // A null IV array fails here with NullPointerException, before the key is built.
                iv = new IvParameterSpec(escapedIV);
            }
            catch (Exception aiee) {
                throw aiee;
            }
            try {
                // SecretKeySpec throws IllegalArgumentException for a null or empty key array.
                key = new SecretKeySpec(encryptionKey, StringDecoder2.decodeA("", (char)(SeedProviderD.getSeed()^0x7b87bd47), (char)(SeedProviderA.getSeed()^0xce2595ff), (char)(SeedProviderD.getSeed()^0x7b87bd1a)));
            }
            catch (Exception aiee) {
                throw aiee;
            }

            // The product is odd only when counter is even. In that case counter is replaced by
            // the Integer the reflected method returns. A result that is not an Integer fails the
            // cast with ClassCastException.
            if ((pendingState*(counter + pendingState))%modulus != 0) {
                pendingState = 10;
                Method method = Class.forName(StringDecoder2.decodeA("", (char)(SeedProviderB.getSeed()^0x1e0ffe3e), (char)(SeedProviderC.getSeed()^0x7f2f629c), (char)(SeedProviderB.getSeed()^0x1e0ffe08))).getMethod(StringDecoder2.decodeB("", (char)(SeedProviderB.getSeed()^0x1e0ffe8c), (char)(SeedProviderA.getSeed()^0xce2595ef)));
                Object result;
                try {
                    result = method.invoke(null);
                }
                catch (InvocationTargetException ite) {
                    // Rethrows the invoked method's own exception instead of the reflection
                    // wrapper.
                    throw ite.getCause();
                }
                counter = (Integer) result;
            }
            Cipher c;
            byte[] encE = null;
            try {
                c = Cipher.getInstance(StringDecoder2.decodeB("", (char)(SeedProviderB.getSeed()^0x1e0ffe02), (char)(SeedProviderB.getSeed()^0x1e0ffe0b)));
                // Mode 1 is Cipher.ENCRYPT_MODE. init must come before doFinal, which then
                // encrypts the whole array in one call.
                c.init(1, key, iv);
                encE = c.doFinal(data);
            }
            catch (Exception aiee) {
                throw aiee;
            }

            // This runs on every encrypt call, after the ciphertext already exists. A failure here
            // still aborts the call and discards the result.
            Method method = Class.forName(StringDecoder2.decodeB("", (char)(SeedProviderD.getSeed()^0x7b87bd11), (char)(SeedProviderC.getSeed()^0x7f2f629e))).getMethod(StringDecoder2.decodeA("", (char)(SeedProviderB.getSeed()^0x1e0ffe82), (char)(SeedProviderB.getSeed()^0x1e0ffefd), (char)(SeedProviderC.getSeed()^0x7f2f6297)));
            Object result;
            try {
                result = method.invoke(null);
            }
            catch (InvocationTargetException ite) {
                throw ite.getCause();
            }
            int value = (Integer) result;
            // This only decides whether counter becomes 64. With modulus 2, a value of 3 and a
            // counter of 2 give 15, which is odd, so counter becomes 64.
            if ((value*(counter + value))%modulus != 0) {
                counter = 64;
            }
            return encE;
        }
        catch (Throwable thrown) {
            // Catches everything, including errors from the reflective calls, and rethrows it
            // unchanged.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds and initializes a decrypting cipher without reading from encrypted. The raw stream
     * and the cipher are handed to the returned DecryptingInputStream.
     */
    public static InputStream decryptStream(InputStream encrypted, byte[] encryptionKey, byte[] escapedIV) throws IOException
    {
        try {
            final IvParameterSpec iv;
            final SecretKeySpec key;
            final Cipher c;
            try {
                iv = new IvParameterSpec(escapedIV);
                key = new SecretKeySpec(encryptionKey, StringDecoder2.decodeB("", (char)(SeedProviderA.getSeed()^0xce25950d), (char)(SeedProviderB.getSeed()^0x1e0ffe09)));

                c = Cipher.getInstance(StringDecoder2.decodeA("", (char)(SeedProviderA.getSeed()^0xce259540), (char)(SeedProviderB.getSeed()^0x1e0ffe16), (char)(SeedProviderA.getSeed()^0xce2595ea)));
            } catch (Exception aiee) {
                // Setup failures become an IOException that carries only the message. The original
                // exception is not attached as its cause.
                throw new IOException(aiee.getMessage());
            }

            Method checkMethod = Class.forName(StringDecoder2.decodeB("", (char)(SeedProviderB.getSeed()^0x1e0ffeee), (char)(SeedProviderD.getSeed()^0x7b87bd1b))).getMethod(StringDecoder2.decodeA("", (char)(SeedProviderA.getSeed()^0xce259540), (char)(SeedProviderB.getSeed()^0x1e0ffe16), (char)(SeedProviderA.getSeed()^0xce2595ea)));
            Object checkResult;
            try {
                checkResult = checkMethod.invoke(null);
            } catch (InvocationTargetException ite) {
                throw ite.getCause();
            }
            // A null result makes this unboxing throw NullPointerException, which then escapes
            // through sneakyThrow.
            int checkValue = (Integer) checkResult;
            if ((checkValue*(counter + checkValue))%modulus != 0) {
                Method updateMethod = Class.forName(StringDecoder2.decodeB("", (char)(SeedProviderA.getSeed()^0xce2595e0), (char)(SeedProviderB.getSeed()^0x1e0ffe0c))).getMethod(StringDecoder2.decodeA("", (char)(SeedProviderD.getSeed()^0x7b87bde5), (char)(SeedProviderD.getSeed()^0x7b87bdce), (char)(SeedProviderB.getSeed()^0x1e0ffe08)));
                Object updateResult;
                try {
                    updateResult = updateMethod.invoke(null);
                } catch (InvocationTargetException ite) {
                    throw ite.getCause();
                }
                counter = (Integer) updateResult;
            }

            Method leftMethod = Class.forName(StringDecoder2.decodeA("", (char)(SeedProviderA.getSeed()^0xce2595b6), (char)(SeedProviderA.getSeed()^0xce2595ff), (char)(SeedProviderA.getSeed()^0xce2595eb))).getMethod(StringDecoder2.decodeB("", (char)(SeedProviderC.getSeed()^0x7f2f629d), (char)(SeedProviderA.getSeed()^0xce2595e8)));
            Object leftResult;
            try {
                leftResult = leftMethod.invoke(null);
            } catch (InvocationTargetException ite) {
                throw ite.getCause();
            }
            // leftValue and the result of the second reflective call feed one parity test. For
            // example, 3 and 2 give 3*(2+3) = 15, which is odd, so counter is replaced.
            int leftValue = (Integer) leftResult;
            Method rightMethod = Class.forName(StringDecoder2.decodeB("", (char)(SeedProviderA.getSeed()^0xce25951f), (char)(SeedProviderA.getSeed()^0xce2595e2))).getMethod(StringDecoder2.decodeA("", (char)(SeedProviderA.getSeed()^0xce2595ae), (char)(SeedProviderC.getSeed()^0x7f2f6226), (char)(SeedProviderC.getSeed()^0x7f2f6295)));
            Object rightResult;
            try {
                rightResult = rightMethod.invoke(null);
            } catch (InvocationTargetException ite) {
                throw ite.getCause();
            }
            if ((leftValue*(((Integer) rightResult).intValue() + leftValue))%modulus != 0) {
                Method updateMethod = Class.forName(StringDecoder2.decodeB("", (char)(SeedProviderA.getSeed()^0xce2595ba), (char)(SeedProviderA.getSeed()^0xce2595ee))).getMethod(StringDecoder2.decodeA("", (char)(SeedProviderC.getSeed()^0x7f2f62a9), (char)(SeedProviderB.getSeed()^0x1e0ffebe), (char)(SeedProviderC.getSeed()^0x7f2f6297)));
                Object updateResult;
                try {
                    updateResult = updateMethod.invoke(null);
                } catch (InvocationTargetException ite) {
                    throw ite.getCause();
                }
                counter = (Integer) updateResult;
            }

            try {
                // Uses Cipher.DECRYPT_MODE. Failures in init, such as an unsuitable key or IV, are
                // also turned into IOException.
                c.init(Cipher.DECRYPT_MODE, key, iv);
                return new DecryptingInputStream(encrypted, c);
            } catch (Exception aiee) {
                throw new IOException(aiee.getMessage());
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Mirrors encrypt with the same key and IV setup, then decrypts the whole array with a single
     * doFinal in Cipher.DECRYPT_MODE.
     */
    public static byte[] decrypt(byte[] encrypted, byte[] encryptionKey, byte[] escapedIV) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        try {
            SecretKeySpec key;
            IvParameterSpec iv;
            try {
                iv = new IvParameterSpec(escapedIV);
                key = new SecretKeySpec(encryptionKey, StringDecoder2.decodeB("", (char)(SeedProviderC.getSeed()^0x7f2f6263), (char)(SeedProviderA.getSeed()^0xce2595e2)));
            }
            catch (Exception aiee) {
                throw aiee;
            }

            // The first of three characters for the transformation name. All three are computed
            // ahead of the getInstance call below and passed to decodeA there.
            char nameChar1 = (char)(SeedProviderD.getSeed()^0x7b87bd5f);
            // With the start values the product 6972 is even. So pendingState and counter are
            // overwritten only after some other call has made counter even.
            if ((pendingState*(counter + pendingState))%modulus != 0) {
                pendingState = 17;
                counter = 99;
            }
            char nameChar2 = (char)(SeedProviderC.getSeed()^0x7f2f6226);
            char nameChar3 = (char)(SeedProviderC.getSeed()^0x7f2f6295);
            // previousState equals pendingState at this point. The test below computes
            // (previousState + result)*pendingState modulo modulus. If that differs from
            // expectedRemainder (0 at first), both pendingState and expectedRemainder are set to
            // 77.
            int previousState = pendingState;
            Method method = Class.forName(StringDecoder2.decodeA("", (char)(SeedProviderB.getSeed()^0x1e0ffe27), (char)(SeedProviderA.getSeed()^0xce259595), (char)(SeedProviderC.getSeed()^0x7f2f6296))).getMethod(StringDecoder2.decodeA("", (char)(SeedProviderA.getSeed()^0xce2595b2), (char)(SeedProviderA.getSeed()^0xce25951e), (char)(SeedProviderD.getSeed()^0x7b87bd1e)));
            Object result;
            try {
                result = method.invoke(null);
            }
            catch (InvocationTargetException ite) {
                throw ite.getCause();
            }
            if (((previousState + ((Integer) result).intValue())*pendingState)%modulus != expectedRemainder) {
                pendingState = 77;
                expectedRemainder = 77;
            }
            Cipher c;
            byte[] encD = null;
            try {
                c = Cipher.getInstance(StringDecoder2.decodeA("", nameChar1, nameChar2, nameChar3));
                c.init(Cipher.DECRYPT_MODE, key, iv);
            }
            catch (Exception aiee) {
                throw aiee;
            }
            try {
                // Decrypts the whole array in one step. Failures from doFinal, such as
                // BadPaddingException, reach the caller unchanged through sneakyThrow.
                encD = c.doFinal(encrypted);
            }
            catch (Exception aiee) {
                throw aiee;
            }
            return encD;
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Gives counter its starting value of 1 during class initialization.
     */
    public static int getOne() {
        return 1;
    }

    public static int getTwentyNine() {
        return 29;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable T is erased, so no check happens at runtime and the
        // original Throwable is thrown. The RuntimeException return type only lets callers write
        // throw sneakyThrow(...) so the compiler treats that path as ending.
        throw (T) thrown;
    }

}
