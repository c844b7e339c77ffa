/*
 * Base for downloaders that read the source URI given at construction and either return its text
 * or copy its bytes into a local file at matching offsets. Subclasses reach the source through
 * getContext and getUri. They release streams with closeQuietly, which ignores null and swallows
 * IOException.
 */
package com.draratro.csx.sagent.client.data_install.simple_components.downloader;

import android.content.Context;

import java.io.Closeable;
import java.io.IOException;

public abstract class SimpleDownloader {

    public interface DownloadFileListener {

        /**
         * Receives a byte count as a copy advances; in the local-file subclass this is the target
         * file's total length.
         */
        void onFileDownloaded(long progressByte);
    }

    protected static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
        }
    }

    private final Context mContext;

    private final String mUri;

    protected SimpleDownloader(Context context, String uri) {
        this.mContext = context;
        this.mUri = uri;
    }

    protected final Context getContext() {
        return this.mContext;
    }

    protected final String getUri() {
        return this.mUri;
    }

    public abstract String downloadText(final ToStringReader reader)
            throws SimpleDownloaderException, InterruptedException;

    public abstract void downloadFile(final String filePath, final long offsetFrom, final long offsetTo, final DownloadFileListener listener)
            throws SimpleDownloaderException, InterruptedException;

    public abstract void downloadFileChunk(final String filePath, final long offsetFrom, final long offsetTo)
            throws SimpleDownloaderException, InterruptedException;
}
