package com.velnenor.hdl.uicomponents.firstpage;

/**
 * Whether a first page item may be shown; disabled until the screen enables it.
 */
public class UiStatus {

    private volatile boolean mEnabled;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
