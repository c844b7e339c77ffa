/*
 * Builds and reads the offline notification text that comes from a single string resource.
 */
package com.velnenor.hdl.features.anytimetalk.voice.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;

public class OfflineMessageUtil {

    private static final String SEPARATOR = ",";
    private static final int STRING_OFFLINE_MESSAGE
            = R.string.strings_att_notified_you_txt;

    @NonNull
    public static String createOfflineMessage(@NonNull Context context,
                                              @NonNull String clientId) {
        // For client "c1", the result is "c1," followed by the resource text, which is not passed
        // through the controller.
        return clientId + SEPARATOR
                + context.getString(STRING_OFFLINE_MESSAGE);
    }

    @NonNull
    public static String getOfflineMessage(@NonNull Context context) {
        // Finds the controller by its feature key and casts it. The message is the resource text
        // passed through controller.getString.
        AnytimeTalkVoiceController
                controller = (AnytimeTalkVoiceController)
                Feature.get("hdl_feature_anytime_talk_voice", context);

        return controller.getString(context.getString(STRING_OFFLINE_MESSAGE));
    }
}
