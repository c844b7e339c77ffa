package com.draratro.csx.sagent.recipe.common.presentation.implement;

import java.util.List;

/**
 * A presentation that only speaks its messages.
 */
public class SimplePresentation extends BasePresentation {

    public SimplePresentation() {
    }

    public SimplePresentation(List<SpeechPresentationMessage> speechMessages) {
        setSpeechMessages(speechMessages);
    }

    /**
     * Replaces the messages with the given ones (in order).
     */
    public void setSpeechMessages(List<SpeechPresentationMessage> speechMessages) {
        clearMessage();
        for (SpeechPresentationMessage message : speechMessages) {
            addMessage(message);
        }
    }
}
