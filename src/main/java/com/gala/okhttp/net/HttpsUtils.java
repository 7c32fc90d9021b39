/*
 * Builds TLS trust objects from the platform's default trust store. initTrustManager picks the
 * X509 manager that the default factory offers, and initSSLSocketFactory wraps that same manager
 * in a TLS context.
 */
package com.gala.okhttp.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * HTTPS 配置：使用系统默认的证书信任（不信任任意证书）
 */
public class HttpsUtils {

    private HttpsUtils() {
    }

    /**
     * @return 系统默认的 X509 信任管理器
     */
    public static X509TrustManager initTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory load the system's default trusted
            // certificates.
            factory.init((KeyStore) null);
            // Returns the first X509 manager found. If the factory offers none, the method ends in
            // IllegalStateException.
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
            throw new IllegalStateException("没有可用的 X509TrustManager");
        } catch (GeneralSecurityException e) {
            // Checked security exceptions are rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return 使用 {@link #initTrustManager()} 的 TLS SSLSocketFactory
     */
    public static SSLSocketFactory initSSLSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered. A null SecureRandom lets
            // the provider use its default source.
            sslContext.init(null, new TrustManager[]{initTrustManager()}, null);
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
