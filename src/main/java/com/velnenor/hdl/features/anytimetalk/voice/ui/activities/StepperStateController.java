package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.app.Fragment;

/**
 * Interface to control state of stepper-driven flow.
 */
public interface StepperStateController {

    /**
     * Start a new step of the setup flow.
     *
     * @param fragment the new fragment
     * @param backStackName the back stack name of the new step
     */
    void startStep(Fragment fragment, String backStackName);

    /**
     * Indicate the position of the current step.
     *
     * @param position index of the current step
     */
    void setStepIndicatorPosition(int position);
}
