/*
 * State used while external music is playing. Events that start a welcome or online sound, or
 * start the user's or another user's talk, pause the music if the group is talking. No stop events
 * are overridden, so this state never resumes music.
 */
package com.velnenor.hostapp.xer10.features.anytimetalk.state;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * <h> Description </h>
 * State for music playing.
 */
class AnytimeTalkConflictStateMusic extends AnytimeTalkConflictState {

    private static final Class<AnytimeTalkConflictStateMusic> LOG_TAG = AnytimeTalkConflictStateMusic.class;

    /**
     * Only shown in toString; the factory always passes true.
     */
    private final boolean mIsPlaying;

    AnytimeTalkConflictStateMusic(@NonNull final Context context,
                                  final boolean isPlaying) {
        super(context, StateType.MUSIC);
        mIsPlaying = isPlaying;
    }

    @Override
    public void onPlayWelcomeSound() {
        super.onPlayWelcomeSound();

        // This state has no request handler, so it can only pause music; call events reach the
        // base methods and are only logged.
        pauseMusicInAnytimeTalk();
    }

    @Override
    public void onPlayOnlineSound() {
        super.onPlayOnlineSound();

        pauseMusicInAnytimeTalk();
    }

    @Override
    public void onStartMyTalk() {
        super.onStartMyTalk();

        // super has already disabled SAgent before the pause is tried.
        pauseMusicInAnytimeTalk();
    }

    @Override
    public void onStartOtherUserTalk() {
        super.onStartOtherUserTalk();

        pauseMusicInAnytimeTalk();
    }

    @Override
    public String toString() {
        return mStateType + "(isPlaying=" + mIsPlaying +")";
    }

}
