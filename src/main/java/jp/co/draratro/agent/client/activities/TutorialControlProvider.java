package jp.co.draratro.agent.client.activities;

/**
 * Lets a tutorial page click and configure the host's shared navigation buttons and step
 * indicator.
 */
public interface TutorialControlProvider {

    void performNextButtonClick();

    void performDoneButtonClick();

    /**
     * @param enabled    enable the next button
     * @param visibility visible if true
     */
    void setNextButtonState(boolean enabled, boolean visibility);

    /**
     * @param enabled    enable the back button
     * @param visibility visible if true
     */
    void setBackButtonState(boolean enabled, boolean visibility);

    /**
     * @param enabled    enable the done button
     * @param visibility visible if true
     */
    void setDoneButtonState(boolean enabled, boolean visibility);

    /**
     * @param enabled    enable the skip button
     * @param visibility visible if true
     */
    void setSkipButtonState(boolean enabled, boolean visibility);

    /**
     * Only shows or hides the indicator. Unlike the buttons, it has no enabled state.
     */
    void setStepIndicatorState(boolean visibility);

}
