/*
 * Builds a TextToSpeechExEngine for one asset archive on a fresh single-thread executor and blocks
 * the caller until it is ready, or until a timeout or abort. compose submits a task that creates
 * the engine through TextToSpeechExEngineFactory and waits on a latch released by the init
 * callback. If preload is enabled, it then waits on a second latch released when a dummy utterance
 * completes. The caller waits on the task's Future with the given timeout, turns failures into the
 * declared exceptions, and always shuts the executor down. abortComposing, called from another
 * thread, shuts down the same executor to interrupt a compose in progress, and the callbacks
 * record progress in two flags the getters expose.
 */
package com.draratro.csx.sagent.text_to_speech_ex;

import android.content.Context;
import android.media.AudioManager;

import com.google.common.base.Preconditions;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for composing the tts engine resource.
 */
final class TextToSpeechExEngineComposer {

    private final Context mContext;
    private final String mArchiveName;
    private final boolean mIsPreloadEnabled;
    /**
     * Set from the engine's init callback and reset to false at the start of every compose, so it
     * only describes the latest compose.
     */
    private boolean mInitialized;
    /**
     * Set only by the preload utterance's completion callback; stays false whenever preload is
     * disabled or has not completed.
     */
    private boolean mPreloaded;
    /**
     * Volatile so that abortComposing on another thread sees the executor assigned by the latest
     * compose; it is null until compose first runs and is replaced on each call.
     */
    private volatile ExecutorService mExecutorService;

    private final Logger mLogger = LoggerFactory.getLogger(this.getClass().getSimpleName());

    /**
     * Constructs a {@link TextToSpeechExEngineComposer}.
     *
     * @param context application context
     * @param archiveName asset archive containing language data
     * @param isPreloadEnabled whether preload is performed in
     *            {@link #compose(long, TimeUnit)}.
     */
    public TextToSpeechExEngineComposer(Context context, String archiveName,
                    boolean isPreloadEnabled) {
        mLogger.debug("<{}>ctor(archiveName:{}, isPreloadEnabled:{}) enter",
                        Integer.toHexString(hashCode()), archiveName, isPreloadEnabled);
        // Preconditions.checkArgument throws IllegalArgumentException, so a null context or
        // archive name fails here rather than later inside the worker thread.
        Preconditions.checkArgument(context != null);
        Preconditions.checkArgument(archiveName != null);
        mContext = context;
        mArchiveName = archiveName;
        mIsPreloadEnabled = isPreloadEnabled;
        mLogger.debug("<{}>ctor() leave", Integer.toHexString(hashCode()));
    }

    /**
     * Returns the assets archive name.
     *
     * @return the assets archive name.
     */
    public String getArchiveName() {
        return mArchiveName;
    }

    /**
     * Returns whether the engine is initialized or not.
     *
     * @return the engine is initialized or not
     */
    public boolean isInitialized() {
        // Holds the isSuccessful value from the last onInit call; it is false while a compose is
        // still waiting for initialization.
        return mInitialized;
    }

    /**
     * Returns whether the engine is preloaded or not
     *
     * @return the engine is preloaded or not
     */
    public boolean isPreloaded() {
        // True only once the preload utterance has completed during the latest compose.
        return mPreloaded;
    }

