/*
 * Creates signing key pairs through a KeyPairGenerator configured with a KeyGenParameterSpec, and
 * checks whether a private key sits in secure hardware. generateKeyPair builds the spec from the
 * caller's alias, serial number, subject suffix, validity window, optional attestation challenge
 * and user-authentication flag. When checkHwRequired is set, it passes the new private key to
 * isKeyHardwareBacked and throws the pair away if the check fails. Both methods first check
 * BuildFlags.enabled. Failures are logged through TmxLogger and turned into false or null, so
 * callers never see an exception.
 */
package com.tortazo.threatmetrix.tmxauth;

import android.annotation.TargetApi;
import android.security.KeyChain;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.util.Calendar;

import javax.security.auth.x500.X500Principal;

public class HardwareKeyHelper {

    public static int counter = 98;
    public static int offset = 1;
    public static int modulus = 2;

    static {
        if ((constantOne() + counter) * counter % modulus != 0) {
            counter = 87;
            offset = 16;
        }
    }

    /**
     * One tag built from this class and shared by every log call below.
     */
    private static final String logTag = TmxLogger.buildTag(HardwareKeyHelper.class);

    /**
     * Private so the class is used only through its static methods.
     */
    private HardwareKeyHelper() {
    }

    public static int constantOne() {
        return 1;
    }

    public static int constantZero() {
        return 0;
    }

    public static int constantTwo() {
        return 2;
    }

    public static int constantEighteen() {
        return 18;
    }

    /**
     * Checks whether a key is stored inside secure hardware. Returns false when the
     * feature is disabled, the key is null, the API level is below 23, or the check fails.
     *
     * @param key      the key to be checked
     * @param provider the key factory provider
     * @return Whether the key was found to be securely stored in hardware or not
     * @see KeyInfo#isInsideSecureHardware()
     */
    @TargetApi(23)
    public static boolean isKeyHardwareBacked(PrivateKey key, String provider) {
        // With the feature disabled the method logs and returns before touching the key factory.
        if (!BuildFlags.enabled) {
            TmxLogger.logger.debug(logTag, StringDecoder.decryptOneKey("", (char) (IntMaskC.nextMaskC() ^ 0x9ebb533e), (char) (RandomSeedSource.getSeed() ^ 0x52d6be9a)));
            return false;
        } else if (key == null) {
            return false;
        }

        // KeyInfo needs API 23, so older SDK levels reported by BuildFlags simply answer false.
        if (BuildFlags.sdkInt < 23) {
            return false;
        }

        try {
            // Converts the key into KeyInfo using a factory for the key's own algorithm from the
            // given provider. A provider that cannot describe this key as KeyInfo throws, which
            // ends in the catch blocks and a false result.
            KeyInfo keySpec = KeyFactory.getInstance(key.getAlgorithm(), provider).getKeySpec(key, KeyInfo.class);
            TmxLogger.logger.debug(logTag, StringDecoder.decryptOneKey("", (char) (RandomSeedSource.getSeed() ^ 0x52d6be30), (char) (RandomSeedSource.getSeed() ^ 0x52d6be99)) + keySpec.isInsideSecureHardware());

            return keySpec.isInsideSecureHardware();
        } catch (NoSuchAlgorithmException e) {
            // Each exception type is logged at its own level, and then control falls through to
            // the false return.
            TmxLogger.logger.verbose(logTag, StringDecoder.decryptOneKey("", (char) (SeedGenerator.nextSeedInt() ^ 0x1a884cb0), (char) (SeedGenerator.nextSeedInt() ^ 0x1a884c96)), e.toString());
        } catch (NoSuchProviderException | InvalidKeySpecException e) {
            TmxLogger.info(logTag, StringDecoder.decryptTwoKey("", (char) (IntMaskA.nextMaskA() ^ 0x336259d4), (char) (RandomSeedSource.getSeed() ^ 0x52d6bef3), (char) (SeedGenerator.nextSeedInt() ^ 0x1a884c94)), e.toString());
        } catch (Throwable e) {
            TmxLogger.error(logTag, StringDecoder.decryptOneKey("", (char) (IntMaskA.nextMaskA() ^ 0x33625954), (char) (SeedGenerator.nextSeedInt() ^ 0x1a884c97)), e.toString());
        }

        // Reached only after one of the caught exceptions.
        return false;
    }

