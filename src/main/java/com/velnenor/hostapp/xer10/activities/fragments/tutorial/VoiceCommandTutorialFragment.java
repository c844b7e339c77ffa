/*
 * This tutorial step waits for the user to trigger the device. It shows a guide text, plays a dot
 * animation in an endless loop with a 1000 ms pause between runs, and speaks the guide on each
 * resume. A UserActionController listener is registered in onResume and removed in onPause. On the
 * first TUTORIAL_VOICE_TRIGGER it stops TTS and clicks Next on the host activity. The Next button
 * itself stays disabled, so in this class only the trigger calls performNextButtonClick, though
 * Back stays enabled. The animator is created in onCreateView and cancelled in onDestroyView.
 */
package com.velnenor.hostapp.xer10.activities.fragments.tutorial;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.activities.Xer10AnimationUtils;
import com.velnenor.hostapp.xer10.useraction.UserActionController;

import jp.co.draratro.agent.client.activities.TutorialControlProvider;
import jp.co.draratro.agent.client.resource.SAgentUtteranceKey;

/**
 * Fragment for explain about how to trigger Xea10
 */
public class VoiceCommandTutorialFragment extends BaseTutorialFragment implements UserActionController.UserActionListener, Animator.AnimatorListener {
    /**
     * Pause in milliseconds that is applied before each restart of the dot animation.
     */
    private static final int DOT_ANIMATION_INTERVAL = 1000;
    public static final String VOICE_COMMAND_TUTORIAL_BACKSTACK_NAME =
            VoiceCommandTutorialFragment.class.getSimpleName();

    /**
     * Looked up in onAttach from the Feature registry under "hostapp_feature_user_action".
     * onResume and onPause use it without a null check.
     */
    private UserActionController mUserActionController;
    private TextView mVoiceCommandTextView;
    private Animator mAnimator;
    /**
     * Ensures a trigger advances the tutorial only once. It is cleared on each resume.
     */
    private boolean mIsClicked;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mUserActionController = (UserActionController) Feature.get("hostapp_feature_user_action", activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.frag_voice_command_tutorial, container, false);
        mVoiceCommandTextView = (TextView) layout.findViewById(R.id.title_text);

        // This fragment is the animator's listener, and onAnimationEnd restarts it, which makes
        // the loop endless.
        mAnimator = AnimatorInflater.loadAnimator(getActivity(), R.animator.tutorial_voice_command_dot_anim);
        ImageView dotImg = (ImageView) layout.findViewById(R.id.tutorial_press_key_dot_image);
        mAnimator.setTarget(dotImg);
        mAnimator.addListener(this);
        mAnimator.start();

        runAsSupportedLanguage(getActivity(), new Runnable() {
            @Override
            public void run() {
                mVoiceCommandTextView.setText(getString(R.string.host_strings_press_button_guide_txt));
            }
        });

        TutorialControlProvider controlProvider = (TutorialControlProvider) getActivity();
        controlProvider.setBackButtonState(true, true);
        // Next is turned off, so in this class only the trigger in onUserAction calls
        // performNextButtonClick.
        controlProvider.setNextButtonState(false, false);
        controlProvider.setSkipButtonState(false, false);
        controlProvider.setDoneButtonState(false, false);
        controlProvider.setStepIndicatorState(true);

        RelativeLayout backgroundView = (RelativeLayout) layout.findViewById(R.id.background_view);
        Xer10AnimationUtils.setTutorialLayoutTransitionAnimator(backgroundView);

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is removed before cancel(). Cancelling an Animator also calls
        // onAnimationEnd, which would otherwise start the dot animation again.
        mAnimator.removeListener(this);
        if (mAnimator != null) {
            if (mAnimator.isStarted()) {
                mAnimator.cancel();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        startTutorialPressXerButtonMessage(getActivity());
        // The flag is cleared before the listener is registered, so the first trigger after each
        // resume is acted on.
        mIsClicked = false;
        mUserActionController.registerUserActionListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mUserActionController.unregisterUserActionListener(this);
    }

    @Override
    public void hideTutorialContents() {
        mVoiceCommandTextView.setVisibility(View.GONE);
    }

    @Override
    public void onUserAction(UserActionController.UserAction action) {
        // Only the first trigger is handled. Any later ones are ignored until the next resume
        // clears mIsClicked.
        if (action == UserActionController.UserAction.TUTORIAL_VOICE_TRIGGER && !mIsClicked) {
            mIsClicked = true;
            final Activity activity = getActivity();
            if (activity != null) {
                // The guide speech is stopped and doNotStopSagentTtsOnPause is set before the Next
                // click moves away from this step.
                stopSAgentTts();
                doNotStopSagentTtsOnPause = true;
                ((TutorialControlProvider) activity).performNextButtonClick();
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The start delay is set on the same animator, so every run after the first waits 1000 ms.
        // The first run starts in onCreateView with no delay set.
        animation.setStartDelay(DOT_ANIMATION_INTERVAL);
        animation.start();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    private void startTutorialPressXerButtonMessage(Activity activity) {
        runAsSupportedLanguage(activity, new Runnable() {
            @Override
            public void run() {
                // The spoken text uses the _speech_txt variant, which is a different resource from
                // the text shown in mVoiceCommandTextView.
                String pressKeyMessage = getString(R.string.host_strings_press_button_guide_speech_txt);

                playTutorialContents(PLAY_TUTORIAL_CONTENTS_DELAY, mVoiceCommandTextView, pressKeyMessage,
                        SAgentUtteranceKey.DIALOG_OOBE_PRESS_KEY);
            }
        });
    }

}
