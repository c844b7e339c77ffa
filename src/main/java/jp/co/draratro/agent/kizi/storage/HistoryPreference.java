package jp.co.draratro.agent.kizi.storage;

import android.content.Context;

import com.draratro.csx.sagent.util.preference.Preference;

/**
 * Preference holding the history cipher info ( key / initial vector / salt ).
 */
public class HistoryPreference extends Preference {

    public static final String HISTORY_KEY = "history_key";
    public static final String HISTORY_IV = "history_iv";
    public static final String HISTORY_SALT = "history_salt";

    /**
     * Create a new instance.
     * @param packageName Package name of the Context.
     * @param context The Context to be used.
     */
    public HistoryPreference(String packageName, Context context) {
        super(packageName, context);
        // All three entries start as an empty string, so readers must treat that default as not
        // yet stored.
        registerSetting(new PreferenceSetting<>(HISTORY_KEY, ""));
        registerSetting(new PreferenceSetting<>(HISTORY_IV, ""));
        registerSetting(new PreferenceSetting<>(HISTORY_SALT, ""));
    }
}
