/*
 * A concrete tutorial activity that keeps a TutorialState for the step on screen and forwards
 * next, skip and done clicks to it. Each state picks the next fragment, pushes it through
 * startNextStep, and sets the step indicator when it is constructed. Whenever the back stack
 * changes, a fresh state is built from the name of the top entry, so forward steps and back
 * navigation derive the state the same way. Each state change also sets the voice engine's
 * tutorial screen flag and its accessory-ready request from the state's type. The tutorial runs
 * only while the last accessory is connected: otherwise, and on a later disconnection, it opens
 * OnboardingActivity and finishes, and the final Done saves progress and opens the first page.
 */
package com.velnenor.hostapp.xer10.activities;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateListener;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.activities.fragments.tutorial.GreetingVoiceMessageTutorialFragment;
import com.velnenor.hostapp.xer10.activities.fragments.tutorial.VoiceCommandTutorialFragment;
import com.velnenor.hostapp.xer10.activities.fragments.tutorial.WearingTutorialFragment;
import com.velnenor.hostapp.xer10.useraction.UserActionController;
import com.velnenor.hostapp.xer10.voice.VoiceEngineController;

import jp.co.draratro.agent.client.fragments.oobe.SAgentRecognitionFragment;
import jp.co.draratro.agent.client.fragments.oobe.SAgentSetNotificationFragment;

/**
 * Xer10 Tutorial activity.
 * Starts with the wearing tutorial, or returns to the onboarding page when
 * the accessory is not connected.
 */
public class TutorialActivity extends TutorialBaseActivity implements AccessoryConnectionStateListener {

    private static final Class<TutorialActivity> LOG_TAG = TutorialActivity.class;

    /**
     * Simple class names serve as back stack names, and the listener compares the top entry
     * against these same constants, so they must match the names passed to startNextStep.
     */
    private static final String SAGENT_RECOGNITION_BACKSTACK_NAME = SAgentRecognitionFragment.class.getSimpleName();

    private static final String SAGENT_SET_NOTIFICATION_BACKSTACK_NAME = SAgentSetNotificationFragment.class.getSimpleName();

    private VoiceEngineController mVoiceEngineController;

    private UserActionController mUserActionController;

    private Accessory mCurrentAccessory;

    /**
     * Assigned only on the connected path of onCreate and later replaced only through setState;
     * the click handlers, onResume and updateAccessoryStatusReady all dereference it.
     */
    private TutorialState mState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mVoiceEngineController = (VoiceEngineController) Feature.get("hostapp_feature_voice_engine", this);
        mUserActionController = (UserActionController) Feature.get("hostapp_feature_user_action", this);

