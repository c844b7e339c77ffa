/*
 * Builds playback queues for the two gesture sound types, with one avatar-sound entry per target
 * user, for the SoundPlay machinery it extends.
 */
package com.velnenor.hdl.features.anytimetalk.voice.sound;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.utils.SoundTypeUtil;

import java.util.List;

/**
 * Plays gesture sound.
 */
public class GestureSound extends SoundPlay {

    GestureSound(@NonNull Context context, @NonNull AnytimeTalkVoiceController controller,
                 @NonNull Looper looper) {
        super(context, controller, looper);
    }

    @Override
    boolean isPlayable(@NonNull SoundType type) {
        switch (type) {
            case GESTURE_SWING_SOUND:
            case GESTURE_NOD_SOUND:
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
        // Non-gesture types yield no queue at all.
        if (!isPlayable(type)) {
            return null;
        }

        QueueData queueData = new QueueData(type, soundListener);
        AvatarSound.Type avatarSoundType = SoundTypeUtil.toAvatarSoundType(type);
        // If the sound type has no avatar mapping, the queue is still returned but holds no
        // entries.
        if (avatarSoundType != null) {
            // Example: users ["a","b"] give two entries, one per user; a null list gives a single
            // entry with no user ID.
            if (userIdList != null) {
                for (String userId : userIdList) {
                    queueData.mPlayerDataList.add(new QueueData.PlayerData(userId, avatarSoundType));
                }
            } else {
                queueData.mPlayerDataList.add(new QueueData.PlayerData(avatarSoundType));
            }
        }
        return queueData;
    }

}
