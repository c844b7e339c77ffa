package com.draratro.csx.sagent.client.data_install.simple_components.downloader;

import android.content.Context;

public final class SimpleDownloaderFactory {

    /**
     * Process-wide switch that nothing here clears once disableAutoRetry sets it.
     */
    private static boolean sIsAutoRetryDisabled;

    private SimpleDownloaderFactory() {}

    public static void disableAutoRetry() {
        sIsAutoRetryDisabled = true;
    }

    public static SimpleDownloader createDownloader(Context context, String uri, boolean allowsRetry) {
        final SimpleDownloader downloader;
        if (uri.startsWith("file://")) {
            downloader = new SimpleDownloaderForLocalFile(context, uri);
        } else if (!sIsAutoRetryDisabled && allowsRetry) {
            downloader = new SimpleDownloaderForRemoteFileAutoRetry(context, uri);
        } else {
            downloader = new SimpleDownloaderForRemoteFile(context, uri);
        }
        return downloader;
    }
}
