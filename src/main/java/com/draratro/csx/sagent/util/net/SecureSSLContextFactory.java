/*
 * Builds one process-wide TLS SSLContext that trusts a root certificate bundled in the app's
 * assets, and hands out socket factories that use it and limit sockets to TLSv1.2. Callers must
 * get the singleton from getInstance and call init with an Android Context before
 * getSocketFactory, which otherwise throws IllegalStateException. init reads the certificate,
 * stores it in the AndroidKeyStore under a fixed alias, builds trust managers from that key store
 * and initializes the context; once init has succeeded, later calls return at once.
 * CustomSSLSocketFactory wraps the context's socket factory and adjusts every socket it creates.
 */
package com.draratro.csx.sagent.util.net;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.common.base.Preconditions;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * セキュアSSLコンテキストの生成を担うクラスです。
 */
public class SecureSSLContextFactory {

    /**
     * SSLContextクラスの実体を設定します。
     */
    private SSLContext mSslContext;

    /**
     * このクラスのインスタンス
     */
    private static SecureSSLContextFactory mSingleInstance = null;

    /**
     * 初期化済みかのフラグ。
     * 初期化済みの場合にはtrue。
     */
    private boolean mInitialized;

    /**
     * logger
     */
    private final Logger mLogger = LoggerFactory.getLogger(SecureSSLContextFactory.class);

    /**
     * Asset path of the X.509 certificate read during init.
     */
    private static final String CERT_FILE_PATH = "core-server-root-base64.cer";

    /**
     * Alias for the certificate entry; setCertificateEntry replaces an existing
     * trusted-certificate entry with the same alias, so repeated runs overwrite it rather than add
     * another.
     */
    private static final String ALIAS = "CORE_SERVER_ROOT_ALIAS";

    private static final String KEY_STORE_TYPE = "AndroidKeyStore";

    private static final String PROTOCOL = "TLS";

    private static final String ALGORITHM = "X.509";

    /**
     * コンストラクタ
     */
    private SecureSSLContextFactory() {}

    /**
     * このクラスのインスタンスを生成します。
     * 本メソッドを呼び出した時点では証明書の取り込み等は行われません。
     * @return 本クラスのインスタンス
     */
    synchronized public static SecureSSLContextFactory getInstance() {
        // Because the method is static and synchronized, the null check and the creation happen as
        // one step, so concurrent first calls still share one instance.
        if (mSingleInstance == null) {
            mSingleInstance = new SecureSSLContextFactory();
        }
        return mSingleInstance;
    }

    /**
     * SSLコンテキストを生成し、初期化済みフラグを設定します。
     * @param context コンテキスト
     */
    synchronized public void init(Context context) {
        mLogger.trace("init() : in");

        // If createSSLContext threw on an earlier call, the flag is still false, so init retries
        // the whole setup.
        if (mInitialized) {
            //既に初期化済みなのでなにもしない。
            return;
        }

        mInitialized = createSSLContext(context, CERT_FILE_PATH, ALGORITHM, KEY_STORE_TYPE, PROTOCOL);
    }

    /**
     * Returns true only after the context is fully initialized; every checked failure is logged
     * and rethrown as an unchecked RuntimeException, so it never returns false and init passes the
     * exception on to its caller.
     */
    private boolean createSSLContext(Context context, String certPath, String algorithm, String keyStoreType, String protocol) {
        AssetManager am = context.getAssets();
        //Android証明書をAssetsから取得、
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(am.open(certPath));

            final Certificate cert = CertificateFactory.getInstance(algorithm).generateCertificate(bis);
            final KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // A KeyStore must be loaded before entries can be set; passing null for both stream
            // and password loads the AndroidKeyStore provider without reading a file.
            keyStore.load(null, null);
            keyStore.setCertificateEntry(ALIAS, cert);

            final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            mSslContext = SSLContext.getInstance(protocol);
            // Null key managers mean no client certificate is offered; a null SecureRandom selects
            // the default source.
            mSslContext.init(null, tmf.getTrustManagers(), null);

            return true;
        } catch (IOException e) {
            mLogger.debug("init() : IOException", e);
            throw new RuntimeException(e);
        } catch (CertificateException e) {
            mLogger.debug("init() : CertificateException", e);
            throw new RuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            mLogger.debug("init() : NoSuchAlgorithmException", e);
            throw new RuntimeException(e);
        } catch (KeyStoreException e) {
            mLogger.debug("init() : KeyStoreException", e);
            throw new RuntimeException(e);
        } catch (KeyManagementException e) {
            mLogger.debug("init() : KeyManagementException", e);
            throw new RuntimeException(e);
        } finally {
            // Runs on success and on failure and closes the asset stream. The trace logs the flag
            // before init assigns the result, so on the first run it reads false.
            closeQuietly(bis);
            mLogger.trace("init() : out. mInitialized={}", mInitialized);
        }
    }

    /**
     * SSLコンテキストからSSLSocketFactoryを取得し返します。
     * @return SSLSocketFactory
     */
    synchronized public CustomSSLSocketFactory getSocketFactory() {
        // Guava's checkState throws IllegalStateException with this message until init has
        // completed successfully.
        Preconditions.checkState(mInitialized, "must init() before call this method.");

        try {
            // Each call creates a new wrapper, but all wrappers share the single SSLContext built
            // in init.
            return new CustomSSLSocketFactory(mSslContext);
        } catch (NoSuchAlgorithmException e) {
            mLogger.error("SecureSSLContextFactory : NoSuchAlgorithmException {}", e);
            throw new RuntimeException();
        } catch (KeyManagementException e) {
            mLogger.error("SecureSSLContextFactory : KeyManagementException {}", e);
            throw new RuntimeException();
        }
    }

    /**
     * 指定されたリソースを無音で閉じます。
    *
    * @param obj 指定されたリソース
    */
   private void closeQuietly(Closeable obj) {
       // The stream is still null when am.open throws, so the finally block can pass null here.
       if (obj == null) {
           return;
       }
       try {
           // Close failures are ignored so they cannot replace the result or exception of
           // createSSLContext.
           obj.close();
       } catch (IOException ignored) {
       }
   }

    /**
     * SSLContextに登録されているルート証明書を持ったSSLSocketFactoryです。
     */
    public static class CustomSSLSocketFactory extends SSLSocketFactory {

        private SSLSocketFactory mSSLSocketFactory; 
        
        CustomSSLSocketFactory(SSLContext context) throws KeyManagementException, NoSuchAlgorithmException {
            mSSLSocketFactory = context.getSocketFactory();
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return mSSLSocketFactory.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return mSSLSocketFactory.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            return enableTLSOnSocket(mSSLSocketFactory.createSocket(s, host, port, autoClose));
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
            return enableTLSOnSocket(mSSLSocketFactory.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
            return enableTLSOnSocket(mSSLSocketFactory.createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return enableTLSOnSocket(mSSLSocketFactory.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort) throws IOException {
            return enableTLSOnSocket(mSSLSocketFactory.createSocket(host, port, localHost, localPort));
        }

        private Socket enableTLSOnSocket(Socket socket) {
            // Null and non-SSL sockets pass through unchanged. SSL sockets get their enabled
            // protocols set to exactly TLSv1.2, so the handshake fails with a server that does not
            // offer TLSv1.2.
            if (socket != null && (socket instanceof SSLSocket)) {
                ((SSLSocket)socket).setEnabledProtocols(new String[]{"TLSv1.2"});
            }
            return socket;
        }
    }
}
