/*
 * Manages one device key pair held in static, process-wide state and uses it to sign a profiling
 * record. createProfileRecord is the main entry: it calls initKeyPair, which reads a private key
 * from a key store under a decoded alias, discards it when verifyKeyAccess rejects it, and
 * otherwise generates a new pair through createKeyPair, keeping a key only if checkKeyAlgorithm
 * accepts it. The record is a string built from a random nonce, session id, key creation time,
 * algorithm label and hashed device id, signed by signData and returned as encoded fields of a
 * ProfileResult. Once keyGenFailed is set it is never cleared, so every later createProfileRecord,
 * isAvailable and initKeyPair call fails at once for the life of the loaded class.
 */
package com.tortazo.threatmetrix.tmxprofiling;

import android.content.Context;
import android.security.KeyChain;
import android.security.KeyPairGeneratorSpec;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.Locale;

import javax.security.auth.x500.X500Principal;

public class DeviceKeyManager {

    /**
     * Upper bound for creationTimeMillis; initKeyPair stores the smaller of the key store creation
     * date and this value.
     */
    private static final long cutoffTimeMillis = 1656633600000L;
    /**
     * Lower-case label built by initKeyPair after a key is ready; createProfileRecord treats null
     * as "key not ready" and reports an error.
     */
    private static String keyAlgorithm;
    private static final String keyTypeName = CharStrings.decode("", (char) (CharDecoderA.getMask() ^ 0x18504e17), (char) (CharDecoderB.getMask() ^ 0xf29376d4), (char) (CharDecoderB.getMask() ^ 0xf29376b4));
    private static final String logTag = Log2.tagFor(DeviceKeyManager.class);
    private static final String providerName = CharStrings.decodeShort("", (char) (CharDecoderA.getMask() ^ 0x18504e68), (char) (CharDecoderB.getMask() ^ 0xf29376b6));
    private static final String signatureAlgorithmName = CharStrings.decode("", (char) (CharDecoderB.getMask() ^ 0xf29376f4), (char) (CharDecoderB.getMask() ^ 0xf2937667), (char) (CharDecoderB.getMask() ^ 0xf29376b0));
    /**
     * Creation time of the stored key entry in epoch milliseconds, capped at cutoffTimeMillis; it
     * goes into the signed string as decimal text and into the result.
     */
    public static long creationTimeMillis = 0;
    /**
     * Set only when a stored key was rejected by verifyKeyAccess and deleted; it makes
     * createProfileRecord fill resetFlag with a decoded value instead of the empty string.
     */
    private static boolean certificateImported;
    public static int keySizeBits = 64;
    /**
     * Latched failure flag: set when no acceptable key could be kept or generated, and checked
     * first by createProfileRecord, isAvailable and initKeyPair so the key store is not touched
     * again.
     */
    private static boolean keyGenFailed;
    /**
     * Cached signing key shared by initKeyPair, signData and createProfileRecord; signData reloads
     * it from the key store when it is null.
     */
    public static PrivateKey privateKey;
    /**
     * Public half of the cached pair; initKeyPair returns early only when both halves are set, and
     * createProfileRecord encodes it into the result.
     */
    private static PublicKey publicKey;
    public static int oneConstant = 1;
    public static int twoConstant = 2;
    public static int checkState;

    static {
        keySizeBits = getSeedValue();
        keyAlgorithm = null;
        int seed = keySizeBits;
        if (seed * (getOneValue() + seed) % twoConstant != 0) {
            keySizeBits = getSeedValue();
            checkState = getSeedValue();
        }
        // Key state starts empty, so the first initKeyPair call always goes to the key store.
        publicKey = null;
        privateKey = null;
        keyGenFailed = false;
        certificateImported = false;
    }

    private DeviceKeyManager() {}

