package jp.co.draratro.agent.kizi.storage;

import android.content.Context;

import com.draratro.csx.sagent.util.preference.Preference;

/**
 * Class for saving SAgent status.
 */
public class SAgentPreference extends Preference{
    public static final String SERVICE_CHECK_TIME_KEY = "service_check_time_key";

    /**
     * Preference class for SAgent.
     * @param packageName Package name of the client application
     * @param context The application context.
     */
    public SAgentPreference(String packageName, Context context) {
        super(packageName, context);
        // Stored as a long and reads 0 until a check time is first saved.
        registerSetting(new Preference.PreferenceSetting<>(SERVICE_CHECK_TIME_KEY, 0L));
    }
}
