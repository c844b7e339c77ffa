/*
 * Checks that decompressing the first half of a compressed buffer fails with a DataFormatException
 * rather than returning data. The decompression runs as a task on a single worker thread, so the
 * test can bound the wait to ten seconds and unwrap the task's exception.
 */
package com.draratro.csx.sagent.recipe.common.contact;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.zip.DataFormatException;

import org.junit.Test;

public class ZipUtilTest {

    @Test
    public void truncatedDataIsRefused() throws Exception {
        byte[] packed = ZipUtil.compressByteArray("hello hello hello hello".getBytes(StandardCharsets.UTF_8));
        final byte[] truncated = Arrays.copyOf(packed, packed.length / 2);
        // a daemon worker, so a decompression that never ends cannot keep the test JVM alive
        ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        });
        try {
            Future<byte[]> result = executor.submit(() -> ZipUtil.decompressByteArray(truncated));
            // A TimeoutException from this get is not caught, so a decompression that never
            // finishes fails the test after ten seconds; a normal return falls through to fail().
            result.get(10, TimeUnit.SECONDS);
            fail();
        } catch (ExecutionException expected) {
            // The Future wraps whatever the task threw, so the cause is the exception raised
            // inside decompressByteArray.
            assertTrue(expected.getCause() instanceof DataFormatException);
        } finally {
            // shutdownNow interrupts the worker even after a timeout; a worker that ignores the
            // interrupt is still a daemon thread.
            executor.shutdownNow();
        }
    }
}
