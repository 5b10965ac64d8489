package com.tortazo.threatmetrix.tmxauth;

import android.content.Context;
import android.security.KeyChain;
import android.security.KeyPairGeneratorSpec;

import com.tortazo.threatmetrix.TMXStrongAuth;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.security.auth.x500.X500Principal;

/**
 * Internal logic for TMXStrongAuth
 */
public class AuthResultFactory {

    private static final String reservedName = StringDecoder.decryptOneKey("",
            (char)(RandomSeedSource.getSeed()^0x52d6be69),
            (char)(CharKeysExtra.nextExtraInt()^0x9ebb53a3));

    private static final String reservedValue = StringDecoder.decryptTwoKey("",
            (char)(SeedGenerator.nextSeedInt()^0x1a884c60),
            (char)(CharKeysExtra.nextExtraInt()^0x9ebb5336),
            (char)(CharKeysExtra.nextExtraInt()^0x9ebb53a5));

    /**
     * TMX TAG
     */
    private static final String logTag = TmxLogger.buildTag(AuthResultFactory.class);

    /**
     * Interface that provides data signing with a private key.
     * The signing mechanism may vary by platform, and is not always
     * directly hooked to the private key material.
     */
    private interface AuthSigner {

        /**
         * Get the OID for the algorithm
         * @return the byte array representing the OID
         */
        byte[] getOid();

        /**
         * Get the Serial Number of the signing data
         * @return Big Integer Serial number
         */
        BigInteger getSerialNumber();

        /**
         * Get the Subject Bytes
         * @return byte array
         */
        byte[] getSubject();

        /**
         * Sign a piece of data
         * @param data data to sign
         * @return the signed bytes
         */
        byte[] signData(byte[] data);
    }

    /**
     * Private key data
     */
    private static class KeyMaterial implements AuthSigner {

        /**
         * Private key
         */
        private final PrivateKey privateKey;

        /**
         * Serial number
         */
        private final BigInteger serialNumber;

        /**
         * Subject bytes
         */
        private final byte[] subjectBytes;

        /**
         * Construct the material container class
         * @param privateKey the private key to use for signing
         * @param serialNumber the serial number to use
         * @param subjectBytes the Subject bytes
         */
        private KeyMaterial(PrivateKey privateKey,
                            BigInteger serialNumber,
                            byte[] subjectBytes) {
            this.privateKey = privateKey;
            this.serialNumber = serialNumber;
            this.subjectBytes = subjectBytes;
        }

        @Override
        public byte[] signData(byte[] data) {
            return signData2(privateKey, data);
        }

        @Override
        public byte[] getOid() {
            return keyOid(privateKey);
        }

        @Override
        public byte[] getSubject() {
            return subjectBytes;
        }

        @Override
        public BigInteger getSerialNumber() {
            return serialNumber;
        }
    }


    /**
     * Register key
     *
     * @param ctx          Android context
     * @param orgID        ThreatMetrix organization ID
     * @param contextID    Context ID
     * @param alias        alias
     * @param keyAlgorithm key algorithm
     * @param callback     StrongAuth callback
     * @return AuthParamResult
     */
    public static TMXStrongAuth.AuthParamResult registerKey(Context ctx, String orgID, String contextID,
                                                            String alias, byte[] keyAlgorithm,
                                                            TMXStrongAuth.StrongAuthCallback callback) {
        try {
            //must have an alias
            if (DigestHelper.isNullOrEmpty(alias)) {
                return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.MISSING_PARAMETER, null);
            }

            //get a digested version of the alias
            String digestAlias = DigestHelper.digestToHex(alias.toLowerCase().getBytes());
            if (digestAlias == null) {
                return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.REGISTRATION_FAILED, null);
            }

