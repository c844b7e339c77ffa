package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

/**
 * Controls of the setup stepper that a step may use.
 */
public interface TutorialControlProvider {

    void performNextButtonClick();

    void setNextButtonState(boolean visible, boolean enabled);

    void setBackButtonState(boolean visible, boolean enabled);

    void setStepIndicatorState(boolean visible);
}
