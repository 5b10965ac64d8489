/*
 * Wraps Android Keystore calls: it creates a key pair under an alias in a named provider, and
 * reads a private key's KeyInfo to report whether the key was generated in the store and whether
 * it sits in secure hardware. Both checks go through getKeyInfo, which yields null when platform
 * features are off, the SDK level is below M, the key is null, or the factory lookup fails, and
 * each caller maps that null to its own default. Failures are logged through Log2 and turned into
 * null or boolean results instead of being thrown.
 */
package com.tortazo.threatmetrix.tmxprofiling;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.KeyChain;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;

/**
 * A util class that wraps Android Keystore APIs available from API level 23
 */
public class KeyChainHelper {
    // Opaque state values; they are updated along the way but never affect any result.
    public static int checkValue = 0;
    public static int modulus = (7 - 5);
    public static int seedB = 67;
    public static int increment = 1;

    /**
     * Tag passed to every Log2 call in this class.
     */
    private final static String logTag = Log2.tagFor(KeyChainHelper.class);

    private KeyChainHelper() {
        // This class is non-instantiable
    }

    /**
     * Generates a key pair in the given key store provider
     * @param algorithm - key algorithm
     * @param provider - android key store provider
     * @param alias - alias name of key pair to be generated
     * @return Key pair, or null if it could not be generated
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static KeyPair generateHardwareKeyPair(String algorithm, String provider, String alias) {
        // The feature switch is checked before any keystore API is touched; when it is off, the
        // method logs at debug level and returns null.
        if (!Platform.Features.isEnabled()) {
            Log2.Debug.message(logTag, TextDecoder.decodeWithThreeKeys("",
                    (char) (SeedTable.current() ^ 0xdb0a648b),
                    (char) (SeedStore.current() ^ 0x18504eb2),
                    (char) (SeedSource.current() ^ 0x8d8f82f)));
            return null;
        }
        // Algorithms that KeyChain reports as unsupported return null at once, with no log entry.
        if (!KeyChain.isKeyAlgorithmSupported(algorithm))
            return null;
        KeyPair kp = null;
        try {
            // Looking up the generator by both algorithm and provider can throw
            // NoSuchAlgorithmException or NoSuchProviderException; both are caught below.
            KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, provider);
            // The alias names the key entry, and the two purposes are OR-ed into one bit mask so
            // the key may both encrypt and sign.
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT |
                                            KeyProperties.PURPOSE_SIGN)
                    .setDigests(TextDecoder.decodeWithTwoKeys("",
                            (char) (SeedProvider.current() ^ 0xf293769b),
                            (char) (SeedProvider.current() ^ 0xf29376b4)));
            // Only when the algorithm equals one specific decoded name are signature paddings
            // added before build; any other algorithm gets the plain spec. initialize throws
            // InvalidAlgorithmParameterException if the provider rejects the spec.
            generator.initialize((TextDecoder.decodeWithThreeKeys("",
                    (char) (SeedSource.current() ^ 0x8d8f86d),
                    (char) (SeedStore.current() ^ 0x18504ee8),
                    (char) (SeedSource.current() ^ 0x8d8f82e)).equals(algorithm)) ?
                (builder.setSignaturePaddings(TextDecoder.decodeWithThreeKeys("",
                        (char) (SeedSource.current() ^ 0x8d8f8d7),
                        (char) (SeedTable.current() ^ 0xdb0a6449),
                        (char) (SeedSource.current() ^ 0x8d8f82a))).build()) : (builder.build()));
            // kp is assigned only here, so if any earlier step throws it stays null.
            kp = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException ex) {
            // Each of the three handlers only logs, at debug, warn or error level according to the
            // exception type, and leaves kp null.
            Log2.Debug.format(logTag, TextDecoder.decodeWithTwoKeys("",
                    (char) (SeedTable.current() ^ 0xdb0a64d7),
                    (char) (SeedStore.current() ^ 0x18504ee1)), ex.toString());
            // n*(n+1) is always even, so modulo 2 it is 0; with the starting values, (1+67)*67 =
            // 4556 and 4556 % 2 = 0, which equals checkValue 0, so the block is skipped.
            if ((KeyChainHelper.increment + KeyChainHelper.seedB) * KeyChainHelper.seedB % KeyChainHelper.modulus
                    != KeyChainHelper.checkValue) {
                KeyChainHelper.seedB = KeyChainHelper.getOffsetFourteen();
                KeyChainHelper.checkValue = 30;
            }
        } catch (InvalidAlgorithmParameterException | NoSuchProviderException ex) {
            Log2.warn(logTag, TextDecoder.decodeWithTwoKeys("",
                    (char) (SeedTable.current() ^ 0xdb0a6469),
                    (char) (SeedStore.current() ^ 0x18504eec)), ex.toString());
        } catch (Throwable ex) {
            int storeKey = SeedStore.current();
            if ((KeyChainHelper.increment + KeyChainHelper.seedB) * KeyChainHelper.seedB % KeyChainHelper.modulus
                    != KeyChainHelper.checkValue) {
                KeyChainHelper.seedB = KeyChainHelper.getOffsetFourteen();
                KeyChainHelper.checkValue = 17;
            }
            Log2.error(logTag, TextDecoder.decodeWithThreeKeys("",
                    (char) (storeKey ^ 0x18504ec7),
                    (char) (SeedStore.current() ^ 0x18504e21),
                    (char) (SeedProvider.current() ^ 0xf29376b7)), ex.toString());
        }

        // Null means the key pair was not produced, for whatever reason.
        return kp;
    }


    /**
     * Verifies that the given private key was generated inside the key store, not imported into it
     * @param privateKey - private key to be verified.
     * @param provider - android key store provider
     * @return true if the key was generated, or if its key info is not available
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isGeneratedKey(PrivateKey privateKey, String provider) {
        // Null here covers disabled features, an SDK level below M, a null key, and any failure
        // inside getKeyInfo.
        KeyInfo keyInfo = getKeyInfo(privateKey, provider);
        boolean isGenerated = true;
        // Unknown key info counts as generated, so this method returns false only when an origin
        // is known and differs.
        if (keyInfo == null) {
            Log2.Debug.message(logTag, TextDecoder.decodeWithTwoKeys("",
                    (char) (SeedTable.current() ^ 0xdb0a644b),
                    (char) (SeedTable.current() ^ 0xdb0a640e)));
            return isGenerated;
        } else {
            // Any origin other than ORIGIN_GENERATED, such as an imported key, gives false.
            if (keyInfo.getOrigin() != KeyProperties.ORIGIN_GENERATED) {
                return false;
            }
            // Always throws; the handler resets seedB.
            int zero = 0;
            try {
                while (true) {
                    zero /= 0;
                }
            } catch (Exception ex) {
                KeyChainHelper.seedB = 41;
            }
            // seedB was just set to 41, so (41+1)*41 = 1722, which is even; the result is 0,
            // matching checkValue, and the block is skipped.
            if ((KeyChainHelper.seedB + KeyChainHelper.getOffsetOne()) * KeyChainHelper.seedB % KeyChainHelper.modulus
                    != KeyChainHelper.checkValue) {
                KeyChainHelper.seedB = KeyChainHelper.getOffsetFourteen();
                KeyChainHelper.checkValue = KeyChainHelper.getOffsetFourteen();
            }
            return isGenerated;
        }
    }

    /**
     * Check if the given private key resides in the secure hardware
     * @param keyData - private key
     * @param provider - android key store provider
     * @return true if the key resides in the secure hardware
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isKeyInsideSecureHardware(PrivateKey keyData, String provider) {
        KeyInfo keyInfo = getKeyInfo(keyData, provider);
        boolean isInsideSecureHardware = true;
        // Unlike isGeneratedKey, missing key info gives false here, so the two checks have
        // opposite defaults.
        if (keyInfo == null) {
            Log2.Debug.message(logTag, TextDecoder.decodeWithThreeKeys("",
                    (char) (SeedProvider.current() ^ 0xf29376f8),
                    (char) (SeedProvider.current() ^ 0xf29376b0),
                    (char) (SeedTable.current() ^ 0xdb0a6405)));
            return false;
        } else {
            // The answer comes from KeyInfo alone; the code below only builds the log line.
            isInsideSecureHardware = keyInfo.isInsideSecureHardware();
            String prefix = TextDecoder.decodeWithThreeKeys("",
                    (char) (SeedSource.current() ^ 0x8d8f822),
                    (char) (SeedTable.current() ^ 0xdb0a6445),
                    (char) (SeedTable.current() ^ 0xdb0a6404));
            if ((KeyChainHelper.increment + KeyChainHelper.seedB) * KeyChainHelper.seedB % KeyChainHelper.modulus
                    != KeyChainHelper.getOffsetZero()) {
                KeyChainHelper.seedB = KeyChainHelper.getOffsetFourteen();
                KeyChainHelper.checkValue = KeyChainHelper.getOffsetFourteen();
            }

            // String concatenation turns the boolean into "true" or "false" after the decoded
            // prefix.
            String message = prefix + isInsideSecureHardware;

            if (KeyChainHelper.seedB * (KeyChainHelper.increment + KeyChainHelper.seedB) % KeyChainHelper.modulus != 0) {
                KeyChainHelper.seedB = KeyChainHelper.getOffsetFourteen();
                KeyChainHelper.checkValue = 98;
            }

            // The result is logged at debug level on every successful lookup.
            Log2.Debug.message(logTag, message);

            return isInsideSecureHardware;
        }
    }

    /**
     * Get the algorithm, origin, key size, secure hardware info and algorithms
     * @param keyData - private key
     * @param provider - android key store provider
     * @return KeyInfo of the given private key, or null if it is not available
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static KeyInfo getKeyInfo(PrivateKey keyData, String provider) {
        KeyFactory keyfactory;
        KeyInfo keyInfo = null;
        // The conditions short-circuit from left to right, so the SDK level and the key are
        // examined only when features are enabled.
        if (!Platform.Features.isEnabled()
                || Platform.Device.Version.sdkLevel < Build.VERSION_CODES.M || keyData == null)
            return keyInfo;
        try {
            // The factory is chosen by the key's own algorithm, so callers pass only the provider.
            keyfactory = KeyFactory.getInstance(keyData.getAlgorithm(), provider);
            // Asking for KeyInfo.class succeeds only for keys that belong to this provider;
            // otherwise InvalidKeySpecException is thrown and caught below.
            keyInfo = keyfactory.getKeySpec(keyData, KeyInfo.class);
        } catch (NoSuchAlgorithmException ex) {
            Log2.Debug.format(logTag, TextDecoder.decodeWithThreeKeys("",
                    (char) (SeedTable.current() ^ 0xdb0a6401),
                    (char) (SeedSource.current() ^ 0x8d8f8fa),
                    (char) (SeedSource.current() ^ 0x8d8f82e)), ex.toString());
            if ((KeyChainHelper.getOffsetFourteen() + KeyChainHelper.increment) * KeyChainHelper.getOffsetFourteen() % KeyChainHelper.modulus
                    != KeyChainHelper.checkValue) {
                KeyChainHelper.seedB = KeyChainHelper.getOffsetFourteen();
                KeyChainHelper.checkValue = KeyChainHelper.getOffsetFourteen();
            }
        } catch (NoSuchProviderException | InvalidKeySpecException ex) {
            Log2.warn(logTag, TextDecoder.decodeWithTwoKeys("",
                    (char) (SeedTable.current() ^ 0xdb0a6436),
                    (char) (SeedProvider.current() ^ 0xf29376b1)), ex.toString());
        } catch (Throwable ex) {
            // The format is decoded before the state check and then used for the error log
            // together with the exception text.
            String format = TextDecoder.decodeWithTwoKeys("",
                    (char) (SeedProvider.current() ^ 0xf29376e5),
                    (char) (SeedProvider.current() ^ 0xf29376b3));
            if (KeyChainHelper.seedB * (KeyChainHelper.increment + KeyChainHelper.seedB) % KeyChainHelper.modulus != 0) {
                KeyChainHelper.seedB = KeyChainHelper.getOffsetFourteen();
                KeyChainHelper.checkValue = 90;
            }
            Log2.error(logTag, format, ex.toString());

        }
        // keyInfo keeps its null start value on every early return and every caught exception.
        return keyInfo;
    }

    /**
     * Fixed constant used in the state-update conditions and assignments above.
     */
    public static int getOffsetFourteen() {
        return 14;
    }

    public static int getOffsetOne() {
        return 1;
    }

    public static int getOffsetZero() {
        return 0;
    }

}
