package com.draratro.csx.sagent.text_to_speech_ex;

import com.draratro.csx.sagent.text_to_speech_ex_lex.TextToSpeechExLex;

/**
 * Insterface for TextToSpeechEx engines.
 *
 */
public interface TextToSpeechExEngine {

    /**
     * Listener that will be called when the initialization of the {@link TextToSpeechExEngine} is
     * complete to notify the text-to-speech engine is ready to use.
     */
    public interface OnInitListener {
        /**
         * Called to signal the completion of the initialization.
         *
         * @param isSuccessful true if the initialization was successful, false otherwise.
         */
        public void onInit(boolean isSuccessful);
    }

    /**
     * Listener that will be called to notify the client that the utterance was completed.
     */
    public interface OnUtteranceCompletedListener {
        /**
         * Called to signal the completion of the utterance that was added.
         *
         * @param utteranceId The identifier of the utterance that was completed.
         */
        public void onUtteranceCompleted(String utteranceId);
    }

    /**
     * Returns the assets archive name that passed to the instance.
     *
     * @return the assets archive name
     */
    public String getArchiveName();

    /**
     * Returns the tts engine's package name.
     *
     * @return the tts engine's package name
     */
    public String getEnginePackageName();

    /**
     * Returns the engine type
     *
     * @return the engine type
     */
    public TextToSpeechExEngineType getEngineType();

    /**
     * Have the text-to-speech engine stop speaking any utterance it is currently speaking, and
     * drops utterances queued up in its internal queue.
     *
     */
    public void stop();

    /**
     * Releases the tts engine resources held by this {@link TextToSpeechExEngine}.
     *
     */
    public void shutdown();

    /**
     * Starts synthesis of the given text and plays the utterance.
     *
     * @param text The string of text to be spoken.
     * @param speakParam The speak param for synthesizing.
     * @param lex The {@link TextToSpeechExLex}.
     * @param streamType the audio stream type to play the utterance on
     * @param utteranceId An unique identifier for this request.
     * @throws TextToSpeechExUnsupportedSpeakParamException
     */
    public void startSpeak(String text, TextToSpeechExSpeakParam speakParam, TextToSpeechExLex lex,
                    int streamType, String utteranceId, OnUtteranceCompletedListener listener)
                    throws TextToSpeechExUnsupportedLocaleException,
                    TextToSpeechExLanguageDataMissingException,
                    TextToSpeechExUnsupportedSpeakParamException;

    /**
     * Starts synthesis of the given text and write the utterance to a file.
     *
     * @param text The string of text to be spoken.
     * @param speakParam The speak param for synthesizing.
     * @param lex The {@link TextToSpeechExLex} to be used for this speaker.
     * @param fileName A file name or full path of a file to write the synthesized speech.
     * @param utteranceId An unique identifier for this request.
     * @param listener Callback
     * @throws TextToSpeechExUnsupportedSpeakParamException
     */
    public void startSynthesizeToFile(String text, TextToSpeechExSpeakParam speakParam,
                    TextToSpeechExLex lex, String fileName, String utteranceId,
                    OnUtteranceCompletedListener listener)
                    throws TextToSpeechExUnsupportedLocaleException,
                    TextToSpeechExLanguageDataMissingException,
                    TextToSpeechExUnsupportedSpeakParamException;

    /**
     * Same contract as startSynthesizeToFile, except that the input is a phonetic string rather
     * than plain text. The result is written to fileName. Completion is reported through the
     * listener under utteranceId. It declares the same three checked exceptions.
     */
    public void startSynthesizeToFilePhonetic(String phonetic, TextToSpeechExSpeakParam speakParam,
            TextToSpeechExLex lex, String fileName, String utteranceId,
            OnUtteranceCompletedListener listener)
            throws TextToSpeechExUnsupportedLocaleException,
            TextToSpeechExLanguageDataMissingException,
            TextToSpeechExUnsupportedSpeakParamException;

    /**
     * Produces durationInMs milliseconds of silence under utteranceId and reports completion
     * through the listener. Unlike the speak and synthesize methods, it declares no checked
     * exceptions, so it needs no locale or language data handling.
     */
    public void startPlaySilence(long durationInMs, String utteranceId, OnUtteranceCompletedListener listener);
}
