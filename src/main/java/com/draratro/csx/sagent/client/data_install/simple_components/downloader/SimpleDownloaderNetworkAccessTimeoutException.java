/*
 * Checked downloader exception type for a network access that timed out; it adds no state and only
 * forwards an optional cause to SimpleDownloaderException.
 */
package com.draratro.csx.sagent.client.data_install.simple_components.downloader;

public final class SimpleDownloaderNetworkAccessTimeoutException extends SimpleDownloaderException {

    /**
     * コンストラクタ
     */
    public SimpleDownloaderNetworkAccessTimeoutException() {
    }

    /**
     * コンストラクタ
     * @param cause
     *          原因
     */
    public SimpleDownloaderNetworkAccessTimeoutException(final Throwable cause) {
        super(cause);
    }

}
