package com.draratro.csx.sagent.client.api.dialog_param;

/**
 * the parameter object controls behavior of Agent UI when the dialog text is set to Agent UI.
 */
public final class DialogParam {

    /**
     * A new instance has starting voice, text to speech and sound effects enabled, and does not
     * stop on OnWaitForUser().
     */
    private boolean mStartingVoiceEnabled = true;

    private boolean mTextToSpeechEnabled = true;

    private boolean mSoundEffectEnabled = true;

    private boolean mStopOnWaitUser = false;

    /**
     * get whether starting voice is enabled
     *
     * @return true: enabled
     */
    public boolean isStartingVoiceEnabled() {
        return mStartingVoiceEnabled;
    }

    /**
     * If set to true, enable starting voice.
     * starting voice is enabled by default.
     *
     * @param mStartingVoiceEnabled
     */
    public void setStartingVoiceEnabled(boolean mStartingVoiceEnabled) {
        this.mStartingVoiceEnabled = mStartingVoiceEnabled;
    }

    /**
     * get whether TextToSpeech is enabled
     * @return true: enabled
     */
    public boolean isTextToSpeechEnabled() {
        return mTextToSpeechEnabled;
    }

    /**
     * If set to true, enable text to speech playback.
     * text to speech is enabled by default.
     *
     * @param mTextToSpeechEnabled
     */
    public void setTextToSpeechEnabled(boolean mTextToSpeechEnabled) {
        this.mTextToSpeechEnabled = mTextToSpeechEnabled;
    }

    /**
     * get whether SoundEffect is enabled
     *
     * @return true: enabled
     */
    public boolean isSoundEffectEnabled() {
        return mSoundEffectEnabled;
    }

    /**
     * If set to true, enable sound effect playback.
     * sound effect is enabled by default.
     *
     * @param mSoundEffectEnabled
     */
    public void setSoundEffectEnabled(boolean mSoundEffectEnabled) {
        this.mSoundEffectEnabled = mSoundEffectEnabled;
    }

    /**
     * Returns whether operation stops on OnWaitForUser(); this is false unless it is set.
     */
    public boolean isStopOnWaitForUser() {
        return mStopOnWaitUser;
    }

    /**
     * If set to true, stop operation on OnWaitForUser().
     * default is not stop operation on OnWaitForUser()
     *
     * @param mStopOnWaitUser
     */
    public void setStopOnWaitForUser(boolean mStopOnWaitUser) {
        this.mStopOnWaitUser = mStopOnWaitUser;
    }
}
