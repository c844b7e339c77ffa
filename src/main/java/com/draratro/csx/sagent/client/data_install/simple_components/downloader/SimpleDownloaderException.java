/*
 * Checked exception for download failures, optionally wrapping the underlying cause.
 */
package com.draratro.csx.sagent.client.data_install.simple_components.downloader;

public class SimpleDownloaderException extends Exception {

    public SimpleDownloaderException() {}

    public SimpleDownloaderException(final Throwable throwable) {
        super(throwable);
    }
}
