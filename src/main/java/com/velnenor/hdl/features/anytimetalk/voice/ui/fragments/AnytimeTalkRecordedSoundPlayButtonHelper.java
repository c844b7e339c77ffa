/*
 * Turns an ImageView into a play button for the custom recorded avatar sound of one type. Playback
 * state lives in the voice controller's VoiceHandlingState, so the button is enabled only when a
 * custom sound exists and the state is WAITING. A tap sets PLAYING, disables the button and asks
 * for audio focus. The reply is handled on the view's thread, where the sound starts if the state
 * is still PLAYING. Completion, error or a failed start set WAITING again, give up audio focus and
 * refresh the button.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayListener;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkRequestController;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;

public class AnytimeTalkRecordedSoundPlayButtonHelper {

    //tag
    private static final Class<AnytimeTalkRecordedSoundPlayButtonHelper> LOG_TAG =
            AnytimeTalkRecordedSoundPlayButtonHelper.class;

    //controller
    private AnytimeTalkVoiceController mAnytimeTalkVoiceController;
    private AnytimeTalkRequestController mAnytimeTalkRequestController;

    //widget
    private ImageView mPlayBtn;

    //parameter
    private Context mContext;
    private AvatarSound.Type mType;

    /**
     * The fields must be assigned before switchButtonStateByHandlingState, which reads mType,
     * mContext and mPlayBtn. mSoundPlayListener is an instance field, so it is initialized before
     * this body runs, even though it is declared later.
     */
    private AnytimeTalkRecordedSoundPlayButtonHelper(Activity activity, ImageView imageView,
            AvatarSound.Type type) {
        mAnytimeTalkVoiceController = (AnytimeTalkVoiceController) Feature.get(
                "hdl_feature_anytime_talk_voice", activity);
        mAnytimeTalkRequestController = (AnytimeTalkRequestController) Feature.get(
                "hostapp_feature_anytime_talk_voice", activity);

        mType = type;
        mContext = activity;
        mPlayBtn = imageView;
        switchButtonStateByHandlingState();
        setOnClickListener();
    }

    /**
     * The instance is not returned. It stays reachable through the click listener set on
     * imageView, and no click listener is set when imageView is null.
     */
    public static void preparePlayButton(Activity activity, ImageView imageView,
            AvatarSound.Type type) {
        new AnytimeTalkRecordedSoundPlayButtonHelper(activity, imageView, type);
    }

    private void setOnClickListener() {
        if (mPlayBtn == null) {
            return;
        }
        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleStartPlaying();
            }
        });
    }

    /**
     * onStopped only refreshes the button. onCompletion and onError also reset the state to WAITING
     * and release audio focus.
     */
    private final SoundPlayListener mSoundPlayListener = new SoundPlayListener() {

        @Override
        public void onPrepared(int playerId) {

        }

        @Override
        public void onStarted(int playerId) {

        }

        @Override
        public void onStopped(int playerId) {
            switchButtonStateByHandlingState();
        }

        @Override
        public void onCompletion(int playerId) {
            HostAppLog.d(LOG_TAG, "onCompletion()");
            handleStopPlaying();
        }

        @Override
        public void onError(int playerId, int what, int extra) {
            handleStopPlaying();
        }
    };

    /**
     * The state is set to WAITING before the sound is stopped and focus is released, so the final
     * button refresh sees WAITING. A failed stop is only logged.
     */
    private void handleStopPlaying() {
        HostAppLog.d(LOG_TAG, "handleStopPlaying()");

        mAnytimeTalkVoiceController.setVoiceHandlingState(
                AnytimeTalkVoiceController.VoiceHandlingState.WAITING);

        if (!mAnytimeTalkVoiceController.stopAvatarSound()) {
            HostAppLog.d(LOG_TAG, "failed to stopAvatarSoundRecord");
        }

        mAnytimeTalkRequestController.abandonAudioFocus();
        switchButtonStateByHandlingState();
    }

    private void handleStartPlaying() {
        HostAppLog.d(LOG_TAG, "handleStartPlaying()");

        // A second tap while playing is ignored.
        if (mAnytimeTalkVoiceController.getVoiceHandlingState()
                == AnytimeTalkVoiceController.VoiceHandlingState.PLAYING) {
            return;
        }

        // Setting PLAYING and refreshing right away disables the button before the asynchronous
        // focus request returns.
        mAnytimeTalkVoiceController.setVoiceHandlingState(
                AnytimeTalkVoiceController.VoiceHandlingState.PLAYING);
        switchButtonStateByHandlingState();

        mAnytimeTalkRequestController.requestAudioFocus(new AnytimeTalkRequestController.RequestAudioFocusListener() {
            @Override
            public void onRequestAudioFocusDone(final boolean granted) {
                if (mPlayBtn == null) {
                    return;
                }
                mPlayBtn.post(new Runnable() {
                    @Override
                    public void run() {
                        // A refused focus request is only logged, and playback is still attempted.
                        if (!granted) {
                            HostAppLog.d(LOG_TAG, "failed to requestAudioFocus");
                        }

                        // The state may have changed while focus was pending, for example to
                        // WAITING after a stop. In that case nothing is played, and focus is not
                        // given up here.
                        if (mAnytimeTalkVoiceController.getVoiceHandlingState()
                                != AnytimeTalkVoiceController
                                .VoiceHandlingState.PLAYING) {
                            return;
                        }
                        if (!mAnytimeTalkVoiceController.playAvatarSound(
                                mType, AvatarSound.SettingEx.custom(),
                                mSoundPlayListener)) {
                            HostAppLog.d(LOG_TAG, "failed to playAvatarSound");
                            // A failed start returns everything to the idle state: WAITING, focus
                            // released and the button re-enabled.
                            mAnytimeTalkVoiceController.setVoiceHandlingState(
                                    AnytimeTalkVoiceController
                                            .VoiceHandlingState.WAITING);
                            mAnytimeTalkRequestController.abandonAudioFocus();
                            switchButtonStateByHandlingState();
                        }
                    }
                });
            }
        });
    }

    private void switchButtonStateByHandlingState() {
        if (mPlayBtn == null) {
            return;
        }

        // With no custom sound for mType, the button stays disabled whatever the handling state
        // is.
        if (!mAnytimeTalkVoiceController.customAvatarSoundExist(mType)) {
            mPlayBtn.setEnabled(false);
            mPlayBtn.setAlpha(getAlphaValue(R.dimen.button_disabled_alpha));
            return;
        }

        switch (mAnytimeTalkVoiceController.getVoiceHandlingState()) {
            case WAITING:
                mPlayBtn.setEnabled(true);
                mPlayBtn.setAlpha(getAlphaValue(R.dimen.button_enabled_alpha));
                break;
            case PLAYING:
                mPlayBtn.setEnabled(false);
                mPlayBtn.setAlpha(getAlphaValue(R.dimen.button_disabled_alpha));
                break;
            case RECORDING:
                mPlayBtn.setEnabled(false);
                mPlayBtn.setAlpha(getAlphaValue(R.dimen.button_disabled_alpha));
                break;
            default:
                // nothing
        }
    }

    /**
     * The dimension resource is read as a raw float, following references because resolveRefs is
     * true, and used directly as the view alpha.
     */
    private float getAlphaValue(int dimenId) {
        TypedValue value = new TypedValue();
        mContext.getResources().getValue(dimenId, value, true);
        return value.getFloat();
    }
}
