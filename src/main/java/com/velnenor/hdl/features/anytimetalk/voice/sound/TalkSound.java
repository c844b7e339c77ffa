/*
 * Talk sound effects: accepts six sound types and maps each to one or more raw audio resources
 * played at the sound effect volume, leaving queueing and playback to SoundPlay. User ids are
 * ignored, and items carry only a resource id, so the file player is the one that takes them.
 */
package com.velnenor.hdl.features.anytimetalk.voice.sound;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;

import java.util.List;

class TalkSound extends SoundPlay {

    TalkSound(Context context, AnytimeTalkVoiceController voiceController, Looper looper) {
        super(context, voiceController, looper);
    }

    /**
     * Lists the same six types as createQueueData, so an accepted type always gets a QueueData;
     * any other type is dropped by handlePlay with no listener callback.
     */
    @Override
    boolean isPlayable(SoundType soundType) {
        switch (soundType) {
            case TALK_PREPARE_SOUND:
            case TALK_STARTED_SOUND:
            case TALK_STOPPED_SOUND:
            case TALK_SOME_USERS_NOT_HEAR_SOUND:
            case TALK_ERROR_STOPPED_SOUND:
            case OPERATION_REFUSED_SOUND:
                return true;
        }
        return false;
    }

    @Nullable
    @Override
    QueueData createQueueData(SoundType soundType,
                              @Nullable List<String> userIds,
                              @Nullable SoundListener listener) {
        // Null stays the result for any type without a case below.
        QueueData queueData = null;
        switch (soundType) {

            // Two clips in order: the second starts only after the first completes, and only that
            // second item passes true as the second constructor argument. The listener hears
            // onCompletion once, after the second clip.
            case TALK_PREPARE_SOUND: {
                queueData = new QueueData(soundType, listener);
                queueData.mPlayerDataList.add(
                        new QueueData.PlayerData(R.raw.sf_anytime_talk_se_03_1, false)
                                .setVolume(VOLUME_SOUND_EFFECT));
                queueData.mPlayerDataList.add(
                        new QueueData.PlayerData(R.raw.sf_anytime_talk_se_03_2, true)
                                .setVolume(VOLUME_SOUND_EFFECT));
                break;
            }

            // Single-clip types complete as soon as their one clip finishes.
            case TALK_STARTED_SOUND: {
                queueData = new QueueData(soundType, listener);
                queueData.mPlayerDataList.add(
                        new QueueData.PlayerData(R.raw.sf_anytime_talk_se_03_3, false)
                                .setVolume(VOLUME_SOUND_EFFECT));
                break;
            }

            case TALK_STOPPED_SOUND: {
                queueData = new QueueData(soundType, listener);
                queueData.mPlayerDataList.add(
                        new QueueData.PlayerData(R.raw.sf_anytime_talk_se_04, false)
                                .setVolume(VOLUME_SOUND_EFFECT));
                break;
            }

            case TALK_SOME_USERS_NOT_HEAR_SOUND: {
                queueData = new QueueData(soundType, listener);
                queueData.mPlayerDataList.add(
                        new QueueData.PlayerData(R.raw.sf_anytime_talk_se_01, false)
                                .setVolume(VOLUME_SOUND_EFFECT));
                break;
            }

            case TALK_ERROR_STOPPED_SOUND: {
                queueData = new QueueData(soundType, listener);
                queueData.mPlayerDataList.add(
                        new QueueData.PlayerData(R.raw.sf_anytime_talk_se_08, false)
                                .setVolume(VOLUME_SOUND_EFFECT));
                break;
            }

            // A refused operation gets its own clip, queued behind any talk sound already playing.
            case OPERATION_REFUSED_SOUND: {
                queueData = new QueueData(soundType, listener);
                queueData.mPlayerDataList.add(
                        new QueueData.PlayerData(R.raw.sf_anytime_talk_se_05, false)
                                .setVolume(VOLUME_SOUND_EFFECT));
                break;
            }
        }
        return queueData;
    }
}
