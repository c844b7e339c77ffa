/*
 * Fetches a URL and returns the body as UTF-8 text. downloadText refuses to start when the
 * NetworkHelper reports no connection. Otherwise it opens the connection through openConnection,
 * using a proxy from the http.proxyHost and http.proxyPort system properties when they are set. It
 * then applies the timeouts, installs the shared secure socket factory for https URLs, and reads
 * the body line by line.
 */
package com.draratro.csx.sagent.client.service.lib.net;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.io.Closeables;
import com.draratro.csx.sagent.util.net.NetworkHelper;
import com.draratro.csx.sagent.util.net.SecureSSLContextFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class SimpleTextDownloader {
    /**
     * The one-argument constructor uses this for both the connect and the read timeout.
     */
    private static final int DEFAULT_NETWORK_TIMEOUT_MILLIS = 30 * 1000;

    private final NetworkHelper mNetworkHelper;

    private final int mConnectionTimeoutMillis;
    private final int mReadTimeoutMillis;

    public SimpleTextDownloader(NetworkHelper networkChecker, int connectionTimeoutMillis, int readTimeoutMillis) {
        // A null helper fails here with NullPointerException, before any download is tried.
        mNetworkHelper = Preconditions.checkNotNull(networkChecker);
        mConnectionTimeoutMillis = connectionTimeoutMillis;
        mReadTimeoutMillis = readTimeoutMillis;
    }

    public SimpleTextDownloader(NetworkHelper networkChecker) {
        this(networkChecker, DEFAULT_NETWORK_TIMEOUT_MILLIS, DEFAULT_NETWORK_TIMEOUT_MILLIS);
    }

    public String downloadText(String urlString) throws SAgentHttpClientException, IOException {
        Preconditions.checkNotNull(urlString);
        if (!mNetworkHelper.isConnected()) {
            throw new SAgentHttpClientException(SAgentHttpClientException.ExceptionType.NETWORK_INACTIVE);
        }

        StringBuilder stringBuilder = new StringBuilder();
        URL url = new URL(urlString);
        InputStream in = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        // Close errors are swallowed only when the download itself failed.
        boolean threw = true;
        try {
            HttpURLConnection connection = openConnection(url);
            connection.setConnectTimeout(mConnectionTimeoutMillis);
            connection.setReadTimeout(mReadTimeoutMillis);
            setUpHttpUrlConnection(connection, urlString);
            in = connection.getInputStream();
            inputStreamReader = new InputStreamReader(in, Charsets.UTF_8);
            bufferedReader = new BufferedReader(inputStreamReader);

            String line;
            // readLine strips line terminators and nothing puts them back, so a body "a\nb" comes
            // back as "ab".
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            threw = false;
        }  finally {
            // Closed outermost first, and each call accepts null, so this block also runs
            // correctly when opening failed before some readers existed.
            Closeables.close(bufferedReader, threw);
            Closeables.close(inputStreamReader, threw);
            Closeables.close(in, threw);
        }
        return stringBuilder.toString();
    }

    protected HttpURLConnection openConnection(URL url) throws IOException {
        final Proxy proxy = getProxy();
        return (HttpURLConnection) (proxy != null ? url.openConnection(proxy) : url.openConnection());
    }

    protected Proxy getProxy() {
        return createProxy(System.getProperty("http.proxyHost"), System.getProperty("http.proxyPort"));
    }

    private static Proxy createProxy(String host, String portStr) {
        // A missing host or port gives a direct connection, while a non-numeric port makes
        // parseInt throw NumberFormatException out of downloadText.
        if (host == null || host.isEmpty() || portStr == null) {
            return null;
        }
        int port = Integer.parseInt(portStr);
        InetSocketAddress address = new InetSocketAddress(host, port);
        return new Proxy(Proxy.Type.HTTP, address);
    }

    private void setUpHttpUrlConnection(HttpURLConnection connection, String urlString) {
        // Only a lowercase "https" prefix installs the secure socket factory, and other URLs keep
        // the platform defaults.
        if (urlString.startsWith("https")) {
            setUpSecureHttpUrlConnection(connection);
        }
    }

    private void setUpSecureHttpUrlConnection(HttpURLConnection connection) {
        // An https-prefixed URL whose connection is not an HttpsURLConnection fails here with
        // IllegalArgumentException.
        Preconditions.checkArgument(connection instanceof HttpsURLConnection, "Must use https.");
        SSLSocketFactory socketFactory = SecureSSLContextFactory.getInstance().getSocketFactory();
        ((HttpsURLConnection) connection).setSSLSocketFactory(socketFactory);
    }

}
