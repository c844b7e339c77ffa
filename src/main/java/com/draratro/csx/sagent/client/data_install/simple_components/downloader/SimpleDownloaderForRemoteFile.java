/*
 * Fetches a remote resource over HTTP or HTTPS, either as text or as a byte range written into a
 * local file at matching positions. Each public operation first checks Android's active network,
 * then runs the blocking connection work on a new single-thread executor and waits for it under an
 * overall 40-second limit, on top of 20-second connect and read timeouts. Connections use the JVM
 * http.proxyHost and http.proxyPort properties when set and, for https URIs, the socket factory
 * from SecureSSLContextFactory. Worker failures reach the caller as the SimpleDownloaderException
 * instances the worker threw, waits that run out as SimpleDownloaderNetworkAccessTimeoutException,
 * and any other cause wrapped in RuntimeException.
 */
package com.draratro.csx.sagent.client.data_install.simple_components.downloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.net.SecureSSLContextFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Proxy.Type;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;

public class SimpleDownloaderForRemoteFile extends SimpleDownloader {

    private static final int CONNECT_TIMEOUT = 20 * 1000;
    private static final int READ_TIMEOUT = 20 * 1000;
    /**
     * Bounds the whole worker task, measured by Future.get on the calling thread, so a transfer
     * that keeps receiving data can still fail once 40000 ms have passed even though no single
     * read hit READ_TIMEOUT.
     */
    private static final int TOTAL_TIMEOUT = 40 * 1000;

    /**
     * The context and URI are read back through getContext and getUri on every request.
     */
    public SimpleDownloaderForRemoteFile(final Context context, final String uri) {
        super(context, uri);
    }

