/*
 * Copies the incoming stream into a temporary file in the app cache directory, opens it as a zip
 * archive with zip4j and hands the stream of its only entry to the inherited string conversion.
 * The file name comes from the current thread id, so calls on different threads write different
 * files. The temporary file is deleted in a finally block whether the unzip and read succeed or
 * fail.
 */
package com.draratro.csx.sagent.client.data_install.data_install_config;

import android.content.Context;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * read and unzip file from stream. convert file string.
 */
public class ToStringReaderZipped extends ToStringReaderPlane {

    /** {@link Logger} */
    private final Logger               mLogger   = LoggerFactory.getLogger(ToStringReaderZipped.class);

    /** {@link Context} */
    private final Context              mContext;
    private final String               mPassword;

    /**
     * The password is used only when the archive says it is encrypted; for a plain archive it is
     * ignored.
     */
    public ToStringReaderZipped(Context context, String password) {
        mContext = context;
        mPassword = password;
    }

    @Override
    public String toStringFromInputStream(InputStream stream) throws IOException {
        mLogger.trace("toStringFromInputStream() : in");

        File tempFile = null;
        try {
            // The archive must be on disk because zip4j's ZipFile opens a path rather than a
            // stream.
            tempFile = saveToFile(stream, mContext);
            return readFromZippedFile(tempFile, mPassword);

        } catch (final IOException e) {
            // Logged and rethrown unchanged, so the caller sees the same IOException.
            mLogger.trace("toStringFromInputStream() : IOException", e);
            throw e;
        } finally {
            // Runs after both the return and the rethrow; a null tempFile is skipped inside the
            // helper.
            deleteFileIfExists(tempFile);
            mLogger.trace("toStringFromInputStream() : out");
        }
    }

    private static File saveToFile(InputStream stream, Context context) throws IOException {
        long threadId = Thread.currentThread().getId();
        // For example, thread id 12 gives cacheDir/zipped/12.dat.
        File file = new File(context.getCacheDir(), "zipped/" + String.valueOf(threadId) + ".dat");

        // Removes any file left under this thread's name before writing a new one.
        deleteFileIfExists(file);
        makeParentDirectory(file);

        FileOutputStream output = null;
        try {
            output = new FileOutputStream(file);

            // Guava copies until the input reaches end of stream; the input stream itself is not
            // closed here.
            ByteStreams.copy(stream, output);
            output.flush();

            return file;
        } finally {
            // The output is closed whether the copy succeeds or throws.
            closeQuietly(output);
        }
    }

    private static void makeParentDirectory(File file) throws IOException {
        // Succeeds if the directory already exists or mkdirs creates it; otherwise the unzip
        // cannot go on.
        if (file.getParentFile().exists() || file.getParentFile().mkdirs()) {
            return;
        }
        throw new IOException("can not make directory for unzip");
    }

    private String readFromZippedFile(File tempFile, String password) throws IOException {

        ZipInputStream input = null;

        try {
            try {
                ZipFile zipFile = new ZipFile(tempFile);

                // does this file need password?
                if (zipFile.isEncrypted()) {
                    zipFile.setPassword(password);
                }

                // must be only one file in zipped file.
                List<?> fileHeaders = zipFile.getFileHeaders();
                // A missing header list, an empty archive or one with two entries all end up here.
                if (fileHeaders == null || fileHeaders.size() != 1) {
                    throw new IOException("must has one file only in zipped file.");
                }

                final FileHeader fileHeader = (FileHeader) fileHeaders.get(0);
                input = zipFile.getInputStream(fileHeader);
                // The entry is read fully by the superclass before the finally block closes the
                // stream.
                return super.toStringFromInputStream(input);

            } catch (ZipException e) {
                // Wraps zip4j's checked exception so callers handle only IOException.
                throw new IOException(e);
            }
        } finally {
            closeQuietly(input);
        }
    }

    /**
     * Throws if a file that exists cannot be deleted, so stale data is not silently reused.
     */
    private static void deleteFileIfExists(File file) throws IOException {
        if (file == null) {
            return;
        }
        if (file.exists() && !file.delete()) {
            throw new IOException("temp file cannot deleted.");
        }
    }
}
