/*
 * Wraps Android's platform SpeechRecognizer behind the engine interface. start checks the locale,
 * ends any earlier session, then builds a recognize-speech intent with partial results turned on.
 * A per-session listener forwards recognizer callbacks to the caller's OnRecognitionListener, can
 * buffer raw audio and write it as a WAV file at end of speech, and turns the last partial result
 * into a final one if no newer partial arrives within a timeout read from shared preferences. A
 * helper mutes and unmutes the music stream around recognition events, some changes posted with a
 * delay. stopInternal is the shared teardown: it cancels the pending partial-result timeout,
 * destroys the recognizer and leaves mListener and mSpeechRecognizer null.
 */
package com.draratro.csx.sagent.speech_recognizer_ex.google;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.draratro.csx.sagent.common.util.AudioMuting;
import com.draratro.csx.sagent.common.util.common.Re;
import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerialization;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentCharacterBasedSerializer;
import com.draratro.csx.sagent.speech_recognizer_ex.BaseSpeechRecognizerExEngine;
import com.draratro.csx.sagent.speech_recognizer_ex.SpeechRecognizerExEngine;
import com.draratro.csx.sagent.speech_recognizer_ex.SpeechRecognizerExEngineType;
import com.draratro.csx.sagent.speech_recognizer_ex.SpeechRecognizerExUnsupportedEngineTypeException;
import com.draratro.csx.sagent.speech_recognizer_ex.SpeechRecognizerExUnsupportedLocaleException;
import com.draratro.csx.sagent.speech_recognizer_ex.WavHeader;
import com.draratro.csx.sagent.util.common.ResponseComplexity;
import com.draratro.csx.sagent.util.common.TransitTimeClientKey;
import com.draratro.csx.sagent.util.log.LogWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Only the GOOGLE engine type can be built; a fresh SpeechRecognizer is made on each start and
 * released by stopInternal.
 */
