/*
 * Wraps the native Acapela engine as a TextToSpeechEx engine with three kinds of request: speaking
 * a sentence, playing silence, and synthesizing to a file. The native engine is created on a
 * one-off worker thread, which picks the first voice found under the data directory and reports
 * success to the listener on the main thread. Each request becomes a runnable posted to a single
 * HandlerThread, so requests run one at a time in the order they were posted. mQueueingRunnables
 * tracks posted but unfinished runnables so that stop() can drop them, and mFunction holds the
 * step now executing so that stop() can abort it. Native synthesis events arrive through one
 * callback object per engine, which fans them out to the callbacks each synthesis function
 * registers in a shared static list.
 */
package com.draratro.csx.sagent.text_to_speech_ex.acapela;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.acapelagroup.android.tts.acattsandroid;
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
import com.draratro.csx.sagent.text_to_speech_ex.TextToSpeechExVoice;
import com.draratro.csx.sagent.text_to_speech_ex_lex.TextToSpeechExLex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acapela TextToSpeechEx implementation.
 */
public final class AcapelaTextToSpeechExEngine extends TextToSpeechExEngineBase {

    private static final Logger LOGGER = LoggerFactory.getLogger(AcapelaTextToSpeechExEngine.class.getSimpleName());

    static {
        LOGGER.debug("static ctor() enter");

        // This runs once, when the class is first initialized, so the native library is loaded
        // before any instance can construct acattsandroid; if the library cannot be loaded, class
        // initialization fails and no engine can be built.
        System.loadLibrary("acattsandroid");

        LOGGER.debug("static ctor() leave");
    }

    /**
     * The list is static, so every engine instance shares it. Each synthesis function registers
     * and unregisters its own callback here, and every TtsEventsCallbackImpl forwards each native
     * event to all of the entries.
     */
    private static final TtsEventCallbackRegistrationImpl TTS_EVENT_CALLBACK_REGISTRATION = new TtsEventCallbackRegistrationImpl();

    private final Context mContext;

    /**
     * Looked up by the current voice's locale when a speak request plays its synthesized file.
     */
    private final TextToSpeechExEngineMediaPlayerVolumes mMediaPlayerVolumes = new AcapelaTextToSpeechExEngineMediaPlayerVolumes();

    /**
     * A single looper thread serializes requests: a later request cannot start until the runnable
     * before it returns, including its blocking synthesis and playback.
     */
    private final HandlerThread mHandlerThreadForQueueing = new HandlerThread(getClass().getName());

    private final Handler mHandlerForQueueing;

    /**
     * Holds each posted runnable from queueRunnable until its own finally removes it, so it covers
     * both waiting and running requests. It is guarded by its own monitor, and stop() empties it.
     */
    private final List<Runnable> mQueueingRunnables = new ArrayList<>();

    /**
     * This is null until the worker thread started in the constructor creates it, and stays null
     * if shutdown() comes first. Callers should wait for onInit before issuing requests.
     */
    private acattsandroid mTextToSpeech;

    /**
     * Guards mTextToSpeech and mVoice across the init worker, the main-thread onInit post, and
     * shutdown().
     */
    private final Object mTextToSpeechSync = new Object();

    /** Current function. */
    private TextToSpeechExEngineFunction mFunction;

    /** Current function sync. */
    private final Object mFunctionSync = new Object();

    /**
     * This is the first voice that getVoices returns. It stays null when the data directory yields
     * no voices, and onInit then reports failure.
     */
    private TextToSpeechExVoice mVoice;

