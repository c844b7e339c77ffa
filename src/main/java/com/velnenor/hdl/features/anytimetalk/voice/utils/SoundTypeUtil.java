package com.velnenor.hdl.features.anytimetalk.voice.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.hdl.features.anytimetalk.voice.sound.SoundType;

/**
 * Sound type utility class to support conversion between custom sound and avatar sound.
 */
public class SoundTypeUtil {

    /**
     * Convert SoundType to AvatarSound.Type
     * @param soundType Sound Type to be converted
     * @return Avatar sound type, or null if there is no matching one
     */
    @Nullable
    public static AvatarSound.Type toAvatarSoundType(SoundType soundType) {
        // A null soundType throws NullPointerException from the switch instead of returning null.
        switch (soundType) {
            case ONLINE_SOUND:
                /*fall through*/
            case ONLINE_USER_READOUT:
                /*fall through*/
            case OFFLINE_SOUND:
                // All three map to ONLINE, so converting back gives ONLINE_SOUND rather than the
                // type passed in.
                return AvatarSound.Type.ONLINE;
            case GESTURE_NOD_SOUND:
                return AvatarSound.Type.GOOD;
            case GESTURE_SWING_SOUND:
                return AvatarSound.Type.BAD;
            // Any other SoundType, including UNKNOWN, yields null.
            default:
                break;
        }
        return null;
    }

    /**
     * Convert AvatarSound.Type to SoundType
     * @param avatarSoundType Avatar sound type to be converted
     * @return Matching SoundType, or SoundType.UNKNOWN
     */
    @NonNull
    public static SoundType fromAvatarSoundType(AvatarSound.Type avatarSoundType) {
        // Null input throws here as well. Unlisted types fall through to UNKNOWN.
        switch (avatarSoundType) {
            // HELLO and ONLINE both give ONLINE_SOUND. Only BYE gives OFFLINE_SOUND.
            case HELLO: /*fall through*/
            case ONLINE:
                return SoundType.ONLINE_SOUND;
            case BYE:
                return SoundType.OFFLINE_SOUND;
            case GOOD:
                return SoundType.GESTURE_NOD_SOUND;
            case BAD:
                return SoundType.GESTURE_SWING_SOUND;
            default:
                break;
        }
        return SoundType.UNKNOWN;
    }
}
