package com.velnenor.hostapp.xer10.activities.fragments.tutorial;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xer10.audioprompt.LocaleUtil;
import com.velnenor.hostapp.xer10.voice.VoiceEngine;
import com.velnenor.hostapp.xer10.voice.VoiceEngineController;
import com.velnenor.hostapp.xer10.voice.VoiceEngineListener;

import java.util.Locale;

import jp.co.draratro.agent.client.publicapi.tts.SAgentTts;
import jp.co.draratro.agent.client.publicapi.tts.SAgentTtsFactory;
import jp.co.draratro.agent.client.resource.UtteranceKey;

/**
 * Base class contains merging SAgentTts with {@link VoiceEngine}.
 */
@SuppressWarnings("WeakerAccess")
/* package */ abstract class BaseTutorialFragment extends Fragment {
    private static final Class<BaseTutorialFragment> LOG_TAG = BaseTutorialFragment.class;

    /**
     * Subclasses set this to keep speech running through the next pause. onResume resets it, so it
     * only covers one pause.
     */
    protected boolean doNotStopSagentTtsOnPause = false;

    private boolean mIsActive;
    public static final long PLAY_TUTORIAL_CONTENTS_DELAY = 100L;
    private VoiceEngineController mVoiceEngineController;
    private Handler mHandler;
    private SAgentTts mTtsManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A new TTS instance is made on each attach, using the application context.
        mTtsManager = SAgentTtsFactory.createTts(getActivity().getApplicationContext());

        mHandler = new Handler();
        Context context = activity.getApplicationContext();
        // The feature is looked up by key. The cast fails unless that key is registered with a
        // VoiceEngineController.
        mVoiceEngineController = (VoiceEngineController) Feature.get("hostapp_feature_voice_engine", context);
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsActive = true;
        doNotStopSagentTtsOnPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared before the pause work, so delayed runnables from playTutorialContents return
        // without speaking.
        mIsActive = false;
        HostAppLog.d(LOG_TAG, "onPause call SAgentTts.stop()");
        if (!doNotStopSagentTtsOnPause) {
            stopSAgentTts();
        }
        // Runs on every pause, so anything shown by playTutorialContents is hidden and has to be
        // played again after the next resume.
        hideTutorialContents();
    }

    public abstract void hideTutorialContents();

    /**
     * After the given delay, speaks the prepared text (or the utterance key when the language is Japanese)
     * and shows the given view, provided the fragment is still active.
     *
     * @param delay        Delayed start time for speaking.
     * @param viewToMake   The container view to be toggled to visible.
     * @param textForSpot  The text that will be spoken.
     * @param utteranceKey The key representing the message to be spoken when the language is Japanese.
     */
    public void playTutorialContents(long delay, final View viewToMake,
                                     final String textForSpot, final UtteranceKey utteranceKey) {
        // Posted runnables are never removed, so a runnable can still fire after a pause.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                // A late runnable, fired after a pause or detach, does nothing.
                if (!mIsActive || activity == null) {
                    return;
                }

                // For Japanese, the predefined utterance key is spoken instead of the supplied
                // text.
                if (LocaleUtil.isJapaneseLanguage(LocaleUtil.getLocaleFromSpot(activity.getApplicationContext()))) {
                    mTtsManager.speak(utteranceKey);
                } else {
                    mTtsManager.speak(textForSpot);
                }
                viewToMake.setVisibility(View.VISIBLE);
            }
        }, delay);
    }

    /**
     * Return the current resumed state of the fragment.
     *
     * @return the resumed state of the fragment
     */
    public boolean isActive() {
        return mIsActive;
    }

    /**
     * Register a callback to VoiceEngine when speaking has completed.
     */
    public void registerTtsListener(final Runnable runnable) {

        VoiceEngineListener voiceEngineListener = new VoiceEngineListener() {
            @Override
            public void onVoiceInteractionStateChanged(boolean active) {
                // The runnable runs once, on the first switch to inactive, and then the listener
                // removes itself. It stays registered until that switch happens.
                if (!active) {
                    runnable.run();
                    mVoiceEngineController.unregisterVoiceEngineListener(this);
                }
            }

            @Override
            public void onUserConfirmationStateChanged(boolean hasUserConfirmed) {
                // noop
            }

            @Override
            public void onSuspendStateChanged(boolean suspend) {
                // noop
            }

            @Override
            public void onAvailableVoiceEnginesChanged() {
                // noop
            }

            @Override
            public void onActiveVoiceEngineChanged(VoiceEngine newVoiceEngine, VoiceEngine oldVoiceEngine) {
                // noop
            }
        };

        mVoiceEngineController.registerVoiceEngineListener(voiceEngineListener);
    }


    /**
     * Runs the runnable on the Activity UI thread with the resources temporarily set to the locale
     * given by {@link LocaleUtil#getLocaleFromSpot(Context)}, then restores the previous locale.
     *
     * @param activity Activity with context to run the docked resource on.
     * @param runnable Runnable to run with the fixed supported language.
     */
    protected void runAsSupportedLanguage(Activity activity, final Runnable runnable) {
        final Context context = activity.getApplicationContext();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The configuration is changed in place. The runnable sees the spot locale, and
                // everything after it sees the previous locale again.
                Resources resources = getResources();
                Configuration newConfig = resources.getConfiguration();

                Locale previousLocale = newConfig.locale;

                newConfig.locale = LocaleUtil.getLocaleFromSpot(context);
                resources.updateConfiguration(newConfig, null);

                runnable.run();

                newConfig.locale = previousLocale;
                resources.updateConfiguration(newConfig, null);
            }
        });
    }

    /**
     * Stop the SAgentTts.
     */
    public void stopSAgentTts() {
        // Null before onAttach, so calling this early is a no-op.
        if (mTtsManager != null) {
            mTtsManager.stop();
        }
    }
}
