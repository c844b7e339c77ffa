/*
 * Builds a one-entry playback queue for spoken status messages. A message type is first mapped to
 * a file name from string resources. A synthesized file of that name in the app's files directory
 * is used when it exists; otherwise a bundled raw recording plays. Only MESSAGE_NO_ONLINE_USER is
 * reported as playable, though the name and resource lookups cover four message types.
 */
package com.velnenor.hdl.features.anytimetalk.voice.sound;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;

import java.io.File;
import java.util.List;

/**
 * Plays message sound.
 */
class MessageSound extends SoundPlay {

    private final Context mContext;

    MessageSound(@NonNull Context context, @NonNull AnytimeTalkVoiceController controller,
                 @NonNull Looper looper) {
        super(context, controller, looper);
        mContext = context;
    }

    @Override
    boolean isPlayable(@NonNull SoundType type) {
        switch (type) {
            case MESSAGE_NO_ONLINE_USER:
                return true;
            default:
                break;
        }
        return false;
    }

    @Nullable
    @Override
    QueueData createQueueData(@NonNull SoundType type, @Nullable List<String> userIdList,
            SoundListener soundListener) {
        // A type without a file-name mapping yields null, so no queue is made; userIdList is not
        // used here.
        String fileName = getFileName(type);
        if (fileName == null) {
            return null;
        }

        QueueData queueData = new QueueData(type, soundListener);

        // Looks in getFilesDir() for a file with the same name that SoundFileCreator can write.
        File file = new File(mContext.getFilesDir() + "/" + fileName);
        QueueData.PlayerData playerData;
        if (file.exists()) {
            // The synthesized file plays at the shared VOLUME_TTS level and is not exclusive.
            playerData = new QueueData.PlayerData(file.getPath()).setVolume(VOLUME_TTS);
        } else {
            // Fallback raw recording: not looped, exclusive through the PlayerData(int, boolean)
            // constructor, fixed at volume 0.3.
            playerData = new QueueData.PlayerData(getResourceId(type), false).setVolume(0.3f);
        }
        queueData.mPlayerDataList.add(playerData);

        return queueData;
    }

    /**
     * Returns null for any type outside the four message cases.
     */
    private String getFileName(@NonNull SoundType soundType){
        String fileName = null;
        switch (soundType) {
            case MESSAGE_NO_ONLINE_USER:
                fileName = mContext.getResources().getString(R.string.message_sound_no_online_user);
                break;
            case MESSAGE_TARGET_USER_LOST:
                fileName = mContext.getResources()
                        .getString(R.string.message_sound_target_user_lost);
                break;
            case MESSAGE_ABNORMAL_WEARING_STATE:
                fileName = mContext.getResources()
                        .getString(R.string.message_sound_abnormal_wearing_state);
                break;
            case MESSAGE_NETWORK_UNSTABLE:
                fileName = mContext.getResources()
                        .getString(R.string.message_sound_network_unstable);
                break;
            default:
                break;
        }
        return fileName;
    }

    /**
     * Returns 0 for unmapped types; createQueueData never reaches this for them because
     * getFileName has already returned null.
     */
    private int getResourceId(@NonNull SoundType soundType) {
        switch (soundType) {
            case MESSAGE_NO_ONLINE_USER:
                return R.raw.tts_no_online_user;
            case MESSAGE_TARGET_USER_LOST:
                return R.raw.tts_target_user_lost;
            case MESSAGE_ABNORMAL_WEARING_STATE:
                return R.raw.tts_abnormal_wearing_state;
            case MESSAGE_NETWORK_UNSTABLE:
                return R.raw.tts_network_unstable;
            default:
                return 0;
        }
    }

}
