package com.draratro.csx.sagent.recipe.common.presentation.implement;

import java.util.List;

/**
 * An utterance the client itself makes (not an answer of a recipe).
 */
public class UtterancePresentation extends BasePresentation {

    public UtterancePresentation(List<SpeechPresentationMessage> speechMessages) {
        for (SpeechPresentationMessage message : speechMessages) {
            addMessage(message);
        }
    }
}
