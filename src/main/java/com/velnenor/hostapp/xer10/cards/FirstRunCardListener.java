package com.velnenor.hostapp.xer10.cards;

/**
 * Listener interface to be informed in case of state of first card changed.
 */
public interface FirstRunCardListener {

    /**
     * When state of first card changes, this method will be called.
     */
    void onCardStateChanged();
}
