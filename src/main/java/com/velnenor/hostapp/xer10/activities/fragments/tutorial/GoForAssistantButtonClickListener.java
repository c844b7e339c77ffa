package com.velnenor.hostapp.xer10.activities.fragments.tutorial;

/**
 * Interface for communicating click event from {@link ConnectionBtProfileFragment} to the hosting activity.
 */
public interface GoForAssistantButtonClickListener {
    /**
     * Invoked when the user clicks "Go for Assistant".
     */
    void onGoForAssistantClicked();
}