    /**
     * Reads the whole response body through the caller's ToStringReader and returns what it
     * produces; the work runs on its own thread so the caller's wait can be capped at
     * TOTAL_TIMEOUT.
     */
    @Override
    public String downloadText(final ToStringReader stringReader) throws SimpleDownloaderException, InterruptedException {
        Preconditions.checkNotNull(stringReader);

        // Fails before opening any connection when Android reports no connected active network.
        if (!isNetworkConnected()) {
            throw new SimpleDownloaderNetworkDisconnectedException();
        }

        String result = null;
        // A new executor for each call; the finally block below shuts it down whether the download
        // succeeds or fails.
        final ExecutorService executorService = Executors.newSingleThreadExecutor();

        try {
            final Future<String> future = executorService.submit(new Callable<String>() {
                @Override
                public String call() throws Exception {

                    InputStream is = null;

                    try {
                        final URL url = new URL(getUri());
                        final Proxy proxy = getProxy();
                        // A null proxy means a direct connection; the cast below requires an http
                        // or https URI, since other schemes produce a different URLConnection
                        // type.
                        URLConnection con = proxy != null ? url.openConnection(proxy) : url.openConnection();
                        final HttpURLConnection reqUrlCon = (HttpURLConnection) con;
                        reqUrlCon.setConnectTimeout(CONNECT_TIMEOUT);
                        reqUrlCon.setReadTimeout(READ_TIMEOUT);

                        // Must run before getInputStream, which sends the request, so the secure
                        // socket factory is in place when the connection is made.
                        setUpHttpUrlConnection(reqUrlCon);

                        is = reqUrlCon.getInputStream();

                        return stringReader.toStringFromInputStream(is);
                    } catch (final SocketTimeoutException e) {
                        // SocketTimeoutException is an IOException, so this catch must stay ahead
                        // of the generic one for timeouts to keep their own exception type.
                        throw new SimpleDownloaderNetworkAccessTimeoutException(e);

                    } catch (final IOException e) {
                        throw new SimpleDownloaderException(e);

                    } finally {
                        closeQuietly(is);
                    }
                }
            });

            // Waits at most TOTAL_TIMEOUT; the worker is not cancelled here when the wait runs
            // out, only through the shutdown sequence in the finally block.
            result = future.get(TOTAL_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (final TimeoutException e) {
            throw new SimpleDownloaderNetworkAccessTimeoutException(e);
        } catch (final ExecutionException e) {
            // SimpleDownloaderException instances from the worker are rethrown unchanged; anything
            // else, for example a NumberFormatException from a non-numeric proxy port, is wrapped
            // in RuntimeException.
            Throwable cause = e.getCause();
            if (cause instanceof SimpleDownloaderException) {
                throw SimpleDownloaderException.class.cast(cause);
            } else {
                throw new RuntimeException(cause);
            }
        } finally {
            // Runs before any exception above reaches the caller, so after a timeout the caller
            // can wait up to one more minute for the worker before shutdownNow interrupts it.
            executorService.shutdown();
            try {
                if (!executorService.awaitTermination(1, TimeUnit.MINUTES)) {
                    executorService.shutdownNow();
                }
            } catch (final InterruptedException e) {
                executorService.shutdownNow();
                // Restores the interrupt flag that the InterruptedException cleared, so code
                // further up the stack can still see the interruption.
                Thread.currentThread().interrupt();
            }
        }

        return result;
    }

    /**
     * Downloads bytes [offset, endPoint) into saveFilePath at the same positions, reporting
     * progress to the listener. endPoint is exclusive, hence endPoint - 1 in the Range header:
     * offset 0 and endPoint 1000 request bytes=0-999.
     */
    @Override
    public void downloadFile(final String saveFilePath, final long offset, final long endPoint, final DownloadFileListener listener) throws SimpleDownloaderException, InterruptedException {
        Preconditions.checkArgument(saveFilePath != null);
        Preconditions.checkArgument(0 <= offset);
        Preconditions.checkArgument(offset < endPoint);
        Preconditions.checkArgument(listener != null);

        if (!isNetworkConnected()) {
            throw new SimpleDownloaderNetworkDisconnectedException();
        }

        final ExecutorService executorService = Executors.newSingleThreadExecutor();
        // Holds the worker's connection where the calling thread can reach it, so the finally
        // block there can disconnect it once the wait ends, including after a timeout.
        final AtomicReference<HttpURLConnection> connection = new AtomicReference<HttpURLConnection>(null);

        try {
            final Future<Void> future = executorService.submit(new Callable<Void>() {
                public Void call() throws Exception {

                    InputStream is = null;
                    RandomAccessFile raf = null;

                    try {
                        final URL url = new URL(getUri());
                        final Proxy proxy = getProxy();
                        connection.set(HttpURLConnection.class.cast(proxy != null ? url.openConnection(proxy) : url.openConnection()));
                        connection.get().setConnectTimeout(CONNECT_TIMEOUT);
                        connection.get().setReadTimeout(READ_TIMEOUT);

                        setUpHttpUrlConnection(connection.get());

                        final String range = String.format(Locale.ENGLISH, "bytes=%d-%d", offset, endPoint - 1);
                        connection.get().setRequestProperty("Range", range);

                        is = connection.get().getInputStream();
                        if (HttpURLConnection.HTTP_PARTIAL != connection.get().getResponseCode()) {
                            throw new SimpleDownloaderException();
                        }
                        // Mode rw opens an existing file without truncating it and creates it if
                        // absent, so separate ranges can land in one file; seeking past the
                        // current end lets the file grow to reach offset.
                        raf = new RandomAccessFile(saveFilePath, "rw");
                        raf.seek(offset);

                        final byte[] buff = new byte[1024];

                        // 102400 bytes, that is 100 full buffers. length counts bytes since the
                        // last notice, and the modulo keeps any overshoot: reaching 102800 leaves
                        // 400 toward the next notice.
                        final long notificationThresh = buff.length * 100;
                        long length = 0;
                        int len;

                        while (true) {
                            len = is.read(buff);
                            if (len <= 0) {
                                break;
                            }

                            try {
                                raf.write(buff, 0, len);
                            } catch (final IOException e) {
                                throw new SimpleDownloaderFileSpaceFullException(e);
                            }

                            length = length + len;

                            if (notificationThresh <= length) {
                                // Notify the listener only once per threshold's worth of written bytes.
                                listener.onFileDownloaded(raf.length());
                                length = length % notificationThresh;
                            }
                        }

                        // Reports once more after the stream ends so the listener sees the final
                        // size; raf.length() is the whole file's length, not only the bytes of
                        // this range.
                        listener.onFileDownloaded(raf.length());

                        // Only 206 counts as success; a 200 means the server ignored Range and
                        // sent the whole resource. The status is also checked before any of the
                        // body is written to the file.
                        if (HttpURLConnection.HTTP_PARTIAL != connection.get().getResponseCode()) {
                            throw new SimpleDownloaderException();
                        } else {
                            return null;
                        }

                    } catch (final SocketTimeoutException e) {
                        throw new SimpleDownloaderNetworkAccessTimeoutException(e);

                    } catch (final IOException e) {
                        throw new SimpleDownloaderException(e);

                    } finally {
                        // The file is closed before the input stream, and both close calls run
                        // even when a write or a status check throws.
                        closeQuietly(raf);
                        closeQuietly(is);
                    }
                }
            });

            future.get(TOTAL_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (final TimeoutException e) {
            throw new SimpleDownloaderNetworkAccessTimeoutException(e);
        } catch (final ExecutionException e) {
            Throwable cause = e.getCause();

            if (cause instanceof SimpleDownloaderException) {
                throw SimpleDownloaderException.class.cast(cause);
            } else {
                throw new RuntimeException(cause);
            }
        } catch (final OutOfMemoryError e) {
            // An OutOfMemoryError raised on the calling thread while waiting is reported to the
            // caller as InterruptedException.
            throw new InterruptedException();
        } finally {
            // Still null if the worker never ran or failed before the connection was opened.
            if (connection.get() != null) {
                connection.get().disconnect();
            }

            executorService.shutdown();
            try {
                if (!executorService.awaitTermination(1, TimeUnit.MINUTES)) {
                    executorService.shutdownNow();
                }
            } catch (final InterruptedException e) {
                executorService.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Writes bytes [offset, offset + length) of the remote resource into saveFilePath at the same
     * positions, with no progress callbacks. The Range end is inclusive: offset 4096 and length
     * 1024 give bytes=4096-5119.
     */
    @Override
    public void downloadFileChunk(final String saveFilePath, final long offset, final long length) throws SimpleDownloaderException, InterruptedException {
        if (!isNetworkConnected()) {
            throw new SimpleDownloaderNetworkDisconnectedException();
        }

        final ExecutorService executorService = Executors.newSingleThreadExecutor();

        try {
            final Future<Void> future = executorService.submit(new Callable<Void>() {
                @Override
                public Void call() throws Exception {

                    InputStream is = null;
                    RandomAccessFile raf = null;

                    try {
                        final URL url = new URL(getUri());
                        final Proxy proxy = getProxy();
                        final URLConnection con = proxy != null ? url.openConnection(proxy) : url.openConnection();
                        final HttpURLConnection connection = HttpURLConnection.class.cast(con);
                        connection.setConnectTimeout(CONNECT_TIMEOUT);
                        connection.setReadTimeout(READ_TIMEOUT);

                        setUpHttpUrlConnection(connection);
                        connection.setRequestProperty("Range", String.format(Locale.ENGLISH, "bytes=%d-%d", offset, offset + length - 1));

                        is = connection.getInputStream();
                        // Rejects a full 200 response before the file is opened, so a server that
                        // ignores Range does not write the whole resource over the file.
                        if (HttpURLConnection.HTTP_PARTIAL != connection.getResponseCode()) {
                            throw new SimpleDownloaderException();
                        }
                        raf = new RandomAccessFile(saveFilePath, "rw");
                        raf.seek(offset);

                        final byte[] buff = new byte[1024];
                        int len;

                        while (true) {
                            len = is.read(buff);
                            if (len <= 0) {
                                if (HttpURLConnection.HTTP_PARTIAL != connection.getResponseCode()) {
                                    throw new SimpleDownloaderException();
                                }
                                break;
                            }
                            try {
                                raf.write(buff, 0, len);
                            } catch (final IOException e) {
                                throw new SimpleDownloaderFileSpaceFullException(e);
                            }
                        }

                    } catch (final SocketTimeoutException e) {
                        throw new SimpleDownloaderNetworkAccessTimeoutException(e);

                    } catch (final IOException e) {
                        throw new SimpleDownloaderException(e);

                    } finally {
                        closeQuietly(raf);
                        closeQuietly(is);
                    }
                    return null;
                }
            });
            future.get(TOTAL_TIMEOUT, TimeUnit.MILLISECONDS);

        } catch (final TimeoutException e) {
            throw new SimpleDownloaderNetworkAccessTimeoutException(e);
        } catch (final ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof SimpleDownloaderException) {
                throw SimpleDownloaderException.class.cast(cause);
            } else {
                throw new RuntimeException(cause);
            }
        } catch (final OutOfMemoryError e) {
            throw new InterruptedException();
        } finally {
            executorService.shutdown();
            try {
                if (!executorService.awaitTermination(1, TimeUnit.MINUTES)) {
                    executorService.shutdownNow();
                }
            } catch (final InterruptedException e) {
                executorService.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
    }

    private boolean isNetworkConnected() {
        // A missing connectivity service and a missing active network both count as disconnected.
        final ConnectivityManager cm = ConnectivityManager.class.cast(getContext().getSystemService(Context.CONNECTIVITY_SERVICE));

        if (cm != null) {
            final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            if (activeNetwork != null) {
                return activeNetwork.isConnected();
            }
        }
        return false;
    }

    private static Proxy getProxy() {
        // Only the JVM-wide http.* properties are read, and they apply to https URIs as well; a
        // missing or empty host means no proxy.
        final String hostName = System.getProperty("http.proxyHost");
        final String port = System.getProperty("http.proxyPort");
        Proxy res = null;

        if (hostName != null && !hostName.isEmpty() && port != null) {
            // A non-numeric port throws NumberFormatException; because this runs inside the
            // worker, callers see it wrapped in RuntimeException.
            int proxyPort = Integer.parseInt(port);
            SocketAddress addr = new InetSocketAddress(hostName, proxyPort);
            res = new Proxy(Type.HTTP, addr);
        }
        return res;
    }

    private void setUpHttpUrlConnection(final HttpURLConnection connection) {

        // A case-sensitive prefix test on the raw URI string; plain http connections keep the
        // platform's default socket handling.
        if (getUri().startsWith("https")) {
            setUpSecureHttpUrlConnection(connection);
        }
    }

    private void setUpSecureHttpUrlConnection(final HttpURLConnection connection) {
        // Throws IllegalArgumentException with this message when the connection is not an
        // HttpsURLConnection.
        Preconditions.checkArgument(connection instanceof HttpsURLConnection, "Must use https.");

        // Replaces the socket factory for this connection only, using the one from
        // SecureSSLContextFactory.getInstance().
        HttpsURLConnection.class.cast(connection).setSSLSocketFactory(SecureSSLContextFactory.getInstance().getSocketFactory());
    }
}