            //already registered?
            KeyStore.Entry existingKey = getKeyEntry(digestAlias);
            if (existingKey instanceof KeyStore.PrivateKeyEntry) {
                TmxLogger.info(logTag, StringDecoder.decryptTwoKey("",
                        (char)(SeedGenerator.nextSeedInt()^0x1a884c17),
                        (char)(SeedGenerator.nextSeedInt()^0x1a884c7d),
                        (char)(CharKeys.nextCharKey()^0x336259f3)));
                return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.ALREADY_REGISTERED, null);
            }

            //is registration possible?
            TMXStrongAuth.AuthenticationStatus authStatus = getAuthenticationStatus(ctx, orgID, contextID, callback);
            if (authStatus == TMXStrongAuth.AuthenticationStatus.TMX_STRONG_AUTH_NOT_POSSIBLE) {
                TmxLogger.info(logTag, StringDecoder.decryptOneKey("",
                        (char)(SeedGenerator.nextSeedInt()^0x1a884ccb),
                        (char)(CharKeys.nextCharKey()^0x336259f1)));
                return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.NOT_SUPPORTED, null);
            }

            //was registration cancelled?
            if (authStatus == TMXStrongAuth.AuthenticationStatus.TMX_STRONG_AUTH_CANCELLED) {
                TmxLogger.info(logTag, StringDecoder.decryptOneKey("",
                        (char)(CharKeys.nextCharKey()^0x3362599f),
                        (char)(CharKeys.nextCharKey()^0x336259f0)));
                return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.REGISTRATION_CANCELLED, null);
            }

            //was it successful?
            if (authStatus != TMXStrongAuth.AuthenticationStatus.TMX_STRONG_AUTH_OK) {
                TmxLogger.info(logTag, StringDecoder.decryptTwoKey("",
                        (char)(SeedGenerator.nextSeedInt()^0x1a884cdd),
                        (char)(CharKeys.nextCharKey()^0x33625946),
                        (char)(CharKeys.nextCharKey()^0x336259f4)));
                return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.REGISTRATION_FAILED, null);
            }

            //get a keyStore container
            KeyStore keyStore = null;
            try {
                keyStore = KeyStore.getInstance(StringDecoder.decryptOneKey("",
                        (char)(SeedGenerator.nextSeedInt()^0x1a884cb8),
                        (char)(CharKeys.nextCharKey()^0x336259f7)));
                keyStore.load(null);
            } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
                TmxLogger.Sink.debug(logTag, StringDecoder.decryptTwoKey("",
                        (char)(SeedGenerator.nextSeedInt()^0x1a884c95),
                        (char)(CharKeysExtra.nextExtraInt()^0x9ebb53be), (char)(RandomSeedSource.getSeed()^0x52d6be98)));
                return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.REGISTRATION_FAILED, null);
            }

            //generate a key pair
            KeyPair keyPair = null;
            BigInteger keySerialNumber = new BigInteger(32, new SecureRandom());
            Calendar startDate = Calendar.getInstance(); // the current date
            Calendar endDate = Calendar.getInstance();
            endDate.add(Calendar.YEAR, 5); // valid for five years

            String internalAlias = StringDecoder.decryptTwoKey("",
                    (char)(RandomSeedSource.getSeed()^0x52d6bed4),
                    (char) (CharKeysExtra.nextExtraInt()^0x9ebb5326),
                    (char) (CharKeys.nextCharKey()^0x336259f1)) + digestAlias;

            String workingAlgorithm = StringDecoder.decryptOneKey("",
                    (char)(SeedGenerator.nextSeedInt()^0x1a884c16),
                    (char)(CharKeysExtra.nextExtraInt()^0x9ebb53ae));

            final String primaryProvider = StringDecoder.decryptTwoKey("",
                    (char)(RandomSeedSource.getSeed()^0x52d6be59),
                    (char)(CharKeys.nextCharKey()^0x336259a8),
                    (char)(CharKeys.nextCharKey()^0x336259f5));

            keyPair = generateKeyPair(workingAlgorithm, ctx, primaryProvider,
                    internalAlias, digestAlias,
                    keySerialNumber, startDate, endDate, true, true, keyAlgorithm);
            if (keyPair == null) {
                keyPair = generateKeyPair(StringDecoder.decryptTwoKey("",
                        (char)(CharKeysExtra.nextExtraInt()^0x9ebb534c),
                        (char)(SeedGenerator.nextSeedInt()^0x1a884cae),
                        (char)(CharKeysExtra.nextExtraInt()^0x9ebb53a0)), ctx,
                        StringDecoder.decryptOneKey("",
                        (char)(CharKeys.nextCharKey()^0x33625921),
                        (char)(RandomSeedSource.getSeed()^0x52d6be99)), internalAlias, digestAlias, keySerialNumber, startDate, endDate, true, true, keyAlgorithm);
            }
            if (keyPair == null) {
                keyPair = generateKeyPair(StringDecoder.decryptOneKey("",
                        (char)(SeedGenerator.nextSeedInt()^0x1a884c41),
                        (char)(SeedGenerator.nextSeedInt()^0x1a884c92)),
                        ctx, StringDecoder.decryptTwoKey("",
                                (char)(RandomSeedSource.getSeed()^0x52d6be48),
                                (char)(CharKeys.nextCharKey()^0x336259f8),
                                (char)(CharKeys.nextCharKey()^0x336259f3)), internalAlias, digestAlias, keySerialNumber, startDate,
                        endDate, true, false, keyAlgorithm);
            }

            //if it worked, return the cert
            if (keyPair != null && keyPair.getPrivate() != null && keyPair.getPublic() != null) {
                try {

                    //get the certificate chain
                    Certificate[] certificateChain = keyStore.getCertificateChain(internalAlias);
                    //if we don't get at least one up we're in trouble
                    if (certificateChain.length == 0) {
                        return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.REGISTRATION_FAILED, null);
                    }

                    final Certificate rootCert = certificateChain[0];
                    if (certificateChain.length == 1 && rootCert instanceof X509Certificate) {
                        final X509Certificate x509rootCert = (X509Certificate) rootCert;
                        byte[] signing = x509rootCert.getSignature();
                        //without a usable certificate signature, sign the certificate body with the new key
                        if (signing == null || signing.length <= 2) {
                            final byte[] signedBytes = x509rootCert.getTBSCertificate();
                            final byte[] signature = signWithKey(keyPair.getPrivate(), signedBytes);
                            if (signature == null) {
                                TmxLogger.Sink.error(logTag, StringDecoder.decryptOneKey("", (char)(CharKeysExtra.nextExtraInt()^0x9ebb53d9),
                                        (char)(SeedGenerator.nextSeedInt()^0x1a884c95)));
                                return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.REGISTRATION_FAILED, null);
                            }
                            final List<Object> authParamEncodable = Arrays.asList(signedBytes,
                                    Collections.singletonList(resolveKeyOid(keyPair.getPrivate())),
                                    DerEncoder.encodeBitString(signature));
                            return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.REGISTERED, DigestHelper.toHex(DerEncoder.toDerBytes(authParamEncodable)));
                        }
                    }

                    //otherwise return the hex encoded certificate chain
                    final byte[] rootCertBytes = certificateChain[0].getEncoded();
                    StringBuilder chainBuilder = new StringBuilder((rootCertBytes.length * 2 + 1) * certificateChain.length);
                    chainBuilder.append(DigestHelper.toHex(rootCertBytes));
                    for (int i = 1; i < certificateChain.length; i++) {
                        chainBuilder.append(StringDecoder.decryptOneKey("",
                                (char)(CharKeysExtra.nextExtraInt()^0x9ebb53cc),
                                (char)(CharKeysExtra.nextExtraInt()^0x9ebb53af)));
                        chainBuilder.append(DigestHelper.toHex(certificateChain[i].getEncoded()));
                    }

                    return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.REGISTERED, chainBuilder.toString());

                } catch (CertificateException | KeyStoreException e) {
                    return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.REGISTRATION_FAILED, null);
                }
            }
            return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.REGISTRATION_FAILED, null);
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Check if a context already contains a key matching 'alias'
     *
     * @param alias the alias to check
     * @return ALREADY_REGISTERED if an existing key is found,
     * CONTEXT_NOT_FOUND if no matching key exists
     */
    public static TMXStrongAuth.AuthParamResult checkRegistration(String alias) {

        //must have an alias
        if (DigestHelper.isNullOrEmpty(alias)) {
            return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.MISSING_PARAMETER, null);
        }

        //get a digested version of the alias
        String digestAlias = DigestHelper.digestToHex(alias.toLowerCase().getBytes());

        if (DigestHelper.isNullOrEmpty(digestAlias)) {
            return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.MISSING_PARAMETER, null);
        }

        String internalAlias = StringDecoder.decryptTwoKey("",
                (char)(RandomSeedSource.getSeed()^0x52d6bede),
                (char)(SeedGenerator.nextSeedInt()^0x1a884c71),
                (char)(RandomSeedSource.getSeed()^0x52d6be99))+digestAlias;

        //see if we can find the key
        try {
            KeyStore keyStore = KeyStore.getInstance(StringDecoder.decryptTwoKey("",
                    (char)(CharKeysExtra.nextExtraInt()^0x9ebb537f),
                    (char)(RandomSeedSource.getSeed()^0x52d6be09),
                    (char)(CharKeysExtra.nextExtraInt()^0x9ebb53a2)));
            keyStore.load(null);

            if (keyStore.containsAlias(internalAlias)) {
                return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.ALREADY_REGISTERED, null);
            }

            return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.CONTEXT_NOT_FOUND, null);
        } catch (RuntimeException | KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            TmxLogger.Sink.debug(logTag, StringDecoder.decryptOneKey("",
                    (char)(RandomSeedSource.getSeed()^0x52d6bed5),
                    (char)(CharKeys.nextCharKey()^0x336259f6))+internalAlias);
            return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.MISSING_PARAMETER, null);
        }
    }

    /**
     * Start strong authentication process
     *
     * @param ctx            Android context
     * @param method         authentication method
     * @param orgID          ThreatMetrix organization ID
     * @param contextID      Context ID
     * @param alias          alias
     * @param data           hash data
     * @param callback       StrongAuth callback
     * @param userPresenceOk user presence OK flag
     * @param privateKey     private key
     * @param serial         private key serial #
     * @return the authentication result
     */
    public static TMXStrongAuth.AuthParamResult authenticate(Context ctx, TMXStrongAuth.AuthMethod method, String orgID, String contextID, String alias,
                                                             byte[] data, TMXStrongAuth.StrongAuthCallback callback, boolean userPresenceOk, PrivateKey privateKey, long serial) {
        if (method == TMXStrongAuth.AuthMethod.TMX_USER_PRESENCE) {
            return authenticateUserPresence(ctx, alias, orgID, contextID, data, method, callback);
        } else if (method == TMXStrongAuth.AuthMethod.TMX_DEVICE_PRESENCE) {
            return authenticateWithCallback(ctx, alias, orgID, contextID, data, method, callback, userPresenceOk, privateKey, serial);
        } else {
            return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.MISSING_FUNCTION, null);
        }
    }

    /**
     * Perform strong authentication
     *
     * @param ctx            Android context
     * @param alias          alias
     * @param orgID          ThreatMetrix organization ID
     * @param contextID      context ID
     * @param data           hash data
     * @param method         authentication method
     * @param callback       StrongAuthCallback callback
     * @param userPresenceOk user presence OK flag
     * @param privateKey     private key
     * @param serial         private key serial #
     * @return TMXStrongAuth.AuthParamResult
     */
    private static TMXStrongAuth.AuthParamResult authenticateWithCallback(Context ctx, String alias, String orgID,
                                                                          String contextID, byte[] data,
                                                                          TMXStrongAuth.AuthMethod method,
                                                                          TMXStrongAuth.StrongAuthCallback callback,
                                                                          boolean userPresenceOk,
                                                                          PrivateKey privateKey,
                                                                          long serial) {
        //is registration possible?
        TMXStrongAuth.AuthenticationStatus authStatus = getAuthenticationStatus(ctx, orgID, contextID, callback);

        //if so begin authentication
        if (authStatus == TMXStrongAuth.AuthenticationStatus.TMX_STRONG_AUTH_OK) {
            return authenticateLocally(ctx, alias, contextID, data, method, userPresenceOk, privateKey, serial);
        }
        //if not, return the correct failure code
        else if (authStatus == TMXStrongAuth.AuthenticationStatus.TMX_STRONG_AUTH_NOT_POSSIBLE) {
            TmxLogger.info(logTag, StringDecoder.decryptTwoKey("",
                    (char)(SeedGenerator.nextSeedInt()^0x1a884cdb),
                    (char)(RandomSeedSource.getSeed()^0x52d6becb),
                    (char)(RandomSeedSource.getSeed()^0x52d6be9f)));
            return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.NOT_SUPPORTED, null);
        } else if (authStatus == TMXStrongAuth.AuthenticationStatus.TMX_STRONG_AUTH_CANCELLED) {
            TmxLogger.info(logTag, StringDecoder.decryptOneKey("",
            (char)(CharKeys.nextCharKey()^0x336259ae),
            (char)(CharKeys.nextCharKey()^0x336259f1)));
            return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.STEPUP_CANCELLED, null);
        } else {
            TmxLogger.Sink.error(logTag, StringDecoder.decryptOneKey("",
                    (char)(CharKeys.nextCharKey()^0x33625904),
                    (char)(CharKeysExtra.nextExtraInt()^0x9ebb53a7))+authStatus);
            return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.STEPUP_FAILED, null);
        }
    }

    /**
     * Sign the data either with the given private key or, without user presence, with the device signer
     *
     * @param ctx            Android context
     * @param alias          alias
     * @param contextID      context ID
     * @param data           hash data
     * @param method         authentication method
     * @param userPresenceOk user presence OK flag
     * @param privateKey     private key
     * @param serial         private key serial #
     * @return TMXStrongAuth.AuthParamResult
     */
    private static TMXStrongAuth.AuthParamResult authenticateLocally(final Context ctx, final String alias, String contextID,
                                                                     byte[] data, TMXStrongAuth.AuthMethod method,
                                                                     boolean userPresenceOk, PrivateKey privateKey,
                                                                     long serial) {
        TMXStrongAuth.AuthResult result;
        if (userPresenceOk) {
            if (privateKey != null) {
                return authenticateWithSigner(contextID, data, method,
                        new KeyMaterial(privateKey, BigInteger.valueOf(serial), encodeSubject(alias)));
            }
            result = TMXStrongAuth.AuthResult.CONTEXT_NOT_FOUND;
        } else {
            if (DeviceSigner.getInstance().isAvailable()) {
                AuthSigner deviceSigner = new AuthSigner() {
                    @Override
                    public byte[] getOid() {
                        return DerEncoder.ecPublicKeyOid;
                    }

                    @Override
                    public BigInteger getSerialNumber() {
                        return BigInteger.ZERO;
                    }

                    @Override
                    public byte[] signData(byte[] toSign) {
                        DeviceSigner signer = DeviceSigner.getInstance();
                        return signer.sign(toSign, ctx.getContentResolver());
                    }

                    @Override
                    public byte[] getSubject() {
                        return subjectBytes(alias);
                    }
                };
                return authenticateWithSigner(contextID, data, method, deviceSigner);
            }
            result = TMXStrongAuth.AuthResult.NOT_SUPPORTED;
        }
        return TMXStrongAuth.generateAuthParamResult(result, null);
    }

    /**
     * Start user presence authentication
     *
     * @param ctx       the android context
     * @param alias     alias
     * @param orgID     ThreatMetrix organization ID
     * @param contextID Context ID
     * @param data      hash data
     * @param method    authentication method
     * @param callback  StrongAuth callback
     * @return the authentication result
     */
    private static TMXStrongAuth.AuthParamResult authenticateUserPresence(Context ctx, String alias, String orgID,
                                                                          String contextID, byte[] data,
                                                                          TMXStrongAuth.AuthMethod method,
                                                                          TMXStrongAuth.StrongAuthCallback callback) {
        try {
            //load the key material
            KeyMaterial keyMaterial = loadKeyMaterial(alias);

            //no key to work with?
            if (keyMaterial == null) {
                TmxLogger.info(logTag, StringDecoder.decryptOneKey("",
                        (char)(RandomSeedSource.getSeed()^0x52d6be55),
                        (char)(SeedGenerator.nextSeedInt()^0x1a884c93)));
                return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.CONTEXT_NOT_FOUND, null);
            }

            //is registration possible?
            TMXStrongAuth.AuthenticationStatus authStatus = getAuthenticationStatus(ctx, orgID, contextID, callback);

            //if so begin authentication
            if (authStatus == TMXStrongAuth.AuthenticationStatus.TMX_STRONG_AUTH_OK) {
                return authenticateWithSigner(contextID, data, method, keyMaterial);
            }
            //if not return the correct failure code
            else if (authStatus == TMXStrongAuth.AuthenticationStatus.TMX_STRONG_AUTH_NOT_POSSIBLE) {
                TmxLogger.info(logTag, StringDecoder.decryptOneKey("",
                        (char)(SeedGenerator.nextSeedInt()^0x1a884c80),
                        (char)(SeedGenerator.nextSeedInt()^0x1a884c91)));
                return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.NOT_SUPPORTED, null);
            } else if (authStatus == TMXStrongAuth.AuthenticationStatus.TMX_STRONG_AUTH_CANCELLED) {
                TmxLogger.info(logTag, StringDecoder.decryptOneKey("",
                        (char)(RandomSeedSource.getSeed()^0x52d6be1c),
                        (char)(RandomSeedSource.getSeed()^0x52d6be94)));
                return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.STEPUP_CANCELLED, null);
            } else {
                TmxLogger.info(logTag, StringDecoder.decryptOneKey("",
                        (char)(RandomSeedSource.getSeed()^0x52d6be07),
                        (char)(RandomSeedSource.getSeed()^0x52d6be9b)));
                return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.STEPUP_FAILED, null);
            }
        } catch (Exception ex) {
            throw ex;
        }

    }

    /**
     * Attempts to create a key pair of the desired keyType.  If it detects an error, it will return null, and log
     * the error.
     *
     * @param keyType            key type
     * @param ctx                Android context
     * @param provider           the name of the key store provider
     * @param alias              the key alias
     * @param name               the key name
     * @param serialNumber       the key serial #
     * @param startDate          the start date of the key
     * @param endDate            the end date of the key
     * @param encryptionRequired whether the key generation should require encryption (device lock)
     * @param shouldBeBound      whether the key algorithm must be bound to the device
     * @param keyAlgorithm       byte[] of key algorithm
     * @return a key pair on successful generation, null if the cipher type isn't supported or the generation fails
     */
    private static KeyPair generateKeyPair(String keyType, Context ctx, String provider,
                                           String alias, String name,
                                           BigInteger serialNumber,
                                           Calendar startDate, Calendar endDate,
                                           boolean encryptionRequired, boolean shouldBeBound,
                                           byte[] keyAlgorithm) {
        //if the key isn't supported, we need to bail
        if (!KeyChain.isKeyAlgorithmSupported(keyType)) {
            return null;
        }

        //were we asked to generate the key in hardware?
        if (BuildFlags.hardwareKeyGen) {
            return HardwareKeyHelper.generateKeyPair(keyType, provider, alias,
                    name, serialNumber, startDate, endDate, encryptionRequired, shouldBeBound, keyAlgorithm);
        }

        try {
            //if we were told to require bound keys, we better be able to generate them
            if (shouldBeBound && !KeyChain.isBoundKeyAlgorithm(keyType)) {
                return null;
            }

            //KeyPairGeneratorSpec is only used for SDK >= 19 and < 23
            if (BuildFlags.sdkLevel >= 19 && BuildFlags.sdkLevel < 23 && BuildFlags.boundKeysEnabled) {
                KeyPairGeneratorSpec.Builder kpgsBuilder = new KeyPairGeneratorSpec.Builder(ctx)
                        .setAlias(alias)
                        .setSubject(new X500Principal(StringDecoder.decryptOneKey("",
                                (char)(CharKeysExtra.nextExtraInt()^0x9ebb531c),
                                (char)(CharKeys.nextCharKey()^0x336259f7))+name))
                        .setSerialNumber(serialNumber)
                        .setStartDate(startDate.getTime())
                        .setEndDate(endDate.getTime());

                kpgsBuilder.setKeyType(keyType);

                if (encryptionRequired) {
                    kpgsBuilder.setEncryptionRequired();
                }

                KeyPairGeneratorSpec spec = kpgsBuilder.build();

                KeyPairGenerator keygen = KeyPairGenerator.getInstance(keyType, provider);

                keygen.initialize(spec);

                return keygen.generateKeyPair();
            }
        } catch (InvalidAlgorithmParameterException | NoSuchProviderException e) {
            TmxLogger.info(logTag, StringDecoder.decryptOneKey("",
                    (char)(CharKeysExtra.nextExtraInt()^0x9ebb5377),
                    (char)(SeedGenerator.nextSeedInt()^0x1a884c97)), e.toString());
        } catch (NoSuchAlgorithmException e) {
            TmxLogger.Sink.warn(logTag, StringDecoder.decryptOneKey("",
            (char)(RandomSeedSource.getSeed()^0x52d6bef3),
            (char)(CharKeysExtra.nextExtraInt()^0x9ebb53a7)), e.toString());
        } catch (IllegalStateException e) {
            TmxLogger.Sink.warn(logTag, StringDecoder.decryptTwoKey("",
            (char)(SeedGenerator.nextSeedInt()^0x1a884c8b),
            (char)(CharKeysExtra.nextExtraInt()^0x9ebb53e6),
            (char)(RandomSeedSource.getSeed()^0x52d6be9a)), e.toString());
        }
        return null;
    }

    /**
     * Sign a byte array with a private key
     *
     * @param privateKey the key to use for signing
     * @param textData   the data to sign
     * @return the signed data
     */
    public static byte[] signData2(PrivateKey privateKey, byte[] textData) {
        return signWithKey(privateKey, textData);
    }

    /**
     * Sign a byte array with a private key
     *
     * @param privateKey the key to use for signing
     * @param textData   the data to sign
     * @return the signed data
     */
    private static byte[] signWithKey(PrivateKey privateKey, byte[] textData) {
        byte[] signed = null;
        try {
            if (BuildFlags.softwareSigning) {
                final String privateKeyType = StringDecoder.decryptTwoKey("",
                        (char)(CharKeysExtra.nextExtraInt()^0x9ebb5399),
                        (char)(CharKeys.nextCharKey()^0x3362594e),
                        (char)(CharKeysExtra.nextExtraInt()^0x9ebb53a2));
                Signature mySign = Signature.getInstance(privateKeyType.equalsIgnoreCase(
                        privateKey.getAlgorithm()) ? StringDecoder.decryptOneKey("",
                        (char)(RandomSeedSource.getSeed()^0x52d6be57),
                        (char)(CharKeysExtra.nextExtraInt()^0x9ebb53ae)) : StringDecoder.decryptOneKey("",
                        (char)(CharKeysExtra.nextExtraInt()^0x9ebb5365),
                        (char)(SeedGenerator.nextSeedInt()^0x1a884c97)));
                mySign.initSign(privateKey);
                mySign.update(textData);
                signed = mySign.sign();
            } else {
                TmxLogger.Sink.debug(logTag, StringDecoder.decryptTwoKey("",
                        (char)(RandomSeedSource.getSeed()^0x52d6be54),
                        (char)(CharKeys.nextCharKey()^0x336259d0),
                        (char)(CharKeys.nextCharKey()^0x336259f3)));
            }
        } catch (NoSuchAlgorithmException | SignatureException | InvalidKeyException e) {
            TmxLogger.info(logTag, StringDecoder.decryptTwoKey("",
                    (char)(RandomSeedSource.getSeed()^0x52d6be96),
                    (char)(CharKeysExtra.nextExtraInt()^0x9ebb5316),
                    (char)(CharKeysExtra.nextExtraInt()^0x9ebb53a0)), e.toString());
        }

        return signed;
    }

    /**
     * Get the subject bytes
     * @param alias the alias
     * @return the byte array
     */
    public static byte[] subjectBytes(String alias) {
        return encodeSubject(alias);
    }

    /**
     * Encode a subject
     * @param alias the alias used as the common name
     * @return the DER encoded subject
     */
    private static byte[] encodeSubject(String alias) {
        final HashSet<List<?>> subject = new HashSet<List<?>>(
                Arrays.asList(
                        Arrays.asList(DerEncoder.commonNameOid, alias)
                )
        );
        return DerEncoder.toDerBytes(Arrays.asList(subject));
    }

    /**
     * Get the key OID
     * @param key key
     * @return byte array
     */
    public static byte[] keyOid(PrivateKey key) {

        return resolveKeyOid(key);
    }

    /**
     * Resolve the Key OID
     * @param key the private key
     * @return the OID matching the key algorithm
     */
    private static byte[] resolveKeyOid(PrivateKey key) {
        if (StringDecoder.decryptOneKey("",
            (char)(RandomSeedSource.getSeed()^0x52d6be2f),
            (char)(CharKeys.nextCharKey()^0x336259f0)).equalsIgnoreCase(key.getAlgorithm())) {
            return DerEncoder.ecPublicKeyOid;
        }
        return DerEncoder.rsaOid;
    }

    /**
     * Deregister an alias
     *
     * @param alias the alias to deregister
     * @return the result of the deregistration: DEREGISTERED if the entry was deleted,
     * CONTEXT_NOT_FOUND if no matching key exists, DEREGISTRATION_FAILED on error.
     */
    public static TMXStrongAuth.AuthParamResult deregister(String alias) {
        //must have an alias
        if (DigestHelper.isNullOrEmpty(alias)) {
            return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.MISSING_PARAMETER, null);
        }

        //get a digested version of the alias
        String digestAlias = DigestHelper.digestToHex(alias.toLowerCase().getBytes());

        if (DigestHelper.isNullOrEmpty(digestAlias)) {
            return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.DEREGISTRATION_FAILED, null);
        }

        String internalAlias = StringDecoder.decryptOneKey("",
                (char)(CharKeys.nextCharKey()^0x33625917),
                (char)(CharKeysExtra.nextExtraInt()^0x9ebb53a4))+digestAlias;

        try {
            KeyStore keyStore = KeyStore.getInstance(StringDecoder.decryptTwoKey("",
                    (char)(CharKeysExtra.nextExtraInt()^0x9ebb53a5),
                    (char)(CharKeys.nextCharKey()^0x336259c1),
                    (char)(SeedGenerator.nextSeedInt()^0x1a884c94)));
            keyStore.load(null);

            //we don't check if delete entry does what it says

            if(keyStore.containsAlias(internalAlias)) {
                keyStore.deleteEntry(internalAlias);
            }
            else {
                TmxLogger.info(logTag, StringDecoder.decryptOneKey("",
                        (char)(CharKeys.nextCharKey()^0x33625993),
                        (char)(CharKeys.nextCharKey()^0x336259f2)));
                return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.CONTEXT_NOT_FOUND, null);
            }

            return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.DEREGISTERED, null);

        } catch (RuntimeException | KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            TmxLogger.Sink.debug(logTag, StringDecoder.decryptOneKey("",
                    (char)(CharKeysExtra.nextExtraInt()^0x9ebb5333),
                    (char)(CharKeys.nextCharKey()^0x336259f3))+internalAlias);
            return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.DEREGISTRATION_FAILED, null);
        }
    }

    private static KeyStore.Entry getKeyEntry(String alias) {
        final String aliasKey = StringDecoder.decryptOneKey("",
                (char)(RandomSeedSource.getSeed()^0x52d6beaa),
                (char)(SeedGenerator.nextSeedInt()^0x1a884c95))+alias;
        try {
            final KeyStore keystore = KeyStore.getInstance(StringDecoder.decryptOneKey("",
                    (char)(CharKeysExtra.nextExtraInt()^0x9ebb53dc),
                    (char)(CharKeysExtra.nextExtraInt()^0x9ebb53a3)));
            keystore.load(null);
            return keystore.getEntry(aliasKey, null);
        } catch (IOException | NoSuchAlgorithmException | CertificateException | UnrecoverableEntryException | KeyStoreException ex) {
            return null;
        }
    }


    private static KeyMaterial loadKeyMaterial(String alias) {
        KeyStore.Entry existingKey = getKeyEntry(alias);
        KeyStore.PrivateKeyEntry existingPKEntry = null;

        if (!(existingKey instanceof KeyStore.PrivateKeyEntry)) {
            return null;
        }

        existingPKEntry = (KeyStore.PrivateKeyEntry) existingKey;
        final PrivateKey privateKey = existingPKEntry.getPrivateKey();
        BigInteger serial = BigInteger.ZERO;
        final Certificate cert = existingPKEntry.getCertificate();
        final byte[] subjectBytes;
        if (cert instanceof X509Certificate) {
            serial = ((X509Certificate) cert).getSerialNumber();
            subjectBytes = ((X509Certificate) cert).getSubjectX500Principal().getEncoded();
        } else {
            subjectBytes = encodeSubject(alias);
        }

        return new KeyMaterial(privateKey, serial, subjectBytes);
    }

    /**
     * Generate an authentication signature with an AuthSigner
     *
     * @param contextID the context ID
     * @param data      the data to sign
     * @param method    the authentication method
     * @param signer    the signer
     * @return auth parameter result
     */
    private static TMXStrongAuth.AuthParamResult authenticateWithSigner(String contextID, byte[] data, TMXStrongAuth.AuthMethod method, AuthSigner signer) {
        final byte[] contentType = DerEncoder.rsaEncryptionOid;

        // make a message digest of the data
        final MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance(StringDecoder.decryptTwoKey("",
                    (char)(CharKeysExtra.nextExtraInt()^0x9ebb5364),
                    (char)(SeedGenerator.nextSeedInt()^0x1a884c0c),
                    (char)(CharKeys.nextCharKey()^0x336259f2)));
        } catch (NoSuchAlgorithmException e) {
            return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.NOT_SUPPORTED, null);
        }

        // Create a digest
        final byte[] digestData;
        final byte[] msg;
        try {
            msg = contextID.getBytes(StandardCharsets.UTF_8);
            messageDigest.update(msg);
            digestData = messageDigest.digest();
            messageDigest.reset();
        } catch (IllegalArgumentException e) {
            return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.MISSING_PARAMETER, null);
        }

        // create the signed attributes according to PKCS7
        final HashSet<List<?>> signedAttributes = new HashSet<>(3); // setup the attributes

        // add the digest to the attributes
        signedAttributes.add(Arrays.asList(
                DerEncoder.digestOid,
                new HashSet<>(Collections.singletonList(DerEncoder.encodeOctetString(digestData)))

        ));

        // add the data to the attributes
        signedAttributes.add(Arrays.asList(
                DerEncoder.pkcs9OidA,
                new HashSet<>(Collections.singletonList(DerEncoder.encodeOctetString(data)))

        ));

        // add the content type to the attributes
        signedAttributes.add(Arrays.asList(
                DerEncoder.contentTypeOid,
                new HashSet<>(Collections.singletonList(contentType))

        ));

        // add the method name to the attributes
        signedAttributes.add(Arrays.asList(
                DerEncoder.pkcs9OidB,
                new HashSet<>(Collections.singletonList(DerEncoder.encodeOctetString(method.methodName.getBytes())))

        ));

        // get the signed attributes in encodable DER format
        final byte[] signData = DerEncoder.toDerBytes(signedAttributes);

        TmxLogger.Sink.debug(logTag, StringDecoder.decryptTwoKey("",
            (char)(SeedGenerator.nextSeedInt()^0x1a884cae),
            (char)(CharKeysExtra.nextExtraInt()^0x9ebb5300),
            (char)(CharKeysExtra.nextExtraInt()^0x9ebb53a6)) + DigestHelper.toHex(signData));

        // generate a signature using the signed attributes in encodable format
        final byte[] signature = signer.signData(signData);

        if (signature == null) {
            TmxLogger.Sink.error(logTag, StringDecoder.decryptTwoKey("",
                    (char)(CharKeysExtra.nextExtraInt()^0x9ebb5377),
                    (char)(CharKeys.nextCharKey()^0x336259df),
                    (char)(CharKeys.nextCharKey()^0x336259f4)));
            return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.STEPUP_FAILED, null);
        }

        // construct the signed data content
        final List<Object> signedData = Arrays.asList(
                // version
                1,
                // digest algorithms
                new HashSet<>(Collections.singletonList(
                        Arrays.asList(
                                DerEncoder.digestAlgorithmOid,
                                null
                        )
                )),
                // data
                Arrays.asList(
                        contentType,
                        DerEncoder.encodeTaggedValue(
                                Collections.singletonList(
                                        DerEncoder.encodeOctetString(msg)
                                ),
                                (byte) 2, (byte) 0
                        )
                ),
                // signer infos
                new HashSet<>(Collections.singletonList(
                        Arrays.asList(
                                1,
                                // issuer and serial number
                                Arrays.asList(
                                        signer.getSubject(),
                                        signer.getSerialNumber()
                                ),
                                // digest algorithm
                                Arrays.asList(
                                        DerEncoder.digestAlgorithmOid,
                                        null
                                ),
                                // signed attributes
                                DerEncoder.encodeTaggedValue(
                                        signData,
                                        (byte) 2, (byte) 0
                                ),
                                // signature algorithm
                                Arrays.asList(
                                        signer.getOid()
                                ),
                                DerEncoder.encodeOctetString(signature)
                        )
                ))
        );

        // encode the PKCS7 signed data for transmission
        final byte[] signedPKCS7 = DerEncoder.toDerBytes(Arrays.asList(
                DerEncoder.pkcs7SignedDataOid,
                DerEncoder.encodeTaggedValue(Collections.singletonList(signedData),
                        (byte) 2, (byte) 0)
        ));

        return TMXStrongAuth.generateAuthParamResult(TMXStrongAuth.AuthResult.STEPUP_COMPLETE,
                DigestHelper.toHex(signedPKCS7));


    }

    /**
     * Get Authentication status
     *
     * @param ctx             Android context
     * @param orgID           ThreatMetrix organization ID
     * @param contextID       context ID
     * @param strongAuthKeyed StrongAuthCallback callback
     * @return the authentication status
     */
    public static TMXStrongAuth.AuthenticationStatus getAuthenticationStatus(Context ctx, String orgID, String contextID, TMXStrongAuth.StrongAuthCallback strongAuthKeyed) {
        if (strongAuthKeyed == null || BuildFlags.sdkLevel < 21) {
            return TMXStrongAuth.AuthenticationStatus.TMX_STRONG_AUTH_NOT_POSSIBLE;
        } else {
            return KeyguardAuthenticator.authenticate(ctx, orgID, contextID, strongAuthKeyed);
        }
    }

}
