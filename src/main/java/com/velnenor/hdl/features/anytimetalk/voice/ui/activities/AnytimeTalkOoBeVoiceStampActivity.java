/*
 * Drives one stepper page. onCreate builds the voice stamp view from the layout and hands it to
 * AnytimeTalkVoiceStampUIBehavior. The behavior's callback reports each new recording to the
 * request controller and maps its positive button to the stepper's next button. Next closes the
 * behavior, enables AnytimeTalk, opens the long-press tutorial and finishes. onDestroy closes the
 * behavior as well.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.AnytimeTalkVoiceStampUIBehavior;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.AnytimeTalkVoiceStampView;

/**
 * Setup step between joining a group and the long-press tutorial: the user records the voice
 * stamp the others hear when this user goes online or offline. Recording may be skipped.
 */
public class AnytimeTalkOoBeVoiceStampActivity extends AnytimeTalkSetupStepperBaseActivity {
    /**
     * Step index for the indicator, applied only when the intent asks for page numbers.
     */
    private static final int PAGE_NUMBER = 2;

    private boolean mShowPageNumber;
    private AnytimeTalkVoiceStampUIBehavior mVoiceStampUIBehavior;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreenContentView(R.layout.activity_anytime_talk_oobe_voice_stamp);
        // Defaults to true when the intent has no such extra. The same flag is passed on to the
        // tutorial, so the next page keeps the choice.
        mShowPageNumber = getIntent().getBooleanExtra(KEY_SHOW_PAGE_NUMBER, true);
        if (mShowPageNumber) {
            setStepIndicatorPosition(PAGE_NUMBER);
        }
        setStepIndicatorState(mShowPageNumber);
        // Back is hidden and disabled on this step, while next is shown and enabled from the
        // start, so the recording can be skipped.
        setBackButtonState(false, false);
        setNextButtonState(true, true);

        AnytimeTalkVoiceStampView voiceStampView = new AnytimeTalkVoiceStampView(
                (TextView) findViewById(R.id.voice_stamp_title),
                (ProgressBar) findViewById(R.id.horizontal_recording_progress_bar),
                (ProgressBar) findViewById(R.id.horizontal_play_progress_bar),
                (Button) findViewById(R.id.positive_button),
                (ImageView) findViewById(R.id.recording_button),
                (ImageView) findViewById(R.id.play_button));
        // Must come after the view is built, since it receives that view. The stamp type passed is
        // ONLINE.
        mVoiceStampUIBehavior = new AnytimeTalkVoiceStampUIBehavior(this, voiceStampView,
                mCallback, AvatarSound.Type.ONLINE, true);
    }

    /**
     * A field initializer runs during construction, before onCreate, so this is non-null when
     * passed to the behavior.
     */
    private final AnytimeTalkVoiceStampUIBehavior.Callback mCallback =
            new AnytimeTalkVoiceStampUIBehavior.Callback() {
        @Override
        public void onRecordedSoundUpdated(AvatarSound.Type type) {
            // Forwards the recorded type to the request controller so the online sound is updated.
            mAnytimeTalkRequestController.requestOnlineSoundUpdate(type);
        }

        @Override
        public void onPositiveBtnClicked() {
            // The positive button acts like the stepper's next button, running onNextButtonClick
            // below.
            performNextButtonClick();
        }

        // A switch change needs no action on this setup page.
        @Override
        public void onSwitchStateChanged() {
        }
    };

    @Override
    public void onNextButtonClick(View view) {
        // The behavior is closed first, before AnytimeTalk is enabled; onDestroy closes it again
        // when the activity goes.
        mVoiceStampUIBehavior.close();
        // The group is made or joined by now: setup counts as completed from here, so the user
        // goes online (with the stamp just recorded) for the long-press tutorial that follows.
        enableAnytimeTalk();
        gotoLongPressTutorialActivity(this, mShowPageNumber);
        // Finishing takes this step off the back stack, so back from the tutorial does not return
        // here.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mVoiceStampUIBehavior.close();
    }

    @Override
    protected void updateAllText() {
        ((TextView) findViewById(R.id.voice_stamp_description)).setText(
                getAppString(R.string.strings_att_settings_record_your_own_voice_description_txt));
        ((Button) findViewById(R.id.positive_button)).setText(getAppString(R.string.strings_ok_txt));
    }

    @Override
    protected void updateDrawables() {
        // Drawables are chosen by string resource ids passed to the base helpers; both progress
        // bars share the same progress drawable.
        setImageDrawable((ImageView) findViewById(R.id.image_view), R.string.figure_guide_sound);
        setProgressDrawable((ProgressBar) findViewById(R.id.horizontal_recording_progress_bar),
                R.string.anytime_talk_progress);
        setProgressDrawable((ProgressBar) findViewById(R.id.horizontal_play_progress_bar),
                R.string.anytime_talk_progress);
        setImageDrawable((ImageView) findViewById(R.id.recording_button), R.string.icon_talk_rec_oobe);
        setImageDrawable((ImageView) findViewById(R.id.play_button), R.string.host_att_voice_stamp_play_icon);
    }
}
