/*
 * Checked downloader exception type signalling a disconnected network; it carries nothing beyond
 * an optional cause passed to SimpleDownloaderException.
 */
package com.draratro.csx.sagent.client.data_install.simple_components.downloader;

public final class SimpleDownloaderNetworkDisconnectedException extends SimpleDownloaderException {

    /**
     * コンストラクタ
     */
    public SimpleDownloaderNetworkDisconnectedException() {
    }

    /**
     * コンストラクタ
     * @param cause
     *          原因
     */
    public SimpleDownloaderNetworkDisconnectedException(final Throwable cause) {
        super(cause);
    }

}