    /**
     * Creates a new {@link TextToSpeechExEngine} and optionally performs a dummy synthesis based on
     * the instance's 'isPreloadEnabled' parameter, which eventually loads resources to the memory.
     *
     * <p>
     * This method cannot be called simultaneously.
     * </p>
     *
     *
     * @param timeout value specified with both this and {@code unit} arguments is passed to
     *            {@link java.util.concurrent.Future#get(long, TimeUnit)}.
     * @param unit
     * @return new {@link TextToSpeechExEngine}
     * @throws InterruptedException
     * @throws TimeoutException
     * @throws TextToSpeechExUnsupportedEngineTypeException
     * @throws TextToSpeechExUnsupportedLocaleException
     * @throws TextToSpeechExLanguageDataMissingException
     * @throws IllegalArgumentException unit is null
     */
    public TextToSpeechExEngine compose(long timeout, TimeUnit unit) throws InterruptedException,
                    TimeoutException, TextToSpeechExUnsupportedEngineTypeException,
                    TextToSpeechExUnsupportedLocaleException,
                    TextToSpeechExLanguageDataMissingException {
        mLogger.debug("<{}>compose() enter", Integer.toHexString(hashCode()));
        Preconditions.checkArgument(unit != null);
        final TextToSpeechExEngine engine;
        // Both flags are cleared first so a failed or aborted compose does not report the state
        // left by an earlier one.
        mPreloaded = false;
        mInitialized = false;
        // A new executor is needed on each call because the previous one is always shut down in
        // the finally block and would reject new tasks.
        mExecutorService = Executors.newSingleThreadExecutor();

        try {
            // The single timeout covers engine creation, the init wait and the preload wait
            // together; get blocks the calling thread for up to that long.
            engine =
                mExecutorService.submit(new Callable<TextToSpeechExEngine>() {

                    @Override
                    public TextToSpeechExEngine call() throws Exception {
                        mLogger.debug("<{}>compose() call enter mArchiveName:{} mIsPreloadEnabled:{}",
                                          Integer.toHexString(TextToSpeechExEngineComposer.this.hashCode()), mArchiveName, mIsPreloadEnabled);
                        TextToSpeechExEngine engine = null;
                        Exception thrown = null;
                        try {
                            mLogger.debug("<{}>compose() call TextToSpeechExEngineFactory.createEngine({})",
                                              Integer.toHexString(TextToSpeechExEngineComposer.this.hashCode()), mArchiveName);
                            // Count of one, so the worker resumes on the first onInit call,
                            // whether it reports success or failure.
                            final CountDownLatch latchForInit = new CountDownLatch(1);
                            engine =
                                            TextToSpeechExEngineFactory.createEngine(mContext,
                                                            mArchiveName,
                                                            new TextToSpeechExEngine.OnInitListener() {
                                                                @Override
                                                                public void onInit(boolean isSuccessful) {
                                                                    mLogger.debug("<{}>compose() call onInit({}) enter",
                                                                                  Integer.toHexString(TextToSpeechExEngineComposer.this.hashCode()),
                                                                                  isSuccessful);
                                                                    // The worker goes on after this callback whether or
                                                                    // not isSuccessful is true; only a null engine stops
                                                                    // it below.
                                                                    mInitialized = isSuccessful;
                                                                    latchForInit.countDown();
                                                                    mLogger.debug("<{}>compose() call onInit() leave mInitialized:{}",
                                                                                  Integer.toHexString(TextToSpeechExEngineComposer.this.hashCode()),
                                                                                  mInitialized);
                                                                }
                                                            });
                            // This wait has no timeout of its own. When the outer get times out or
                            // abortComposing runs, shutdownNow interrupts the worker, and await
                            // throws InterruptedException.
                            latchForInit.await();
                            if (engine == null) {
                                // Thrown when the factory returns no engine for this archive. The
                                // engine is null here, so the finally block below has nothing to
                                // shut down.
                                throw new TextToSpeechExUnsupportedEngineTypeException();
                            } else
                            if (mIsPreloadEnabled) {
                                mLogger.debug("<{}>compose() call engine.startSpeak() mIsPreloadEnabled:{}",
                                                  Integer.toHexString(TextToSpeechExEngineComposer.this.hashCode()), mIsPreloadEnabled);
                                // Released only by the completion callback of the preload
                                // utterance, so the worker cannot return the engine before preload
                                // finishes.
                                final CountDownLatch latchForPreload = new CountDownLatch(1);
                                // A one-space utterance on the music stream, with null param and
                                // lex and an empty ID. It loads resources into memory before
                                // the engine is handed out. Preload counts as done only when the
                                // completion callback fires.
                                engine.startSpeak(" ", null, null, AudioManager.STREAM_MUSIC, "",
                                                      new TextToSpeechExEngine.OnUtteranceCompletedListener() {
                                                          @Override
                                                          public void onUtteranceCompleted(String utteranceId) {
                                                              mLogger.debug("<{}>compose() call onUtteranceCompleted() enter",
                                                                                Integer.toHexString(TextToSpeechExEngineComposer.this.hashCode()));
                                                              mPreloaded = true;
                                                              latchForPreload.countDown();
                                                              mLogger.debug("<{}>compose() call onUtteranceCompleted() leave",
                                                                                Integer.toHexString(TextToSpeechExEngineComposer.this.hashCode()));
                                                          }
                                                      });
                                // Like the init wait, this wait is ended early only by an
                                // interrupt from shutdownNow.
                                latchForPreload.await();
                            }
                        } catch (Exception e) {
                            // The exception is recorded so the finally block can tell failure from
                            // success. Rethrowing it makes the Future fail with an
                            // ExecutionException that carries it as the cause.
                            thrown = e;
                            throw e;
                        } finally {
                            // A partly built engine is released on any failure. For example, on a
                            // timeout, get throws TimeoutException, the outer finally calls
                            // shutdownNow, the interrupted await lands here with thrown set, and
                            // engine.shutdown frees the engine nobody will receive.
                            if (thrown != null && engine != null) {
                                engine.shutdown();
                            }

                            mLogger.debug("<{}>compose() call leave mInitialized:{} mPreloaded:{} thrown:{}",
                                              Integer.toHexString(TextToSpeechExEngineComposer.this.hashCode()), mInitialized,
                                              mPreloaded, thrown);

                        }
                        return engine;
                    }
                }).get(timeout, unit);

            mLogger.debug("<{}>compose() succeeded, return engine", Integer.toHexString(hashCode()));
        // Convert --------------------------------------------------
        } catch (InterruptedException e) {
            mLogger.debug("<{}>compose() catch InterruptedException, throw InterruptedException",
                              Integer.toHexString(hashCode()));
            throw e;
        } catch (CancellationException e) {
            // A cancelled Future is reported to the caller as InterruptedException, the same as an
            // interrupt.
            mLogger.debug("<{}>compose() catch CancellationException, throw InterruptedException",
                    Integer.toHexString(hashCode()));
            throw new InterruptedException();
        } catch (TimeoutException e) {
            mLogger.debug("<{}>compose() catch TimeoutException, throw TimeoutException",
                              Integer.toHexString(hashCode()));
            throw e;
        } catch (ExecutionException e) {
            // The cause is the exception thrown inside the worker. Each known type is thrown again
            // as a new instance made with its no-argument constructor, so the caller gets the type
            // but not the original message or cause.
            final Throwable cause = e.getCause();
            // This is the abort path: abortComposing calls shutdownNow, the worker's await throws
            // InterruptedException, and the caller sees that as InterruptedException.
            if (cause instanceof InterruptedException) {
                mLogger.debug("<{}>compose() catch ExecutionException, throw InterruptedException",
                                  Integer.toHexString(hashCode()));
                throw new InterruptedException();
            } else
            if (cause instanceof TextToSpeechExUnsupportedEngineTypeException) {
                mLogger.debug("<{}>compose() catch ExecutionException, throw TextToSpeechExUnsupportedEngineTypeException",
                                  Integer.toHexString(hashCode()));
                throw new TextToSpeechExUnsupportedEngineTypeException();
            } else
            if (cause instanceof TextToSpeechExUnsupportedLocaleException) {
                mLogger.debug("<{}>compose() catch ExecutionException, throw TextToSpeechExUnsupportedLocaleException",
                                  Integer.toHexString(hashCode()));
                throw new TextToSpeechExUnsupportedLocaleException();
            } else
            if (cause instanceof TextToSpeechExLanguageDataMissingException) {
                mLogger.debug("<{}>compose() catch ExecutionException, throw TextToSpeechExLanguageDataMissingException",
                                  Integer.toHexString(hashCode()));
                throw new TextToSpeechExLanguageDataMissingException();
            } else {
                mLogger.debug("<{}>compose() catch ExecutionException, throw RuntimeException({})",
                                  Integer.toHexString(hashCode()), cause);
                // Any other cause, such as an unchecked exception from the factory or the engine,
                // is wrapped in an unchecked RuntimeException.
                throw new RuntimeException(cause);
            }

        } finally {
            // This runs on success, on timeout and on every error. It interrupts a worker that is
            // still waiting and lets the executor's thread end.
            mExecutorService.shutdownNow();
            mLogger.debug("<{}>compose() leave", Integer.toHexString(hashCode()));
        }
        // This is reached only when get returned a value, because every catch branch above throws.
        return engine;
    }

    /**
     * Aborts composing the engine.
     *
     */
    public synchronized void abortComposing() {
        // The lock only stops two abort calls from running at the same time; compose does not take
        // it.
        mLogger.debug("<{}>abortComposing() enter", Integer.toHexString(hashCode()));
        // The executor is null only before the first compose. After a compose has finished, its
        // executor is already shut down, so calling shutdownNow again has no further effect.
        if (mExecutorService != null) {
            mLogger.debug("<{}>abortComposing() mExecutorService.shutdownNow()",
                              Integer.toHexString(hashCode()));
            mExecutorService.shutdownNow();
        }
        mLogger.debug("<{}>abortComposing() leave", Integer.toHexString(hashCode()));
    }

}
