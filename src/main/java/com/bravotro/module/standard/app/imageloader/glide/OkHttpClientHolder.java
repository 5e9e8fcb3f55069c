/*
 * Lazily builds one shared OkHttp client with a 10-second connect timeout, 25-second read and
 * write timeouts, and retry on connection failure. If a certificate file is given, the client also
 * gets a socket factory and trust manager built from that file. Once the client exists, initClient
 * does nothing, so the certificate must be passed before the first getClient call. Otherwise
 * getClient builds the client without a custom socket factory.
 */
package com.bravotro.module.standard.app.imageloader.glide;

import com.bravotro.module.standard.utils.CertificateHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpClientHolder {
    private static OkHttpClient client;

    public static synchronized void initClient(File file) {
        if (client != null) return;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(25, TimeUnit.SECONDS)
                .writeTimeout(25, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);

        // A null or absent file skips the custom socket factory and keeps OkHttp's default TLS
        // setup.
        if (file != null && file.exists()) {
            InputStream[] certificates = new InputStream[1];
            try {
                certificates[0] = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            CertificateHelper.SSLParams sslParams = CertificateHelper.getSslSocketFactory(certificates, null, null);
            builder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
        }

        client = builder.build();
    }

    public static OkHttpClient getClient() {
        // getClient itself is unsynchronized, but initClient rechecks the field under the class
        // lock, so racing callers still end up with one client.
        if (client == null) {
            initClient(null);
        }
        return client;
    }
}