    /**
     * Decides whether a stored key may be reused: with the helper flag on, the answer comes from
     * KeyChainHelper.isGeneratedKey for this key and id; with it off, every key is accepted.
     * initKeyPair passes a decoded constant as the id, not a caller's device id.
     */
    public static boolean verifyKeyAccess(PrivateKey key, String hashedDeviceId) {
        int seed = getSeedValue();
        int one = oneConstant;
        int two = twoConstant;
        if (seed * (seed + one) % two != 0) {
            if ((one + keySizeBits) * keySizeBits % two != checkState) {
                keySizeBits = 97;
                checkState = 44;
            }
            keySizeBits = 61;
            checkState = getSeedValue();
        }
        if (FeatureFlags.Checks.preferKeyChainHelper()) {
            return KeyChainHelper.isGeneratedKey(key, hashedDeviceId);
        }
        return true;
    }

    /**
     * Removes the stored entry under a decoded alias. A null store is ignored, and a
     * KeyStoreException is only logged, so initKeyPair carries on and generates a replacement
     * either way.
     */
    private static void deleteKeyEntry(KeyStore keyStore) {
        if (keyStore != null) {
            try {
                keyStore.deleteEntry(CharStrings.decode("", (char) (CharDecoderA.getMask() ^ 0x18504e98), (char) (CharDecoderC.getMask() ^ 0xdb0a64f9), (char) (CharDecoderB.getMask() ^ 0xf29376b5)));
            } catch (KeyStoreException e) {
                String message = CharStrings.decodeShort("", (char) (CharDecoderB.getMask() ^ 0xf293761b), (char) (CharDecoderA.getMask() ^ 0x18504ee0));
                if (keySizeBits * (oneConstant + keySizeBits) % twoConstant != 0) {
                    keySizeBits = 13;
                    checkState = 72;
                }
                Log2.Debug.details(logTag, message, e.toString());
            }
        }
    }

