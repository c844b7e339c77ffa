/*
 * Thrown by the local-file downloader when writing the target file fails; catching the base type
 * also catches it.
 */
package com.draratro.csx.sagent.client.data_install.simple_components.downloader;

public final class SimpleDownloaderFileSpaceFullException extends SimpleDownloaderException {

    public SimpleDownloaderFileSpaceFullException() {
        super();
    }

    public SimpleDownloaderFileSpaceFullException(final Throwable throwable) {
        super(throwable);
    }
}
