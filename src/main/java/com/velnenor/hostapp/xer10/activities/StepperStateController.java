package com.velnenor.hostapp.xer10.activities;

import android.app.Fragment;

/**
 * Interface to control state of stepper-driven flow.
 */
public interface StepperStateController
        extends com.velnenor.hdl.features.anytimetalk.voice.ui.activities.StepperStateController {

    /**
     * Start a new step of the tutorial flow.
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

    /**
     * Set the tutorial step progress.
     */
    void setStepProgress(boolean completed);

    /**
     * Finish the flow and start the first page Activity with animation.
     */
    void startFirstPageWithAnimationAndFinish();
}