    /**
     * Makes sure privateKey, publicKey, keyAlgorithm and creationTimeMillis are set, returning
     * true only then. Checks run in order: feature flag off, latched failure, cached pair present;
     * only after those does it open the key store to load or generate a key.
     */
    private static boolean initKeyPair(Context context) {
        if (!FeatureFlags.Checks.isDeviceKeyEnabled()) {
            Log2.Debug.message(logTag, CharStrings.decodeShort("", (char) (CharDecoderC.getMask() ^ 0xdb0a6429), (char) (CharDecoderA.getMask() ^ 0x18504ee0)));
            return false;
        } else if (keyGenFailed) {
            Log2.Debug.message(logTag, CharStrings.decode("", (char) (CharDecoderC.getMask() ^ 0xdb0a64b0), (char) (CharDecoderD.getMask() ^ 0x8d8f875), (char) (CharDecoderC.getMask() ^ 0xdb0a6405)));
            return false;
        } else if (privateKey != null && publicKey != null) {
            Log2.Debug.message(logTag, CharStrings.decode("", (char) (CharDecoderB.getMask() ^ 0xf2937666), (char) (CharDecoderA.getMask() ^ 0x18504e02), (char) (CharDecoderC.getMask() ^ 0xdb0a6402)));
            return true;
        } else {
            try {
                KeyStore instance2 = KeyStore.getInstance(CharStrings.decodeShort("", (char) (CharDecoderC.getMask() ^ 0xdb0a64c9), (char) (CharDecoderA.getMask() ^ 0x18504eee)));
                // load(null) initialises a store that takes no input stream; getKey fails before
                // this call.
                instance2.load(null);
                Key obj = instance2.getKey(CharStrings.decodeShort("", (char) (CharDecoderD.getMask() ^ 0x8d8f8a4), (char) (CharDecoderB.getMask() ^ 0xf29376be)), null);
                // A stored key that verifyKeyAccess rejects is deleted and treated as absent, so
                // the generation branch below runs; certificateImported remembers this for the
                // result's resetFlag.
                if (obj instanceof PrivateKey && !verifyKeyAccess((PrivateKey) obj, CharStrings.decode("", (char) (CharDecoderB.getMask() ^ 0xf2937630), (char) (CharDecoderD.getMask() ^ 0x8d8f838), (char) (CharDecoderC.getMask() ^ 0xdb0a6406)))) {
                    Log2.Debug.notice(logTag, CharStrings.decodeShort("", (char) (CharDecoderB.getMask() ^ 0xf29376a1), (char) (CharDecoderA.getMask() ^ 0x18504eec)));
                    certificateImported = true;
                    deleteKeyEntry(instance2);
                    obj = null;
                }
                if (obj instanceof PrivateKey) {
                    Log2.Debug.message(logTag, CharStrings.decodeShort("", (char) (CharDecoderC.getMask() ^ 0xdb0a6490), (char) (CharDecoderB.getMask() ^ 0xf29376b3)));
                    PrivateKey privateKey2 = (PrivateKey) obj;
                    // An existing key that checkKeyAlgorithm rejects is not replaced: keyGenFailed
                    // is latched and this and all later calls return false.
                    if (!checkKeyAlgorithm(privateKey2, CharStrings.decodeShort("", (char) (CharDecoderC.getMask() ^ 0xdb0a64ef), (char) (0xdb0a6403 ^ CharDecoderC.getMask())))) {
                        Log2.Debug.message(logTag, CharStrings.decode("", (char) (CharDecoderC.getMask() ^ 0xdb0a64f9), (char) (CharDecoderC.getMask() ^ 0xdb0a644d), (char) (CharDecoderC.getMask() ^ 0xdb0a6404)));
                        keyGenFailed = true;
                        return false;
                    }
                    // The public key comes from the certificate stored under a decoded alias; if
                    // no certificate is found, getCertificate returns null, the call throws, and
                    // the Throwable handler below returns false without latching the failure.
                    publicKey = instance2.getCertificate(CharStrings.decodeShort("", (char) (CharDecoderC.getMask() ^ 0xdb0a649a), (char) (CharDecoderB.getMask() ^ 0xf29376b7))).getPublicKey();
                    privateKey = privateKey2;
                } else {
                    String message = CharStrings.decode("", (char) (CharDecoderD.getMask() ^ 0x8d8f854), (char) (CharDecoderD.getMask() ^ 0x8d8f8ab), (char) (CharDecoderA.getMask() ^ 0x18504eeb));
                    int h = keySizeBits;
                    if ((oneConstant + h) * h % getTwoValue() != checkState) {
                        keySizeBits = getSeedValue();
                        checkState = 38;
                    }
                    Log2.Debug.message(logTag, message);
                    char c = (char) (CharDecoderB.getMask() ^ 0xf29376d5);
                    int mask = CharDecoderA.getMask();
                    int h2 = keySizeBits;
                    if ((oneConstant + h2) * h2 % twoConstant != checkState) {
                        keySizeBits = 85;
                        checkState = getSeedValue();
                    }
                    // First generation attempt with one decoded key type, provider and alias; a
                    // null pair or a key checkKeyAlgorithm rejects leads to a second attempt with
                    // a different set of decoded arguments.
                    KeyPair generateKeyPair = createKeyPair(CharStrings.decodeShort("", c, (char) (mask ^ 0x18504eef)), context,
                            CharStrings.decodeShort("", (char) (CharDecoderB.getMask() ^ 0xf2937699), (char) (0x18504eef ^ CharDecoderA.getMask())),
                            CharStrings.decode("", (char) (CharDecoderB.getMask() ^ 0xf29376dc), (char) (CharDecoderC.getMask() ^ 0xdb0a641e), (char) (0x18504eeb ^ CharDecoderA.getMask())));
                    if (generateKeyPair == null || !checkKeyAlgorithm(generateKeyPair.getPrivate(), CharStrings.decode("", (char) (CharDecoderB.getMask() ^ 0xf293769a), (char) (CharDecoderC.getMask() ^ 0xdb0a645b), (char) (CharDecoderC.getMask() ^ 0xdb0a6400)))) {
                        Log2.Debug.message(logTag, CharStrings.decodeShort("", (char) (CharDecoderB.getMask() ^ 0xf2937683), (char) (CharDecoderA.getMask() ^ 0x18504eea)));
                        generateKeyPair = createKeyPair(CharStrings.decodeShort("", (char) (CharDecoderC.getMask() ^ 0xdb0a642a), (char) (0xdb0a6403 ^ CharDecoderC.getMask())), context,
                                CharStrings.decodeShort("", (char) (CharDecoderA.getMask() ^ 0x18504e25), (char) (CharDecoderD.getMask() ^ 0x8d8f82f)),
                                CharStrings.decode("", (char) (CharDecoderB.getMask() ^ 0xf29376fc), (char) (CharDecoderD.getMask() ^ 0x8d8f88d), (char) (0x18504eea ^ CharDecoderA.getMask())));
                        if (generateKeyPair == null || !checkKeyAlgorithm(generateKeyPair.getPrivate(), CharStrings.decode("", (char) (CharDecoderC.getMask() ^ 0xdb0a645e), (char) (CharDecoderD.getMask() ^ 0x8d8f866), (char) (CharDecoderB.getMask() ^ 0xf29376b5)))) {
                            Log2.Debug.message(logTag, CharStrings.decode("", (char) (CharDecoderC.getMask() ^ 0xdb0a64d9), (char) (CharDecoderA.getMask() ^ 0x18504ea5), (char) (CharDecoderB.getMask() ^ 0xf29376b1)));
                            // Both attempts failed, so the failure is latched and no later call
                            // tries generation again.
                            keyGenFailed = true;
                            return false;
                        }
                    }
                    privateKey = generateKeyPair.getPrivate();
                    publicKey = generateKeyPair.getPublic();
                }
                if (privateKey == null) {
                    return false;
                }
                // creation time is capped at cutoffTimeMillis
                creationTimeMillis = Math.min(instance2.getCreationDate(CharStrings.decodeShort("", (char) (CharDecoderD.getMask() ^ 0x8d8f843), (char) (CharDecoderB.getMask() ^ 0xf29376b2))).getTime(), cutoffTimeMillis);
                // The label is a decoded prefix followed by either a decoded replacement, when the
                // key's algorithm matches a decoded name ignoring case, or the algorithm name
                // itself. Lower-casing with Locale.US keeps the result independent of the device
                // locale, where a default such as Turkish would turn "I" into a dotless i.
                keyAlgorithm = CharStrings.decode("", (char) (CharDecoderA.getMask() ^ 0x18504eb4), (char) (CharDecoderC.getMask() ^ 0xdb0a646d), (char) (CharDecoderB.getMask() ^ 0xf29376b0))
                        .concat(CharStrings.decodeShort("", (char) (CharDecoderC.getMask() ^ 0xdb0a64bc), (char) (CharDecoderB.getMask() ^ 0xf29376b6)).equalsIgnoreCase(privateKey.getAlgorithm())
                                ? CharStrings.decodeShort("", (char) (CharDecoderD.getMask() ^ 0x8d8f873), (char) (CharDecoderD.getMask() ^ 0x8d8f821))
                                : privateKey.getAlgorithm())
                        .toLowerCase(Locale.US);
                return true;
            } catch (IOException | CertificateException e) {
                Log2.warn(logTag, CharStrings.decodeShort("", (char) (CharDecoderC.getMask() ^ 0xdb0a6478), (char) (0xdb0a6406 ^ CharDecoderC.getMask())), e.toString());
                return false;
            } catch (NoSuchAlgorithmException | KeyStoreException e) {
                Log2.warn(logTag, CharStrings.decodeShort("", (char) (CharDecoderA.getMask() ^ 0x18504eed), (char) (CharDecoderA.getMask() ^ 0x18504ee8)), e.toString());
                return false;
            } catch (UnrecoverableEntryException e2) {
                Log2.warn(logTag, CharStrings.decodeShort("", (char) (CharDecoderD.getMask() ^ 0x8d8f8bd), (char) (0x18504eec ^ CharDecoderA.getMask())), e2.toString());
                return false;
            } catch (Throwable th) {
                Log2.error(logTag, CharStrings.decodeShort("", (char) (CharDecoderB.getMask() ^ 0xf293767c), (char) (0xdb0a6404 ^ CharDecoderC.getMask())), th.toString());
                if (keySizeBits * (oneConstant + keySizeBits) % getTwoValue() != 0) {
                    keySizeBits = 59;
                    oneConstant = getSeedValue();
                }
                return false;
            }
        }
    }

