/*
 * Holds three debug switches in one shared instance that is created eagerly. Callers read and flip
 * them through plain getters and setters, and each flag starts false until it is set.
 */
package com.velnenor.anytimetalk.core.debug;

import android.support.annotation.NonNull;

public class CoreDebugOption {
    /**
     * Built when the class loads, so getInstance never returns null and every caller sees the same
     * flags.
     */
    private static final CoreDebugOption sInstance = new CoreDebugOption();

    private boolean mTurnAllNetworkTypeEnabled;
    private boolean mTurnAllCountryEnabled;
    private boolean mShowToastForCandidateTypeEnabled;

    @NonNull
    public static CoreDebugOption getInstance() {
        return sInstance;
    }

    public void setTurnAllNetworkTypeEnabled(boolean enabled) {
        mTurnAllNetworkTypeEnabled = enabled;
    }

    public boolean isTurnAllNetworkTypeEnabled() {
        return mTurnAllNetworkTypeEnabled;
    }

    public void setTurnAllCountryEnabled(boolean enabled) {
        mTurnAllCountryEnabled = enabled;
    }

    public boolean isTurnAllCountryEnabled() {
        return mTurnAllCountryEnabled;
    }

    public void setShowToastForCandidateTypeEnabled(boolean enabled) {
        mShowToastForCandidateTypeEnabled = enabled;
    }

    public boolean isShowToastForCandidateTypeEnabled() {
        return mShowToastForCandidateTypeEnabled;
    }
}
