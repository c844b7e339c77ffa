package com.draratro.csx.sagent.speech_recognizer_ex.nuance;

public interface NuanceSpeechRecognizer {
    /**
     * Set recognition result listener
     *
     * @param listener used to listen result of recognizer
     */
    void setRecognitionListener(NuanceRecognitionListener listener);

    void setSaveFilePathName(String path);

    void speech(String locale);

    /**
     * Called on every stop(), including when no session is running.
     */
    void stopListening();

    void destroy();
}
