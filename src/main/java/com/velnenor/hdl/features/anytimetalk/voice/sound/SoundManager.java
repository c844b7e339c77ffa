package com.velnenor.hdl.features.anytimetalk.voice.sound;

import android.content.Context;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the class that processes sound requests. The following sounds are handled.
 * <p>
 * Talk sounds (up/down sounds of the button)<br>
 * Message sounds (offline, abnormal wearing state, network unstable, etc)<br>
 * System sounds (talk number readout, online user, etc)<br>
 * Gesture sounds (listening to swing, listening to nod, etc)
 * <p>
 */
public class SoundManager {

    private static final Class<SoundManager> LOG_TAG = SoundManager.class;

    /**
     * Order matters: play routes a type to the first entry whose isPlayable accepts it.
     */
    private final List<SoundPlay> mSoundPlays = new ArrayList<>();
    private final SoundFileCreator mSoundFileCreator;
    /**
     * One background thread whose looper is shared by all players, so their queue work runs in
     * sequence.
     */
    private HandlerThread mMessageThread;

    /**
     * Constructor
     *
     * @param context                The context
     * @param anytimeTalkController  Anytime talk voice controller object
     */
    public SoundManager(@NonNull Context context,
                        @NonNull AnytimeTalkVoiceController anytimeTalkController) {
        mSoundFileCreator = new SoundFileCreator(context);
        mMessageThread = new HandlerThread(LOG_TAG.getSimpleName());
        mMessageThread.start();

        mSoundPlays.add(new TalkSound(context, anytimeTalkController,
                mMessageThread.getLooper()));
        mSoundPlays.add(new OnlineSound(context, anytimeTalkController,
                mMessageThread.getLooper()));
        mSoundPlays.add(new MessageSound(context, anytimeTalkController,
                mMessageThread.getLooper()));
        mSoundPlays.add(new GestureSound(context, anytimeTalkController,
                mMessageThread.getLooper()));
    }

    /**
     * Resets each player; the thread and list are kept.
     */
    public void reset() {
        for (SoundPlay soundPlay : mSoundPlays) {
            soundPlay.reset();
        }
    }

    /**
     * Releases resources to terminate the app.
     */
    public void dispose() {
        for (SoundPlay soundPlay : mSoundPlays) {
            soundPlay.dispose();
        }
        mMessageThread.quit();
        mSoundPlays.clear();
        mSoundFileCreator.release();
    }

    /**
     * Creates a sound file.
     *
     * @param outputFileNames The sound file name
     * @param inputData       The text data to convert into sound file
     */
    public void createSoundFile(String[] outputFileNames, String[] inputData) {
        mSoundFileCreator.create(outputFileNames, inputData);
    }

    /**
     * Plays the sound.
     *
     * @param soundType     Sound type
     * @param soundListener Sound listener
     * @return true: execution succeeded / false: failed
     */
    public boolean play(SoundType soundType, @Nullable SoundListener soundListener) {
        HostAppLog.d(LOG_TAG, "play : " + soundType);

        for (SoundPlay soundPlay : mSoundPlays) {
            if (soundPlay.isPlayable(soundType)) {
                return soundPlay.play(soundType, soundListener);
            }
        }
        return false;
    }

    /**
     * Plays the sound that is the same speed as the recording speed of the
     * remote user as a talk sound.
     *
     * @param soundType     Sound type
     * @param userId        Target user ID
     * @param soundListener Sound listener
     * @return true: execution succeeded / false: failed
     */
    public boolean play(SoundType soundType, @NonNull String userId,
            @Nullable SoundListener soundListener) {
        HostAppLog.d(LOG_TAG, "play : " + soundType + "(" + userId + ")");

        List<String> userIdList = new ArrayList<>();
        userIdList.add(userId);

        return play(soundType, userIdList, soundListener);
    }

    /**
     * Plays the sound that is the same speed as the recording speed of the
     * remote user as a talk sound.
     *
     * @param soundType     Sound type
     * @param userIdList    Target user ID list
     * @param soundListener Sound listener
     * @return true: execution succeeded / false: failed
     */
    public boolean play(SoundType soundType, @NonNull List<String> userIdList,
            @Nullable SoundListener soundListener) {
        HostAppLog.d(LOG_TAG, "play : " + soundType + "(" + userIdList.size() + ")");

        for (SoundPlay soundPlay : mSoundPlays) {
            if (soundPlay.isPlayable(soundType)) {
                return soundPlay.play(soundType, userIdList, soundListener);
            }
        }
        return false;
    }

}
