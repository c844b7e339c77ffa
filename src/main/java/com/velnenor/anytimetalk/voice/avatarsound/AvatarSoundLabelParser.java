/*
 * Reads labels built by AvatarSoundLabelBuilder back into a sound type, a data format and an
 * AdditionalInfo, through one shared instance; splitting the label into its parts is left to the
 * LabelParser base methods.
 */
package com.velnenor.anytimetalk.voice.avatarsound;

import android.support.annotation.NonNull;

import com.velnenor.anytimetalk.voice.connection.data.LabelParser;
import com.velnenor.anytimetalk.voice.util.Log;

public class AvatarSoundLabelParser
        extends LabelParser<AvatarSound.Type, String, AvatarSoundLabelBuilder.AdditionalInfo> {
    private static final String LOG_TAG = AvatarSoundLabelParser.class.getSimpleName();

    private static final AvatarSoundLabelParser sSelf = new AvatarSoundLabelParser();

    public static AvatarSoundLabelParser getInstance() {
        return sSelf;
    }

    private AvatarSoundLabelParser() {
    }

    @Override
    public AvatarSound.Type parseSimpleLabel(@NonNull String label) {
        AvatarSound.Type simpleLabelEnum = null;
        if (label != null) {
            String simpleLabel = null;
            try {
                simpleLabel = super.getSimpleLabel(label);
                // valueOf is case-sensitive and throws IllegalArgumentException for any name other
                // than HELLO, BYE, GOOD, BAD or ONLINE; that case is logged and yields null
                // instead of propagating.
                simpleLabelEnum = AvatarSound.Type.valueOf(simpleLabel);
            } catch (IllegalArgumentException e) {
                Log.w(LOG_TAG, "parseSimpleLabel: " + simpleLabel + " does not match.");
            }
        }
        return simpleLabelEnum;
    }

    @Override
    public String parseDataFormat(String label) {
        return super.getDataFormat(label);
    }

    @Override
    public AvatarSoundLabelBuilder.AdditionalInfo parseAdditionalInfo(String label) {
        return new AvatarSoundLabelBuilder.AdditionalInfo(super.getAdditionalInfo(label));
    }
}
