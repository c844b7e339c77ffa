/*
 * Gives typed getters and setters over the KiziUserPreference settings, each reading or writing
 * one key. The constructor fetches that preference object from a PreferenceFactory built for the
 * app's own package, and every method delegates to it.
 */
package jp.co.draratro.agent.kizi.model.setting;

import android.content.Context;

import com.draratro.csx.sagent.util.preference.PreferenceFactory;

import jp.co.draratro.agent.client.model.setting.UserSettingModel;
import jp.co.draratro.agent.kizi.utils.ChatStyleItem;

public class KiziUserSettingModel extends UserSettingModel {

    private KiziUserPreference mUserPref;

    public KiziUserSettingModel(Context context) {
        super(context);
        PreferenceFactory factory = PreferenceFactory.createFactory(context, context.getPackageName());
        // The cast relies on the factory returning a KiziUserPreference when asked for that class.
        mUserPref = (KiziUserPreference) factory.getPreference(KiziUserPreference.class);
    }

    public boolean getConfirmationOfEulaAndPP() {
        return mUserPref.getBooleanValue(KiziUserPreference.CONFIRMED_EULA_AND_PP_KEY);
    }

    public void setConfirmationOfEulaAndPP(boolean value) {
        mUserPref.setBooleanValue(KiziUserPreference.CONFIRMED_EULA_AND_PP_KEY, value);
    }

    public int getNaviApp() {
        return mUserPref.getIntValue(KiziUserPreference.NAVIAPP_KEY);
    }

    public void setNaviApp(int value) {
        mUserPref.setIntValue(KiziUserPreference.NAVIAPP_KEY, value);
    }

    public boolean isFloatingMode() {
        return mUserPref.getBooleanValue(KiziUserPreference.FLOATINGMODE_KEY);
    }

    public void setFloatingMode(boolean value) {
        // Skips the write when the stored value already matches, so an unchanged value causes no
        // preference update.
        if (value == isFloatingMode()) {
            return;
        }

        mUserPref.setBooleanValue(KiziUserPreference.FLOATINGMODE_KEY, value);
    }

    public ChatStyleItem getChatStyle() {
        // getEnum falls back to POLITE_STYLE for any name it does not match, so a stored null or
        // unknown name still yields a style.
        return ChatStyleItem.getEnum(mUserPref.getStringValue(KiziUserPreference.CHATSTYLE_KEY));
    }

    public void setChatStyleQuickMode(ChatStyleItem styleItem) {
        // A null style is stored as a null name, which the getter later reads back as
        // POLITE_STYLE.
        String styleName = (styleItem != null) ? styleItem.name() : null;
        mUserPref.setStringValue(KiziUserPreference.CHATSTYLE_KEY, styleName);
    }

    public boolean getLocationGps() {
        return mUserPref.getBooleanValue(KiziUserPreference.LOCATION_GPS);
    }

    public void setLocationGps(boolean value) {
        mUserPref.setBooleanValue(KiziUserPreference.LOCATION_GPS, value);
    }
}
