/*
 * Builds playback queues that announce users coming online or going offline: one avatar-sound
 * entry per user, followed by one spoken message entry. The spoken entry prefers a synthesized
 * file in the app's files directory and falls back to a bundled raw recording. ONLINE_SOUND and
 * ONLINE_USER_READOUT share the same file name and recording.
 */
package com.velnenor.hdl.features.anytimetalk.voice.sound;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.utils.SoundTypeUtil;

import java.io.File;
import java.util.List;

/**
 * Plays online/offline sound.
 */
class OnlineSound extends SoundPlay {

    private final Context mContext;

    OnlineSound(@NonNull Context context, @NonNull AnytimeTalkVoiceController controller,
                @NonNull Looper looper) {
        super(context, controller, looper);
        mContext = context;
    }

    @Override
    boolean isPlayable(@NonNull SoundType type) {
        switch (type) {
            case ONLINE_SOUND:
            case OFFLINE_SOUND:
            case ONLINE_USER_READOUT:
                return true;
            default:
                break;
        }
        return false;
    }

    @Nullable
    @SuppressWarnings({"ConstantConditions", "CheckResult"})
    @Override
    QueueData createQueueData(@NonNull SoundType type, @Nullable List<String> userIdList,
            SoundListener soundListener) {
        // A user list is required here; null means no queue.
        if (userIdList == null) {
            return null;
        }
        String fileName = getFileName(type);
        if (fileName == null) {
            return null;
        }

        QueueData queueData = new QueueData(type, soundListener);
        AvatarSound.Type avatarSoundType = SoundTypeUtil.toAvatarSoundType(type);
        // Example: ONLINE_SOUND with ["u1","u2"] yields three entries in order: u1's avatar sound,
        // u2's avatar sound, then the spoken message. Without an avatar mapping the queue comes
        // back empty, with no spoken entry either.
        if (avatarSoundType != null) {
            for (String userId : userIdList) {
                queueData.mPlayerDataList.add(new QueueData.PlayerData(userId, avatarSoundType));
            }

            File file = new File(mContext.getFilesDir() + "/" + fileName);
            QueueData.PlayerData playerData;
            if (file.exists()) {
                // The synthesized file plays at the shared VOLUME_TTS level.
                playerData = new QueueData.PlayerData(file.getPath()).setVolume(VOLUME_TTS);
            } else {
                // Fallback recording: not looped, exclusive, volume 0.3.
                playerData = new QueueData.PlayerData(getResourceId(type), false).setVolume(0.3f);
            }
            queueData.mPlayerDataList.add(playerData);
        }
        return queueData;
    }

    /**
     * Returns null for any type outside the three online cases, which makes createQueueData return
     * null.
     */
    private String getFileName(@NonNull SoundType soundType){
        String fileName = null;
        switch (soundType) {
            case ONLINE_SOUND:
            case ONLINE_USER_READOUT:
                fileName = mContext.getResources().getString(R.string.message_sound_online);
                break;
            case OFFLINE_SOUND:
                fileName = mContext.getResources().getString(R.string.message_sound_offline);
                break;
            default:
                break;
        }
        return fileName;
    }

    private int getResourceId(@NonNull SoundType soundType) {
        switch (soundType) {
            case ONLINE_SOUND:
            case ONLINE_USER_READOUT:
                return R.raw.tts_online;
            case OFFLINE_SOUND:
                return R.raw.tts_offline;
            default:
                return 0;
        }
    }

}
