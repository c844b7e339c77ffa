/*
 * Reads a whole UTF-8 text file or asset into one String on a separate single-thread executor,
 * while the calling thread blocks until the result arrives. The worker opens the source through
 * SimpleFileOpener and reads it line by line. An IOException is carried back as
 * SimpleFileReaderException. The caller's finally block shuts the executor down and closes the
 * three stream layers.
 */
package com.draratro.csx.sagent.client.data_install.simple_components.file_reader;

import android.content.Context;

import com.draratro.csx.sagent.client.data_install.simple_components.file_opener.SimpleFileOpener;
import com.draratro.csx.sagent.common.util.common.Re;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class SimpleFileReader {

    public static String readText(final Context context, final String filePath)
            throws SimpleFileReaderException, InterruptedException {
        // Holders let the worker thread publish each stream it opens, so the caller's finally
        // block can close whatever was opened.
        final Re<InputStream> reInputStream = new Re<InputStream>(null);
        final Re<Reader> reReader = new Re<Reader>(null);
        final Re<BufferedReader> reBufferedReader = new Re<BufferedReader>(null);

        // A fresh executor is made per call and shut down in finally, so no thread outlives the
        // read.
        ExecutorService service = Executors.newSingleThreadExecutor();
        try {
            Future<String> future = service.submit(new Callable<String>() {

                @Override
                public String call() throws Exception {
                    try {
                        reInputStream.setValue(SimpleFileOpener.open(context, filePath));
                        reReader.setValue(new InputStreamReader(reInputStream.getValue(), "utf-8"));
                        reBufferedReader.setValue(new BufferedReader(reReader.getValue()));
                        StringBuilder sb = new StringBuilder();
                        // readLine drops line terminators and nothing is appended between lines,
                        // so "a\nb" reads back as "ab"; an empty file gives "".
                        while (true) {
                            String line = reBufferedReader.getValue().readLine();
                            if (line == null) {
                                break;
                            }
                            sb.append(line);
                        }
                        return sb.toString();
                    } catch (IOException e) {
                        throw new SimpleFileReaderException(e);
                    }
                }

            });
            // Blocks until the worker finishes; an interrupt of the caller here surfaces as
            // InterruptedException.
            return future.get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof SimpleFileReaderException) {
                throw SimpleFileReaderException.class.cast(cause);
            } else {
                // Any cause other than the wrapped IOException, such as a NullPointerException
                // from a null path, is rethrown unchecked.
                throw new RuntimeException(cause);
            }
        } finally {
            // shutdownNow interrupts the worker if it is still running, for example after the
            // caller was interrupted.
            service.shutdownNow();

            if (reBufferedReader.getValue() != null) {
                try {
                    reBufferedReader.getValue().close();
                } catch (IOException e) {
                    // Ignore.
                }
            }
            if (reReader.getValue() != null) {
                try {
                    reReader.getValue().close();
                } catch (IOException e) {
                    // Ignore.
                }
            }
            if (reInputStream.getValue() != null) {
                try {
                    reInputStream.getValue().close();
                } catch (IOException e) {
                    // Ignore.
                }
            }
        }
    }

}
