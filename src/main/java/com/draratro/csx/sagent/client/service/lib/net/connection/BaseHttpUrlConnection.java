/*
 * Sends a UTF-8 request body by HTTP POST to an http or https URL and returns the whole response
 * body as a string. Every failure is turned into an SAgentHttpClientException of a matching type.
 * send checks and parses the URL, opens the connection through the overridable openConnection, and
 * applies the timeouts and caller headers. It then lets the subclass adjust the connection in
 * setUpHttpUrlConnection and hands off to connecting, which writes the body, reads the reply and
 * closes the streams. Thread interruption is checked between blocking steps and once more before
 * returning, so an interrupted caller gets InterruptedException instead of a result.
 */
package com.draratro.csx.sagent.client.service.lib.net.connection;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.io.CharStreams;
import com.draratro.csx.sagent.client.service.lib.net.SAgentHttpClientException;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseHttpUrlConnection implements UrlConnection {

    private final Logger mLogger = LoggerFactory.getLogger(BaseHttpUrlConnection.class);

    /**
     * Passed unchanged to setConnectTimeout; zero means no limit, and a negative value makes
     * HttpURLConnection throw IllegalArgumentException from send.
     */
    private final int mConnectTimeoutMillis;

    private final int mReadTimeoutMillis;

    protected BaseHttpUrlConnection(int connectTimeoutMillis, int readTimeoutMillis) {
        mConnectTimeoutMillis = connectTimeoutMillis;
        mReadTimeoutMillis = readTimeoutMillis;
    }

    @Override
    public String send(String serverUrl, String requestString, Map<String, String> requestHeaderParams)
            throws SAgentHttpClientException, InterruptedException {
        // Everything from "ak=" to the end of the URL is dropped from the log line; the request
        // body and headers are logged as given.
        mLogger.trace("send() : serverUrl={}, request={}, headerParams={}",
                serverUrl.replaceAll("ak=.*", ""), requestString, requestHeaderParams);

        // A non-http prefix fails with IllegalArgumentException before any parsing, and that
        // exception is not wrapped.
        Preconditions.checkArgument(serverUrl.startsWith("http"));

        final String result;
        try {
            final URL url = new URL(serverUrl);
            // The prefix check alone would accept a scheme such as "httpx", so the parsed protocol
            // is compared exactly.
            if (!isSupportedProtocol(url)) {
                throw new IllegalArgumentException("serverUrl is unsupported protocol.");
            }

            final HttpURLConnection connection = openConnection(url);
            connection.setRequestMethod("POST");
            // The request has a body; HttpURLConnection hands out its output stream only for output.
            connection.setDoOutput(true);
            connection.setConnectTimeout(mConnectTimeoutMillis);
            connection.setReadTimeout(mReadTimeoutMillis);
            // Caller headers go on before the subclass hook, so a hook that sets the same header
            // replaces the caller's value.
            setUpRequestHeaders(connection, requestHeaderParams);
            setUpHttpUrlConnection(connection);

            result = connecting(connection, requestString);

            mLogger.trace("send() : response={}", result);

        } catch (MalformedURLException e) {
            mLogger.trace("send() : MalformedURLException", e);
            throw new SAgentHttpClientException(SAgentHttpClientException.ExceptionType.CONNECTION_ERROR, e);

        } catch (IOException e) {
            mLogger.trace("send() : IOException", e);
            throw new SAgentHttpClientException(SAgentHttpClientException.ExceptionType.CONNECTION_ERROR, e);
        }

        // Catches an interrupt that arrived while the response body was being read.
        checkAndThrowInterrupted();
        return result;
    }

    private static boolean isSupportedProtocol(URL url) {
        return "http".equals(url.getProtocol()) || "https".equals(url.getProtocol());
    }

    /**
     * An empty map adds no headers; setRequestProperty replaces any earlier value for the same
     * key.
     */
    private static void setUpRequestHeaders(HttpURLConnection connection, Map<String, String> requestHeaderParams) {
        for (Map.Entry<String, String> entry : requestHeaderParams.entrySet()) {
            connection.setRequestProperty(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Thread.interrupted clears the flag, so the thrown exception is the only remaining sign of
     * the interrupt.
     */
    private void checkAndThrowInterrupted() throws InterruptedException {
        if (Thread.interrupted()) {
            mLogger.trace("checkAndThrowInterrupted() : interrupted");
            throw new InterruptedException();
        }
    }

    private String connecting(HttpURLConnection connection, String requestString)
            throws SAgentHttpClientException, InterruptedException {
        OutputStream os = null;
        InputStream is = null;
        InputStreamReader isr = null;
        try {
            checkAndThrowInterrupted();
            os = connection.getOutputStream();

            checkAndThrowInterrupted();
            os.write(requestString.getBytes(Charsets.UTF_8));
            os.flush();

            checkAndThrowInterrupted();
            final int responseCode = connection.getResponseCode();
            // Any status other than 200 is an error, including other 2xx codes; for example, 204
            // becomes HTTP_STATUS_ERROR carrying 204.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                mLogger.trace("connecting() : Http responseCode error. ResponseCode={}", responseCode);
                // The error stream may be null, which closeQuietly tolerates.
                closeQuietly(connection.getErrorStream());
                connection.disconnect();
                throw new SAgentHttpClientException(SAgentHttpClientException.ExceptionType.HTTP_STATUS_ERROR,
                        responseCode);
            }
            is = connection.getInputStream();

            isr = new InputStreamReader(is, Charsets.UTF_8);

            checkAndThrowInterrupted();
            // Reads the entire body into memory as one string.
            String response = CharStreams.toString(isr);
            return response;
        } catch (SocketTimeoutException e) {
            mLogger.trace("connecting() : catch SocketTimeoutException.", e);
            throw new SAgentHttpClientException(SAgentHttpClientException.ExceptionType.TIMEOUT, e);
        } catch (SSLHandshakeException e) {
            mLogger.trace("send() : SSLHandshakeException", e);
            throw new SAgentHttpClientException(SAgentHttpClientException.ExceptionType.CERTIFICATE_ERROR, e);
        } catch (IOException e) {
            mLogger.trace("connecting() : catch IOException.", e);
            throw new SAgentHttpClientException(SAgentHttpClientException.ExceptionType.CONNECTION_ERROR, e);
        } finally {
            closeQuietly(os);
            // Closing the reader also closes the input stream beneath it, so the later close of is
            // does nothing more.
            closeQuietly(isr);
            closeQuietly(is);
        }
    }

    /**
     * Close errors are swallowed so that cleanup in finally never replaces the result or the
     * exception already being thrown.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Subclasses may supply a different connection; the default uses the URL's own handler, so
     * https URLs yield an HttpsURLConnection.
     */
    protected HttpURLConnection openConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    protected abstract void setUpHttpUrlConnection(HttpURLConnection connection);

}