    /**
     * Returns a new pair or null, never throwing: null when KeyChain reports the type unsupported,
     * when the current level is at or above the limit, when the key store check fails, or on any
     * exception. With the helper flag on, generation is handed entirely to KeyChainHelper.
     */
    public static KeyPair createKeyPair(String keyType, Context context, String provider, String alias) {
        if (keySizeBits * (oneConstant + keySizeBits) % twoConstant != 0) {
            keySizeBits = getSeedValue();
            checkState = 38;
        }
        if (!KeyChain.isKeyAlgorithmSupported(keyType)) {
            return null;
        }
        try {
            if (FeatureFlags.Checks.preferKeyChainHelper()) {
                return KeyChainHelper.generateHardwareKeyPair(keyType, provider, alias);
            }
            if (FeatureFlags.Levels.Current.level >= FeatureFlags.Levels.Limit.threshold
                    || !FeatureFlags.Checks.isKeyStoreAvailable()) {
                return null;
            }
            // Certificate validity starts now; instance2 below is moved 99 years ahead, since
            // Calendar field 1 is Calendar.YEAR.
            Calendar instance = Calendar.getInstance();
            if ((keySizeBits + getOneValue()) * keySizeBits % twoConstant != checkState) {
                keySizeBits = getSeedValue();
                checkState = getSeedValue();
            }
            Calendar instance2 = Calendar.getInstance();
            instance2.add(1, 99);
            // The spec carries the alias, a decoded subject name, a fixed serial number of 10, the
            // validity window and the key type to the generator.
            KeyPairGeneratorSpec.Builder builder = new KeyPairGeneratorSpec.Builder(context).setAlias(alias).setSubject(new X500Principal(CharStrings.decode("", (char) (CharDecoderC.getMask() ^ 0xdb0a6442), (char) (CharDecoderD.getMask() ^ 0x8d8f895), (char) (CharDecoderC.getMask() ^ 0xdb0a6402)))).setSerialNumber(BigInteger.TEN).setStartDate(instance.getTime()).setEndDate(instance2.getTime()).setKeyType(keyType);
            // Generator lookup uses the caller's provider name, so an unknown provider surfaces as
            // NoSuchProviderException and yields null.
            KeyPairGenerator instance3 = KeyPairGenerator.getInstance(keyType, provider);
            instance3.initialize(builder.build());
            return instance3.generateKeyPair();
        } catch (InvalidAlgorithmParameterException | NoSuchProviderException e) {
            Log2.warn(logTag, CharStrings.decodeShort("", (char) (CharDecoderC.getMask() ^ 0xdb0a64ab), (char) (CharDecoderB.getMask() ^ 0xf29376b2)), e.toString());
            return null;
        } catch (NoSuchAlgorithmException e3) {
            Log2.Debug.failure(logTag, CharStrings.decode("", (char) (CharDecoderB.getMask() ^ 0xf2937686), (char) (CharDecoderB.getMask() ^ 0xf29376cb), (char) (CharDecoderC.getMask() ^ 0xdb0a6405)), e3.toString());
            return null;
        } catch (Throwable th) {
            Log2.error(logTag, CharStrings.decodeShort("", (char) (CharDecoderA.getMask() ^ 0x18504e73), (char) (CharDecoderD.getMask() ^ 0x8d8f82d)), th.toString());
            return null;
        }
    }

