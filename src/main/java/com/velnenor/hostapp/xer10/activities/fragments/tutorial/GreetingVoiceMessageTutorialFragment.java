/*
 * Shows one tutorial step with a greeting text and a summary text, then speaks both. The texts are
 * filled when the view is created, and the host activity's tutorial buttons are set at the same
 * time. Each resume plays the greeting after PLAY_TUTORIAL_CONTENTS_DELAY. The Runnable passed to
 * registerTtsListener then chains to the summary utterance. All text lookups and playback go
 * through runAsSupportedLanguage.
 */
package com.velnenor.hostapp.xer10.activities.fragments.tutorial;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.activities.Xer10AnimationUtils;

import jp.co.draratro.agent.client.activities.TutorialControlProvider;
import jp.co.draratro.agent.client.resource.SAgentUtteranceKey;

/**
 * Fragment for greeting message and explain overview of the host-app
 */
public class GreetingVoiceMessageTutorialFragment extends BaseTutorialFragment {
    /**
     * The value is the simple class name, "GreetingVoiceMessageTutorialFragment".
     */
    public static final String GREETING_VOICE_MESSAGE_TUTORIAL_BACKSTACK_NAME =
            GreetingVoiceMessageTutorialFragment.class.getSimpleName();

    /**
     * Assigned in onCreateView and read later by hideTutorialContents and the playback runnables,
     * so those must run only after the view exists.
     */
    private TextView mGreetingTextView;
    private TextView mSummaryTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.frag_greeting_voice_message_tutorial, container, false);

        mGreetingTextView = (TextView) layout.findViewById(R.id.tutorial_greeting_message);
        mSummaryTextView = (TextView) layout.findViewById(R.id.tutorial_give_summary_message);

        runAsSupportedLanguage(getActivity(), new Runnable() {
            @Override
            public void run() {
                mGreetingTextView.setText(getString(R.string.host_strings_greeting_message_tutorial_a1_txt));
                mSummaryTextView.setText(getString(R.string.host_strings_greeting_message_tutorial_a2_txt));
            }
        });

        // The cast throws ClassCastException unless the host activity implements
        // TutorialControlProvider. For this step Back and Next are turned on, while Skip and Done
        // are turned off.
        TutorialControlProvider controlProvider = (TutorialControlProvider) getActivity();
        controlProvider.setBackButtonState(true, true);
        controlProvider.setNextButtonState(true, true);
        controlProvider.setSkipButtonState(false, false);
        controlProvider.setDoneButtonState(false, false);
        controlProvider.setStepIndicatorState(true);

        Xer10AnimationUtils.setTutorialLayoutTransitionAnimator((RelativeLayout) layout.findViewById(R.id.background_view));

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback starts again on every resume, so coming back to this step replays the greeting.
        startTutorialGreetingMessage(getActivity());
    }

    @Override
    public void hideTutorialContents() {
        mGreetingTextView.setVisibility(View.GONE);
        mSummaryTextView.setVisibility(View.GONE);
    }

    private void startTutorialGreetingMessage(Activity activity) {
        runAsSupportedLanguage(activity, new Runnable() {
            @Override
            public void run() {
                final String greetingMessage = getString(R.string.host_strings_greeting_message_tutorial_a1_txt);

                // The listener is registered before playback is started. Its activity and
                // isActive() check keeps the summary from starting once the fragment is detached
                // or no longer active.
                registerTtsListener(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = getActivity();
                        if (activity != null && isActive()) {
                            startTutorialGiveSummaryMessage(activity);
                        }
                    }
                });

                playTutorialContents(PLAY_TUTORIAL_CONTENTS_DELAY, mGreetingTextView, greetingMessage,
                        SAgentUtteranceKey.DIALOG_OOBE_BEGINNING);
            }
        });
    }

    private void startTutorialGiveSummaryMessage(Activity activity) {
        runAsSupportedLanguage(activity, new Runnable() {
            @Override
            public void run() {
                // The spoken summary uses the a2_speech_txt string, while the view shows a2_txt,
                // so the speech and the screen text can differ. A delay of 0 lets the summary
                // follow the greeting directly.
                String summaryMessage = getString(R.string.host_strings_greeting_message_tutorial_a2_speech_txt);

                playTutorialContents(0, mSummaryTextView, summaryMessage,
                        SAgentUtteranceKey.DIALOG_OOBE_ASSISTANT_STARTUP_MESSAGE_TUTORIAL);
            }
        });
    }

}
