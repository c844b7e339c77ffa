package com.velnenor.hostapp.xer10.activities;

import android.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * Supports generic state machine behaviors of a stepper-driven flow.
 */
public class StepperState {

    /**
     * Held weakly so a state object does not keep its activity alive. Once the controller is
     * collected, getController returns null and callers must allow for that.
     */
    private final WeakReference<StepperStateController> mController;

    public StepperState(StepperStateController controller) {
        mController = new WeakReference<>(controller);
    }

    /**
     * Triggered back by a user.
     */
    public void performBack() {
        // no-op by default
    }

    /**
     * Triggered quit by a user.
     */
    public void performQuit() {
        // no-op by default
    }

    /**
     * Triggered next by a user.
     */
    public void performNext() {
        // no-op by default
    }

    /**
     * Triggered skip by a user.
     */
    public void performSkip() {
        // no-op by default
    }

    /**
     * Triggered done by a user.
     */
    public void performDone() {
        // no-op by default
    }

    /**
     * Does nothing if the controller has already been collected.
     */
    protected void startNextStep(Fragment next, String backStackName) {
        final StepperStateController controller = getController();
        if (controller != null) {
            controller.startStep(next, backStackName);
        }
    }

    protected StepperStateController getController() {
        return mController.get();
    }

}
