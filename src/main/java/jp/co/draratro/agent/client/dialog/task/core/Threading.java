package jp.co.draratro.agent.client.dialog.task.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * Hands runnables over to the UI thread or to new threads, waiting for them or not.
 */
public final class Threading {

    private static final Handler sUiHandler = new Handler(Looper.getMainLooper());

    private Threading() {
        // no instances.
    }

    /**
     * Posts the runnable to the UI thread and returns at once.
     * @param runnable runnable
     */
    public static void runOnUiThreadAsynchronous(final Runnable runnable) {
        sUiHandler.post(runnable);
    }

    /**
     * Runs the runnable on the UI thread and waits for its end. On the UI thread it runs inline.
     * @param runnable runnable
     * @throws InterruptedException if the wait is interrupted
     */
    public static void runOnUiThreadSynchronous(final Runnable runnable) throws InterruptedException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        sUiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    latch.countDown();
                }
            }
        });
        latch.await();
    }

    /**
     * Starts the runnable on a new thread and returns at once.
     * @param runnable runnable
     */
    public static void runOnNewThreadAsynchronous(final Runnable runnable) {
        new Thread(runnable).start();
    }

    /**
     * Runs the runnable on a new thread and waits for its end.
     * @param runnable runnable
     * @throws InterruptedException if the wait is interrupted
     */
    public static void runOnNewThreadSynchronous(final Runnable runnable) throws InterruptedException {
        Thread thread = new Thread(runnable);
        thread.start();
        thread.join();
    }
}