final public class GoogleSpeechRecognizerExEngine extends
        BaseSpeechRecognizerExEngine {

    private static final Logger LOGGER = LoggerFactory
            .getLogger(GoogleSpeechRecognizerExEngine.class.getSimpleName());
    private final Context mContext;
    private final SpeechRecognizerExEngineType mEngineType;
    /**
     * Created once per engine, so its mute state and any delayed mute or unmute it has posted
     * outlive each recognizer session; stopInternal does not cancel them.
     */
    private final BeepSuppress mBeepSuppress;
    /**
     * Non-null only from startRecognize until stopInternal; stop() also checks it to decide
     * whether to run the stop-time mute sequence.
     */
    private SpeechRecognizer mSpeechRecognizer;
    /**
     * Combined with the client id on every start; if the path built from it is null, the session
     * buffers no audio and writes no file.
     */
    private String mRecordingFilePath;
    /**
     * Listener of the current session, kept so stopInternal can cancel its pending partial-result
     * timeout.
     */
    private MyRecognitionListener mListener;

    /**
     * Any type other than GOOGLE throws SpeechRecognizerExUnsupportedEngineTypeException. The
     * final fields are assigned only in the GOOGLE branch, which compiles because the default
     * branch always throws. BeepSuppress creates a Handler, so this must run on a thread with a
     * Looper.
     */
    public GoogleSpeechRecognizerExEngine(Context context, SpeechRecognizerExEngineType type) {
        switch (type) {
            case GOOGLE:
                mContext = context;
                mEngineType = type;
                mBeepSuppress = new BeepSuppress(context);
                break;
            default:
                throw new SpeechRecognizerExUnsupportedEngineTypeException(type.toString());
        }
    }

    @Override
    public SpeechRecognizerExEngineType getEngineType() {
        return mEngineType;
    }

    @Override
    public String getSaveFilePathName() {
        return mRecordingFilePath;
    }

    @Override
    public void setSaveFilePathName(String saveFilePathName) {
        mRecordingFilePath = saveFilePathName;
    }

    @Override
    public void start(Locale locale, String clientId,
            ResponseComplexity complexity, OnRecognitionListener callback)
            throws SpeechRecognizerExUnsupportedLocaleException {
        // The locale is checked before stopInternal, so an unsupported locale throws and leaves
        // any running session untouched. Teardown uses stopInternal rather than stop, so starting
        // again skips the stop-time mute sequence.
        LOGGER.debug("start({})", getIetfLanguageTag(locale));
        if (!new GoogleSpeechRecognizerExLocale(mContext).isValidLocaleForSpeechRecognition(locale)) {
            throw new SpeechRecognizerExUnsupportedLocaleException(locale.toString());
        }
        stopInternal();
        startRecognize(locale, complexity, callback, clientId);
    }

    private void startRecognize(Locale locale,
            ResponseComplexity complexity, OnRecognitionListener callback, String clientId) {
        // This fires before the availability check, so a caller can see onPreRecognition followed
        // directly by onError(ERROR_CLIENT).
        callback.onPreRecognition();

        // Without a recognition service, no recognizer is created and mListener keeps its old
        // value.
        if (SpeechRecognizer.isRecognitionAvailable(mContext)) {
            mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
        } else {
            callback.onError(SpeechRecognizerErrorType.ERROR_CLIENT);
            return;
        }
        // The timeout is read again on every start, so a change to the stored settings takes
        // effect from the next session.
        String path = buildRecordingFilePathName(mRecordingFilePath, clientId);
        long timeout = getPartialResultTimeout(locale, complexity);
        // Storing the listener in mListener lets stopInternal cancel this session's timer later.
        RecognitionListener listener = mListener = new MyRecognitionListener(callback, path, timeout);

        mSpeechRecognizer.setRecognitionListener(listener);
        final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        // For example, Locale.JAPAN gives "ja-JP" and Locale.FRENCH gives "fr".
        final String language = getIetfLanguageTag(locale);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra("calling_package", mContext.getPackageName());
        // Partial results must be on: onPartialResults is what arms the timer that can end a
        // session early.
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);

        // Additional languages are passed only when the installed Google search app is new enough to accept them.
        if (isAdditionalLangaugesSupported(mContext)) {
            final List<String> languages = new ArrayList<String>();
            intent.putExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES",
                    languages.toArray(new String[0]));
        }

        // Marks the start time in the performance log before muting and listening.
        LogWriter.writePerformanceLog(TransitTimeClientKey.C_MyRecognitionListener_startRecognize);
        try {
            // The music stream is muted before listening begins. A SecurityException from
            // startListening is reported to the caller as ERROR_CLIENT, and the recognizer stays
            // assigned until the next stopInternal.
            mBeepSuppress.controlOnStartRecognize();
            mSpeechRecognizer.startListening(intent);
        } catch (SecurityException e) {
            LOGGER.debug("SpeechRecognizer.startRecognize() throw SequrityException");
            callback.onError(SpeechRecognizerErrorType.ERROR_CLIENT);
        }
    }

    /**
     * Reads JSON from the private "speech_recognizer_ex" preferences. When the key is absent, the
     * default is a serialized new PartialResultsTimeoutSettings, so both paths go through
     * deserialize. The value is then picked by locale and then by complexity. A negative result
     * turns the partial-result timer off, because onPartialResults arms it only when the timeout
     * is 0 or more.
     */
    private long getPartialResultTimeout(Locale locale, ResponseComplexity responseComplexity) {
        String jsonStr = mContext.getSharedPreferences("speech_recognizer_ex", Context.MODE_PRIVATE)
                .getString("partial_results_timeout_settings",
                        serializeToString(new PartialResultsTimeoutSettings()));
        PartialResultsTimeoutSettings partialResultsTimeoutSettings = deserialize(jsonStr, PartialResultsTimeoutSettings.class);
        return partialResultsTimeoutSettings.getPartialResultsTimeoutSetting(locale)
                .getPartialResultsTimeoutValue(responseComplexity);
    }

    /**
     * Each call builds a new SIMPLEJSON_1 serializer and casts it to the character-based type so
     * the string overloads can be used.
     */
    private <T> T deserialize(String str, Class<T> clazz) {
        return ((SAgentCharacterBasedSerializer) SAgentSerialization.createSerializer(DefaultSpec.SIMPLEJSON_1)).deserialize(str, clazz);
    }

    /**
     * Uses the same serializer spec as deserialize, so the default written here can be read back
     * by getPartialResultTimeout.
     */
    private String serializeToString(Object obj) {
        return ((SAgentCharacterBasedSerializer) SAgentSerialization.createSerializer(DefaultSpec.SIMPLEJSON_1)).serializeToString(obj);
    }

    /**
     * Joins language and country with a hyphen and ignores variant and script. Country is dropped
     * when language is empty, and a locale with no language gives an empty string. For example,
     * new Locale("en", "US") gives "en-US".
     */
    private static String getIetfLanguageTag(Locale locale) {
        StringBuilder tag = new StringBuilder();
        String language = locale.getLanguage();
        if (language != null && 0 < language.length()) {
            tag.append(language);
            String country = locale.getCountry();
            if (country != null && 0 < country.length()) {
                tag.append('-');
                tag.append(country);
            }
        }
        return tag.toString();
    }

    @Override
    public void stop() {
        LOGGER.debug("stop()");
        // Mutes at once, then schedules an unmute 300 ms later. The second control call cancels
        // nothing still pending, because the first one ran synchronously.
        if (mSpeechRecognizer != null) {
            mBeepSuppress.controlOnStop();
        }
        stopInternal();
    }

    @Override
    public void close() {
        LOGGER.debug("close()");
        stopInternal();
    }

    /**
     * Can be called repeatedly: once both fields are null, later calls do nothing.
     */
    private void stopInternal() {
        LOGGER.debug("stopInternal()");
        if (mListener != null) {
            // Cancelling here stops an old session's timer from delivering onResult after
            // teardown.
            mListener.mHandlerForPartialResults.removeCallbacks(mListener.mRunnableForPartialResults);
            mListener = null;
        }
        if (mSpeechRecognizer != null) {
            // stopListening is called before destroy; an IllegalArgumentException from destroy is
            // logged and swallowed so the field is still cleared.
            mSpeechRecognizer.stopListening();
            GoogleNowBtHeadsetAudio.notifyControlBegun();
            try {
                mSpeechRecognizer.destroy();
            } catch (IllegalArgumentException e) {
                LOGGER.debug("SpeechRecognizer.destroy() throw IllegalArgumentException");
            }
            mSpeechRecognizer = null;
        }
    }

    /**
     * One instance per session. It is an inner class, so it uses the engine's mContext,
     * mBeepSuppress, stop and stopInternal. The platform calls it in the order ready, beginning of
     * speech, buffers and RMS, end of speech, then results or error.
     */
    public class MyRecognitionListener implements RecognitionListener {

        private final String mRecordingFilePathName;
        private final OnRecognitionListener mOnRecognitionListener;
        /**
         * Used by onError to tell a no-match error that arrives right after creation from a real
         * one.
         */
        private final long mStartedTime;

        private final File mFile;
        private ByteArrayOutputStream mRecordingBuffer;
        /**
         * Once true, every later onError on this listener returns without doing anything.
         */
        private boolean mIsOnResultsCalled;

        private final Runnable mRunnableForPartialResults;
        private final Handler mHandlerForPartialResults;
        /**
         * Delay in milliseconds before the last partial result is sent as final; a negative value
         * turns the timer off.
         */
        private long mPartialResultTimeout;
        /**
         * The latest partial lists that had a non-empty sentence; PartialResultsRunnable delivers
         * them as the result.
         */
        private List<String> mLastPartialResultsSentences;
        private List<Integer> mLastPartialResultsConfidences;

        public MyRecognitionListener(OnRecognitionListener callback, String filepath, long partialResultTimeout) {
            mStartedTime = System.currentTimeMillis();

            this.mRunnableForPartialResults = new PartialResultsRunnable();
            // A Handler with no Looper argument binds to the constructing thread, so the timeout
            // runs on that thread.
            mHandlerForPartialResults = new Handler();
            mPartialResultTimeout = 2000;

            this.mOnRecognitionListener = callback;
            this.mFile = filepath != null ? new File(filepath) : null;

            this.mRecordingFilePathName = filepath;

            mPartialResultTimeout = partialResultTimeout;
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
            LOGGER.debug("RecognitionListener#onReadyForSpeech()");
            mBeepSuppress.controlOnReadyForSpeech();
            LogWriter.writePerformanceLog(TransitTimeClientKey.C_MyRecognitionListener_onReadyForSpeech);
            this.mOnRecognitionListener.onReadyForSpeech();
            this.mRecordingBuffer = null;
            if (mFile != null) {
                mRecordingBuffer = new ByteArrayOutputStream();
            }
        }

        @Override
        public void onBeginningOfSpeech() {
            LOGGER.debug("RecognitionListener#onBeginningOfSpeech()");
            LogWriter.writePerformanceLog(TransitTimeClientKey.C_MyRecognitionListener_onBeginningOfSpeech);
            this.mOnRecognitionListener.onBeginningOfSpeech();
        }

        @Override
        public void onRmsChanged(float challengeRmsdB) {
            // The cast truncates toward zero: 6.8 dB becomes 6 and -2.5 dB becomes -2.
            this.mOnRecognitionListener.onRmsChanged((int) challengeRmsdB);
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            // Audio is kept only when a file path was given; otherwise the buffer is null and
            // chunks are dropped.
            if (this.mRecordingBuffer != null) {
                try {
                    this.mRecordingBuffer.write(buffer);
                } catch (IOException e) {
                    Toast.makeText(mContext,
                            String.format("音声をバッファに保存できません。"), Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * The mkdirs result is ignored; if the directory cannot be made, the failure surfaces as
         * FileNotFoundException in createFile.
         */
        private void makeDirectory(File file) {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
        }

        /**
         * Always returns a holder, even on failure, when its value is null; writeFile and
         * closeFile both check the value before using it.
         */
        private Re<FileOutputStream> createFile(File file) {
            Re<FileOutputStream> fileOutputStream = new Re<FileOutputStream>(null);
            makeDirectory(file);
            try {
                fileOutputStream.setValue(new FileOutputStream(file));
            } catch (FileNotFoundException e) {
                String message = String.format(
                        "録音ファイル %s を作成できません。",
                        mRecordingFilePathName);
                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
            }
            return fileOutputStream;
        }

        /**
         * Writes a WAV header built from 8000 and the buffered byte count, then the raw bytes. For
         * example, 16000 buffered bytes give a header sized for 16000 data bytes. On an
         * IOException the buffer is left open and a toast names the file.
         */
        private void writeFile(Re<FileOutputStream> fileOutputStream) {
            if (fileOutputStream == null || fileOutputStream.getValue() == null) {
                return;
            }
            try {
                fileOutputStream.getValue().write(
                        WavHeader.createHeader(8000, mRecordingBuffer.size()));
                fileOutputStream.getValue().write(mRecordingBuffer.toByteArray());
                mRecordingBuffer.close();
            } catch (IOException e) {
                String message = String.format(
                        "録音ファイル %s に書き込めません。",
                        mRecordingFilePathName);
                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Clears the holder's value after closing, so a second close on the same holder does
         * nothing.
         */
        private void closeFile(Re<FileOutputStream> fileOutputStream) {
            if (fileOutputStream != null && fileOutputStream.getValue() != null) {
                try {
                    fileOutputStream.getValue().close();
                } catch (IOException e) {
                    String message = String.format(
                            "録音ファイル %s をクローズできません。",
                            mRecordingFilePathName);
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                }
                fileOutputStream.setValue(null);
            }
        }

        @Override
        public void onEndOfSpeech() {
            LOGGER.debug("RecognitionListener#onEndOfSpeech()");
            mBeepSuppress.controlOnEndOfSpeech();
            LogWriter.writePerformanceLog(TransitTimeClientKey.C_MyRecognitionListener_onEndOfSpeech);
            this.mOnRecognitionListener.onEndOfSpeech();

            // The file is written at end of speech, before results arrive, and only if at least
            // one byte was buffered; an empty buffer creates no file.
            if (this.mRecordingBuffer != null && 0 < this.mRecordingBuffer.size()) {
                Re<FileOutputStream> fileOutputStream = createFile(mFile);
                writeFile(fileOutputStream);
                closeFile(fileOutputStream);
            }
        }

        @Override
        public void onError(int error) {
            LOGGER.debug("RecognitionListener#onError({})", getReasonForError(error));
            // The flag is set as soon as onResults is called, before the delayed final result
            // runs.
            if (mIsOnResultsCalled) {
                // A result is already being delivered, so a late error is ignored.
                LOGGER.debug("RecognitionListener#onError() Already success, ignoring error");
                return;
            }
            // For example, ERROR_NO_MATCH 300 ms after the listener was built is ignored, while
            // the same error at 800 ms is reported.
            final long now = System.currentTimeMillis();
            final long delta = now - mStartedTime;
            if (delta < 500 && error == SpeechRecognizer.ERROR_NO_MATCH) {
                // A no-match error arriving right after starting means nothing was listened to; ignore it.
                LOGGER.debug(
                        "RecognitionListener#onError(ERROR_NO_MATCH) Doesn't seem like the system tried to listen at all. duration:{}ms. This might be a bug with onError and startListening methods of SpeechRecognizer",
                        delta);
                return;
            }

            LogWriter.writePerformanceLog(TransitTimeClientKey.C_MyRecognitionListener_onError);
            // The unmute is posted 300 ms later, then the session is torn down before the caller
            // hears of the error, so the engine is idle when onError runs.
            mBeepSuppress.controlOnError();
            stopInternal();
            this.mOnRecognitionListener.onError(getReasonForError(error));
        }

        /**
         * Forwards the results only when the first sentence is non-empty, but arms the timer if
         * any sentence is non-empty. Each new such partial cancels the pending timer and restarts
         * it. With a 1500 ms timeout and partials at 0 ms and 1000 ms, the timer fires at 2500 ms
         * unless onResults comes first.
         */
        @Override
        public void onPartialResults(Bundle partialResults) {
            LOGGER.debug("RecognitionListener#onPartialResults() enter");
            List<String> sentences = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            List<Integer> confidences = getConfidences(partialResults);
            if (sentences != null && 0 < sentences.size() && !Strings.isNullOrEmpty(sentences.get(0))) {
                this.mOnRecognitionListener.onPartialResult(sentences, confidences);
            }

            loggingResults("PartialResults", sentences, confidences);

            // A timeout of 0 still arms the timer and posts with no delay.
            if (0 <= mPartialResultTimeout && sentences != null) {
                for (int i = 0; i < sentences.size(); i++) {
                    String sentence = sentences.get(i);
                    if (sentence != null && 0 < sentence.length()) {
                        mLastPartialResultsSentences = sentences;
                        mLastPartialResultsConfidences = confidences;

                        mHandlerForPartialResults.removeCallbacks(mRunnableForPartialResults);
                        loggingResults("PartialResultsPost", mLastPartialResultsSentences, mLastPartialResultsConfidences);
                        mHandlerForPartialResults.postDelayed(mRunnableForPartialResults,
                                mPartialResultTimeout);
                        break;
                    }
                }
            }

            LOGGER.debug("RecognitionListener#onPartialResults() leave");
        }

        @Override
        public void onResults(final Bundle bundle) {
            LOGGER.debug("RecognitionListener#onResults() enter");
            // The final bundle goes through onPartialResults first, so the caller also gets it as
            // a partial result, and that call re-arms the timer.
            onPartialResults(bundle);
            // Removes the timer that the line above just re-armed, so only the delayed runnable
            // below delivers the final result.
            mHandlerForPartialResults.removeCallbacks(mRunnableForPartialResults);
            // Set before the delay, so an error arriving during the 300 ms wait is ignored.
            mIsOnResultsCalled = true;

            // The final result is delivered after a short delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LOGGER.debug("RecognitionListener.#onResults() run enter");
                    mIsOnResultsCalled = true;
                    mBeepSuppress.controlOnResultsDelayed();
                    LogWriter.writePerformanceLog(TransitTimeClientKey.C_MyRecognitionListener_onResults);
                    List<String> sentences = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                    List<Integer> confidences = getConfidences(bundle);
                    // This runnable is on its own Handler, which stopInternal does not cancel.
                    // Teardown runs before the result is delivered.
                    stopInternal();
                    // A missing or empty sentence list is reported as ERROR_NO_MATCH instead of an
                    // empty result.
                    if (sentences != null && 0 != sentences.size()) {
                        mOnRecognitionListener.onResult(sentences, confidences);
                    } else {
                        SpeechRecognizerErrorType error = SpeechRecognizerErrorType.ERROR_NO_MATCH;
                        LOGGER.debug("RecognitionListener.#onResults() sentences is null or size zero. callback onError({})", error);
                        mOnRecognitionListener.onError(error);
                    }
                    LOGGER.debug("RecognitionListener#onResults() run leave");
                }
            }, 300);
            LOGGER.debug("RecognitionListener#onResults() leave");
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private List<Integer> getConfidences(Bundle bundle) {
            List<Integer> confidences = new ArrayList<Integer>();
            int confidence;
            final float[] confidenceScores = bundle.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES);
            if (confidenceScores != null) {
                for (int i = 0; i < confidenceScores.length; i++) {
                    confidence = -1;
                    if (0f <= confidenceScores[i]) {
                        // Scale the score to the range [0, 1000].
                        confidence = Float.valueOf(confidenceScores[i] * 1000f).intValue();
                    }
                    // A negative score is represented as -1.
                    confidences.add(confidence);
                }
            }
            return confidences;
        }

        /**
         * Logs the list sizes, then each sentence with its confidence at the same index, or "not
         * present" when the confidence list is shorter. A null list logs as null.
         */
        private void loggingResults(String methodName, List<String> sentences, List<Integer> confidences) {
            LOGGER.debug("{} sentences:{} confidences:{}",
                    methodName,
                    sentences == null ? null : sentences.size(),
                    confidences == null ? null : confidences.size());

            for (int i = 0; sentences != null && i < sentences.size(); i++) {
                LOGGER.debug("{}[{}] sentence:\"{}\" confidence:{}",
                        methodName,
                        i,
                        sentences.get(i),
                        confidences == null ? null : confidences.size() <= i ? "not present" : confidences.get(i));
            }
        }

        /**
         * When no newer partial came within the timeout, this ends the session through the
         * engine's stop(), which runs the mute and unmute sequence and teardown, and then sends
         * the last partial lists to onResult as the final result.
         */
        private final class PartialResultsRunnable implements Runnable {
            @Override
            public void run() {
                LOGGER.debug("RecognitionListener.PartialResultsRunnable#run() enter");
                stop();
                loggingResults("PartialResultsTimeout", mLastPartialResultsSentences, mLastPartialResultsConfidences);
                mOnRecognitionListener.onResult(mLastPartialResultsSentences, mLastPartialResultsConfidences);
                LOGGER.debug("RecognitionListener.PartialResultsRunnable#run() leave");
            }
        }
    }

    /**
     * Maps platform error codes to the engine's error enum; any code not listed becomes
     * ERROR_UNKNOWN.
     */
    private static SpeechRecognizerErrorType getReasonForError(int error) {
        switch (error) {
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                return SpeechRecognizerErrorType.ERROR_RECOGNIZER_BUSY;
            case SpeechRecognizer.ERROR_NETWORK:
                return SpeechRecognizerErrorType.ERROR_NETWORK;
            case SpeechRecognizer.ERROR_SERVER:
                return SpeechRecognizerErrorType.ERROR_SERVER;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                return SpeechRecognizerErrorType.ERROR_NETWORK_TIMEOUT;
            case SpeechRecognizer.ERROR_CLIENT:
                return SpeechRecognizerErrorType.ERROR_CLIENT;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                return SpeechRecognizerErrorType.ERROR_INSUFFICIENT_PERMISSIONS;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                return SpeechRecognizerErrorType.ERROR_SPEECH_TIMEOUT;
            case SpeechRecognizer.ERROR_NO_MATCH:
                return SpeechRecognizerErrorType.ERROR_NO_MATCH;
            case SpeechRecognizer.ERROR_AUDIO:
                return SpeechRecognizerErrorType.ERROR_AUDIO;
            default:
                return SpeechRecognizerErrorType.ERROR_UNKNOWN;
        }
    }

    /**
     * Acts as its own Runnable: mIsMutingRequested holds the pending request and run commits it.
     * control cancels any pending run first, so only the latest request takes effect. For example,
     * control(true, 4000) followed two seconds later by control(true, 0) cancels the delayed mute
     * and mutes at once.
     */
    private abstract class BeepSuppressBase implements Runnable {
        protected BeepSuppressBase(Context context) {
            LOGGER.debug("BeepSuppressBase#ctor()");
            mAudioMuting = AudioMuting.getInstance(context,
                    AudioManager.STREAM_MUSIC);
        }

        /**
         * A delay of 0 or less commits on the calling thread right away; a positive delay posts to
         * a Handler bound to the thread that built this object.
         */
        protected void control(boolean isMuteRequested, long commitDelay) {
            LOGGER.debug("BeepSuppress#control(mute:{}, delay:{})", isMuteRequested, commitDelay);
            mHandler.removeCallbacks(this);
            mIsMutingRequested = isMuteRequested;
            if (0 < commitDelay) {
                mHandler.postDelayed(this, commitDelay);
            } else {
                run();
            }
        }

        @Override
        public void run() {
            LOGGER.debug("BeepSuppress#run() mute:{}", mIsMutingRequested);
            if (mIsMutingRequested) {
                mAudioMuting.mute();
            } else {
                mAudioMuting.unmute();
            }
        }

        private final Handler mHandler = new Handler();
        private final AudioMuting mAudioMuting;
        private boolean mIsMutingRequested;
    }

    /**
     * Turns recognition events into mute requests on the music stream through the shared
     * AudioMuting instance.
     */
    private final class BeepSuppress extends BeepSuppressBase {

        private final AudioManager mAudioManager;

        public BeepSuppress(Context context) {
            super(context);
            LOGGER.debug("BeepSuppress#ctor()");
            mAudioManager = AudioManager.class.cast(context.getSystemService(
                        Context.AUDIO_SERVICE));
        }

        public void controlOnStartRecognize() {
            control(true, 0);
        }

        public void controlOnReadyForSpeech() {
            // With Bluetooth SCO on, the stream stays muted. Otherwise it is unmuted now and a
            // mute is scheduled 4000 ms later; onEndOfSpeech, an error or stop within that window
            // replaces the pending mute.
            if (mAudioManager.isBluetoothScoOn()) {
                control(true, 0);
            } else {
                control(false, 0);
                control(true, 4000);
            }
        }

        public void controlOnEndOfSpeech() {
            control(true, 0);
        }

        /**
         * Unmutes at once when the delayed final result runs.
         */
        public void controlOnResultsDelayed() {
            control(false, 0);
        }

        /**
         * Unmutes 300 ms after an error and replaces any pending mute from
         * controlOnReadyForSpeech.
         */
        public void controlOnError() {
            control(false, 300);
        }

        public void controlOnStop() {
            control(true, 0);
            control(false, 300);
        }
    }

    /*
     * Additional languages are considered supported when the installed Google
     * search app has a version code of at least 300306140.
     */
    public static boolean isAdditionalLangaugesSupported(Context context) {
        // The package whose version code decides support; if it is not installed, the answer is
        // false.
        final String voiceSearchPackage = "com.google.android.googlequicksearchbox";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    voiceSearchPackage, 0);
            // For example, version code 300306139 gives false and 300306140 gives true.
            final boolean result = 300306140 <= packageInfo.versionCode;
            LOGGER.debug("isAdditionalLangaugesSupported() {} version:{} result:{}",
                    voiceSearchPackage, packageInfo.versionCode, result);
            return result;
        } catch (PackageManager.NameNotFoundException e) {
            LOGGER.debug("isAdditionalLangaugesSupported() {} is not installed. result:false",
                    voiceSearchPackage);
            return false;
        }
    }
}
