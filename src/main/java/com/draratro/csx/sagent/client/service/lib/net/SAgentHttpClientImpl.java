/*
 * Runs each HTTP request on a shared thread pool so the caller can wait with a time limit and
 * other threads can cancel it. send checks connectivity, then submits a ConnectionCallable that
 * opens a fresh plain or TLS connection with fixed JSON headers. It records the Future in
 * mOngoingConnections and waits for it, while abortAll and close cancel every recorded Future.
 * Worker failures are unwrapped from ExecutionException, and timeouts and cancellations become the
 * exception types that SAgentHttpClient declares.
 */
package com.draratro.csx.sagent.client.service.lib.net;

import com.draratro.csx.sagent.client.service.lib.net.connection.NormalHttpUrlConnection;
import com.draratro.csx.sagent.client.service.lib.net.connection.SecureHttpUrlConnection;
import com.draratro.csx.sagent.client.service.lib.net.connection.UrlConnection;
import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.util.net.NetworkHelper;

import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SAgentHttpClientImpl implements SAgentHttpClient {
    private static final int CONNECT_TIMEOUT_MILLIS = 30000;
    private static final int READ_TIMEOUT_MILLIS = 30000;

    /**
     * Static, so every instance shares one pool; close cancels only this instance's requests and
     * leaves the pool running.
     */
    private final static ExecutorService sExecutorService = Executors.newCachedThreadPool(Executors.defaultThreadFactory());

    /**
     * Double-brace initialization makes an anonymous HashMap subclass, which is serializable and
     * so declares its own serialVersionUID. The same map object is passed to every connection.
     */
    private final static Map<String, String> HEADER_MAP = new HashMap<String, String>() {
        private static final long serialVersionUID = 1L;
        {
            put("Accept", "application/json");
            put("Content-type", "application/json");
            put("Connection", "Keep-Alive");
            put("X-Serialization-Spec", DefaultSpec.JSON_1.getId());
        }
    };

    private final Logger mLogger = LoggerFactory.getLogger(SAgentHttpClientImpl.class);

    /**
     * Futures are added while holding this deque's monitor, which abortAll also takes; the deque
     * is thread-safe, so send's finally block removes without the lock.
     */
    private final Deque<Future<String>> mOngoingConnections = new LinkedBlockingDeque<Future<String>>();
    private final NetworkHelper mNetworkHelper;

    public SAgentHttpClientImpl(NetworkHelper helper) {
        mNetworkHelper = helper;
    }

    protected UrlConnection createConnection(String url) {
        UrlConnection connection;
        // The prefix test is case-sensitive, so only URLs starting with lowercase "https" get the
        // secure connection.
        if (url.startsWith("https")) {
            connection = new SecureHttpUrlConnection(CONNECT_TIMEOUT_MILLIS, READ_TIMEOUT_MILLIS);
        } else {
            connection = new NormalHttpUrlConnection(CONNECT_TIMEOUT_MILLIS, READ_TIMEOUT_MILLIS);
        }
        return connection;
    }

    @Override
    public String send(final String url, final String request, int logLevel)
            throws InterruptedException, SAgentHttpClientException {
        String result;
        final Future<String> future;
        // Checking, submitting and registering share abortAll's lock, so a concurrent abortAll
        // either sees the new Future or finishes before it is submitted.
        synchronized (mOngoingConnections) {
            mLogger.trace("send(): in");
            if (!mNetworkHelper.isConnected()) {
                mLogger.trace("send(): network not connected");
                throw new SAgentHttpClientException(SAgentHttpClientException.ExceptionType.NETWORK_INACTIVE);
            }
            future = sExecutorService.submit(new ConnectionCallable(url, request));
            mOngoingConnections.add(future);
            result = null;
        }

        try {
            mLogger.trace("send(): future.ge() before");
            // This 30-second wait covers the whole request, while the connection's connect and
            // read limits are 30 seconds each, so this wait can run out first.
            result = future.get(CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
            mLogger.trace("send(): future.ge() after");
        } catch (CancellationException e) {
            mLogger.trace("send(): CancellationException", e);
            throw new InterruptedException("send future interrupted");
        } catch (ExecutionException e) {
            mLogger.trace("send(): ExecutionException", e);
            final Throwable cause = e.getCause();
            if (cause instanceof SAgentHttpClientException) {
                mLogger.trace("send(): ExecutionException cause SAgentHttpClientException", cause);
                throw (SAgentHttpClientException) cause;
            }
            if (cause instanceof RuntimeException) {
                mLogger.trace("send(): ExecutionException cause RuntimeException", cause);
                throw (RuntimeException) cause;
            }
            // A checked cause of any other type is only logged, so result stays null and send
            // returns null.
            mLogger.trace("send(): ExecutionException cause Not expected", cause);
        } catch (InterruptedException e) {
            mLogger.trace("send(): InterruptedException", e);
            throw e;
        } catch (TimeoutException e) {
            mLogger.trace("send(): TimeoutException", e);
            // cancel(true) interrupts the pool thread still running the request before the timeout
            // is reported.
            future.cancel(true);
            throw new SAgentHttpClientException(SAgentHttpClientException.ExceptionType.TIMEOUT, e);
        } finally {
            // Runs on every path, so a finished, failed or timed-out request is no longer seen by
            // abortAll.
            mOngoingConnections.remove(future);
            mLogger.trace("send(): mOngoingConnections removed. the rest size={}", mOngoingConnections.size());
        }
        mLogger.trace("send(): out");
        return result;
    }

    @Override
    public void abortAll() {
        synchronized (mOngoingConnections) {
            mLogger.trace("abortAll(): in");
            for (final Future<String> future : mOngoingConnections) {
                future.cancel(true);
            }
        }
        mLogger.trace("abortAll(): out");
    }

    @Override
    public void close() {
        mLogger.trace("close(): in");
        abortAll();
        mLogger.trace("close(): out");
    }

    private final class ConnectionCallable implements Callable<String> {
        private final String mServerUrl;
        private final String mRequest;

        private ConnectionCallable(String url, String request) {
            mServerUrl = url;
            mRequest = request;
        }

        @Override
        public String call() throws Exception {
            mLogger.trace("ConnectionCallable#call(): in");
            // Each call builds a new connection object for its URL, and an exception thrown here
            // reaches send wrapped in ExecutionException.
            final String sent = createConnection(mServerUrl).send(mServerUrl, mRequest, HEADER_MAP);
            mLogger.trace("ConnectionCallable#call(): out. isInterrupted={}", Thread.currentThread().isInterrupted());
            return sent;
        }
    }
}
