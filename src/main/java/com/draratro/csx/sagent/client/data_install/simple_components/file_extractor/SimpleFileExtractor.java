/*
 * Extracts one named entry from a zip archive with zip4j and reports progress to a listener,
 * setting the password only when the archive is encrypted. zip4j is told to run the extraction in
 * its own thread. A single-thread executor runs a Callable that starts the extraction and polls
 * the progress monitor until its state leaves 1, while the caller blocks on the future. Errors are
 * mapped to SimpleFileExtractorException or its file-space-full subclass, and the finally block
 * stops the worker and cancels zip4j's tasks.
 */
package com.draratro.csx.sagent.client.data_install.simple_components.file_extractor;

import com.draratro.csx.sagent.common.util.common.Re;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.progress.ProgressMonitor;

public abstract class SimpleFileExtractor {

    public static interface ProgressListener {

        void onProgress(final int progressPercentage);
    }

    public static void extractFile(
            final String srcZipFilePath,
            final String dstContentFileName,
            final String dstBaseDirPath,
            final String password,
            final ProgressListener progressListener)
    throws
        SimpleFileExtractorException,
        InterruptedException {

        // Holder shared by the Callable and the finally block so that cleanup can reach the
        // ZipFile; it stays null if the constructor throws.
        final Re<ZipFile> reZipFile = new Re<ZipFile>(null);

        final ExecutorService executorService = Executors.newSingleThreadExecutor();
        try {
            reZipFile.setValue(new ZipFile(srcZipFilePath));
            if (reZipFile.getValue().isEncrypted()) {
                reZipFile.getValue().setPassword(password);
            }
            reZipFile.getValue().setRunInThread(true);
            final Callable<Void> callable = new Callable<Void>() {

                @Override
                public Void call()
                throws
                    Exception {

                    try {
                        reZipFile.getValue().extractFile(dstContentFileName, dstBaseDirPath);
                        final ProgressMonitor progressMonitor = reZipFile.getValue().getProgressMonitor();
                        // Polls every millisecond while getState() returns 1 but reports only on
                        // every hundredth pass (counts 0, 100, 200 and so on). Percentages outside
                        // 0 to 100 are dropped.
                        for (int count = 0; 1 == progressMonitor.getState(); ++count) {
                            final int progressPercentage = progressMonitor.getPercentDone();

                            if (
                                (count % 100 == 0)
                            &&
                                (progressPercentage >= 0)
                            &&
                                (progressPercentage <= 100)
                            ) {
                                progressListener.onProgress(progressPercentage);
                            }
                            Thread.sleep(1);
                        }
                        // After polling stops, an error recorded by the monitor becomes a
                        // ZipException so that it takes the same mapping as the catch below.
                        if (progressMonitor.getResult() == ProgressMonitor.RESULT_ERROR) {
                            throw new ZipException(progressMonitor.getException());
                        }
                        return null;
                    } catch (final ZipException e) {
                        // Every ZipException raised during extraction is reported as the
                        // file-space-full subclass, whatever its actual reason.
                        throw new SimpleFileExtractorFileSpaceFullException(e);
                    }
                }
            };
            executorService.submit(callable).get();

        } catch (final ZipException e) {
            throw new SimpleFileExtractorException(e);
        } catch (ExecutionException e) {
            // Exceptions thrown by call() arrive wrapped. Extractor exceptions are rethrown as
            // they are, and anything else is wrapped in RuntimeException.
            final Throwable cause = e.getCause();
            if (cause instanceof SimpleFileExtractorException) {
                throw SimpleFileExtractorException.class.cast(cause);
            }
            throw new RuntimeException(cause);
        } finally {
            // shutdownNow interrupts a worker that is still polling, for example when the caller
            // was interrupted during get. cancelAllTasks asks zip4j to stop its own extraction
            // thread.
            executorService.shutdownNow();
            if (reZipFile.getValue() != null) {
                reZipFile.getValue().getProgressMonitor().cancelAllTasks();
            }
        }
    }
}