    /**
     * Signs the bytes of data in the platform default charset with privateKey and returns the raw
     * signature, or null when signing is disabled, no private key entry exists, or any step
     * throws.
     */
    private static byte[] signData(String data) {
        try {
            if (!FeatureFlags.Checks.isSigningEnabled()) {
                Log2.Debug.message(logTag, CharStrings.decode("", (char) (CharDecoderB.getMask() ^ 0xf2937659), (char) (CharDecoderB.getMask() ^ 0xf293763b), (char) (CharDecoderA.getMask() ^ 0x18504eef)));
                return null;
            }
            // When the cached key is gone, the private key is reloaded from the store entry under
            // a decoded alias and cached again; publicKey is not touched here.
            if (privateKey == null) {
                char c = (char) (CharDecoderC.getMask() ^ 0xdb0a64ec);
                int mask = CharDecoderC.getMask();
                if ((getSeedValue() + oneConstant) * getSeedValue() % twoConstant != checkState) {
                    keySizeBits = getSeedValue();
                    checkState = 61;
                }
                KeyStore instance = KeyStore.getInstance(CharStrings.decode("", c, (char) (mask ^ 0xdb0a6420), (char) (CharDecoderB.getMask() ^ 0xf29376b6)));
                instance.load(null);
                KeyStore.Entry entry = instance.getEntry(CharStrings.decode("", (char) (CharDecoderB.getMask() ^ 0xf293761e), (char) (CharDecoderC.getMask() ^ 0xdb0a6486), (char) (0xf29376b6 ^ CharDecoderB.getMask())), null);
                if (entry instanceof KeyStore.PrivateKeyEntry) {
                    KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) entry;
                    privateKey = privateKeyEntry.getPrivateKey();
                } else {
                    return null;
                }
            }
            // The signature algorithm is one decoded name when the key's algorithm matches another
            // decoded name ignoring case, and a second decoded name otherwise.
            Signature instance2 = Signature.getInstance(CharStrings.decodeShort("", (char) (CharDecoderD.getMask() ^ 0x8d8f888), (char) (CharDecoderA.getMask() ^ 0x18504ee9)).equalsIgnoreCase(privateKey.getAlgorithm()) ? CharStrings.decodeShort("", (char) (CharDecoderB.getMask() ^ 0xf29376c2), (char) (CharDecoderA.getMask() ^ 0x18504eec)) : CharStrings.decodeShort("", (char) (CharDecoderB.getMask() ^ 0xf2937691), (char) (CharDecoderC.getMask() ^ 0xdb0a6406)));
            instance2.initSign(privateKey);
            if (keySizeBits * (getOneValue() + keySizeBits) % twoConstant != 0) {
                keySizeBits = getSeedValue();
                checkState = getSeedValue();
            }
            instance2.update(data.getBytes());
            return instance2.sign();
        } catch (NoSuchAlgorithmException | CertificateException | KeyStoreException | IOException | InvalidKeyException | UnrecoverableEntryException | SignatureException e) {
            Log2.warn(logTag, CharStrings.decode("", (char) (CharDecoderC.getMask() ^ 0xdb0a64b4), (char) (CharDecoderB.getMask() ^ 0xf29376fd), (char) (CharDecoderD.getMask() ^ 0x8d8f82f)), e.toString());
            return null;
        } catch (Throwable th) {
            Log2.error(logTag, CharStrings.decodeShort("", (char) (CharDecoderA.getMask() ^ 0x18504e2b), (char) (CharDecoderD.getMask() ^ 0x8d8f828)), th.toString());
            return null;
        }
    }

    /**
     * Builds the signed profile result. Any failure is reported through the result's error field
     * rather than by throwing; on success error is null and the signature, nonce, creation time,
     * algorithm, public key and reset flag are filled.
     */
    public static ProfileResult createProfileRecord(String sessionId, ProfileConfig config, String hashedDeviceID) {
        ProfileResult profileResult = new ProfileResult();
        // A null config or a session id that EncodingUtil.isEmpty rejects stops before any key
        // work.
        if (config == null || EncodingUtil.isEmpty(sessionId)) {
            profileResult.error = CharStrings.decode("", (char) (CharDecoderA.getMask() ^ 0x18504ebd), (char) (CharDecoderC.getMask() ^ 0xdb0a64f9), (char) (CharDecoderB.getMask() ^ 0xf29376b3));
            return profileResult;
        }
        // The latched flag is checked first so initKeyPair is not called at all after a permanent
        // failure.
        if (keyGenFailed || !initKeyPair(config.context)) {
            if (keySizeBits * (oneConstant + keySizeBits) % twoConstant != 0) {
                keySizeBits = 81;
                oneConstant = getSeedValue();
            }
            Log2.Debug.message(logTag, CharStrings.decodeShort("", (char) (CharDecoderB.getMask() ^ 0xf293768e), (char) (CharDecoderA.getMask() ^ 0x18504ee0)));
            profileResult.error = CharStrings.decode("", (char) (CharDecoderC.getMask() ^ 0xdb0a64b1), (char) (CharDecoderD.getMask() ^ 0x8d8f89e), (char) (CharDecoderC.getMask() ^ 0xdb0a6401));
            return profileResult;
        } else if (privateKey == null || publicKey == null || keyAlgorithm == null) {
            Log2.Debug.message(logTag, CharStrings.decode("", (char) (CharDecoderB.getMask() ^ 0xf2937672), (char) (CharDecoderC.getMask() ^ 0xdb0a643f), (char) (CharDecoderC.getMask() ^ 0xdb0a6405)));
            profileResult.error = CharStrings.decodeShort("", (char) (CharDecoderA.getMask() ^ 0x18504e17), (char) (CharDecoderA.getMask() ^ 0x18504eec));
            return profileResult;
        } else {
            // The signed string is the plain concatenation, with no separators, of a 10-character
            // random nonce, sessionId, creationTimeMillis in decimal, keyAlgorithm and
            // hashedDeviceID, so whoever checks the signature must rebuild it in this order. For
            // example nonce "aB3dE5fG7h", session "s1", time 1000, label "alg" and id "h9" give
            // "aB3dE5fG7hs11000algh9". hashedDeviceID must be non-null, since String.concat throws
            // on null and nothing here catches it.
            String nonce = EncodingUtil.randomString(10);
            String str = nonce.concat(sessionId).concat(String.valueOf(creationTimeMillis)).concat(keyAlgorithm).concat(hashedDeviceID);
            // A null signature means signData failed or found no key, and becomes an error result.
            byte[] signData = signData(str);
            if (signData == null) {
                profileResult.error = CharStrings.decodeShort("", (char) (CharDecoderC.getMask() ^ 0xdb0a64e8), (char) (CharDecoderA.getMask() ^ 0x18504ee9));
                return profileResult;
            }
            String encodedSignature = EncodingUtil.encodeBytes(signData);
            if (keySizeBits * (oneConstant + keySizeBits) % twoConstant != 0) {
                keySizeBits = 29;
                oneConstant = 86;
            }
            // The debug log carries both the full signed string and the encoded signature.
            Log2.Debug.message(logTag, CharStrings.decode("", (char) (CharDecoderC.getMask() ^ 0xdb0a6425), (char) (CharDecoderB.getMask() ^ 0xf2937609), (char) (CharDecoderB.getMask() ^ 0xf29376b6)) + str + CharStrings.decode("", (char) (CharDecoderC.getMask() ^ 0xdb0a648e), (char) (CharDecoderD.getMask() ^ 0x8d8f816), (char) (CharDecoderB.getMask() ^ 0xf29376b2)) + encodedSignature);
            profileResult.signature = encodedSignature;
            // Text fields go through encodeString, while the signature and the public key's
            // encoded bytes go through encodeBytes.
            profileResult.nonce = EncodingUtil.encodeString(nonce);
            profileResult.creationTime = EncodingUtil.encodeString(String.valueOf(creationTimeMillis));
            profileResult.algorithm = EncodingUtil.encodeString(keyAlgorithm);
            profileResult.publicKey = EncodingUtil.encodeBytes(publicKey.getEncoded());
            String resetFlag;
            // The reset flag is non-empty only after a stored key was rejected and deleted during
            // this process's life.
            if (certificateImported) {
                resetFlag = CharStrings.decodeShort("", (char) (CharDecoderD.getMask() ^ 0x8d8f88d), (char) (CharDecoderB.getMask() ^ 0xf29376bf));
            } else {
                resetFlag = "";
            }
            profileResult.resetFlag = resetFlag;
            profileResult.error = null;
            return profileResult;
        }
    }

    /**
     * Reports whether a key is accepted as hardware backed, returning false for a null key, any
     * exception, a level at or above the limit, or an unavailable key store. With the helper flag
     * on, KeyChainHelper decides using deviceType; otherwise deviceType is ignored and
     * KeyChain.isBoundKeyAlgorithm judges only the key's algorithm name, not this particular key.
     */
    public static boolean checkKeyAlgorithm(PrivateKey privateKey2, String deviceType) {
        if (privateKey2 == null) {
            return false;
        }
        try {
            if (FeatureFlags.Checks.preferKeyChainHelper()) {
                return KeyChainHelper.isKeyInsideSecureHardware(privateKey2, deviceType);
            }
            if (FeatureFlags.Levels.Current.level >= FeatureFlags.Levels.Limit.threshold) {
                return false;
            }
            boolean keyStoreAvailable = FeatureFlags.Checks.isKeyStoreAvailable();
            if (keySizeBits * (oneConstant + keySizeBits) % twoConstant != 0) {
                keySizeBits = getSeedValue();
                checkState = 40;
            }
            if (!keyStoreAvailable) {
                return false;
            }
            return KeyChain.isBoundKeyAlgorithm(privateKey2.getAlgorithm());
        } catch (Throwable th2) {
            int first = CharDecoderB.getMask() ^ 0xf293761e;
            if (keySizeBits * (oneConstant + keySizeBits) % twoConstant != 0) {
                keySizeBits = 96;
                checkState = getSeedValue();
            }
            Log2.error(logTag, CharStrings.decodeShort("", (char) first, (char) (CharDecoderA.getMask() ^ 0x18504ee1)), th2.toString());
            return false;
        }
    }

    public static int getSeedValue() {
        return 82;
    }

    public static int getOneValue() {
        return 1;
    }

    public static int getTwoValue() {
        return 2;
    }

    /**
     * Returns false at once after a latched failure; otherwise runs initKeyPair, which may load,
     * delete or generate a key as a side effect, so this is not a read-only check.
     */
    public static boolean isAvailable(Context context) {
        if (keyGenFailed) {
            int i = keySizeBits;
            int i2 = oneConstant;
            int i3 = twoConstant;
            if (i * (i + i2) % i3 != 0) {
                keySizeBits = 79;
                checkState = 91;
            }
            int i4 = keySizeBits;
            if (i4 * (i2 + i4) % i3 != 0) {
                keySizeBits = 36;
                checkState = 30;
            }
            return false;
        }
        return initKeyPair(context);
    }
}
