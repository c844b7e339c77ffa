/*
 * Carries one integer language value for an audio prompt language request and logs it at debug
 * level when created.
 */
package com.velnenor.hostapp.xer10.commands;

import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * Class represent a command with SetAudioPromptLanguageRequest for appropriate response.
 */
public class SetAudioPromptLanguageRequest extends Command {

    private static final Class<SetAudioPromptLanguageRequest> LOG_TAG = SetAudioPromptLanguageRequest.class;

    private int mLanguage;

    public SetAudioPromptLanguageRequest(int language) {
        super(Type.SET_AUDIO_PROMPT_LANGUAGE_REQUEST);
        mLanguage = language;
        HostAppLog.d(LOG_TAG, "Language :" + mLanguage);
    }

    public int getLanguage() {
        return mLanguage;
    }

    @Override
    public String toString() {
        // Uses Command's two-argument form, so a language of 3 prints as
        // "GestureType=SET_AUDIO_PROMPT_LANGUAGE_REQUEST, Language=3".
        return toString("Language=%d", mLanguage);
    }

}
