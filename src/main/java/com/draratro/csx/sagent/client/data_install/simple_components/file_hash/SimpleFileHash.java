/*
 * Computes the MD5 digest of a file and returns it as a lowercase hexadecimal string. The reading
 * runs in a Callable on a single-thread executor while the calling thread waits on its future, so
 * an interrupt of the caller surfaces as InterruptedException. The opened stream is kept in a
 * holder so that the caller's finally block can close it after the executor is shut down. Failures
 * come back as SimpleFileHashException.
 */
package com.draratro.csx.sagent.client.data_install.simple_components.file_hash;

import com.draratro.csx.sagent.common.util.common.Re;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class SimpleFileHash {

    /**
     * @param filePath String based filePath
     * @return MD5 HashValue string
     * @throws SimpleFileHashException
     * @throws InterruptedException
     */
    public static String getHash(
            final String filePath)
    throws
        SimpleFileHashException,
        InterruptedException {

        // Filled inside call() once the file is opened; it stays null if opening fails, in which
        // case there is nothing to close.
        final Re<InputStream> reInputStream = new Re<InputStream>(null);

        final ExecutorService executorService = Executors.newSingleThreadExecutor();
        try {
            Callable<String> callable = new Callable<String>() {
                @Override
                public String call()
                throws
                    Exception {

                    try {
                        // Read from the file
                        final File file = new File(filePath);
                        reInputStream.setValue(new FileInputStream(file));
                        final MessageDigest md = MessageDigest.getInstance("MD5");
                        if (md == null) {
                            throw new SimpleFileHashException();
                        }
                        final byte[] buffer = new byte[4096];




                        // The first read is handled separately so that an empty file, where read
                        // returns -1, raises SimpleFileHashException instead of hashing zero
                        // bytes.
                        int onePageBufLen =
                                reInputStream.getValue().read(buffer, 0, buffer.length);
                        if (onePageBufLen > 0) {
                            md.update(buffer, 0, onePageBufLen);
                        } else {
                            throw new SimpleFileHashException();
                        }

                        // Reads 4096-byte pages until end of stream; a read of 0 bytes simply adds
                        // nothing to the digest.
                        while (true) {
                            onePageBufLen =
                                    reInputStream.getValue().read(buffer, 0, buffer.length);
                            if (onePageBufLen < 0) {
                                break;
                            }
                            md.update(buffer, 0, onePageBufLen);
                        }

                        final byte[] digest = md.digest();
                        final StringBuilder sb = new StringBuilder();
                        // Each of the 16 digest bytes becomes two hex digits, giving 32
                        // characters. Each byte is masked to 0 to 255 first, so a negative byte
                        // such as -1 prints as ff.
                        for (byte b : digest) {
                            sb.append(String.format("%02x", b & 0xff));
                        }

                        return sb.toString();
                    } catch (final IOException e) {
                        throw new SimpleFileHashException(e);
                    } catch (final NoSuchAlgorithmException e) {
                        throw new SimpleFileHashException(e);
                    }
                }
            };
            final Future<String> future = executorService.submit(callable);
            return future.get();
        } catch (final ExecutionException e) {
            // Unwraps exceptions thrown in call(): SimpleFileHashException is rethrown, and
            // anything else is wrapped in RuntimeException.
            final Throwable cause = e.getCause();
            if (cause instanceof SimpleFileHashException) {
                throw SimpleFileHashException.class.cast(cause);
            }
            throw new RuntimeException(cause);
        } finally {
            // The stream is closed here on every exit path rather than in call(). Errors from
            // close are ignored so that they cannot replace the hash or the original exception.
            executorService.shutdownNow();
            if (reInputStream.getValue() != null) {
                try {
                    reInputStream.getValue().close();
                } catch (final IOException ignore) {
                }
            }
        }
    }
}
