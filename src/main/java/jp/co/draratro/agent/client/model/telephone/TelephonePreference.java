package jp.co.draratro.agent.client.model.telephone;

import android.content.Context;

import com.draratro.csx.sagent.util.preference.Preference;

/**
 * A class that keeps telephone preferences.
 */
public class TelephonePreference extends Preference {

    public static final String LAST_HANGUP_TIME_KEY = "last_hangup_time_key";

    /**
     * Creates an instance of this class.
     * @param prefName name of the preference
     * @param context context
     */
    public TelephonePreference(String prefName, Context context) {
        super(prefName, context);

        // The default of 0L means reads before any recorded hangup return 0, which TelephoneModel
        // treats as a hangup at epoch start.
        registerSetting(new PreferenceSetting<>(LAST_HANGUP_TIME_KEY, 0L));
    }
}
