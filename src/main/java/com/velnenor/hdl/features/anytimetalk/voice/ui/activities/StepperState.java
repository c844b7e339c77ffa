package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * Base class for all states in the setup flow. These classes describes the behavior
 * of the Back and Next button for every conceivable step in the setup flow.
 */

public class StepperState {
    private final WeakReference<StepperStateController> mController;

    /**
     * Holds the controller weakly, so a state object does not keep the controller alive.
     */
    public StepperState(StepperStateController controller) {
        mController = new WeakReference<>(controller);
    }

    public void performNext() {
        // Default implementation - Do nothing
    }

    public void performBack() {
        // Default implementation - Do nothing
    }

    /**
     * Does nothing if the controller has already been collected, so the step is dropped silently.
     */
    protected void startNextStep(Fragment fragment, String fragmentTag) {
        StepperStateController controller = getController();
        if (controller != null) {
            controller.startStep(fragment, fragmentTag);
        }
    }

    protected StepperStateController getController() {
        return mController.get();
    }
}
