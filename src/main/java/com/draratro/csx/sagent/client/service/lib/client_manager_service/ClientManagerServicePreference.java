package com.draratro.csx.sagent.client.service.lib.client_manager_service;

import android.content.Context;

import com.draratro.csx.sagent.util.common.RecognizerSelectSetting.RecognizerType;
import com.draratro.csx.sagent.util.preference.Preference;

/**
 * Settings of the client manager service kept through Preference: the user id and the speech
 * recognizer the server selected.
 */
public class ClientManagerServicePreference extends Preference {

    /** The user id; empty until PreferenceInitializer creates one. */
    public static final String USER_ID_KEY = "user_id_string_key";

    /** The id of the selected RecognizerType. */
    public static final String SELECTED_RECOGNIZER_KEY = "selected_recognizer_int_key";

    public ClientManagerServicePreference(final String preferenceName, final Context context) {
        super(preferenceName, context);

        registerSetting(new PreferenceSetting<String>(USER_ID_KEY, ""));
        registerSetting(new PreferenceSetting<Integer>(SELECTED_RECOGNIZER_KEY, RecognizerType.DEFAULT.getId()));
    }
}
