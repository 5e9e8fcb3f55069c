/*
 * Builds the TLS socket factory and trust manager that OkHttp needs as a pair. The trust manager
 * trusts only the given CA certificates, or the system's CAs when none are passed; an optional BKS
 * key store adds a client certificate. Every stream passed in is closed after it is read, and any
 * failure is rethrown as IllegalStateException.
 */
package com.bravotro.module.standard.utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Builds an SSL socket factory for OkHttp that trusts the given CA certificates (and, with a BKS
 * key store, presents a client certificate).
 */
public final class CertificateHelper {

    private CertificateHelper() {
    }

    /**
     * OkHttp's sslSocketFactory takes the factory together with its trust manager, so both are
     * returned.
     */
    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
        public X509TrustManager trustManager;
    }

    /**
     * @param certificates CA certificates to trust; null or empty trusts the system's CAs
     * @param bksFile      client key store (BKS), or null for none
     * @param password     the key store's password
     */
    public static SSLParams getSslSocketFactory(InputStream[] certificates, InputStream bksFile, String password) {
        try {
            X509TrustManager trustManager = trustManager(certificates);
            KeyManager[] keyManagers = keyManagers(bksFile, password);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; a null random source lets
            // the SSL context use its default.
            sslContext.init(keyManagers, new TrustManager[]{trustManager}, null);
            SSLParams params = new SSLParams();
            params.sSLSocketFactory = sslContext.getSocketFactory();
            params.trustManager = trustManager;
            return params;
        } catch (Exception e) {
            throw new IllegalStateException("cannot set up TLS", e);
        }
    }

    private static X509TrustManager trustManager(InputStream[] certificates) throws Exception {
        KeyStore keyStore = null;
        if (certificates != null && certificates.length > 0) {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading from null creates an empty store to fill with the given CAs.
            keyStore.load(null);
            int index = 0;
            for (InputStream in : certificates) {
                if (in == null) {
                    continue;
                }
                try {
                    Certificate certificate = factory.generateCertificate(in);
                    // Aliases are ca0, ca1 and so on; the index only advances for non-null
                    // streams, so skipped slots leave no gap.
                    keyStore.setCertificateEntry("ca" + index++, certificate);
                } finally {
                    // Each stream is closed whether or not it parsed.
                    close(in);
                }
            }
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null key store here makes the factory use the platform's default CA store.
        tmf.init(keyStore);
        // Returns the first X.509 manager the factory offers.
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new IllegalStateException("no X509TrustManager");
    }

    private static KeyManager[] keyManagers(InputStream bksFile, String password) throws Exception {
        // Without both the store and its password no client certificate is set up.
        if (bksFile == null || password == null) {
            return null;
        }
        try {
            KeyStore clientKeyStore = KeyStore.getInstance("BKS");
            clientKeyStore.load(bksFile, password.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The same password unlocks the store and its private keys.
            kmf.init(clientKeyStore, password.toCharArray());
            return kmf.getKeyManagers();
        } finally {
            // The key store stream is closed even when loading fails.
            close(bksFile);
        }
    }

    private static void close(InputStream in) {
        try {
            in.close();
        } catch (IOException ignored) {
            // nothing to do
        }
    }
}
