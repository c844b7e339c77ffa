/*
 * Runs Cereproc speech requests (speak, silence and synthesize to file) one at a time, in posting
 * order, on one background HandlerThread, so the start methods only queue work and return. Each
 * request is an anonymous Runnable that is put in a shared list of pending runnables and also
 * posted to the thread's Handler. While a request runs, it stores its current step in mFunction
 * under mFunctionSync. stop() removes every pending post, clears the list and aborts the current
 * step. Speaking first synthesizes a temporary WAV file in the cache directory and then plays it.
 * shutdown() is meant to be the last call.
 */
package com.draratro.csx.sagent.text_to_speech_ex.cereproc;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.cereproc.cerevoice_eng.SWIGTYPE_p_CPRCEN_engine;
import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExEngine;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExEngineBase;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExEngineFunction;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExEngineFunctionPlaySilence;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExEngineFunctionPlaySound;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExEngineMediaPlayerVolumes;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExEngineType;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExLanguageDataMissingException;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExSpeakParam;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExUnsupportedLocaleException;
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExUnsupportedSpeakParamException;
import com.draratro.csx.sagent.text_to_speech_ex_lex.TextToSpeechExLex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance owns one worker thread and one fixed locale for its whole lifetime.
 */
public final class CereprocTextToSpeechExEngine extends TextToSpeechExEngineBase {

    private static final Logger LOGGER = LoggerFactory.getLogger(CereprocTextToSpeechExEngine.class.getSimpleName());

    static {
        LOGGER.debug("static ctor() enter");
        // Runs once, when the class is initialized and before any instance exists; if the native
        // library cannot be found, System.loadLibrary throws UnsatisfiedLinkError.
        System.loadLibrary("cerevoice_eng");
        LOGGER.debug("static ctor() leave");
    }

    private final Context mContext;

    private final Locale mLocale;

    /**
     * Looked up by mLocale for each playback, and the same value is passed for both the left and
     * the right volume.
     */
    private final TextToSpeechExEngineMediaPlayerVolumes mMediaPlayerVolumes = new CereprocTextToSpeechExEngineMediaPlayerVolumes();

    /**
     * Started in the constructor and quit in shutdown(); its name is the class name.
     */
    private final HandlerThread mHandlerThreadForQueueing = new HandlerThread(getClass().getName());

    /**
     * Runs posted runnables one after another on the worker thread, so at most one request
     * executes at a time.
     */
    private final Handler mHandlerForQueueing;

    /**
     * Holds a request from queueRunnable() until its own finally block removes it or stop() clears
     * the list, and is guarded by locking on itself; contains() and remove() compare by identity
     * because the anonymous Runnables do not override equals.
     */
    private final List<Runnable> mQueueingRunnables = new ArrayList<>();

    /**
     * Guards mFunction so stop() can abort whatever step the worker has just installed.
     */
    private final Object mFunctionSync = new Object();

    /**
     * The step now executing on the worker thread; it is null between requests.
     */
    private TextToSpeechExEngineFunction mFunction;

