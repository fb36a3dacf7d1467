/*
 * Builds TLS settings for HTTPS clients by pairing an SSLSocketFactory with the X509TrustManager
 * its context was initialised with, so a client can be handed both. Every public factory calls
 * buildSslParams. It loads optional client keys from a BKS keystore, then picks a trust manager:
 * an explicit one, else one built from the given certificates, else the platform default held in
 * trustAllManager. It then initialises a new "TLS" SSLContext with them. The default trust manager
 * and hostname verifier are created once when the class loads.
 */
package cn.obbetor.android.client.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class AppConfig {

    /**
     * 证书配置相关类
     */
    public static class ServerConfig {
        /**
         * Both fields are set together by buildSslParams, and trustManager is the same instance
         * the factory's context was initialised with.
         */
        public SSLSocketFactory socketFactory;
        public X509TrustManager trustManager;
    }

    // 使用系统默认的证书校验
    public static X509TrustManager trustAllManager = systemTrustManager();

    /**
     * Captured once at class load, so later changes to HttpsURLConnection's default verifier do
     * not reach allowAllHostnames.
     */
    private static final HostnameVerifier systemHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    // 使用系统默认的域名校验
    public static HostnameVerifier allowAllHostnames = new HostnameVerifier() {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            // Returns exactly what the captured platform verifier decides for this host and
            // session.
            return systemHostnameVerifier.verify(s, sslSession);
        }
    };

    /**
     * Runs during class initialisation through the trustAllManager field, so an exception here
     * surfaces as a failure to load AppConfig.
     */
    private static X509TrustManager systemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's installed trusted CAs, and the
            // cast selects the init(KeyStore) overload.
            factory.init((KeyStore) null);
            X509TrustManager manager = findX509TrustManager(factory.getTrustManagers());
            if (manager == null) {
                throw new IllegalStateException("No X509TrustManager available");
            }
            return manager;
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            // Checked exceptions are rethrown unchecked, so the static initialiser needs no
            // handling.
            throw new AssertionError(e);
        }
    }

    /**
     * 获取默认的SLLSocketFactory 和 X509TrustManager
     * 使用系统默认的证书校验
     */
    public static ServerConfig defaultSslParams() {
        // With no keys, certificates or explicit trust manager, buildSslParams falls back to
        // trustAllManager.
        return buildSslParams(null, null, null);
    }

    /**
     * 该方法会根据所给的certificates创建一个对应的TrustManager[]
     */
    private static TrustManager[] trustManagersFor(InputStream... certificates) {
        // Null or an empty array yields null, which buildSslParams reads as "no certificates
        // given".
        if (certificates == null || certificates.length <= 0) {
            return null;
        }
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading from null creates an empty in-memory keystore, which then holds only the
            // supplied certificates.
            keyStore.load(null);
            int index = 0;
            for (InputStream certStream : certificates) {
                // Aliases are the stream positions "0", "1", "2" and so on, so each certificate
                // gets its own entry and none overwrites another.
                String certificateAlias = Integer.toString(index++);
                // A null stream or data that is not an X.509 certificate throws here, and the
                // exception is rethrown as IllegalArgumentException below.
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certStream));
                try {
                    if (certStream != null) certStream.close();
                } catch (IOException e) {
                }
            }
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // These trust managers accept only chains leading to the loaded certificates, not to
            // the platform CAs.
            trustManagerFactory.init(keyStore);
            return trustManagerFactory.getTrustManagers();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        } finally {
            // Closes every stream whether or not parsing succeeded, so the streams after a failing
            // one are released too, and close errors are ignored.
            for (InputStream certStream : certificates) {
                try {
                    if (certStream != null) certStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 根据BKS文件和密码生成KeyManager[]
     * 缺少任一参数或出错时返回null
     */
    private static KeyManager[] keyManagersFor(InputStream bksFile, String password) {
        if (bksFile == null || password == null) {
            return null;
        }
        KeyManagerFactory keyManagerFactory = null;
        try {
            // The stream must be a BKS keystore, and the same password opens the store and, below,
            // its private keys.
            KeyStore clientKeyStore = KeyStore.getInstance("BKS");
            clientKeyStore.load(bksFile, password.toCharArray());
            keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(clientKeyStore, password.toCharArray());
            return keyManagerFactory.getKeyManagers();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Scans in array order and returns the first match, or null when none is present, and the
     * array itself must not be null.
     */
    private static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        return null;
    }

    /**
     * 使用指定的X509TrustManager
     */
    public static ServerConfig sslParamsWithTrust(X509TrustManager trustManager) {
        return buildSslParams(trustManager, null, null);
    }

    /**
     * 只包含部分证书-单向认证-用来生成SSLSocketFactory
     */
    public static ServerConfig sslParamsWithCertificates(InputStream... certificates) {
        return buildSslParams(null, null, null, certificates);
    }

    /**
     * 双向认证-客户端BKS证书，还有信任的证书
     */
    public static ServerConfig sslParamsWithKeyStore(InputStream bksFile, String password, InputStream... certificates) {
        // Client keys come from the BKS stream and trust comes from the certificates, and a bad
        // file or password just yields null key managers.
        return buildSslParams(null, bksFile, password, certificates);
    }

    /**
     * 双向认证-指定的X509TrustManager，还有自己的证书
     */
    public static ServerConfig sslParamsWithKeyStoreAndTrust(InputStream bksFile, String password, X509TrustManager trustManager) {
        // The given trust manager takes precedence, and no certificates are passed, so none are
        // parsed.
        return buildSslParams(trustManager, bksFile, password);
    }

    /**
     * 参数详细解释
     * InputStream bksFile：客户端本地证书
     * InputStream... certificates：信任的证书（可变的）
     *
     * @param trustManager          指定的X509TrustManager，为null时由certificates生成，没有certificates时使用系统默认校验
     * @param bksFile               客户端BKS证书
     * @param password              BKS证书的密码
     * @param certificates          信任的证书
     * @return 返回ServerConfig对象
     */
    private static ServerConfig buildSslParams(X509TrustManager trustManager, InputStream bksFile, String password, InputStream... certificates) {
        ServerConfig result = new ServerConfig();
        try {
            // Null key managers make SSLContext.init use the provider's default key managers.
            KeyManager[] keyManagers = keyManagersFor(bksFile, password);
            TrustManager[] trustManagers = trustManagersFor(certificates);
            // Precedence is the explicit trustManager, then the first X509TrustManager built from
            // certificates, then the platform default.
            if (trustManager == null) {
                if (trustManagers != null) {
                    trustManager = findX509TrustManager(trustManagers);
                } else {
                    trustManager = trustAllManager;
                }
            }
            // Each call creates its own context, so every ServerConfig gets a separate socket
            // factory.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null SecureRandom lets the provider choose its default source of randomness.
            sslContext.init(keyManagers , new TrustManager[]{trustManager}, null);
            result.socketFactory = sslContext.getSocketFactory();
            result.trustManager = trustManager;
            return result;
        } catch (NoSuchAlgorithmException e) {
            // IllegalArgumentException from certificate parsing is not caught here and reaches the
            // caller unchanged.
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        }
    }
}
