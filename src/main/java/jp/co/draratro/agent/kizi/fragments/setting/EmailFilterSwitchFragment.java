/*
 * Provides the on/off preference for the email filter function and keeps the host activity's
 * controls in step with it. onCreate loads the preference XML. onViewCreated then looks up the
 * setting controller and the switch preference and installs a change listener. A change stores the
 * new state through the controller, relabels the switch as on or off, updates the activity's edit
 * menu, hides its single sheet, and shows the floating button only while filtering is on. onResume
 * repeats the relabel, menu, sheet and button steps from the current checked state, so the
 * controls match whenever the screen returns.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.controller.ClientSettingController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.model.event.ModelEventObserver;
import jp.co.draratro.agent.client.utils.ResourceUtil;
import jp.co.draratro.agent.kizi.activities.EmailFilterSettingActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailFilterSwitchFragment extends PreferenceFragment implements ModelEventObserver {

    /**
     * Logger.
     */
    private final Logger mLogger = LoggerFactory.getLogger(EmailFilterSwitchFragment.class);

    /**
     * EmailFilterSettingActivity.
     */
    private EmailFilterSettingActivity mActivity;

    /**
     * ClientSettingController.
     */
    private ClientSettingController mSettingController;

    /**
     * CheckBoxPreference
     */
    private CheckBoxPreference mEmailFilterPreference;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Context context) {
        mLogger.debug("onAttach(Context context) is called.");
        super.onAttach(context);
        // The cast runs here on API 23 and later; onAttach(Activity) returns early on those
        // versions, so it happens once.
        onAttachActivity(getActivity());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Activity activity) {
        mLogger.debug("onAttach is called.");
        super.onAttach(activity);
        // Before API 23 only this overload performs the cast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        onAttachActivity(activity);
    }

    /**
     * onAttach
     * @param activity : Activity
     */
    private void onAttachActivity(Activity activity) {
        mLogger.debug("onAttachActivity is called.");
        // Throws ClassCastException unless the host is an EmailFilterSettingActivity.
        mActivity = EmailFilterSettingActivity.class.cast(activity);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        mLogger.debug("onResume() is called.");
        super.onResume();
        // mEmailFilterPreference is assigned in onViewCreated, which runs before onResume.
        mEmailFilterPreference.setTitle(getNotifFuncPrefTitle(mEmailFilterPreference.isChecked()));
        mActivity.updateMenuEdit();

        // The same sheet and button steps as in the change listener, applied to the stored state.
        mActivity.hideSingleSheet();
        if (isChecked()) {
            mActivity.showFab();
        } else {
            mActivity.hideFab();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findPreference call in onViewCreated, which looks the preference up
        // by its key in this XML.
        addPreferencesFromResource(R.xml.sagent_email_filter_setting);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSettingController = (ClientSettingController)
                mActivity.getController(SAgentControllerFactory.ControllerType.SETTING);

        // Setup "Email filter function" item.
        mEmailFilterPreference = (CheckBoxPreference) findPreference(
                SettingItem.PREF_EMAIL_FILTER_FUNCTION.getKey());
        // Replaces the default checkbox widget with a switch-style widget layout.
        mEmailFilterPreference.setWidgetLayoutResource(R.layout.sagent_app_compat_switch_dark_preference);
        mEmailFilterPreference.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    /**
                     * Handle Change action.
                     */
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Parsing the string form gives true only for "true", ignoring case; any
                        // other value becomes false.
                        boolean checked = Boolean.parseBoolean(newValue.toString());
                        mLogger.debug("onPreferenceChange is called. checked=" + checked);

                        // The new state is stored through the controller before the title, menu
                        // and button are updated.
                        mSettingController.setMailFilter(checked);
                        preference.setTitle(getNotifFuncPrefTitle(checked));
                        mActivity.updateMenuEdit(checked);

                        mActivity.hideSingleSheet();
                        if (checked) {
                            mActivity.showFab();
                        } else {
                            mActivity.hideFab();
                        }

                        // Returning true accepts the change, so the preference updates its own
                        // checked state.
                        return true;
                    }
                });

    }

    /**
     * Get preference title text.
     * @return SpannableString
     */
    private SpannableString getNotifFuncPrefTitle(boolean checked) {
        // Builds "on" or "off" text and colors its whole length, from 0 to the string's length,
        // with the primary white font color.
        SpannableString sbStr = new SpannableString(
                getString(checked ? R.string.sagent_item_on : R.string.sagent_item_off));
        sbStr.setSpan(new ForegroundColorSpan(
                        ResourceUtil.getColor(mActivity, R.color.sagent_font_primary_white)),
                0, sbStr.length(), 0);
        return sbStr;
    }

    /**
     * isChecked
     * @return boolean
     */
    public boolean isChecked() {
        // Reads the preference's current state, so it is valid only after onViewCreated has looked
        // the preference up.
        return mEmailFilterPreference.isChecked();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Enum to assign PreferenceScreen string
     */
    public enum SettingItem {
        /**
         * Enum Email Filter Function.
         */
        PREF_EMAIL_FILTER_FUNCTION("prefkey_email_filter_function_setting");

        /**
         * Key string of PreferenceScreen.
         */
        private String mKey;

        /**
         * SettingItem Constructor.
         * @param key Key string of PreferenceScreen
         */
        SettingItem(String key) {
            mKey = key;
        }

        /**
         * mKey getter
         * @return key string
         */
        public String getKey() {
            return mKey;
        }

        /**
         * Members of Enum SettingItem type picks up from key string and assign it.
         * @param key  key string of PreferenceScreen to pick up
         * @return SettingItem type
         */
        public static SettingItem fromKey(String key) {
            // Scans the constants in order; a key that matches none, including null, returns null.
            for (SettingItem item : values()) {
                if (item.mKey.equals(key)) {
                    return item;
                }
            }
            return null;
        }
    }
}