        final AccessoryController controller = (AccessoryController) Feature.get("hdl_feature_accessory", getApplication());
        mCurrentAccessory = controller.getLastAccessory();
        // On the connected path, the listener is registered, the first state is set, and the
        // wearing fragment is placed without a back stack entry, so it becomes the base page that
        // an empty back stack maps back to. setState must come before onResume, which reads
        // mState.
        if (mCurrentAccessory.isConnected()) {
            mCurrentAccessory.registerConnectionStateListener(this);
            setState(new WearingTutorialState(this));
            replaceFragment(false, R.id.fullscreen_content, new WearingTutorialFragment());
        } else {
            finishAndStartConnectingPage();
        }
    }

    /**
     * Pops the activity's fragment back stack; the back stack listener then builds the state that
     * matches the new top entry.
     */
    @Override
    public void onBackButtonClick(View view) {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onNextButtonClick(View view) {
        mState.performNext();
    }

    @Override
    public void onSkipButtonClick(View view) {
        mState.performSkip();
    }

    @Override
    public void onDoneButtonClick(View view) {
        mState.performDone();
    }

    /**
     * Reapplies the voice engine flags for the current state, because onPause overwrote them. The
     * back stack listener is registered only while resumed, so back stack changes made while
     * paused are not mapped to a state.
     */
    @Override
    protected void onResume() {
        super.onResume();

        updateAccessoryStatusReady();
        getFragmentManager().addOnBackStackChangedListener(mBackStackChangedListener);
        mUserActionController.notifyTutorialStateRequest(true);
    }

    /**
     * Regardless of the current state, this marks the tutorial screen inactive and bases the
     * accessory-ready request on the wearing state, matching the VOICE_RECOGNITION and
     * SET_NOTIFICATION branch.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mVoiceEngineController.setTutorialScreenActive(false);
        mVoiceEngineController.requestSAgentAccessoryStatusReady(mUserActionController.isWearing());
        getFragmentManager().removeOnBackStackChangedListener(mBackStackChangedListener);
        mUserActionController.notifyTutorialStateRequest(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCurrentAccessory.unregisterConnectionStateListener(this);
    }

    @Override
    public void onAccessoryDisconnected() {
        finishAndStartConnectingPage();
    }

    /**
     * The boolean extra asks the first page to show its animation, and
     * overridePendingTransition(0, 0) after finish suppresses the default window transition.
     */
    @Override
    public void startFirstPageWithAnimationAndFinish() {
        HostAppLog.d(LOG_TAG, "Starting first page activity");
        Intent intent = new Intent(this, Xer10FirstPageActivity.class);
        intent.putExtra("extraRequestShowingAnimation", true);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * A null state is ignored and the previous one kept; otherwise the new state's voice engine
     * flags apply at once. The step indicator was already set by the state's constructor.
     */
    private void setState(TutorialState state) {
        if (state == null) {
            return;
        }

        mState = state;
        updateAccessoryStatusReady();
    }

    private void updateAccessoryStatusReady() {
        // Every TutorialType value has a case, so the default branch is not reached with the
        // current enum.
        switch (mState.getType()) {
            case WEARING:
            case START_UP:
            case VOICE_COMMAND:
                // tutorial screen is active and the accessory status is always ready
                mVoiceEngineController.setTutorialScreenActive(true);
                mVoiceEngineController.requestSAgentAccessoryStatusReady(true);
                break;

            case VOICE_RECOGNITION:
            case SET_NOTIFICATION:
                // accessory status follows the wearing state
                mVoiceEngineController.setTutorialScreenActive(false);
                mVoiceEngineController.requestSAgentAccessoryStatusReady(mUserActionController.isWearing());
                break;

            default:
                // nop
        }
    }

    /**
     * Maps the top back stack entry name to a new state object, and an empty stack means the
     * wearing fragment at the base. A name that matches no constant, including the null name from
     * the unnamed replaceFragment overload, leaves the state unchanged. For example, Next from
     * wearing and then Next from start-up leaves two entries with the voice command name on top,
     * which gives VoiceCommandTutorialState and indicator 1.
     */
    private final FragmentManager.OnBackStackChangedListener mBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            FragmentManager fm = getFragmentManager();
            int size = fm.getBackStackEntryCount();
            HostAppLog.d(LOG_TAG, "onBackStackChanged, size: %d", size);
            if (size == 0) {
                // default fragment
                setState(new WearingTutorialState(TutorialActivity.this));
            } else {
                // back stack fragment
                String backStackName = fm.getBackStackEntryAt(size - 1).getName();
                if (GreetingVoiceMessageTutorialFragment.GREETING_VOICE_MESSAGE_TUTORIAL_BACKSTACK_NAME.equals(backStackName)) {
                    setState(new StartUpTutorialState(TutorialActivity.this));
                } else if (VoiceCommandTutorialFragment.VOICE_COMMAND_TUTORIAL_BACKSTACK_NAME.equals(backStackName)) {
                    setState(new VoiceCommandTutorialState(TutorialActivity.this));
                } else if (SAGENT_RECOGNITION_BACKSTACK_NAME.equals(backStackName)) {
                    setState(new SAgentRecognitionTutorialState(TutorialActivity.this));
                } else if (SAGENT_SET_NOTIFICATION_BACKSTACK_NAME.equals(backStackName)) {
                    setState(new SAgentSetNotificationTutorialState(TutorialActivity.this));
                }

            }
        }
    };

    /**
     * Used when no accessory is connected at creation and when it disconnects later.
     */
    private void finishAndStartConnectingPage() {
        Intent intent = new Intent(this, OnboardingActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Base state class.
     */
    private abstract static class TutorialState extends StepperState {

        /**
         * Private, yet the sibling nested states can call it because they share the enclosing
         * class.
         */
        private TutorialState(StepperStateController controller) {
            super(controller);
        }

        enum TutorialType {
            WEARING,
            START_UP,
            VOICE_COMMAND,
            VOICE_RECOGNITION,
            SET_NOTIFICATION
        }

        /**
         * Drives which voice engine flags updateAccessoryStatusReady applies.
         */
        public abstract TutorialType getType();
    }

    private static class WearingTutorialState extends TutorialState {

        /**
         * Wearing and start-up both show entry 0 of tutorial_step_list, voice command and
         * recognition share entry 1, and set notification uses entry 2.
         */
        private static final int WEARING_TUTORIAL_INDEX = 0;

        public WearingTutorialState(StepperStateController controller) {
            super(controller);
            // The indicator updates as soon as the state is built, before setState stores it.
            controller.setStepIndicatorPosition(WEARING_TUTORIAL_INDEX);
        }

        @Override
        public void performNext() {
            super.performNext();
            startNextStep(
                    new GreetingVoiceMessageTutorialFragment(),
                    GreetingVoiceMessageTutorialFragment.GREETING_VOICE_MESSAGE_TUTORIAL_BACKSTACK_NAME
            );
        }

        /**
         * Skip jumps past the greeting step. A back press from voice command then empties the
         * stack, and the listener returns to WearingTutorialState.
         */
        @Override
        public void performSkip() {
            super.performSkip();
            startNextStep(
                    new VoiceCommandTutorialFragment(),
                    VoiceCommandTutorialFragment.VOICE_COMMAND_TUTORIAL_BACKSTACK_NAME
            );
        }

        @Override
        public TutorialType getType() {
            return TutorialType.WEARING;
        }
    }

    private static class StartUpTutorialState extends TutorialState {

        private static final int GREETING_VOICE_TUTORIAL_INDEX = 0;

        public StartUpTutorialState(StepperStateController controller) {
            super(controller);
            controller.setStepIndicatorPosition(GREETING_VOICE_TUTORIAL_INDEX);
        }

        @Override
        public void performNext() {
            super.performNext();
            startNextStep(
                    new VoiceCommandTutorialFragment(),
                    VoiceCommandTutorialFragment.VOICE_COMMAND_TUTORIAL_BACKSTACK_NAME
            );
        }

        @Override
        public TutorialType getType() {
            return TutorialType.START_UP;
        }
    }

    private static class VoiceCommandTutorialState extends TutorialState {

        private static final int VOICE_COMMAND_TUTORIAL_INDEX = 1;

        public VoiceCommandTutorialState(StepperStateController controller) {
            super(controller);
            controller.setStepIndicatorPosition(VOICE_COMMAND_TUTORIAL_INDEX);
        }

        @Override
        public void performNext() {
            super.performNext();
            startNextStep(
                    new SAgentRecognitionFragment(),
                    SAGENT_RECOGNITION_BACKSTACK_NAME
            );
        }

        @Override
        public TutorialType getType() {
            return TutorialType.VOICE_COMMAND;
        }
    }

    private static class SAgentRecognitionTutorialState extends TutorialState {

        private static final int SAGENT_RECOGNITION_TUTORIAL_INDEX = 1;

        public SAgentRecognitionTutorialState(StepperStateController controller) {
            super(controller);
            controller.setStepIndicatorPosition(SAGENT_RECOGNITION_TUTORIAL_INDEX);
        }

        @Override
        public void performNext() {
            super.performNext();
            startNextStep(
                    new SAgentSetNotificationFragment(),
                    SAGENT_SET_NOTIFICATION_BACKSTACK_NAME
            );
        }

        /**
         * Skip pushes the same fragment and name as Next, so both lead to
         * SAgentSetNotificationTutorialState.
         */
        @Override
        public void performSkip() {
            super.performSkip();
            startNextStep(
                    new SAgentSetNotificationFragment(),
                    SAGENT_SET_NOTIFICATION_BACKSTACK_NAME
            );
        }

        @Override
        public TutorialType getType() {
            return TutorialType.VOICE_RECOGNITION;
        }
    }

    private static class SAgentSetNotificationTutorialState extends TutorialState {

        private static final int SAGENT_SET_NOTIFICATION_TUTORIAL_INDEX = 2;

        public SAgentSetNotificationTutorialState(StepperStateController controller) {
            super(controller);
            controller.setStepIndicatorPosition(SAGENT_SET_NOTIFICATION_TUTORIAL_INDEX);
        }

        /**
         * Does nothing if the controller reference has been cleared. Otherwise progress is saved
         * as completed before the first page starts and this activity finishes.
         */
        @Override
        public void performDone() {
            StepperStateController controller = getController();
            if (controller != null) {
                controller.setStepProgress(true);
                controller.startFirstPageWithAnimationAndFinish();
            }
        }

        @Override
        public TutorialType getType() {
            return TutorialType.SET_NOTIFICATION;
        }
    }

    /**
     * Reconnection needs no action; only disconnection is handled.
     */
    @Override
    public void onAccessoryConnected() {

    }

    /**
     * Adds a debug log after the base class has run or queued the next click on the UI thread.
     */
    @Override
    public void performNextButtonClick() {
        super.performNextButtonClick();

        Log.d("test", "performNextButtonClick");

    }
}
