/*
 * Describes a received avatar sound payload, tagging it with the AVATAR_SOUND data type whether it
 * is given as a File or a Uri, and carrying a player id for playback.
 */
package com.velnenor.anytimetalk.voice.avatarsound;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.velnenor.anytimetalk.voice.connection.data.DataConnectionController;
import com.velnenor.anytimetalk.voice.connection.data.ReceivedDataInfo;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayerManager;

import java.io.File;

public class AvatarSoundReceiveDataInfo extends ReceivedDataInfo {
    private static final String LOG_TAG = AvatarSoundReceiveDataInfo.class.getSimpleName();

    /**
     * Public and mutable; it holds SoundPlayerManager.ERROR_PLAYER_ID until other code assigns a
     * player.
     */
    public int playerId = SoundPlayerManager.ERROR_PLAYER_ID;

    public AvatarSoundReceiveDataInfo(@NonNull final File file) {
        super(DataConnectionController.DataType.AVATAR_SOUND, file);
    }

    public AvatarSoundReceiveDataInfo(@NonNull final Uri uri) {
        super(DataConnectionController.DataType.AVATAR_SOUND, uri);
    }
}
