/*
 * Builds, at most once per process, an SSL socket factory whose trust store holds only the X.509
 * certificates found in the assets folder cerpin. init loads each asset into a fresh keystore
 * under its file name, derives trust managers from that keystore and keeps the resulting factory
 * in a volatile static field, which isInitialized and getSSLSocketFactory read. When the folder
 * lists nothing, or any step throws, the field is left null, so callers check isInitialized before
 * using the factory.
 */
package com.brivonix.cerpin;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Pins TLS connections to the certificates shipped in the assets folder "cerpin": a socket factory
 * built here trusts those certificates and no others. Without any certificate it stays
 * uninitialized and callers keep their own factory.
 */
public final class CertificatePinning {
    private static final String ASSET_DIR = "cerpin";
    private static volatile SSLSocketFactory sslSocketFactory;

    private CertificatePinning() {}

    public static synchronized void init(Context context) {
        // Once a factory exists, later calls return at once; synchronized keeps two threads from
        // building it at the same time.
        if (sslSocketFactory != null) {
            return;
        }
        try {
            AssetManager assets = context.getAssets();
            String[] names = assets.list(ASSET_DIR);
            if (names == null || names.length == 0) {
                return;
            }
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream creates an empty keystore, so only the certificates added
            // below are trusted.
            keyStore.load(null, null);
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (String name : names) {
                try (InputStream in = assets.open(ASSET_DIR + "/" + name)) {
                    Certificate certificate = factory.generateCertificate(in);
                    // The asset's file name is the alias, and names within one folder are
                    // distinct, so no entry overwrites another.
                    keyStore.setCertificateEntry(name, certificate);
                }
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers means no client certificate is offered; a null SecureRandom
            // selects the default source.
            sslContext.init(null, tmf.getTrustManagers(), null);
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            // A single bad certificate among several leaves no factory at all, rather than one
            // that trusts only part of the set.
            sslSocketFactory = null;
        }
    }

    public static boolean isInitialized() {
        return sslSocketFactory != null;
    }

    public static SSLSocketFactory getSSLSocketFactory() {
        return sslSocketFactory;
    }
}
