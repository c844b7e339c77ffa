/*
 * Writes a String to a file as UTF-8 on a separate single-thread executor, while the caller blocks
 * on the result. FileOutputStream creates the file or truncates an existing one, so the text
 * replaces any earlier content. An IOException in the worker is returned as
 * SimpleFileWriterException, and any other failure becomes a RuntimeException.
 */
package com.draratro.csx.sagent.client.data_install.simple_components.file_writer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class SimpleFileWriter {

    public static void writeText(final String filePath, final String text)
            throws SimpleFileWriterException, InterruptedException {
        ExecutorService service = Executors.newSingleThreadExecutor();
        try {
            Future<Void> future = service.submit(new Callable<Void>() {

                @Override
                public Void call() throws Exception {
                    FileOutputStream out = null;
                    OutputStreamWriter writer = null;
                    try {
                        out = new FileOutputStream(filePath);
                        writer = new OutputStreamWriter(out, "UTF-8");
                        writer.write(text);
                    } catch (IOException e) {
                        throw new SimpleFileWriterException(e);
                    } finally {
                        // The writer is closed first so its buffered, encoded bytes are flushed
                        // into the stream; the stream is then closed in case the writer was never
                        // created.
                        if (writer != null) {
                            try {
                                writer.close();
                            } catch (IOException e) {
                                // Ignore.
                            }
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                // Ignore.
                            }
                        }
                    }
                    return null;

                }
            });
            // Blocks until the write finishes; the Void result only signals completion or failure.
            future.get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof SimpleFileWriterException) {
                throw SimpleFileWriterException.class.cast(cause);
            } else {
                throw new RuntimeException(cause);
            }
        } finally {
            // Interrupts the worker if the caller stopped waiting, and frees the executor's thread
            // on every path.
            service.shutdownNow();
        }
    }

}
