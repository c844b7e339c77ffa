/*
 * Drives a voice-stamp screen where the user holds a button to record a short custom sound for one
 * AvatarSound type, plays it back and confirms with OK. The shared state is the voice controller's
 * VoiceHandlingState (WAITING, RECORDING or PLAYING), which each handler checks and sets. After
 * every change the enabled states, the record icon and the progress bars are recomputed from that
 * state and from whether a custom sound exists. Recording starts on touch down after a permission
 * check and ends on release or cancel, on a recorder error, or when the 5000 ms progress animation
 * ends. Playback first requests audio focus and ends on completion or when OK is pressed, and
 * close() stops either before every handler turns into a no-op.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenor.anytimetalk.voice.app.SoundRecordErrorCallback;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound.Type;
import com.velnenor.anytimetalk.voice.avatarsound.SoundInfo;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayListener;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkRequestController;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkRequestController.RequestAudioFocusListener;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController.VoiceHandlingState;
import com.velnenor.hdl.features.anytimetalk.voice.R;

import static com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController.VoiceHandlingState.PLAYING;
import static com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController.VoiceHandlingState.RECORDING;
import static com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController.VoiceHandlingState.WAITING;
import static com.velnenor.hdl.features.anytimetalk.voice.utils.PermissionUtil.checkAndRequestAudioRecPermission;

public class AnytimeTalkVoiceStampUIBehavior {

    private static final Class<AnytimeTalkVoiceStampUIBehavior> LOG_TAG = AnytimeTalkVoiceStampUIBehavior.class;
    private final Fragment mFragment;
    private final AnytimeTalkVoiceController mAnytimeTalkVoiceController;
    private final AnytimeTalkRequestController mAnytimeTalkRequestController;
    private final AvatarSound.Type mType;
    /**
     * Set only by close(); the handlers check it first and return, because close() drops the view,
     * callback and activity references they use.
     */
    private boolean mIsClosed = false;
    private Button mPositiveBtn;
    private ImageView mRecordingBtn;
    private ImageView mPlayBtn;
    private ProgressBar mRecordingProgressBar;
    private ProgressBar mPlayingProgressBar;
    /**
     * Not final so close() can clear it; the audio focus callback reads it to tell that this
     * object has been closed.
     */
    private Activity mActivity;
    private Callback mCallback;
    /**
     * Elapsed-realtime stamp of a successful recording start; handleStopRecording subtracts it to
     * measure how long the button was held.
     */
    private long mRecordingStartTime;
    /**
     * At most one toast from this object is on screen at a time, since showToast cancels the
     * previous one first.
     */
    private Toast mToast = null;
    /**
     * Selects the OOBE or the dialog variants of the record button icons.
     */
    private boolean mIsOobe = false;

    /**
     * A recording held for less than this, measured from start to stop, ends with an instruction
     * toast.
     */
    private static final long KEY_HOLDING_MIN_DURATION_MS = 700L;
    /**
     * Used both as the progress bar maximum and as the animation duration, so the recording
     * animation acts as a cap: when it ends while still RECORDING, the recording is stopped.
     */
    private static final int MAX_DURATION_OF_RECORDING = 5000;
    /**
     * Request code passed along with the audio-record permission request.
     */
    public static final int REQ_RECORD_AUDIO_PERM = 0;

    /**
     * Tells handleStopRecording how to set the buttons: RECORDED makes play and OK follow whether
     * a custom sound exists, NOT_RECORDED disables both.
     */
    private enum RecordingState {
        RECORDED, NOT_RECORDED
    }

    public interface Callback {
        /**
         * is called when a custom sound has been recorded.
         * @param type which type sound is recorded.
         */
        void onRecordedSoundUpdated(AvatarSound.Type type);

        /**
         * is called when OK button is touched.
         */
        void onPositiveBtnClicked();

        /**
         * is called when enable/disable current state changes.
         */
        void onSwitchStateChanged();
    }

    /**
     * A recorder error ends the recording as NOT_RECORDED, so play and OK are disabled afterwards.
     */
    final private SoundRecordErrorCallback mSoundRecordErrorCallback = new SoundRecordErrorCallback() {
        @Override
        public void onError(@NonNull ErrorType errorType) {
            HostAppLog.d(LOG_TAG, "SoundRecordError ErrorType : " + errorType.name());
            handleStopRecording(RecordingState.NOT_RECORDED);
        }
    };

    final private SoundPlayListener mSoundPlayListener = new SoundPlayListener() {
        @Override
        public void onPrepared(int playerId) {
            // Not use
        }

        @Override
        public void onStarted(int playerId) {
            // Not use
        }

        @Override
        public void onStopped(int playerId) {
            // Not use
        }

        // Only completion is handled; it resets the state to WAITING, releases audio focus and
        // refreshes the buttons.
        @Override
        public void onCompletion(int playerId) {
            HostAppLog.d(LOG_TAG, "onCompletion()");
            handleStopPlaying();
        }

        @Override
        public void onError(int playerId, int what, int extra) {
            // Not use
        }
    };

    /**
     * Shared by both progress animations, but it acts only while the state is RECORDING, so the
     * end of the playing animation changes nothing and playback is ended by onCompletion instead.
     */
    final private AnimationListener mAnimationListener = new AnimationListener() {
        @Override
        public void onAnimationStart(final Animation animation) {
        }

        @Override
        public void onAnimationEnd(final Animation animation) {
            HostAppLog.d(LOG_TAG, "onAnimationEnd()");
            final VoiceHandlingState state = mAnytimeTalkVoiceController.getVoiceHandlingState();
            if (state == VoiceHandlingState.RECORDING) {
                handleStopRecording(RecordingState.RECORDED);
            }
        }

        @Override
        public void onAnimationRepeat(final Animation animation) {
        }
    };

    private AnytimeTalkProgressBarAnimation mRecordingProgressBarAnimation;
    private AnytimeTalkProgressBarAnimation mPlayingProgressBarAnimation;

    /**
     * Constructor.
     * @param activity host activity
     * @param fragment host fragment
     * @param voiceStampView Container holding all sub views.
     * @param callback listener which handle callback.
     * @param type which type sound is recorded.
     */
    public AnytimeTalkVoiceStampUIBehavior(@NonNull final Activity activity, @Nullable final Fragment fragment,
                                                       @NonNull final AnytimeTalkVoiceStampView voiceStampView, @NonNull final Callback callback, @NonNull final Type type) {
        mActivity = activity;
        mFragment = fragment;
        // Both controllers come from the Feature registry under string keys; the casts require
        // those keys to be registered with these types.
        mAnytimeTalkVoiceController = (AnytimeTalkVoiceController) Feature.get("hdl_feature_anytime_talk_voice", activity);
        mAnytimeTalkRequestController = (AnytimeTalkRequestController) Feature.get("hostapp_feature_anytime_talk_voice", activity);
        mType = type;
        mCallback = callback;
        // If the voice controller is not initialized, no views are bound and no listeners are set,
        // so the screen's controls do nothing.
        if (!mAnytimeTalkVoiceController.isInitialized()) {
            return;
        }

        initButton(voiceStampView);
        setSubTitleText(voiceStampView);
        initProgressBar(voiceStampView);
    }

    /**
     * Without a fragment, the permission check and request go through the activity.
     */
    public AnytimeTalkVoiceStampUIBehavior(@NonNull final Activity activity, @NonNull final AnytimeTalkVoiceStampView voiceStampView, @NonNull final Callback callback, @NonNull final Type type) {
        this(activity, null, voiceStampView, callback, type);
    }

    public AnytimeTalkVoiceStampUIBehavior(@NonNull final Activity activity, @NonNull final AnytimeTalkVoiceStampView voiceStampView, @NonNull final Callback callback, @NonNull final Type type,boolean isOobe) {
        this(activity, null, voiceStampView, callback, type);
        mIsOobe=isOobe;
        // The delegated constructor already set the button states while mIsOobe was still false,
        // so they are set again to pick up the OOBE icon variants.
        if (mAnytimeTalkVoiceController.isInitialized()) {
            switchButtonStateByCustomSoundExistence();
        }
    }
    /**
     * Stops any ongoing playing or recording and releases the views.
     */
    public void close() {
        HostAppLog.d(LOG_TAG, "close() Closed:" + mIsClosed);
        // A second call does nothing.
        if (mIsClosed) {
            return;
        }

        // Ongoing work is stopped before the object is marked closed and its references dropped,
        // because the stop handlers return early once mIsClosed is set and still need the views
        // and the callback. A recording cut off here is kept as RECORDED.
        final VoiceHandlingState state = mAnytimeTalkVoiceController.getVoiceHandlingState();

        if (state == VoiceHandlingState.PLAYING) {
            handleStopPlaying();
        } else if (state == VoiceHandlingState.RECORDING) {
            handleStopRecording(RecordingState.RECORDED);
        }

        // With mActivity cleared, a pending audio focus callback finds null and exits.
        mCallback = null;
        mIsClosed = true;
        mPositiveBtn = null;
        mRecordingBtn = null;
        mPlayBtn = null;
        mRecordingProgressBar = null;
        mPlayingProgressBar = null;
        mActivity = null;
    }

    private void initButton(final AnytimeTalkVoiceStampView voiceStampView) {
        mPositiveBtn = voiceStampView.getPositiveBtn();
        mRecordingBtn = voiceStampView.getRecordingBtn();
        mPlayBtn = voiceStampView.getPlayBtn();

        // Runs after the button fields are assigned, so the initial enabled states reflect whether
        // a custom sound already exists for mType.
        switchButtonStateByCustomSoundExistence();
        setOnClickListener();
    }

    private void initProgressBar(final AnytimeTalkVoiceStampView voiceStampView) {
        mRecordingProgressBar = voiceStampView.getRecordingProgressBar();
        mPlayingProgressBar = voiceStampView.getPlayingProgressBar();
        // Both bars use a 0 to 5000 scale. The secondary progress shows the stored sound's length
        // and is set before the recording bar is shown and the playing bar hidden.
        mRecordingProgressBar.setMax(MAX_DURATION_OF_RECORDING);
        mPlayingProgressBar.setMax(MAX_DURATION_OF_RECORDING);
        mPlayingProgressBar.setProgress(0);
        mRecordingProgressBar.setProgress(0);
        setRecordedProgressBar();
        mRecordingProgressBar.setVisibility(View.VISIBLE);
        mPlayingProgressBar.setVisibility(View.GONE);

        // Each animation runs 5000 ms over a 0 to 5000 range, so the bar value follows elapsed
        // time, and both report their end to mAnimationListener.
        mRecordingProgressBarAnimation = new AnytimeTalkProgressBarAnimation(mRecordingProgressBar, 0, MAX_DURATION_OF_RECORDING);
        mPlayingProgressBarAnimation = new AnytimeTalkProgressBarAnimation(mPlayingProgressBar, 0, MAX_DURATION_OF_RECORDING);

        mRecordingProgressBarAnimation.setDuration(MAX_DURATION_OF_RECORDING);
        mPlayingProgressBarAnimation.setDuration(MAX_DURATION_OF_RECORDING);
        mRecordingProgressBarAnimation.setAnimationListener(mAnimationListener);
        mPlayingProgressBarAnimation.setAnimationListener(mAnimationListener);
    }

    private void setSubTitleText(final AnytimeTalkVoiceStampView voiceStampView) {
        final TextView textView = voiceStampView.getTitleView();
        // A null title view skips the subtitle.
        if (textView == null) {
            return;
        }

        final int stringId;
        // ONLINE, GOOD and BAD each pick their own instruction string, and the resource text is
        // passed through the voice controller's getString before it is shown.
        switch (mType) {
            case ONLINE:
                stringId = R.string.strings_att_settings_voice_stamp_recording_room_in_out_txt;
                break;
            case GOOD:
                stringId = R.string.strings_att_settings_voice_stamp_recording_nod_txt;
                break;
            case BAD:
                stringId = R.string.strings_att_settings_voice_stamp_recording_shake_txt;
                break;
            default:
                stringId = -1;
                break;
        }

        final String label = mActivity.getString(stringId);

        textView.setText(mAnytimeTalkVoiceController.getString(label));
    }

    private void setOnClickListener() {
        mPositiveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Playback is stopped even when nothing is playing, which sets WAITING and
                // releases audio focus before the callback hears of the click.
                handleStopPlaying();
                if (mCallback != null) {
                    mCallback.onPositiveBtnClicked();
                }
            }
        });

        // A touch listener rather than a click listener, because recording follows the press: down
        // starts it, up or cancel stops it. Returning true consumes every event, so the up event
        // is delivered here.
        mRecordingBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                final int motionEventCode = event.getAction();
                switch (motionEventCode){

                    // A cancelled gesture keeps what was recorded, just like a normal release.
                    case MotionEvent.ACTION_CANCEL:
                        if (mAnytimeTalkVoiceController.getVoiceHandlingState() == RECORDING) {
                            handleStopRecording(RecordingState.RECORDED);
                        }
                        break;

                    case MotionEvent.ACTION_DOWN:
                        // The permission goes through the fragment when there is one, otherwise
                        // through the activity, and recording starts only when the check returns
                        // true.
                        if (mFragment != null){
                            if (checkAndRequestAudioRecPermission(mFragment, REQ_RECORD_AUDIO_PERM)) {
                                handleStartRecording();
                            }
                        }else {
                            if (checkAndRequestAudioRecPermission(mActivity, REQ_RECORD_AUDIO_PERM)) {
                                handleStartRecording();
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        if (mAnytimeTalkVoiceController.getVoiceHandlingState() == RECORDING) {
                            handleStopRecording(RecordingState.RECORDED);
                        }
                        break;

                    default:
                        break;
                }

                return true;
            }
        });

        mPlayBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                handleStartPlaying();
            }
        });
    }

    private void handleStopRecording(final RecordingState state) {
        HostAppLog.d(LOG_TAG, "handleStopRecording()");
        if (mIsClosed) {
            return;
        }
        mRecordingProgressBarAnimation.cancel();
        // Only a successful stop counts as a new sound: the callback is told and the type's
        // setting becomes custom. On failure only a log line is written, and the UI still returns
        // to WAITING.
        if (mAnytimeTalkVoiceController.stopAvatarSoundRecord()) {
            mCallback.onRecordedSoundUpdated(mType);
            mAnytimeTalkVoiceController.setAvatarSoundSetting(mType, AvatarSound.SettingEx.custom());
        } else {
            HostAppLog.d(LOG_TAG, "failed to stopAvatarSoundRecord");
        }

        mAnytimeTalkVoiceController.setVoiceHandlingState(WAITING);
        switchButtonStateByHandlingState();
        // The recording bar is cleared, and its secondary progress is set to the stored sound's
        // length if that can be read.
        mRecordingProgressBar.setProgress(0);
        setRecordedProgressBar();

        // Applied after the WAITING layout. RECORDED narrows play and OK to whether a sound now
        // exists, while NOT_RECORDED disables them.
        switchButtonStateByRecordingState(state);
        mCallback.onSwitchStateChanged();

        // Example: a start at elapsed 10000 ms and a stop at 10400 ms give 400, below 700, so the
        // toast appears. A stop at 10900 gives 900 and no toast. The stop and the setting update
        // above happen either way.
        final long holdDuration = SystemClock.elapsedRealtime() - mRecordingStartTime;
        HostAppLog.d(LOG_TAG, "mDurationTime stop: " + holdDuration);
        // The button was released too early: show how to record
        if (holdDuration < KEY_HOLDING_MIN_DURATION_MS) {
            final String msg = mActivity.getString(R.string.strings_att_recording_instruction_txt);
            showToast(mAnytimeTalkVoiceController.getString(msg), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Any earlier toast is cancelled first, and the new one is kept so it can be cancelled later.
     */
    private void showToast(@NonNull final String msg, final int length) {
        cancelToast();
        mToast = Toast.makeText(mActivity, msg, length);
        mToast.show();
    }

    private void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }

    private void handleStartRecording() {
        HostAppLog.d(LOG_TAG, "handleStartRecording()");
        if (mIsClosed) {
            return;
        }

        // A second press while RECORDING is ignored.
        VoiceHandlingState state = mAnytimeTalkVoiceController.getVoiceHandlingState();
        if (state == RECORDING) {
            return;
        }

        // RECORDING is set before the old sound is deleted; only a failed recorder start below
        // puts the state back to WAITING.
        mAnytimeTalkVoiceController.setVoiceHandlingState(RECORDING);
        // An existing custom sound for this type is deleted first. If deletion succeeds the
        // setting becomes none; if it fails, recording still goes ahead.
        if (mAnytimeTalkVoiceController.customAvatarSoundExist(mType)) {
            if (mAnytimeTalkVoiceController.deleteCustomAvatarSound(mType)) {
                mAnytimeTalkVoiceController.setAvatarSoundSetting(mType, AvatarSound.SettingEx.none());
            } else {
                HostAppLog.d(LOG_TAG, "failed to deleteCustomAvatarSound");
            }
        }

        if (!mAnytimeTalkVoiceController.startAvatarSoundRecord(mType, null, mSoundRecordErrorCallback)) {
            HostAppLog.d(LOG_TAG, "failed to startAvatarSoundRecord");
            mAnytimeTalkVoiceController.setVoiceHandlingState(WAITING);
            switchButtonStateByHandlingState();
            return;
        }

        // On success the recording bar is shown, the buttons take the recording layout, both bars'
        // progress and secondary progress are cleared, and the 5000 ms animation starts as the
        // recording's timer.
        switchProgressBar();
        switchButtonStateByHandlingState();
        mRecordingProgressBar.setProgress(0);
        mPlayingProgressBar.setProgress(0);
        mRecordingProgressBar.setSecondaryProgress(0);
        mPlayingProgressBar.setSecondaryProgress(0);
        mRecordingProgressBar.startAnimation(mRecordingProgressBarAnimation);
        cancelToast();

        // Stamped only after a successful start.
        mRecordingStartTime = SystemClock.elapsedRealtime();
    }

    private void handleStopPlaying() {
        HostAppLog.d(LOG_TAG, "handleStopPlaying()");
        if (mIsClosed) {
            return;
        }

        // Runs whether or not anything is playing: the state goes to WAITING, the playing
        // animation is cancelled, the player is asked to stop (a failure is only logged) and audio
        // focus is released.
        mAnytimeTalkVoiceController.setVoiceHandlingState(WAITING);
        mPlayingProgressBarAnimation.cancel();

        if (!mAnytimeTalkVoiceController.stopAvatarSound()) {
            HostAppLog.d(LOG_TAG, "failed to stopAvatarSoundRecord");
        }

        mAnytimeTalkRequestController.abandonAudioFocus();
        // The handling-state refresh enables all three buttons, then the existence check disables
        // play and OK again if no custom sound exists.
        switchButtonStateByHandlingState();
        switchButtonStateByCustomSoundExistence();
    }

    private void handleStartPlaying() {
        HostAppLog.d(LOG_TAG, "handleStartPlaying()");
        if (mIsClosed) {
            return;
        }

        // Repeated taps while PLAYING are ignored.
        final VoiceHandlingState state = mAnytimeTalkVoiceController.getVoiceHandlingState();
        if (state == PLAYING) {
            return;
        }

        // The state and UI switch to PLAYING at once; the sound itself starts only in the audio
        // focus callback.
        mAnytimeTalkVoiceController.setVoiceHandlingState(PLAYING);
        switchProgressBar();

        switchButtonStateByHandlingState();
        mPlayingProgressBar.setProgress(0);

        // The callback may arrive after close(), so it copies mActivity to a local, returns on
        // null, and posts the rest to the UI thread with runOnUiThread.
        mAnytimeTalkRequestController.requestAudioFocus(new RequestAudioFocusListener() {
            @Override
            public void onRequestAudioFocusDone(final boolean granted) {
                final Activity activity = mActivity;
                if (activity == null) {
                    return;//Object has been already closed
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mIsClosed) {
                            return;
                        }

                        // A refused focus request is only logged; playback is still attempted.
                        if (!granted) {
                            HostAppLog.d(LOG_TAG, "failed to requestAudioFocus");
                        }
                        // Between the request and this point the state may have left PLAYING, for
                        // example when OK called handleStopPlaying; in that case nothing is
                        // played.
                        final VoiceHandlingState state = mAnytimeTalkVoiceController.getVoiceHandlingState();
                        if (state != PLAYING) {
                            return;//Check is required to avoid race condition
                        }
                        // The playing animation starts only once the player accepts the request.
                        // On failure the state returns to WAITING and the buttons are refreshed.
                        if (mAnytimeTalkVoiceController.playAvatarSound(mType, AvatarSound.SettingEx.custom(), mSoundPlayListener)) {
                            mPlayingProgressBar.startAnimation(mPlayingProgressBarAnimation);
                        } else {
                            HostAppLog.d(LOG_TAG, "failed to playAvatarSound");
                            mAnytimeTalkVoiceController.setVoiceHandlingState(WAITING);
                            switchProgressBar();
                            switchButtonStateByHandlingState();
                        }

                    }
                });
            }
        });
    }

    /**
     * Shows exactly one bar for PLAYING or RECORDING. WAITING leaves visibility as it was, so the
     * last bar shown stays visible.
     */
    private void switchProgressBar() {
        if (mIsClosed) {
            return;
        }

        final VoiceHandlingState state = mAnytimeTalkVoiceController.getVoiceHandlingState();
        switch (state) {
            case PLAYING:
                mRecordingProgressBar.setVisibility(View.GONE);
                mPlayingProgressBar.setVisibility(View.VISIBLE);
                break;
            case RECORDING:
                mRecordingProgressBar.setVisibility(View.VISIBLE);
                mPlayingProgressBar.setVisibility(View.GONE);
                break;
            case WAITING:
            default:
                break;
        }
    }

    /**
     * PLAYING disables play and record but leaves OK as it was. RECORDING disables play and OK but
     * keeps record enabled with its pressed icon, so it still receives the release. WAITING
     * enables all three and restores the normal icon.
     */
    private void switchButtonStateByHandlingState() {
        if (mIsClosed) {
            return;
        }

        final VoiceHandlingState state = mAnytimeTalkVoiceController.getVoiceHandlingState();

        switch (state) {
            case PLAYING:
                setButtonEnable(mPlayBtn, false);
                setButtonEnable(mRecordingBtn, false);
                break;
            case RECORDING:
                setButtonEnable(mPlayBtn, false);
                setButtonEnable(mPositiveBtn, false);
                // Icon names are resource strings chosen by mIsOobe, and the voice controller
                // turns them into drawables.
                final String iconTextRecording = mIsOobe?mActivity.getString(R.string.icon_talk_rec_oobe_pressed):mActivity.getString(R.string.icon_talk_rec_dialog_pressed);
                    Drawable recordingIcon = mAnytimeTalkVoiceController.getDrawable(iconTextRecording);
                    mRecordingBtn.setImageDrawable(recordingIcon);
                break;
            case WAITING:
                setButtonEnable(mPlayBtn, true);
                setButtonEnable(mRecordingBtn, true);
                setButtonEnable(mPositiveBtn, true);
                final String iconTextWaiting = mIsOobe?mActivity.getString(R.string.icon_talk_rec_oobe):mActivity.getString(R.string.icon_talk_rec_dialog);
                Drawable waitingIcon = mAnytimeTalkVoiceController.getDrawable(iconTextWaiting);
                mRecordingBtn.setImageDrawable(waitingIcon);
                break;
            default:
                break;
        }
    }

    /**
     * Enabled views take the button_enabled_alpha dimension as opacity, and disabled ones take
     * button_disabled_alpha.
     */
    private void setButtonEnable(final View view, final boolean isClickEnable) {
        view.setEnabled(isClickEnable);
        final float alpha = getAlphaValue(isClickEnable ? R.dimen.button_enabled_alpha : R.dimen.button_disabled_alpha);
        view.setAlpha(alpha);
    }

    /**
     * RECORDED sets play and OK from whether a custom sound exists and leaves record as it is.
     * NOT_RECORDED disables play and OK and enables record.
     */
    private void switchButtonStateByRecordingState(final RecordingState recordingState) {
        if (mIsClosed) {
            return;
        }

        if (RecordingState.RECORDED == recordingState) {
            final boolean isClickEnable = mAnytimeTalkVoiceController.customAvatarSoundExist(mType);
            setButtonEnable(mPlayBtn, isClickEnable);
            setButtonEnable(mPositiveBtn, isClickEnable);
        } else {
            setButtonEnable(mPlayBtn, false);
            setButtonEnable(mRecordingBtn, true);
            setButtonEnable(mPositiveBtn, false);
        }
    }

    /**
     * With a stored sound, the handling state is applied on top, so its disables win during
     * PLAYING or RECORDING. Without one, only the NOT_RECORDED layout is applied.
     */
    private void switchButtonStateByCustomSoundExistence() {
        if (mIsClosed) {
            return;
        }

        if (mAnytimeTalkVoiceController.customAvatarSoundExist(mType)) {
            switchButtonStateByRecordingState(RecordingState.RECORDED);
            switchButtonStateByHandlingState();
        } else {
            switchButtonStateByRecordingState(RecordingState.NOT_RECORDED);
        }
    }

    /**
     * If the stored sound's info cannot be read, the secondary progress keeps its current value.
     */
    private void setRecordedProgressBar() {
        if (mIsClosed) {
            return;
        }

        final SoundInfo soundInfo = mAnytimeTalkVoiceController.getCustomAvatarSoundInfo(mType);
        if (soundInfo == null) {
            HostAppLog.d(LOG_TAG, "could not get soundInfo.");
            return;
        }
        HostAppLog.d(LOG_TAG, "setRecordedProgressBar() soundInfo.duration :" + soundInfo.duration);
        setRecordedProgressBar(soundInfo.duration);
    }

    /**
     * Example: a duration of 3200 fills 3200 of 5000, which is 64% of each bar, as secondary
     * progress.
     */
    private void setRecordedProgressBar(final int duration) {
        if (mIsClosed) {
            return;
        }

        HostAppLog.d(LOG_TAG, "setRecordedProgressBar() recordTime : " + duration);
        mPlayingProgressBar.setSecondaryProgress(duration);
        mRecordingProgressBar.setSecondaryProgress(duration);
    }

    /**
     * Reads a dimension resource as a raw float with references resolved, through mActivity, so it
     * must run before close().
     */
    private float getAlphaValue(final int id) {
        final TypedValue typedValue = new TypedValue();
        mActivity.getResources().getValue(id, typedValue, true);
        return typedValue.getFloat();
    }
}
