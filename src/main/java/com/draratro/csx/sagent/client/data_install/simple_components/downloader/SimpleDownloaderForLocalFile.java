package com.draratro.csx.sagent.client.data_install.simple_components.downloader;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.data_install.simple_components.file_opener.SimpleFileOpener;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class SimpleDownloaderForLocalFile extends SimpleDownloader {

    /**
     * Ten seconds, in milliseconds, for the whole operation as measured by future.get, not per
     * read call.
     */
    private static final int TOTAL_TIMEOUT = 10 * 1000;

    public SimpleDownloaderForLocalFile(Context context, String uri) {
        super(context, uri);
    }

    @Override
    public String downloadText(final ToStringReader reader)
            throws SimpleDownloaderException, InterruptedException {
        Preconditions.checkNotNull(reader);

        // Each call makes its own executor, so concurrent calls do not queue behind one another.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<String> future = executor.submit(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    InputStream inputStream = null;
                    try {
                        inputStream = SimpleFileOpener.open(getContext(), getUri());
                        // The reader consumes the whole stream. An IOException from opening or
                        // reading is wrapped so the outer catch can rethrow it unchanged.
                        return reader.toStringFromInputStream(inputStream);
                    } catch (IOException e) {
                        throw new SimpleDownloaderException(e);
                    } finally {
                        closeQuietly(inputStream);
                    }
                }
            });
            return future.get(TOTAL_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            // The timeout does not cancel the task, so the finally block below still waits for it
            // to end.
            throw new SimpleDownloaderNetworkAccessTimeoutException(e);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof SimpleDownloaderException) {
                throw SimpleDownloaderException.class.cast(cause);
            } else {
                throw new RuntimeException(cause);
            }
        } finally {
            executor.shutdown();

            try {
                // After shutdown the task gets up to one minute, then shutdownNow interrupts it.
                // For example, a read stuck for 70 s makes the caller see the timeout exception
                // only after about 10 + 60 s.
                if (!executor.awaitTermination(1, TimeUnit.MINUTES)) {
                    executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                // If the wait itself is interrupted, the task is interrupted at once and the
                // interrupt flag is restored, since catching InterruptedException clears it.
                executor.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void downloadFile(final String filePath, final long offsetFrom, final long offsetTo,
            final DownloadFileListener listener)
                    throws SimpleDownloaderException, InterruptedException {
        Preconditions.checkArgument(filePath != null);
        // Violations throw IllegalArgumentException before any thread starts.
        Preconditions.checkArgument(0 <= offsetFrom);
        Preconditions.checkArgument(offsetFrom < offsetTo);
        Preconditions.checkArgument(listener != null);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<Void> future = executor.submit(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    InputStream inputStream = null;
                    RandomAccessFile fos = null;
                    try {
                        inputStream = SimpleFileOpener.open(getContext(), getUri());
                        // The source is skipped to offsetFrom and the target seeked to the same
                        // offset, so bytes land where they sit in the source. "rw" creates a
                        // missing target and keeps existing content.
                        inputStream.skip(offsetFrom);
                        fos = new RandomAccessFile(filePath, "rw");
                        fos.seek(offsetFrom);

                        byte[] buffer = new byte[1024];
                        // Progress is reported every 1024 * 100 = 102400 bytes;
                        // nextNotificationOffset counts bytes since the last report.
                        long chunkSize = buffer.length * 100;
                        long nextNotificationOffset = 0;
                        while (true) {
                            int length = inputStream.read(buffer);
                            if (length <= 0) {
                                // Reaching end of stream triggers one final call with
                                // fos.length(), the whole target length, including bytes before
                                // offsetFrom.
                                listener.onFileDownloaded(fos.length());
                                break;
                            }

                            try {
                                fos.write(buffer, 0, length);
                            } catch (IOException e) {
                                // This exception is not an IOException, so the outer catch lets it
                                // pass and the caller receives it with its subtype.
                                throw new SimpleDownloaderFileSpaceFullException(e);
                            }

                            nextNotificationOffset += length;
                            // The remainder is kept rather than reset. For example, reads
                            // totalling 102600 bytes trigger a call and leave 200, so the next
                            // call comes after 102200 more bytes.
                            if (chunkSize <= nextNotificationOffset) {
                                listener.onFileDownloaded(fos.length());
                                nextNotificationOffset %= chunkSize;
                            }
                        }
                    } catch (IOException e) {
                        throw new SimpleDownloaderException(e);
                    } finally {
                        closeQuietly(fos);
                        closeQuietly(inputStream);
                    }
                    return null;
                }
            });
            future.get(TOTAL_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            throw new SimpleDownloaderNetworkAccessTimeoutException(e);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof SimpleDownloaderException) {
                // The rethrown exception may be SimpleDownloaderFileSpaceFullException, which
                // keeps its subtype.
                throw SimpleDownloaderException.class.cast(cause);
            } else {
                throw new RuntimeException(cause);
            }
        } finally {
            executor.shutdown();

            try {
                if (!executor.awaitTermination(1, TimeUnit.MINUTES)) {
                    executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                executor.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void downloadFileChunk(final String filePath, final long offsetFrom, final long offsetTo)
            throws SimpleDownloaderException, InterruptedException {

        // Same copy as downloadFile, but no listener is notified; copying runs until the source
        // stream ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<Void> future = executor.submit(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    InputStream inputStream = null;
                    RandomAccessFile fos = null;
                    try {
                        inputStream = SimpleFileOpener.open(getContext(), getUri());
                        inputStream.skip(offsetFrom);
                        fos = new RandomAccessFile(filePath, "rw");
                        fos.seek(offsetFrom);

                        byte[] buffer = new byte[1024];
                        while (true) {
                            int length = inputStream.read(buffer);
                            if (length <= 0) {
                                break;
                            }

                            try {
                                fos.write(buffer, 0, length);
                            } catch (IOException e) {
                                // As in downloadFile, a write failure surfaces as the
                                // file-space-full subtype.
                                throw new SimpleDownloaderFileSpaceFullException(e);
                            }
                        }
                    } catch (IOException e) {
                        throw new SimpleDownloaderException(e);
                    } finally {
                        // The target file is closed before the source; closeQuietly skips either
                        // one left null by an early failure.
                        closeQuietly(fos);
                        closeQuietly(inputStream);
                    }
                    return null;
                }
            });
            future.get(TOTAL_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            throw new SimpleDownloaderNetworkAccessTimeoutException(e);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof SimpleDownloaderException) {
                throw SimpleDownloaderException.class.cast(cause);
            } else {
                throw new RuntimeException(cause);
            }
        } finally {
            executor.shutdown();

            try {
                if (!executor.awaitTermination(1, TimeUnit.MINUTES)) {
                    executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                executor.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
    }
}
