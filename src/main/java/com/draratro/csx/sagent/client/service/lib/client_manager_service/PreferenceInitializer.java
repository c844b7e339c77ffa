/*
 * Prepares preferences at startup. The TTS data URI in the debug preferences is overwritten with
 * the SAgentConfig value whenever the two differ, and a user ID is generated and stored in the
 * client manager preferences if the stored one is empty. A non-empty user ID is left untouched, so
 * the ID persists across calls.
 */
package com.draratro.csx.sagent.client.service.lib.client_manager_service;

import android.content.Context;

import com.draratro.csx.sagent.client.debug_preference.DebugPreference;
import com.draratro.csx.sagent.util.SAgentConfig;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Preference initializer.
 */
public abstract class PreferenceInitializer {
    private static final Logger sLogger = LoggerFactory.getLogger(PreferenceInitializer.class);

    public static void initialize(final Context context,
                                  final ClientManagerServicePreference cpref,
                                  final DebugPreference dpref,
                                  final SAgentConfig config) {

        final String ttsUri2Override = config.get("INFO_SERVER_TTS_DATA_URI");
        final String ttsUri2Original = dpref.getStringValue("tts_data_uri_key");
        // Writes only on a mismatch, so an unchanged config causes no preference write.
        if (!ttsUri2Override.equals(ttsUri2Original)) {
            dpref.setStringValue("tts_data_uri_key", ttsUri2Override);
        }

        // Set default user id
        sLogger.debug("ClientManagerServicePreference pref.getStringValue(ClientManagerServicePreference.USER_ID_KEY): {}",
                cpref.getStringValue("user_id_string_key"));
        if (cpref.getStringValue("user_id_string_key").length() == 0) {
            // UserID is blank, so regenerate with current time milliseconds
            final String userIdBasedOnUUID = UUID.randomUUID().toString().concat("_").concat(
                    String.valueOf(System.currentTimeMillis()));
            // The stored value has the form <random UUID>_<milliseconds since epoch>: the UUID's
            // string form, an underscore, then the digits of System.currentTimeMillis.
            cpref.setStringValue("user_id_string_key",
                    userIdBasedOnUUID);
        }
    }
}
