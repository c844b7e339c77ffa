/*
 * A preference screen with a single on/off switch for the notification function, hosted by
 * SAgentVoiceNotificationActivity. The host activity is captured on attach and supplies the
 * setting controller and user setting model. On each resume the switch shows the stored value, but
 * it is forced off and saved as off when the app is not among the system's enabled notification
 * listeners. Turning the switch on without that access opens the system notification-listener
 * settings, and the result callback then sets the switch, stored setting and overlay view from
 * whether access is now granted. The overlay view in the activity is visible while the function is
 * off and hidden while it is on.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.SAgentVoiceNotificationActivity;
import jp.co.draratro.agent.client.controller.ClientSettingController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;
import jp.co.draratro.agent.client.utils.ResourceUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * VoiceNotification設定フラグメント
 * Fragment for notification settings.
 */
public class SettingVoiceNotificationFragment extends PreferenceFragment {
    /**
     * Request code for the system settings launch, so onActivityResult can pick out its own
     * result.
     */
    private static final int REQUEST_VOICE_NOTIFICATION = 3311;
    /**
     * Settings.Secure key whose value lists the enabled notification listener components; read
     * only by hasNotificationAccess.
     */
    private static final String NOTIFICATION_LISTENERS = "enabled_notification_listeners";

    /**
     * Host activity, set on attach and cleared in onDestroyView; onResume, the change listener and
     * onActivityResult all use it, so they must run between those two points.
     */
    private SAgentVoiceNotificationActivity mActivity;
    private ClientSettingController mSettingController;

    private CheckBoxPreference mVoiceNotificationPreference;

    private View mDisableView;

    private final Logger mLogger = LoggerFactory.getLogger(SettingVoiceNotificationFragment.class);


    /**
     * On API 23 and later the platform calls this overload, and the version check in
     * onAttach(Activity) keeps the activity from being assigned twice there; older platforms call
     * only the Activity overload.
     */
    @Override
    public void onAttach(Context context) {
        mLogger.debug("onAttach(Context context) is called.");

        super.onAttach(context);

        onAttachActivity(getActivity());
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        mLogger.debug("onAttach is called.");

        super.onAttach(activity);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }

        onAttachActivity(activity);
    }

    private void onAttachActivity(Activity activity) {
        // Throws ClassCastException if the fragment is hosted by any other activity type.
        mActivity = SAgentVoiceNotificationActivity.class.cast(activity);
    }

    @Override
    public void onResume() {
        mLogger.debug("onResume() is called.");

        super.onResume();
        // The controller and model are fetched again on every resume rather than cached at attach
        // time.
        mSettingController = (ClientSettingController)mActivity.getController(SAgentControllerFactory.ControllerType.SETTING);
        UserSettingModel model = (UserSettingModel)mActivity.getModel(ModelType.USER_SETTING);
        // The stored setting is applied first to the title, the check state and the overlay.
        mVoiceNotificationPreference.setTitle(getNotifFuncPrefTitle(model.isNotificationFunction()));
        mVoiceNotificationPreference.setChecked(model.isNotificationFunction());
        updateDisableView(model.isNotificationFunction());

        // Access can be revoked in system settings while this screen is paused; in that case the
        // switch is forced off and false is persisted, so the stored setting cannot stay on
        // without access.
        if(!hasNotificationAccess(mActivity)) {
            mVoiceNotificationPreference.setTitle(getNotifFuncPrefTitle(false));
            mVoiceNotificationPreference.setChecked(false);
            mSettingController.setNotificationFunction(false);
            updateDisableView(false);
        }
    }

    @Override
    public void onPause() {
        mLogger.debug("onPause is called.");

        super.onPause();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mLogger.debug("onCreate is called.");

        super.onCreate(savedInstanceState);

        // Must run before onViewCreated, which looks up the switch preference inside this
        // resource.
        addPreferencesFromResource(R.xml.sagent_voice_notification_setting);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mLogger.debug("onViewCreated is called.");

        super.onViewCreated(view, savedInstanceState);

        //voice notification toggle button
        mDisableView = mActivity.findViewById(R.id.disable_view);
        // The switch is found by the SettingItem key, which must match the key in the preference
        // XML.
        mVoiceNotificationPreference = (CheckBoxPreference)findPreference(SettingVoiceNotificationFragment.SettingItem.PREF_NOTIFICATION_FUNCTION.getKey());
        mVoiceNotificationPreference.setWidgetLayoutResource(R.layout.sagent_app_compat_switch_dark_preference);

        // Order on each toggle: save the value, update the title and overlay, tell the activity's
        // adapter, then open system settings if the switch was turned on without access. Returning
        // true lets the checkbox take the new value, so turning it on without access first saves
        // true, and onActivityResult later rewrites it to false if access is still missing.
        mVoiceNotificationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean checked = Boolean.parseBoolean(newValue.toString());
                mLogger.debug("onPreferenceChange is called. checked=" + checked);
                mSettingController.setNotificationFunction(checked);
                preference.setTitle(getNotifFuncPrefTitle(checked));
                updateDisableView(checked);
                mActivity.updateVoiceNotificationAdapter(checked);

                if(!hasNotificationAccess(mActivity) && checked) {
                    showNotificationAccessSettingMenu();
                }

                return true;
            }
        });
    }

    /**
     * Builds the "on" or "off" label with a white foreground span covering the whole string, from
     * 0 to its length, with no span flags.
     */
    private SpannableString getNotifFuncPrefTitle(boolean checked) {
        int resId = checked ? R.string.sagent_item_on : R.string.sagent_item_off;
        SpannableString str = new SpannableString(getString(resId));
        ForegroundColorSpan color = new ForegroundColorSpan(ResourceUtil.getColor(mActivity, R.color.sagent_font_primary_white));
        str.setSpan(color, 0, str.length(), 0);
        return str;
    }

    @Override
    public void onDestroyView() {
        mLogger.debug("onDestroyView is called.");

        super.onDestroyView();
        // Releases the activity reference when the view is destroyed; any callback that uses
        // mActivity must not run after this.
        mActivity = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, and resultCode and data are not used; the new state
        // comes only from the current listener access.
        if(requestCode == REQUEST_VOICE_NOTIFICATION) {
            if(hasNotificationAccess(mActivity)) {
                mLogger.debug("onActivityResult is called. hasNotificationAccess()=" + hasNotificationAccess(mActivity));
                mVoiceNotificationPreference.setTitle(getNotifFuncPrefTitle(true));
                mVoiceNotificationPreference.setChecked(true);
                mSettingController.setNotificationFunction(true);
                updateDisableView(true);
            }else {
                mLogger.debug("onActivityResult is called. hasNotificationAccess()=" + hasNotificationAccess(mActivity));
                mVoiceNotificationPreference.setTitle(getNotifFuncPrefTitle(false));
                mVoiceNotificationPreference.setChecked(false);
                mSettingController.setNotificationFunction(false);
                updateDisableView(false);
            }
        }
    }

    private void showNotificationAccessSettingMenu() {
        Intent dialogIntent = new Intent();
        dialogIntent.setAction(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        // Started from the fragment so that the result comes back to this fragment's
        // onActivityResult.
        startActivityForResult(dialogIntent, REQUEST_VOICE_NOTIFICATION);
    }

    /**
     * Returns false when the setting is null, for example when no listener is enabled. Otherwise
     * it does a plain substring match on the raw value, so
     * "com.example.app/com.example.app.Listener" counts as access for package "com.example.app".
     */
    public static boolean hasNotificationAccess(Context context) {
        String rawListeners = Settings.Secure.getString(context.getContentResolver(), NOTIFICATION_LISTENERS);

        return rawListeners != null && rawListeners.contains(context.getPackageName());
    }

    /**
     * disable view用
     */
    private void updateDisableView(boolean isGrant) {
        // INVISIBLE keeps the overlay's layout space while hiding it; false shows the overlay.
        if(isGrant) {
            mDisableView.setVisibility(View.INVISIBLE);
        }else {
            mDisableView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 設定アイテムタイプ：キー
     */
    public enum SettingItem {
        /**
         * The key must match the preference key used in the sagent_voice_notification_setting XML.
         */
        PREF_NOTIFICATION_FUNCTION("prefkey_notification_function_setting")
        ;

        SettingItem(String key) {
            mKey = key;
        }

        public String getKey() {
            return mKey;
        }

        /**
         * Linear search over all constants; returns null for an unknown key or a null key, because
         * equals(null) is false.
         */
        public static SettingItem fromKey(String key) {
            for (SettingItem item : SettingItem.values()) {
                if (item.mKey.equals(key)) {
                    return item;
                }
            }
            return null;
        }

        private String mKey;
    }
}