    public CereprocTextToSpeechExEngine(Context context, final String archivePath,
            final TextToSpeechExEngine.OnInitListener onInitListener) throws TextToSpeechExLanguageDataMissingException {
        super(context, archivePath);
        try {
            LOGGER.debug("<{}>ctor() enter", Integer.toHexString(hashCode()));
            mContext = context;
            // Every request made by this instance uses this locale.
            mLocale = getLocaleFromArchiveProperties();
            // The thread must be started before getLooper(), which waits until the looper exists
            // and returns null for a thread that has not been started.
            mHandlerThreadForQueueing.start();
            mHandlerForQueueing = new Handler(mHandlerThreadForQueueing.getLooper());
            setEnginePackageName(SWIGTYPE_p_CPRCEN_engine.class.getPackage().getName());
            if (onInitListener != null) {
                // onInit is posted to the main looper, so the listener runs later on the main
                // thread, and it always reports success.
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        onInitListener.onInit(true);
                    }
                });
            }
        } finally {
            LOGGER.debug("<{}>ctor() leave", Integer.toHexString(hashCode()));
        }
    }

    @Override
    public TextToSpeechExEngineType getEngineType() {
        return TextToSpeechExEngineType.CEREPROC;
    }

    @Override
    public void startSpeak(final String text, final TextToSpeechExSpeakParam speakParam,
            final TextToSpeechExLex lex, final int streamType, final String utteranceId,
            final TextToSpeechExEngine.OnUtteranceCompletedListener utteranceCompletedListener) throws TextToSpeechExUnsupportedLocaleException,
            TextToSpeechExLanguageDataMissingException, TextToSpeechExUnsupportedSpeakParamException {
        LOGGER.debug("<{}>startSpeak(sentence:\"{}\", streamType:{}, utteranceId:\"{}\") enter",
                Integer.toHexString(hashCode()), text, streamType, utteranceId);
        // Queues Runnable to be run on the "other" thread.
        queueRunnable(new Runnable() {

            @Override
            public void run() {
                LOGGER.debug("<{}>{}#run() enter", Integer.toHexString(CereprocTextToSpeechExEngine.this.hashCode()),
                        getClass().getSimpleName());
                // Stays null if temp-file creation fails, so the finally block deletes only a file
                // that was actually created.
                File tmpFile = null;
                try {
                    File cacheDir = mContext.getCacheDir();
                    // Gives a unique name with the class name as prefix and a .wav suffix; an
                    // IOException here is caught below and only logged.
                    tmpFile = File.createTempFile(CereprocTextToSpeechExEngine.class.getSimpleName(), ".wav", cacheDir);
                    // Assigned under the lock so a concurrent stop() sees this step and aborts it.
                    synchronized (mFunctionSync) {
                        mFunction = new CereprocTextToSpeechExEngineFunctionSynthesizeToFile(mContext, mLocale, text, tmpFile.getAbsolutePath());
                    }
                    // Blocks this worker thread until synthesis ends; an abort or a failure comes
                    // out as one of the exceptions caught below.
                    mFunction.execute();
                    // stop() clears the list before it takes mFunctionSync. If stop() ran during
                    // synthesis, the check below fails. If it runs after this block, it finds the
                    // play step and aborts it. Either way no audio starts after stop().
                    synchronized (mFunctionSync) {
                        // stop() clears the list, so a request no longer in it does not play.
                        synchronized (mQueueingRunnables) {
                            if (!mQueueingRunnables.contains(this)) {
                                // Reuses the interrupted path, which logs and skips the completion
                                // callback.
                                throw new InterruptedException();
                            }
                        }
                        mFunction = new TextToSpeechExEngineFunctionPlaySound(tmpFile.getAbsolutePath(), streamType,
                                mMediaPlayerVolumes.get(mLocale), mMediaPlayerVolumes.get(mLocale));
                    }
                    mFunction.execute();
                    // Called on the worker thread, and only after playback finishes; an
                    // interruption or an error never reaches it.
                    if (utteranceCompletedListener != null) {
                        utteranceCompletedListener.onUtteranceCompleted(utteranceId);
                    }
                } catch (InterruptedException e) {
                    LOGGER.debug("<{}>{}#run() interrupted", Integer.toHexString(CereprocTextToSpeechExEngine.this.hashCode()),
                            getClass().getSimpleName());
                } catch (IOException e) {
                    LOGGER.debug("<{}>{}#run() I/O error", Integer.toHexString(CereprocTextToSpeechExEngine.this.hashCode()),
                            getClass().getSimpleName());
                } catch (ExecutionException e) {
                    LOGGER.debug("<{}>{}#run() error cause:{}", Integer.toHexString(CereprocTextToSpeechExEngine.this.hashCode()),
                            getClass().getSimpleName(), e.getCause());
                } finally {
                    synchronized (mFunctionSync) {
                        // Cleared so a later stop() does not abort a step that has already
                        // finished.
                        mFunction = null;
                    }
                    if (tmpFile != null) {
                        // Runs whether or not playback happened; the result of delete() is
                        // ignored.
                        tmpFile.delete();
                    }
                    // If stop() already cleared the list, this remove finds nothing and changes
                    // nothing.
                    disposeRunnable(this);
                    LOGGER.debug("<{}>{}#run() leave", Integer.toHexString(CereprocTextToSpeechExEngine.this.hashCode()),
                            getClass().getSimpleName());
                }
            }
        });
        LOGGER.debug("<{}>startSpeak() leave", Integer.toHexString(hashCode()));
    }

    @Override
    public void startPlaySilence(final long durationInMiliseconds, final String utteranceId,
            final TextToSpeechExEngine.OnUtteranceCompletedListener onUtteranceCompletedListener) {
        LOGGER.debug("<{}>startPlaySilence(duration:{}, utteranceId:\"{}\") leave", Integer.toHexString(hashCode()),
                durationInMiliseconds, utteranceId);
        // A zero duration is allowed. A negative duration or a null utteranceId throws
        // IllegalArgumentException on the caller's thread before anything is queued.
        Preconditions.checkArgument(0L <= durationInMiliseconds);
        Preconditions.checkArgument(utteranceId != null);
        // Queues Runnable to be run on the "other" thread.
        queueRunnable(new Runnable() {

            @Override
            public void run() {
                LOGGER.debug("<{}>{}#run() enter", Integer.toHexString(CereprocTextToSpeechExEngine.this.hashCode()),
                        getClass().getSimpleName());
                try {
                    synchronized (mFunctionSync) {
                        // Stored under the lock so stop() can cut the silence short.
                        mFunction = new TextToSpeechExEngineFunctionPlaySilence(durationInMiliseconds);
                    }
                    mFunction.execute();
                    // Reached only if the silence ran to the end without an exception.
                    if (onUtteranceCompletedListener != null) {
                        onUtteranceCompletedListener.onUtteranceCompleted(utteranceId);
                    }
                } catch (InterruptedException e) {
                    LOGGER.debug("<{}>{}#run() interrupted", Integer.toHexString(CereprocTextToSpeechExEngine.this.hashCode()),
                            getClass().getSimpleName());
                } catch (ExecutionException e) {
                    LOGGER.debug("<{}>{}#run() error cause:{}", Integer.toHexString(CereprocTextToSpeechExEngine.this.hashCode()),
                            getClass().getSimpleName(), e.getCause());
                } finally {
                    synchronized (mFunctionSync) {
                        mFunction = null;
                    }
                    disposeRunnable(this);
                    LOGGER.debug("<{}>{}#run() leave", Integer.toHexString(CereprocTextToSpeechExEngine.this.hashCode()),
                            getClass().getSimpleName());
                }
            }
        });
        LOGGER.debug("<{}>startPlaySilence() leave", Integer.toHexString(hashCode()));
    }

    @Override
    public void startSynthesizeToFile(final String text, final TextToSpeechExSpeakParam speakParam,
            final TextToSpeechExLex lex, final String filename, final String utteranceId,
            final TextToSpeechExEngine.OnUtteranceCompletedListener utteranceCompletedListener) throws TextToSpeechExUnsupportedLocaleException,
            TextToSpeechExLanguageDataMissingException, TextToSpeechExUnsupportedSpeakParamException {
        LOGGER.debug("<{}>startSynthesizeToFile(sentence:\"{}\", filePathName:\"{}\", utteranceId:\"{}\") enter",
                Integer.toHexString(hashCode()), text, filename, utteranceId);
        // Queues Runnable to be run on the "other" thread.
        queueRunnable(new Runnable() {

            @Override
            public void run() {
                LOGGER.debug("<{}>{}#run() enter", Integer.toHexString(CereprocTextToSpeechExEngine.this.hashCode()),
                        getClass().getSimpleName());
                try {
                    synchronized (mFunctionSync) {
                        // Writes straight to the caller's filename, and the finally block leaves
                        // that file in place whatever the outcome.
                        mFunction = new CereprocTextToSpeechExEngineFunctionSynthesizeToFile(mContext, mLocale, text, filename);
                    }
                    mFunction.execute();
                    // The listener runs on the worker thread once the file has been written.
                    if (utteranceCompletedListener != null) {
                        utteranceCompletedListener.onUtteranceCompleted(utteranceId);
                    }
                } catch (InterruptedException e) {
                    LOGGER.debug("<{}>{}#run() interrupted", Integer.toHexString(CereprocTextToSpeechExEngine.this.hashCode()),
                            getClass().getSimpleName());
                } catch (ExecutionException e) {
                    LOGGER.debug("<{}>{}#run() error cause:{}", Integer.toHexString(CereprocTextToSpeechExEngine.this.hashCode()),
                            getClass().getSimpleName(), e.getCause());
                } finally {
                    synchronized (mFunctionSync) {
                        mFunction = null;
                    }
                    disposeRunnable(this);
                    LOGGER.debug("<{}>{}#run() leave", Integer.toHexString(CereprocTextToSpeechExEngine.this.hashCode()),
                            getClass().getSimpleName());
                }
            }
        });
        LOGGER.debug("<{}>startSynthesizeToFile() leave", Integer.toHexString(hashCode()));
    }

    @Override
    public void startSynthesizeToFilePhonetic(final String text, final TextToSpeechExSpeakParam speakParam,
            final TextToSpeechExLex lex, final String filename, final String utteranceId,
            final TextToSpeechExEngine.OnUtteranceCompletedListener utteranceCompletedListener) throws TextToSpeechExUnsupportedLocaleException,
            TextToSpeechExLanguageDataMissingException, TextToSpeechExUnsupportedSpeakParamException {
        Preconditions.checkNotNull(utteranceId);
        throw new IllegalStateException("Not implemented");
    }

    @Override
    public void stop() {
        LOGGER.debug("<{}>stop() enter", Integer.toHexString(hashCode()));
        // removeCallbacks() drops only posts that have not started; a runnable that is already
        // running stays on the worker thread until the abort below ends its current step.
        synchronized (mQueueingRunnables) {
            for (Runnable runnable : mQueueingRunnables) {
                LOGGER.debug("<{}>stop() removeCallbacks()", Integer.toHexString(hashCode()));
                mHandlerForQueueing.removeCallbacks(runnable);
            }
            // Clearing before the abort is what makes a running speak request fail its membership
            // check instead of going on to play.
            mQueueingRunnables.clear();
        }
        synchronized (mFunctionSync) {
            if (mFunction != null) {
                LOGGER.debug("<{}>stop() mFunction.abort()", Integer.toHexString(hashCode()));
                // Called while holding mFunctionSync, so the worker cannot swap in a new step at
                // the same moment.
                mFunction.abort();
            }
        }
        LOGGER.debug("<{}>stop() leave", Integer.toHexString(hashCode()));
    }

    @Override
    public void shutdown() {
        LOGGER.debug("<{}>shutdown() enter", Integer.toHexString(hashCode()));
        // stop() runs first so no queued request starts; quit() then ends the looper without
        // running any remaining messages.
        stop();
        mHandlerThreadForQueueing.quit();
        try {
            // Waits for the runnable now on the worker thread to return.
            mHandlerThreadForQueueing.join();
        } catch (InterruptedException e) {
            // If the join is interrupted, shutdown returns without waiting any further.
            LOGGER.debug("<{}>shutdown() HandlerThread join interrupted", Integer.toHexString(hashCode()));
        }
        LOGGER.debug("<{}>shutdown() leave", Integer.toHexString(hashCode()));
    }

    private void queueRunnable(Runnable runnable) {
        synchronized (mQueueingRunnables) {
            // Added before posting, so the runnable is already in the list when it runs; otherwise
            // it could finish and remove itself before being added, and stay in the list.
            mQueueingRunnables.add(runnable);
        }
        mHandlerForQueueing.post(runnable);
    }

    private void disposeRunnable(Runnable runnable) {
        synchronized (mQueueingRunnables) {
            // Runs on the worker thread at the end of every request, successful or not.
            mQueueingRunnables.remove(runnable);
        }
    }

}
