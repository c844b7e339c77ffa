/*
 * Reads a downloaded stream to its end and returns it as a String decoded as UTF-8; download uses
 * it for URIs ending in .xml. The reader wrapping the stream is closed when reading ends, and any
 * error from closing is swallowed, so it never replaces the result or an exception already thrown.
 */
package com.draratro.csx.sagent.client.data_install.data_install_config;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.draratro.csx.sagent.client.data_install.simple_components.downloader.ToStringReader;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToStringReaderPlane implements ToStringReader {

    private final Logger mLogger = LoggerFactory.getLogger(ToStringReaderPlane.class);

    @Override
    public String toStringFromInputStream(final InputStream is) throws IOException {
        mLogger.trace("toStringFromInputStream() : in");

        InputStreamReader reader = null;

        try {
            // Built with a Charset, so malformed UTF-8 bytes are replaced rather than reported as
            // an error.
            reader = new InputStreamReader(is, Charsets.UTF_8);
            final String xml = CharStreams.toString(reader);
            return xml;

        } finally {
            closeQuietly(reader);
        }
    }

    /**
     * Accepts null so it can run in the finally block even when the reader was never created, for
     * example when the constructor threw.
     */
    protected static void closeQuietly(final Closeable closeable) {
        try {
            if (closeable == null) {
                return;
            }
            closeable.close();
        } catch (final IOException ioe) {
        }
    }

}
