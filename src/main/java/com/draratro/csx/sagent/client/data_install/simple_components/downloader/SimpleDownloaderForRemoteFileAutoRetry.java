/*
 * Extends the parent downloader so that a download keeps retrying until the offset reported back
 * reaches the requested length. Each attempt first blocks in waitForNetworkIsConnected. That
 * method returns at once when isNetworkConnected sees an active connected network; otherwise it
 * listens for connectivity broadcasts for up to 30 seconds. The parent's downloadFile does the
 * transfer, and a wrapping listener records each reported byte count as the resume offset for the
 * next attempt before forwarding it to the caller's listener. Exceptions from an attempt are
 * rethrown only when isFatalError says so; otherwise the loop tries again.
 */
package com.draratro.csx.sagent.client.data_install.simple_components.downloader;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SimpleDownloaderForRemoteFileAutoRetry extends SimpleDownloaderForRemoteFile {

    private final Logger mLogger;

    /**
     * Used after construction for system services and receiver registration; the same context is
     * also handed to the parent constructor.
     */
    private final Context mContext;

    /**
     * コンストラクタ
     * @param context
     *          Application Context
     * @param remoteFileUrlFormat
     *          ダウンロード対象リモートファイルのURLフォーマット
     */
    public SimpleDownloaderForRemoteFileAutoRetry(final Context context, final String remoteFileUrlFormat) {
        super(context, remoteFileUrlFormat);
        mLogger = LoggerFactory.getLogger(SimpleDownloaderForRemoteFileAutoRetry.class.getSimpleName());
        mLogger.debug("ctor() enter");
        mContext = context;
        mLogger.debug("ctor() leave");
    }

    /**
     * Resumes from startingOffset and loops while currentOffset is below downloadLength. For
     * example, with startingOffset 0 and downloadLength 1000, an attempt that reports 600 and then
     * fails leaves currentOffset at 600, so the next attempt passes 600 to the parent. If
     * startingOffset is already at or above downloadLength, the parent is never called.
     */
    @Override
    public void downloadFile(
            final String saveFilePath,
            final long startingOffset,
            final long downloadLength,
            final SimpleDownloader.DownloadFileListener downloadFileListener)
    throws
        SimpleDownloaderException,
        InterruptedException {

        try {
            mLogger.debug("downloadFile(saveFilePath:\"{}\", startingOffset:{}, downloadLength:{}) enter",
                    saveFilePath,
                    startingOffset,
                    downloadLength
            );
            // AtomicLong gives the anonymous listener below a value it can write and the loop
            // condition can read, since a captured local must be final.
            final AtomicLong currentOffset = new AtomicLong(startingOffset);
            while (currentOffset.get() < downloadLength) {
                // When no network appears within the wait, nothing is attempted and the loop
                // simply waits again. This loop has no retry limit.
                if (waitForNetworkIsConnected()) {
                    try {
                        super.downloadFile(
                                saveFilePath,
                                currentOffset.get(),
                                downloadLength,
                                new SimpleDownloader.DownloadFileListener() {
                            @Override
                            public void onFileDownloaded(final long downloadLengthBytes) {
                                // Overwrites rather than adds: the reported value is taken as the
                                // absolute position reached, which becomes the next attempt's
                                // starting offset.
                                currentOffset.set(downloadLengthBytes);
                                downloadFileListener.onFileDownloaded(downloadLengthBytes);
                            }
                        });
                    } catch (final SimpleDownloaderException e) {
                        // isFatalError returns false for every exception, so as written each
                        // SimpleDownloaderException is dropped and the download is retried.
                        if (isFatalError(e)) {
                            throw e;
                        }
                    }
                }
            }
        } catch (final InterruptedException e) {
            mLogger.debug("downloadFile() InterruptedException");
            throw e;
        } finally {
            mLogger.debug("downloadFile() leave");
        }
    }

    /**
     * Returns true once a connected network is seen, and false if none appeared within 30 seconds.
     * Throws InterruptedException if the caller is interrupted while waiting.
     */
    private boolean waitForNetworkIsConnected()
    throws
        InterruptedException {

        try {
            mLogger.debug("waitForNetworkIsConnected() enter");
            if (isNetworkConnected()) {
                final boolean result = true;
                mLogger.debug("waitForNetworkIsConnected() already connected");
                return result;
            }

            BroadcastReceiver receiver = null;
            HandlerThread thread = null;
            try {
                // The receiver is delivered on this dedicated looper thread rather than the main
                // thread. That way the callback can still run while the calling thread blocks on
                // the latch below, even when the caller is the main thread.
                thread = new HandlerThread(getClass().getName());
                thread.start();

                final Handler handler = new Handler(thread.getLooper());
                final CountDownLatch latch = new CountDownLatch(1);
                receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(final Context context, final Intent intent) {
                        mLogger.debug("waitForNetworkIsConnected() onReceive(intent:{})",
                                (intent == null) ? null : intent.getAction()
                        );
                        if (isNetworkConnected()) {
                            mLogger.debug("waitForNetworkIsConnected() just connected");
                            // Only a connected state releases the latch; broadcasts for a lost or
                            // changing network are ignored and the wait continues.
                            latch.countDown();
                        }
                    }
                };
                final IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

                mContext.registerReceiver(
                        receiver,
                        intentFilter,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        handler
                );

                // On timeout the state is checked once more, in case the connection came up
                // without a broadcast reaching the receiver.
                boolean result = latch.await(30, TimeUnit.SECONDS);
                if (!result) {
                    mLogger.debug("waitForNetworkIsConnected() timeout");
                    result = isNetworkConnected();
                    mLogger.debug("waitForNetworkIsConnected() isNetworkConnected:{}", result);
                }
                return result;

            } catch (final InterruptedException e) {
                mLogger.debug("waitForNetworkIsConnected() InterruptedException");
                throw e;
            } finally {
                // Cleanup runs on every exit path. The receiver is unregistered before its thread
                // is stopped, and join waits for the looper thread to end.
                if (receiver != null) {
                    mLogger.debug("waitForNetworkIsConnected() unregisterReceiver");
                    mContext.unregisterReceiver(receiver);
                }
                if (thread != null) {
                    thread.quit();
                    thread.join();
                }
            }
        } finally {
            mLogger.debug("waitForNetworkIsConnected() leave");
        }
    }

    private boolean isNetworkConnected() {
        boolean result = false;
        try {
            mLogger.debug("isNetworkConnected() enter");
            final ConnectivityManager connectivityManager = ConnectivityManager.class.cast(mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE));
            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A null NetworkInfo means there is no active network, which counts as not connected.
            result = (networkInfo != null && networkInfo.isConnected());
            return result;
        } finally {
            mLogger.debug("isNetworkConnected() leave {}", result);
        }
    }

    /**
     * Decides whether downloadFile gives up. The result is fixed at false, and the method only
     * logs the exception type and its cause's type.
     */
    private boolean isFatalError(final SimpleDownloaderException e) {
        final boolean result = false;
        try {
            mLogger.debug("isFatalError(e:{}, e.cause:{}) enter",
                    e.getClass().getSimpleName(),
                    (e.getCause() == null) ? null : e.getCause().getClass().getSimpleName()
            );
            return result;

        } finally {
            mLogger.debug("isFatalError() leave {}", result);
        }
    }
}
