/*
 * State used while someone in the AnytimeTalk target group is talking. Param takes a snapshot of
 * the controller's group talk state and sound flags, and its factory returns null when there is no
 * target group or nobody is talking, so the state is only created for active talk. On an incoming
 * or answered call it ends the user's own talk if the snapshot shows them talking, drops SCO and
 * sets the user OFFLINE. Sound and talk events pause music when they start and resume it when they
 * stop, based on the live group talk state.
 */
package com.velnenor.hostapp.xer10.features.anytimetalk.state;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.sound.SoundType;

/**
 * <h> Description </h>
 * State for {@link AnytimeTalkVoiceController} activity.
 */
class AnytimeTalkConflictStateAnytimeTalk extends AnytimeTalkConflictState {

    private static final Class<AnytimeTalkConflictStateAnytimeTalk> LOG_TAG = AnytimeTalkConflictStateAnytimeTalk.class;

    /**
     * Read at construction and never refreshed, so the call handlers decide from the talk state at
     * creation, not at the time of the event.
     */
    private final Param mParam;

    /**
     * Wraps essential parameter to generate the state.
     */
    static class Param {

        final AnytimeTalkVoiceController.GroupTalkState talkState;

        final boolean isWelcomeSoundPlaying;
        final boolean isOnlineSoundPlaying;
        final boolean isGestureSoundPlaying;

        public Param(@NonNull final AnytimeTalkVoiceController controller) {

            // Reads the state of the current target group at the moment the Param is built.
            this.talkState = controller.getGroupTalkState(controller.getTargetGroupId());

            this.isWelcomeSoundPlaying = controller.isPlayingSound(SoundType.ONLINE_USER_READOUT);
            // The non-short-circuit | calls isPlayingSound for both sound types and is true if
            // either the online or the offline sound is playing.
            this.isOnlineSoundPlaying = controller.isPlayingSound(SoundType.ONLINE_SOUND)
                    | controller.isPlayingSound(SoundType.OFFLINE_SOUND);
            this.isGestureSoundPlaying = controller.isPlayingSound(SoundType.GESTURE_NOD_SOUND)
                    | controller.isPlayingSound(SoundType.GESTURE_SWING_SOUND);
        }

        @Override
        public String toString() {
            // Only talkState is printed; the sound flags do not appear in the log.
            return "talkState=" + talkState;
        }
    }

    /**
     * Factory for AnytimeTalkParam.
     */
    static class AnytimeTalkStateParamFactory {

        /**
         * Creates param which is used to generate the instance of this state.
         * @param controller {@link AnytimeTalkVoiceController} to use for an AnytimeTalk status check
         * @return param for AnytimeTalk state or {@code null} if AnytimeTalk is idle
         */
        @Nullable
        static AnytimeTalkConflictStateAnytimeTalk.Param create(@NonNull final AnytimeTalkVoiceController controller) {

            final String targetGroupId = controller.getTargetGroupId();

            // A null target group means no group to talk in; the factory then returns no state and
            // logs that creation was avoided.
            if (targetGroupId == null) {
                return null;
            }

            AnytimeTalkVoiceController.GroupTalkState groupTalkState = controller.getGroupTalkState(targetGroupId);
            // NOBODY_TALKING and UNKNOWN both count as idle, so a Param exists only while someone
            // is talking.
            if (groupTalkState == AnytimeTalkVoiceController.GroupTalkState.NOBODY_TALKING
                    || groupTalkState == AnytimeTalkVoiceController.GroupTalkState.UNKNOWN) {
                return null;
            }
            else {
                return new AnytimeTalkConflictStateAnytimeTalk.Param(controller);
            }
        }
    }

    AnytimeTalkConflictStateAnytimeTalk(@NonNull final Context context,
                                        @NonNull final AnytimeTalkConflictStateRequestHandler requestHandler,
                                        @NonNull final Param param) {
        super(context, StateType.ANYTIME_TALK, requestHandler);
        mParam = param;
    }

    @Override
    public void onCallIdle() {
        super.onCallIdle();

        //Do nothing
    }

    @Override
    public void onOffHook() {
        super.onOffHook();

        // The user's own talk is stopped only when the snapshot has them talking (ONLY_ME_TALKING
        // or ME_AND_OTHER_TALKING); after that, SCO is dropped and the user goes OFFLINE in either
        // case.
        if (mParam.talkState == AnytimeTalkVoiceController.GroupTalkState.ME_AND_OTHER_TALKING
                || mParam.talkState == AnytimeTalkVoiceController.GroupTalkState.ONLY_ME_TALKING) {
            stopTalk();
        }
        stopSco();
        setOnlineState(OnlineState.OFFLINE);
    }

    @Override
    public void onRinging() {
        super.onRinging();

        // Same sequence as onOffHook, applied to an incoming ringing call.
        if (mParam.talkState == AnytimeTalkVoiceController.GroupTalkState.ME_AND_OTHER_TALKING
                || mParam.talkState == AnytimeTalkVoiceController.GroupTalkState.ONLY_ME_TALKING) {
            stopTalk();
        }
        stopSco();
        setOnlineState(OnlineState.OFFLINE);
    }

    @Override
    public void onPlayMusic() {
        super.onPlayMusic();

        // Music that starts during active talk is paused at once if the group is still talking.
        pauseMusicInAnytimeTalk();
    }

    @Override
    public void onPlayWelcomeSound() {
        super.onPlayWelcomeSound();

        pauseMusicInAnytimeTalk();
    }

    @Override
    public void onStopWelcomeSound() {
        super.onStopWelcomeSound();

        // The resume happens only if the group is now silent; otherwise the music stays paused.
        resumeMusicInAnytimeTalk();
    }

    @Override
    public void onPlayOnlineSound() {
        super.onPlayOnlineSound();

        pauseMusicInAnytimeTalk();
    }

    @Override
    public void onStopOnlineSound() {
        super.onStopOnlineSound();

        resumeMusicInAnytimeTalk();
    }

    @Override
    public void onStartMyTalk() {
        super.onStartMyTalk();

        pauseMusicInAnytimeTalk();
    }

    @Override
    public void onStopMyTalk() {
        super.onStopMyTalk();

        // super may first enable SAgent again; music then resumes only when the group reports
        // NOBODY_TALKING.
        resumeMusicInAnytimeTalk();
    }

    @Override
    public void onStartOtherUserTalk() {
        super.onStartOtherUserTalk();

        pauseMusicInAnytimeTalk();
    }

    @Override
    public void onStopOtherUserTalk() {
        super.onStopOtherUserTalk();

        resumeMusicInAnytimeTalk();
    }

    @Override
    public void onPlayGestureSound() {
        super.onPlayGestureSound();

        pauseMusicInAnytimeTalk();
    }

    @Override
    public void onStopGestureSound() {
        super.onStopGestureSound();

        // Gesture sounds follow the same pause and resume pairing as the welcome and online
        // sounds.
        resumeMusicInAnytimeTalk();
    }

    @Override
    public String toString() {
        return mStateType.name() + "(" + mParam.toString() + ")";
    }
}