    /**
     * Creates the engine and initializes Acapela TTS on a worker thread.
     *
     * @param context Context.
     * @param dataPath Data path.
     * @param listener OnInitListener.
     */
    public AcapelaTextToSpeechExEngine(final Context context, final String dataPath,
        final TextToSpeechExEngine.OnInitListener listener) throws TextToSpeechExLanguageDataMissingException {

        super(context, dataPath);

        mContext = context;

        // The thread must be started before getLooper(), which returns null for a thread that is
        // not alive.
        mHandlerThreadForQueueing.start();
        mHandlerForQueueing = new Handler(mHandlerThreadForQueueing.getLooper());

        try {
            LOGGER.debug("<{}>ctor({}) enter", Integer.toHexString(hashCode()), dataPath);

            // The slow native setup runs on its own thread, so the constructor returns at once and
            // the result arrives later through onInit.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    LOGGER.debug("<{}>ctor({}) run enter", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()), dataPath);

                    // The lock is held for the whole native setup, so shutdown(), which takes the
                    // same lock, cannot run its release check while the engine is only partly
                    // created.
                    synchronized (mTextToSpeechSync) {
                        // shutdown() has already ended the queue thread: no engine is created,
                        // as nothing would release it, and no init result is reported.
                        if (!mHandlerThreadForQueueing.isAlive()) {
                            return;
                        }
                        // Instantiate an acattsandroid object
                        mTextToSpeech = new acattsandroid(context, new TtsEventsCallbackImpl(), null);
                        mTextToSpeech.setLog(true);
                        mTextToSpeech.setLicense(0L, 0L, "ACAPELA_LICENSE_PLACEHOLDER");

                        // Get voices
                        final List<TextToSpeechExVoice> voices = getVoices(mContext, dataPath, mTextToSpeech);
                        // With an empty voice list, mVoice stays null and onInit below receives
                        // false even though the engine exists.
                        if (0 < voices.size()) {
                            mVoice = voices.get(0);
                        }

                        LOGGER.debug("<{}>ctor() run Acapela TTS version:{}", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()), mTextToSpeech.getVersion());
                    }

                    // The init result is posted after the lock is released, and it always reaches
                    // the listener on the main thread, whichever thread created the engine. On the
                    // early-return path above, nothing is posted, so onInit is never called.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            LOGGER.debug("<{}>ctor({}) run run enter", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()), dataPath);

                            synchronized (mTextToSpeechSync) {
                                // Init counts as successful only when both the engine and a
                                // default voice exist.
                                listener.onInit((mTextToSpeech != null && mVoice != null));
                            }

                            LOGGER.debug("<{}>ctor({}) run run leave", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()), dataPath);
                        }
                    });

                    LOGGER.debug("<{}>ctor() run leave", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()));
                }
            }).start();
        } finally {
            LOGGER.debug("<{}>ctor() leave", Integer.toHexString(hashCode()));
        }
    }

    @Override
    public TextToSpeechExEngineType getEngineType() {
        return TextToSpeechExEngineType.ACAPELA;
    }

    /** {@inheritDoc} */
    @Override
    public void startSpeak(final String sentence, final TextToSpeechExSpeakParam speakParam, final TextToSpeechExLex lex, final int streamType, final String utteranceId,
        final TextToSpeechExEngine.OnUtteranceCompletedListener listener) throws TextToSpeechExUnsupportedLocaleException, TextToSpeechExLanguageDataMissingException,
        TextToSpeechExUnsupportedSpeakParamException {

        LOGGER.debug("<{}>startSpeak(sentence:\"{}\", streamType:{}, utteranceId:\"{}\") enter", Integer.toHexString(hashCode()), sentence, streamType, utteranceId);

        // The arguments are checked on the caller's thread, so a null fails immediately instead of
        // inside the queue thread. speakParam and lex are not read by this engine.
        Preconditions.checkArgument(sentence != null);
        Preconditions.checkArgument(utteranceId != null);

        // The anonymous runnable's identity matters: the same instance is tracked in
        // mQueueingRunnables, checked with contains(this), and passed to removeCallbacks().
        queueRunnable(new Runnable() {

            @Override
            public void run() {
                File tempFile = null;

                try {
                    LOGGER.debug("<{}>{}#run() enter", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()), getClass().getSimpleName());

                    // createTempFile gives each request a unique .wav name in the app cache dir.
                    // The file only carries audio from synthesis to playback and is deleted in
                    // finally.
                    tempFile = File.createTempFile(AcapelaTextToSpeechExEngine.class.getSimpleName(), ".wav", mContext.getCacheDir());

                    // mFunction is assigned under mFunctionSync, so stop() sees either null or a
                    // function it can abort.
                    synchronized (mFunctionSync) {
                        // Synthesis to file mFunction
                        mFunction = new AcapelaTextToSpeechExEngineFunctionSynthesizeToFile(mContext, mVoice, sentence, tempFile.getAbsolutePath(), mTextToSpeech,
                            TTS_EVENT_CALLBACK_REGISTRATION);
                    }
                    // This blocks the queue thread until synthesis ends, so the file is complete
                    // before the playback step reads it.
                    mFunction.execute();

                    // The membership check and the switch to playback share one lock with stop()'s
                    // abort. Either stop() cleared the list first and playback is skipped, or the
                    // play function is already set and stop() aborts it.
                    synchronized (mFunctionSync) {
                        // stop() clears the list, so a request no longer in it does not play.
                        synchronized (mQueueingRunnables) {
                            if (!mQueueingRunnables.contains(this)) {
                                throw new InterruptedException();
                            }
                        }
                        // Playing mFunction
                        mFunction = new TextToSpeechExEngineFunctionPlaySound(tempFile.getAbsolutePath(), streamType, mMediaPlayerVolumes.get(mVoice.getLocale()),
                            mMediaPlayerVolumes.get(mVoice.getLocale()));
                    }
                    mFunction.execute();

                    // Utterance completion
                    if (listener != null) {
                        // The listener runs on the queue thread, and only after both synthesis and
                        // playback return without an exception. An aborted or failed request never
                        // reports completion.
                        listener.onUtteranceCompleted(utteranceId);
                    }

                } catch (final InterruptedException e) {
                    LOGGER.debug("<{}>{}#run() interrupted", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()), getClass().getSimpleName());
                } catch (final IOException e) {
                    LOGGER.debug("<{}>{}#run() I/O error", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()), getClass().getSimpleName());
                } catch (final ExecutionException e) {
                    LOGGER.debug("<{}>{}#run() error cause:{}", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()), getClass().getSimpleName(), e.getCause());
                } finally {

                    // Clearing mFunction here keeps a later stop() from aborting a function that
                    // has already finished.
                    synchronized (mFunctionSync) {
                        mFunction = null;
                    }

                    if (tempFile != null) {
                        // The boolean result of delete() is ignored, so a failed delete leaves the
                        // file in the cache dir.
                        tempFile.delete();
                    }

                    // Removing itself keeps the list down to requests that are still pending or
                    // running, which is what stop() iterates over.
                    disposeRunnable(this);

                    LOGGER.debug("<{}>{}#run() leave", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()), getClass().getSimpleName());
                }
            }
        });

        LOGGER.debug("<{}>startSpeak() leave", Integer.toHexString(hashCode()));
    }

    /** {@inheritDoc} */
    @Override
    public void startPlaySilence(final long durationInMs, final String utteranceId, final TextToSpeechExEngine.OnUtteranceCompletedListener listener) {

        LOGGER.debug("<{}>startPlaySilence(duration:{}, utteranceId:\"{}\") leave", Integer.toHexString(hashCode()), durationInMs, utteranceId);

        // Zero is accepted. Negative durations are rejected on the caller's thread.
        Preconditions.checkArgument(0 <= durationInMs);
        Preconditions.checkArgument(utteranceId != null);

        queueRunnable(new Runnable() {

            @Override
            public void run() {

                try {
                    LOGGER.debug("<{}>{}#run() enter", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()), getClass().getSimpleName());

                    synchronized (mFunctionSync) {
                        // Playing mFunction
                        mFunction = new TextToSpeechExEngineFunctionPlaySilence(durationInMs);
                    }
                    // This blocks the queue thread for the silence, so the next request starts
                    // only afterwards.
                    mFunction.execute();

                    // Utterance completion
                    if (listener != null) {
                        listener.onUtteranceCompleted(utteranceId);
                    }

                } catch (final InterruptedException e) {
                    LOGGER.debug("<{}>{}#run() interrupted", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()), getClass().getSimpleName());
                } catch (final ExecutionException e) {
                    LOGGER.debug("<{}>{}#run() error cause:{}", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()), getClass().getSimpleName(), e.getCause());
                } finally {

                    synchronized (mFunctionSync) {
                        mFunction = null;
                    }

                    disposeRunnable(this);

                    LOGGER.debug("<{}>{}#run() leave", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()), getClass().getSimpleName());
                }
            }
        });

        LOGGER.debug("<{}>startPlaySilence() leave", Integer.toHexString(hashCode()));
    }

    /** {@inheritDoc} */
    @Override
    public void startSynthesizeToFile(final String sentence, final TextToSpeechExSpeakParam speakParam, final TextToSpeechExLex lex, final String filePathName,
        final String utteranceId, final TextToSpeechExEngine.OnUtteranceCompletedListener listener) throws TextToSpeechExUnsupportedLocaleException, TextToSpeechExLanguageDataMissingException,
        TextToSpeechExUnsupportedSpeakParamException {

        LOGGER.debug("<{}>startSynthesizeToFile(sentence:\"{}\", filePathName:{}, utteranceId:\"{}\") enter", Integer.toHexString(hashCode()), sentence, filePathName,
            utteranceId);

        Preconditions.checkArgument(sentence != null);
        Preconditions.checkArgument(filePathName != null);
        // filePathName is written directly and, unlike the temp file in startSpeak, is never
        // deleted by this class.
        Preconditions.checkArgument(utteranceId != null);

        queueRunnable(new Runnable() {

            @Override
            public void run() {
                try {
                    LOGGER.debug("<{}>{}#run() enter", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()), getClass().getSimpleName());

                    synchronized (mFunctionSync) {
                        // Synthesis to file mFunction
                        mFunction = new AcapelaTextToSpeechExEngineFunctionSynthesizeToFile(mContext, mVoice, sentence, filePathName, mTextToSpeech,
                            TTS_EVENT_CALLBACK_REGISTRATION);
                    }
                    // The output file belongs to the caller once this returns. On abort or error,
                    // the listener is not called.
                    mFunction.execute();

                    // Utterance completion
                    if (listener != null) {
                        listener.onUtteranceCompleted(utteranceId);
                    }

                } catch (final InterruptedException e) {
                    LOGGER.debug("<{}>{}#run() interrupted", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()), getClass().getSimpleName());
                } catch (final ExecutionException e) {
                    LOGGER.debug("<{}>{}#run() error cause:{}", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()), getClass().getSimpleName(), e.getCause());
                } finally {

                    synchronized (mFunctionSync) {
                        mFunction = null;
                    }

                    disposeRunnable(this);

                    LOGGER.debug("<{}>{}#run() leave", Integer.toHexString(AcapelaTextToSpeechExEngine.this.hashCode()), getClass().getSimpleName());
                }
            }
        });

        LOGGER.debug("<{}>startSynthesizeToFile() leave", Integer.toHexString(hashCode()));
    }

    @Override
    public void startSynthesizeToFilePhonetic(final String phonetic, final TextToSpeechExSpeakParam speakParam,
            final TextToSpeechExLex lex, final String filePathName, final String utteranceId,
            final TextToSpeechExEngine.OnUtteranceCompletedListener listener) throws TextToSpeechExUnsupportedLocaleException, TextToSpeechExLanguageDataMissingException,
            TextToSpeechExUnsupportedSpeakParamException {

        // After this null check the method returns without queueing anything or calling the
        // listener, so this utteranceId never reports completion.
        Preconditions.checkNotNull(utteranceId);
        // not supported
    }

    @Override
    public void stop() {
        LOGGER.debug("<{}>stop() enter", Integer.toHexString(hashCode()));

        // removeCallbacks drops runnables still waiting in the looper. The one already running
        // cannot be removed, but clearing the list makes a speak request skip its playback step.
        synchronized (mQueueingRunnables) {
            for (final Runnable runnable : mQueueingRunnables) {
                LOGGER.debug("<{}>stop() removeCallbacks()", Integer.toHexString(hashCode()));
                mHandlerForQueueing.removeCallbacks(runnable);
            }
            mQueueingRunnables.clear();
        }

        // The queue is emptied before the current function is aborted, so when the running
        // runnable returns, no queued request remains to start next.
        synchronized (mFunctionSync) {
            if (mFunction != null) {
                LOGGER.debug("<{}>stop() mFunction.abort()", Integer.toHexString(hashCode()));
                mFunction.abort();
            }
        }

        LOGGER.debug("<{}>stop() leave", Integer.toHexString(hashCode()));
    }

    /** {@inheritDoc} */
    @Override
    public void shutdown() {
        LOGGER.debug("<{}>shutdown() enter", Integer.toHexString(hashCode()));
        // stop() first aborts the current function and drops pending work, so the join below waits
        // only for the running runnable to unwind through its finally.
        this.stop();
        // quit() ends the looper and discards any messages still queued. The init worker also
        // checks isAlive() on this thread to decide whether to create the engine at all.
        mHandlerThreadForQueueing.quit();
        try {
            mHandlerThreadForQueueing.join();
        } catch (final InterruptedException e) {
            LOGGER.debug("<{}>shutdown() HandlerThread join interrupted", Integer.toHexString(hashCode()));
        } finally {
            // The native engine is shut down even if the join is interrupted. The lock waits for
            // the init worker; the engine is still null only if the worker has not started yet.
            synchronized (mTextToSpeechSync) {
                if (mTextToSpeech != null) {
                    mTextToSpeech.shutdown();
                }
            }
        }

        LOGGER.debug("<{}>shutdown() leave", Integer.toHexString(hashCode()));
    }

    /**
     * Get the supported voices.
     *
     * @param context Context.
     * @param dataPath Data path.
     * @param textToSpeech Acapela TextToSpeech.
     * @return List of {@link TextToSpeechExVoice}.
     */
    private static List<TextToSpeechExVoice> getVoices(final Context context, final String dataPath, final acattsandroid textToSpeech) {

        LOGGER.debug("getVoices() enter");

        Preconditions.checkArgument(context != null);
        Preconditions.checkArgument(dataPath != null);
        Preconditions.checkArgument(textToSpeech != null);

        // Voices are searched under the app's internal files dir joined with dataPath. For
        // example, a dataPath of "voices" searches <filesDir>/voices.
        final File dataRootDir = new File(context.getFilesDir(), dataPath);

        final List<TextToSpeechExVoice> textToSpeechVoices = new ArrayList<TextToSpeechExVoice>();

        // Get the list of voices contained in the data directory
        LOGGER.debug("getVoices() dataDir:{}", dataRootDir.getAbsolutePath());
        // The engine is given a single search directory as a one-element array.
        String[] voices = textToSpeech.getVoicesList(new String[] {
            dataRootDir.getAbsolutePath()
        });

        // Loop on all the available voices
        for (final String voice : voices) {

            // Get the information on a given voice
            final Map<String, String> items = textToSpeech.getVoiceInfo(voice);

            // Construct TextToSpeechEx's voice information
            final Map<String, String> convertedItems = new HashMap<String, String>();
            // A null info map still produces a voice, built with an empty item map.
            if (items != null) {
                for (final Map.Entry<String, String> entry : items.entrySet()) {
                    // The entries are copied into a HashMap owned by this code, and the voice is
                    // built from that copy.
                    convertedItems.put(entry.getKey(), entry.getValue());
                }
            }
            final TextToSpeechExVoice textToSpeechVoice = new AcapelaTextToSpeechExVoice(voice, convertedItems);
            LOGGER.debug("getVoices() TextToSpeechExVoice id:{} name:{} locale:{}", textToSpeechVoice.getId(), textToSpeechVoice.getName(), textToSpeechVoice.getLocale());

            textToSpeechVoices.add(textToSpeechVoice);
        }

        LOGGER.debug("getVoices() leave count:{}", textToSpeechVoices.size());

        return textToSpeechVoices;
    }

    private void queueRunnable(final Runnable runnable) {
        // The runnable is added to the list before it is posted. Otherwise a runnable that starts
        // at once could fail the contains(this) check in startSpeak and skip playback.
        synchronized (mQueueingRunnables) {
            mQueueingRunnables.add(runnable);
        }
        mHandlerForQueueing.post(runnable);
    }

    private void disposeRunnable(final Runnable runnable) {
        synchronized (mQueueingRunnables) {
            // remove() does nothing if stop() has already cleared the list.
            mQueueingRunnables.remove(runnable);
        }
    }

    /** TTS event callback impl. We need this single class to multicast events to multiple listener objects. */
    private static final class TtsEventsCallbackImpl implements acattsandroid.iTTSEventsCallback {

        /**
         * The loop locks the registration list, the same monitor its synchronized register and
         * unregister use, so no callback is added or removed during the fan-out. Events run on
         * whatever thread the native engine calls from.
         */
        @Override
        public void ttsevents(final long reqId, final long EventType, final long MarkType, final long StartPos,
            final long EndPos) {

            LOGGER.debug("{}#ttsevents(type:{}, param1:{}, param2:{}, param3:{}, param4:{}) enter", this.getClass().getSimpleName(), reqId, EventType, MarkType, StartPos,
                EndPos);

            synchronized (TTS_EVENT_CALLBACK_REGISTRATION) {
                LOGGER.debug("{}#ttsevents() callbacks:{}", this.getClass().getSimpleName(), TTS_EVENT_CALLBACK_REGISTRATION.size());
                for (final acattsandroid.iTTSEventsCallback callback : TTS_EVENT_CALLBACK_REGISTRATION) {
                    callback.ttsevents(reqId, EventType, MarkType, StartPos, EndPos);
                }
            }

            LOGGER.debug("{}#ttsevents() leave", this.getClass().getSimpleName());
        }
    }

    /** TTsEvent callback registration implementation. */
    private static final class TtsEventCallbackRegistrationImpl extends ArrayList<acattsandroid.iTTSEventsCallback>
        implements AcapelaTextToSpeechExEngineFunctionSynthesizeToFile.TtsEventCallbackRegistration {

        /**
         * The methods are synchronized on the list itself, matching the lock that ttsevents holds
         * while iterating.
         */
        @Override
        public synchronized void register(final acattsandroid.iTTSEventsCallback callback) {
            LOGGER.debug("{}#register() leave", this.getClass().getSimpleName());

            Preconditions.checkArgument(callback != null);
            // Duplicates are allowed, and a callback registered twice receives each event twice.
            this.add(callback);
        }

        @Override
        public synchronized void unregister(final acattsandroid.iTTSEventsCallback callback) {
            LOGGER.debug("{}#unregister() leave", this.getClass().getSimpleName());

            Preconditions.checkArgument(callback != null);
            // This removes one matching occurrence. Unregistering a callback that is not present
            // leaves the list unchanged.
            this.remove(callback);
        }
    }
}
