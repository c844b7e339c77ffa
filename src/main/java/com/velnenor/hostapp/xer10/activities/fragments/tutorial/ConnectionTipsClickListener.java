package com.velnenor.hostapp.xer10.activities.fragments.tutorial;

/**
 * Interface for communicating click events from the connection fragments to the hosting activity.
 */
public interface ConnectionTipsClickListener {
    /**
     * Invoked when the user chooses to try NFC touch.
     */
    void onTryNfcTouchClicked();

    /**
     * Invoked when the user chooses to pair manually by pressing the main key.
     */
    void onPressMainKeyClicked();
}