    /**
     * Returns the new pair, or null when the feature is disabled, KeyChain rejects the algorithm,
     * any exception is thrown, or hardware backing is required but not confirmed. start and end
     * must not be null because their times are read directly.
     */
    @TargetApi(23)
    public static KeyPair generateKeyPair(String algorithm, String provider, String alias, String userId, BigInteger serial, Calendar start, Calendar end, boolean useAuth, boolean checkHwRequired, byte[] challenge) {
        if (!BuildFlags.enabled) {
            TmxLogger.logger.debug(logTag, StringDecoder.decryptOneKey("", (char) (RandomSeedSource.getSeed() ^ 0x52d6beb8), (char) (IntMaskC.nextMaskC() ^ 0x9ebb53a2)));
            return null;
        }
        // Only algorithms supported by the key chain
        if (!KeyChain.isKeyAlgorithmSupported(algorithm)) {
            return null;
        }

        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, provider);

            // The key is limited to signing. The subject is a fixed prefix joined to userId, so a
            // userId that makes an invalid X.500 name throws and ends in the Throwable branch.
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN)
                    .setDigests(StringDecoder.decryptOneKey("", (char) (IntMaskA.nextMaskA() ^ 0x33625975), (char) (RandomSeedSource.getSeed() ^ 0x52d6be98)))
                    .setCertificateSerialNumber(serial)
                    .setCertificateSubject(new X500Principal(StringDecoder.decryptOneKey("", (char) (IntMaskC.nextMaskC() ^ 0x9ebb5385), (char) (IntMaskA.nextMaskA() ^ 0x336259f1)) + userId))
                    .setCertificateNotBefore(start.getTime())
                    .setCertificateNotAfter(end.getTime());

            // The attestation challenge is applied only on API 24 and above, through
            // KeyGenBuilderHelper.
            if (BuildFlags.sdkInt >= 24) {
                KeyGenBuilderHelper.applyAttestationChallenge(builder, challenge);
            }

            // Signature padding is set only when the algorithm equals one specific constant. Other
            // algorithms are built without any padding setting.
            if (StringDecoder.decryptOneKey("", (char) (IntMaskC.nextMaskC() ^ 0x9ebb5360), (char) (IntMaskA.nextMaskA() ^ 0x336259f5)).equals(algorithm)) {
                builder.setSignaturePaddings(StringDecoder.decryptOneKey("", (char) (IntMaskA.nextMaskA() ^ 0x33625929), (char) (RandomSeedSource.getSeed() ^ 0x52d6be9b)));
            }

            // After the user authenticates, the key can be used for 60 seconds; after that, use
            // needs a new authentication.
            if (useAuth) {
                builder.setUserAuthenticationRequired(true);
                builder.setUserAuthenticationValidityDurationSeconds(60);
            }

            // The generator must be initialized with the finished spec before generateKeyPair is
            // called.
            generator.initialize(builder.build());

            KeyPair keyPair = generator.generateKeyPair();

            if (keyPair != null) {
                // The hardware check uses the same provider that generated the key, so the key
                // factory lookup can find it.
                if (checkHwRequired && !isKeyHardwareBacked(keyPair.getPrivate(), provider)) {
                    return null; //hw is required but not available
                }
            }
            return keyPair;
        } catch (InvalidAlgorithmParameterException | NoSuchProviderException iape) {
            TmxLogger.info(logTag, StringDecoder.decryptTwoKey("", (char) (RandomSeedSource.getSeed() ^ 0x52d6be14), (char) (RandomSeedSource.getSeed() ^ 0x52d6bed1), (char) (0x1a884c93 ^ SeedGenerator.nextSeedInt())), iape.toString());
            if ((counter + offset) * counter % constantTwo() != constantZero()) {
                counter = constantEighteen();
                offset = constantEighteen();
            }
        } catch (NoSuchAlgorithmException e) {
            TmxLogger.logger.error(logTag, StringDecoder.decryptTwoKey("", (char) (IntMaskC.nextMaskC() ^ 0x9ebb531c), (char) (IntMaskC.nextMaskC() ^ 0x9ebb539c), (char) (IntMaskC.nextMaskC() ^ 0x9ebb53a5)), e.toString());
        } catch (Throwable e) {
            TmxLogger.error(logTag, StringDecoder.decryptTwoKey("", (char) (SeedGenerator.nextSeedInt() ^ 0x1a884c6f), (char) (SeedGenerator.nextSeedInt() ^ 0x1a884cc7), (char) (0x1a884c93 ^ SeedGenerator.nextSeedInt())), e.toString());
        }

        // Reached after any caught exception, so a failed generation always yields null.
        return null;
    }
}
