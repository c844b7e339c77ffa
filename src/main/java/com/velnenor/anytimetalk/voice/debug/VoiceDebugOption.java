/*
 * Gives voice-layer code a single shared instance with no state of its own. Each setter passes its
 * flag unchanged to the matching setter on the CoreDebugOption singleton.
 */
package com.velnenor.anytimetalk.voice.debug;

import android.support.annotation.NonNull;

import com.velnenor.anytimetalk.core.debug.CoreDebugOption;

public class VoiceDebugOption {
    public static @NonNull
    VoiceDebugOption getInstance() {
        return sInstance;
    }

    /**
     * Created eagerly when the class initializes, so getInstance never returns null and needs no
     * locking.
     */
    private static final VoiceDebugOption sInstance = new VoiceDebugOption();

    public void setTurnAllNetworkTypeEnabled(boolean enabled) {
        CoreDebugOption.getInstance().setTurnAllNetworkTypeEnabled(enabled);
    }

    public void setTurnAllCountryEnabled(boolean enabled) {
        CoreDebugOption.getInstance().setTurnAllCountryEnabled(enabled);
    }

    public void setShowToastForCandidateTypeEnabled(boolean enabled) {
        CoreDebugOption.getInstance().setShowToastForCandidateTypeEnabled(enabled);
    }

}
