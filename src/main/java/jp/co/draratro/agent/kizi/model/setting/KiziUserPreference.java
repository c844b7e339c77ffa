/*
 * Registers five app-specific settings on top of the base user preferences, each under its key
 * constant with the default given here, so reads return that default until a value is stored.
 */
package jp.co.draratro.agent.kizi.model.setting;

import android.content.Context;

import com.draratro.csx.sagent.util.preference.Preference;

import jp.co.draratro.agent.client.model.setting.UserPreference;
import jp.co.draratro.agent.kizi.utils.ChatStyleItem;

public class KiziUserPreference extends UserPreference {

    public static final String CONFIRMED_EULA_AND_PP_KEY = "confirmed_eula_and_pp";
    public static final String NAVIAPP_KEY = "naviapp_key";
    public static final String FLOATINGMODE_KEY = "floatingmode_key";
    public static final String CHATSTYLE_KEY = "chatstyle_key";
    public static final String LOCATION_GPS = "prefkey_location_gps";

    public KiziUserPreference(String packageName, Context context) {
        super(packageName, context);
        registerSetting(new Preference.PreferenceSetting<>(CONFIRMED_EULA_AND_PP_KEY, false));
        registerSetting(new Preference.PreferenceSetting<>(NAVIAPP_KEY, 0));
        registerSetting(new Preference.PreferenceSetting<>(FLOATINGMODE_KEY, false));
        // The chat style is stored as the enum constant's name and defaults to POLITE_STYLE. It is
        // turned back into an enum by ChatStyleItem.getEnum.
        registerSetting(new Preference.PreferenceSetting<>(CHATSTYLE_KEY, ChatStyleItem.POLITE_STYLE.name()));
        registerSetting(new Preference.PreferenceSetting<>(LOCATION_GPS, true));
    }
}
