/*
 * Engine kinds: the manager builds Google and Sony engines for their types, Nuance for the rest.
 */
package com.draratro.csx.sagent.speech_recognizer_ex;

/**
 * The recognition engines.
 */
public enum SpeechRecognizerExEngineType {
    GOOGLE,
    NUANCE_NORMAL,
    NUANCE_RECORD,
    NUANCE_VOCON,
    SONY,
}
