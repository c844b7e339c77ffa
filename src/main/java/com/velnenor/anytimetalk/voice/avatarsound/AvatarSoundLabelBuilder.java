/*
 * Turns avatar sound messages into data-connection labels for the AVATAR_SOUND data type, through
 * one shared instance. The simple label is the sound type's enum name, the extra info is the app
 * string or an empty string when it is null, and the data format passes through unchanged;
 * AvatarSoundLabelParser reads these parts back.
 */
package com.velnenor.anytimetalk.voice.avatarsound;

import com.velnenor.anytimetalk.voice.connection.data.DataConnectionController;
import com.velnenor.anytimetalk.voice.connection.data.LabelBuilder;

public class AvatarSoundLabelBuilder
        extends LabelBuilder<AvatarSound.Type, String, AvatarSoundLabelBuilder.AdditionalInfo> {
    private static final AvatarSoundLabelBuilder sSelf = new AvatarSoundLabelBuilder();

    public static AvatarSoundLabelBuilder getInstance() {
        return sSelf;
    }

    public static class AdditionalInfo {
        public final String appExtra;

        public AdditionalInfo(String appExtra) {
            this.appExtra = appExtra;
        }
    }

    private AvatarSoundLabelBuilder() {
        super(DataConnectionController.DataType.AVATAR_SOUND);
    }

    @Override
    public String buildSimpleLabel(AvatarSound.Type data) {
        return data.name();
    }

    @Override
    public String buildAdditionalInfo(AdditionalInfo t) {
        return t.appExtra != null ? t.appExtra : "";
    }

    @Override
    public String buildDataFormat(String dataFormat) {
        return dataFormat;
    }
}
