package com.velnenor.anytimetalk.core;

import android.support.annotation.Nullable;

/**
 * With no settings, skippable is false and label is null.
 */
public class ConnectOption {

    /**
     * default: false
     */
    public boolean skippable;

    /**
     * label name for PeerConnection
     * default: null
     */
    @Nullable
    public String label;
}
