/*
 * Presents the general settings screen as a preference fragment: rows either open a sub-activity,
 * show a dialog, or pass a new value to the setting controller, and their summaries mirror the
 * user-setting and voice models. The hosting SettingActivity is captured on attach and supplies
 * controllers and models in onViewCreated. onResume relies on those and must follow it: it cancels
 * any unfinished dialog, registers with ModelEventBus and rewrites summaries, and onPause
 * unregisters. While registered, user-setting events refresh only the temperature or
 * reply-confirmation row, and dialog events may re-enable the nickname dialog's view.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.common.TemperatureUnit;

import java.util.Locale;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.SAgentChatStyleSettingActivity;
import jp.co.draratro.agent.client.activities.SAgentGreetingMessageActivity;
import jp.co.draratro.agent.client.activities.SAgentVoiceNotificationActivity;
import jp.co.draratro.agent.client.apps.ClientApplication;
import jp.co.draratro.agent.client.controller.ClientDialogController;
import jp.co.draratro.agent.client.controller.ClientSettingController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.DialogEvent;
import jp.co.draratro.agent.client.model.dialog.DialogModel.DialogContextState;
import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.event.ModelEventObserver;
import jp.co.draratro.agent.client.model.setting.UserSettingEvent;
import jp.co.draratro.agent.client.model.voice.Voice;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.client.publicapi.tts.SAgentTtsFactory;
import jp.co.draratro.agent.kizi.activities.LanguageSettingActivity;
import jp.co.draratro.agent.kizi.activities.LocationSettingActivity;
import jp.co.draratro.agent.kizi.activities.MagicwordSettingActivity;
import jp.co.draratro.agent.kizi.activities.NewsCategorySettingActivity;
import jp.co.draratro.agent.kizi.activities.SettingActivity;
import jp.co.draratro.agent.kizi.model.dialog.KiziDialogModel;
import jp.co.draratro.agent.kizi.model.setting.KiziUserSettingModel;
import jp.co.draratro.agent.kizi.utils.ChatStyleItem;
import jp.co.draratro.agent.kizi.utils.SAgentClientSetting;
import jp.co.draratro.agent.kizi.utils.SAgentSetNaviUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeneralSettingPreferenceFragment extends PreferenceFragment implements ModelEventObserver {
    /**
     * List values for the temperature row, mapped to TemperatureUnit in the change listener and
     * back in updateSelectedTemperatureUnit; a value equal to neither string makes the listener
     * set no unit.
     */
    private static final String TEMPERATURE_C = "celsius";
    private static final String TEMPERATURE_F = "fahrenheit";

    private final Logger mLogger = LoggerFactory.getLogger(GeneralSettingPreferenceFragment.class);

    /**
     * Set only by onAttachActivity; every controller, model, dialog and resource lookup below goes
     * through it, so nothing here may run before attach.
     */
    private SettingActivity mActivity;

    /**
     * These four are filled in onViewCreated and stay null until then; onResume dereferences
     * mDialogModel, so it depends on the view having been created first.
     */
    private ClientDialogController mDialogController;
    private ClientSettingController mSettingController;
    private KiziDialogModel mDialogModel;
    private KiziUserSettingModel mUserSettingModel;
    /**
     * Created once per view in onViewCreated and also read by onEvent(DialogEvent), which
     * re-enables its view after speech events.
     */
    NickNameDialog mNickNameDialog;
    private SAgentSetNaviUtil mSAgentSetNaviUtil;

    /**
     * Ties each managed row to its preference key; onResume walks every constant to refresh
     * summaries, and updateSummary maps a key back to its constant through fromKey.
     */
    public enum SettingItem {
        PREF_LANG_TYPE("prefkey_language_type"),
        PREF_CHAT_STYLE("prefkey_chat_style"),
        PREF_MESSAGE_REPLY("prefkey_message_reply"),
        PREF_MAGICWORDLIST("prefkey_magicwordlist"),
        PREF_NICKNAME("prefkey_nickname"),
        PREF_LOCATION("prefkey_location"),
        PREF_NAVI_APP("prefkey_naviapp"),
        PREF_TEMPERATURE_TYPE("prefkey_temperature_type"),
        PREF_PRIVACY("prefkey_privacy_setting"),
        PREF_NEWS_CATEGORY("prefkey_news_category"),
        PREF_SUMMARYINFO_SETTING("prefkey_summaryinfo_setting"),
        PREF_VOICE_NOTIFICATION_SETTING("prefkey_voice_notification_setting"),
        PREF_DUMMY_NOTICE("prefkey_dummy_notice");

        private SettingItem(String key) {
            mKey = key;
        }

        public String getKey() {
            return mKey;
        }

        private String mKey;

        /**
         * Linear scan over all constants comparing keys with equals; an unknown key, or null,
         * matches nothing and yields null, which updateSummary rejects through checkNotNull.
         */
        public static SettingItem fromKey(String key) {
            for (SettingItem item : SettingItem.values()) {
                if (item.mKey.equals(key)) {
                    return item;
                }
            }
            return null;
        }
    }


    /**
     * Only API 23 and later call this overload; onAttach(Activity) returns early on those
     * versions, so onAttachActivity runs once whichever overload the platform delivers.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach (Context context) {
        mLogger.debug("onAttach(Context context) is called.");
        super.onAttach(context);
        // Uses getActivity() rather than casting the Context, so the same Activity-based capture
        // serves both overloads.
        onAttachActivity(this.getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        mLogger.debug("onAttach is called.");
        super.onAttach(activity);
        //API 23以上の場合はonAttach(Context)側で処理するのでスキップ
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        // Below API 23 only this overload runs, so the activity is captured here instead.
        onAttachActivity(activity);
    }

    private void onAttachActivity(Activity activity) {
        mLogger.debug("onAttachActivity is called.");
        // Class.cast throws ClassCastException if the host is not a SettingActivity, failing at
        // attach rather than at first use.
        mActivity = SettingActivity.class.cast(activity);
    }


    @Override
    public void onResume() {
        super.onResume();
        // A dialog still in progress when this screen returns to the foreground is cancelled
        // before anything else, so it does not keep running behind the settings UI.
        if (DialogContextState.DIALOG_CONTEXT_DONE != mDialogModel.getDialogContextState()) {
            mDialogController.cancelDialog(true);
        }
        // Registration is paired with the unregister in onPause, so model events reach this
        // fragment only while it is resumed.
        ModelEventBus.register(this);
        mSAgentSetNaviUtil.refreshSetting();

        // Every constant is passed, but updateSummary handles only some; the rest, including the
        // debug row whose preference was removed and is now null, fall to its default case and are
        // never dereferenced.
        for (SettingItem item : SettingItem.values()) {
            updateSummary(item.getKey());
        }
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause keeps the bus from delivering events that would
        // update rows while the fragment is paused.
        ModelEventBus.unregister(this);
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the preference tree that every findPreference call in onViewCreated depends on; a
        // key missing from the resource would make those calls return null and throw.
        addPreferencesFromResource(R.xml.sagent_general_setting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View target = super.onCreateView(inflater, container, savedInstanceState);
        // Adjusts the root view returned by the framework before it is attached; see
        // resetLayoutPadding for the cases it handles.
        resetLayoutPadding(target);
        return target;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Controllers and models
        mDialogController = (ClientDialogController) mActivity.getController(SAgentControllerFactory.ControllerType.DIALOG);
        mSettingController = (ClientSettingController) mActivity
                .getController(SAgentControllerFactory.ControllerType.SETTING);
        mDialogModel = (KiziDialogModel) mActivity.getModel(ModelType.DIALOG);
        mUserSettingModel = (KiziUserSettingModel) mActivity.getModel(ModelType.USER_SETTING);

        mNickNameDialog = new NickNameDialog(mActivity);
        // The activity is registered with the application, and the result of that call is what
        // initializes the TTS factory.
        SAgentTtsFactory.initialize(ClientApplication.class.cast(mActivity.getApplication()).register(mActivity));
        mSAgentSetNaviUtil = new SAgentSetNaviUtil(mActivity);

        //Language setting
        findPreference(SettingItem.PREF_LANG_TYPE.getKey())
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        startActivity(new Intent(getActivity(), LanguageSettingActivity.class));
                        return true;
                    }
                });

        //Setting chat style
        findPreference(SettingItem.PREF_CHAT_STYLE.getKey())
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        startActivity(new Intent(getActivity(), SAgentChatStyleSettingActivity.class));
                        return true;
                    }
                });

        //Message confirmation setting
        Preference messageReplyPref = findPreference(SettingItem.PREF_MESSAGE_REPLY.getKey());
        // setDefaultValue seeds the row from the model's current reply-confirmation flag, applying
        // only when no value is already stored for this key.
        messageReplyPref.setDefaultValue(mUserSettingModel.isCommConfirmReply());
        messageReplyPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                new SetRepconfDialog(mActivity).show();
                // Returning false reports the click as unhandled, so the framework's default click
                // handling still runs after the dialog is shown.
                return false;
            }
        });

        // Magic word
        findPreference(SettingItem.PREF_MAGICWORDLIST.getKey())
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        startActivity(new Intent(getActivity(), MagicwordSettingActivity.class));
                        return true;
                    }
                });

        // Nickname setting
        findPreference(SettingItem.PREF_NICKNAME.getKey())
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(final Preference preference) {
                        mNickNameDialog.setPreference(preference);
                        mNickNameDialog.show();
                        return false;
                    }
                });

        // Location
        Preference gpsPref = findPreference(SettingItem.PREF_LOCATION.getKey());
        // Initial summary from the manual area; onResume then rewrites it and shows the GPS text
        // instead when GPS location is on.
        gpsPref.setSummary(SAgentClientSetting.getAreaManualSummary(mActivity));
        gpsPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(final Preference preference) {
                startActivity(new Intent(getActivity(), LocationSettingActivity.class));
                return true;
            }
        });

        findPreference(SettingItem.PREF_NAVI_APP.getKey())
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(final Preference preference) {
                        // The dialog receives the clicked row and the shared navi helper, the same
                        // instance onResume refreshes.
                        new SetNaviDialog(mActivity, preference, mSAgentSetNaviUtil).show();
                        return false;
                    }
                });

        //Setting temperature unit (Celcius or Fahrenheit)
        ListPreference temperatureUnitPref = (ListPreference) findPreference(SettingItem.PREF_TEMPERATURE_TYPE.getKey());
        temperatureUnitPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is the selected list value string; the summary is not changed here but
                // by updateSummary on resume or on a REQUEST_UPDATE_TEMPERATURE_UNIT event.
                if (newValue.equals(TEMPERATURE_F)) {
                    mSettingController.setTemperatureUnit(TemperatureUnit.FAHRENHEIT);
                } else if (newValue.equals(TEMPERATURE_C)) {
                    mSettingController.setTemperatureUnit(TemperatureUnit.CELSIUS);
                }
                // Returning true lets the ListPreference store newValue even when it matched
                // neither unit and no controller call was made.
                return true;
            }
        });

        //privacy settings
        Preference privacySettings = findPreference(SettingItem.PREF_PRIVACY.getKey());
        privacySettings.setDefaultValue(mUserSettingModel.isPrivacy());
        privacySettings.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Going through toString accepts either a Boolean or a string; parseBoolean gives
                // true only for "true" in any case, so any other text disables privacy.
                boolean isPrivacy = Boolean.parseBoolean(newValue.toString());
                mSettingController.setPrivacy(isPrivacy);
                return true;
            }
        });

        // news category setting
        findPreference(SettingItem.PREF_NEWS_CATEGORY.getKey())
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        startActivity(new Intent(getActivity(), NewsCategorySettingActivity.class));
                        return true;
                    }
                });

        // Greeting message setting
        findPreference(SettingItem.PREF_SUMMARYINFO_SETTING.getKey())
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        startActivity(new Intent(getActivity(), SAgentGreetingMessageActivity.class));
                        return true;
                    }
                });

        // Voice notification setting
        findPreference(SettingItem.PREF_VOICE_NOTIFICATION_SETTING.getKey())
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        startActivity(new Intent(getActivity(), SAgentVoiceNotificationActivity.class));
                        return true;
                    }
                });

        //Show debug notice
        findPreference(SettingItem.PREF_DUMMY_NOTICE.getKey())
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The debug row's listener is attached before the category is removed
                        // below; after removal findPreference for this key returns null, so
                        // swapping the two steps would throw.
                        new DebugNoticeDialog(mActivity).show();
                        return true;
                    }
                });

        // Remove debug preferences
        if (shouldHideDebugPreference()) {
            // shouldHideDebugPreference returns true, so the debug category is removed every time
            // the view is created.
            PreferenceScreen generalListPrefs = (PreferenceScreen) getPreferenceScreen().findPreference("general_setting");
            generalListPrefs.removePreference((PreferenceGroup) findPreference("dummyPreferenceCategoryKey"));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Handles user-setting events from the bus; only the temperature and reply-confirmation rows
     * are refreshed, and other event types are ignored.
     */
    public void onEvent(UserSettingEvent event) {
        Preconditions.checkNotNull(event);
        switch (event.getEventType()) {
        case REQUEST_UPDATE_TEMPERATURE_UNIT: {
            updateSummary(SettingItem.PREF_TEMPERATURE_TYPE.getKey());
        }
            break;
        case REQUEST_UPDATE_COMM_CONFIRM: {
            updateSummary(SettingItem.PREF_MESSAGE_REPLY.getKey());
        }
            break;
        default:
            break;
        }
    }

    /**
     * DIALOG_STATE_CHANGED has an empty block and no break, so it falls through into the
     * SPEECH_START_FAILED check and both events run it.
     */
    public void onEvent(DialogEvent event) {
        switch (event.getEventType()) {
        case DIALOG_STATE_CHANGED: {
        }
        case SPEECH_START_FAILED: {
            // The nickname dialog's view is re-enabled only when the dialog context is done and
            // that dialog reports it is speaking; otherwise it is left as is.
            if ((mDialogModel.getDialogContextState() == DialogContextState.DIALOG_CONTEXT_DONE) && mNickNameDialog.isSpeaking()) {
                mNickNameDialog.setEnableView();
            }
        }
            break;
        default:
            break;
        }
    }

    /**
     * Looks up the row and its constant by key and writes the summary from current model state;
     * the temperature case also syncs the list selection so that reopening the list shows the
     * stored unit.
     */
    private void updateSummary(String key) {
        Preference pref = getPreferenceScreen().findPreference(key);
        SettingItem item = SettingItem.fromKey(key);
        Preconditions.checkNotNull(item);
        switch (item) {
        case PREF_LANG_TYPE: {
            pref.setSummary(getDialogueLanguage());
        }
            break;
        case PREF_CHAT_STYLE: {
            pref.setSummary(getChatStyleSummary());
        }
            break;
        case PREF_MESSAGE_REPLY: {
            pref.setSummary(getRepConfSummary());
        }
            break;
        case PREF_TEMPERATURE_TYPE: {
            pref.setSummary(getTemperatureUnitSummary());
            updateSelectedTemperatureUnit(pref);
        }
            break;
        case PREF_NICKNAME: {
            pref.setSummary(getNickNameSummary());
        }
            break;
        case PREF_LOCATION: {
            // With GPS on, a fixed string replaces the area text; otherwise the manually chosen
            // area is shown.
            if (mUserSettingModel.getLocationGps()) {
                pref.setSummary(R.string.sagent_setting_loc_autogps);
            } else {
                pref.setSummary(SAgentClientSetting.getAreaManualSummary(mActivity));
            }
        }
            break;
        case PREF_NAVI_APP: {
            pref.setSummary(getNaviAppSumary());
        }
            break;
        case PREF_VOICE_NOTIFICATION_SETTING:
            pref.setSummary(getVoiceNotificationSumary());
            break;
        default:
            break;
        }
    }

    /**
     * Returns the index of the first sagent_languageValues entry equal to the current locale's
     * toString ignoring case; for example, with entries "ja_JP" and "en_US", a locale printing as
     * "en_us" gives 1. A null locale or no match falls back to 0.
     */
    private int getItemPositionFromLocale() {
        Locale locale = ((VoiceModel) mActivity.getModel(ModelType.VOICE)).getCurrentLocale();
        if (locale == null) {
            mLogger.error("getItemPositionFromLocale() current locale is null!");
            return 0;
        }
        String localeName = locale.toString();
        int count = 0;
        for (String locale1 : getResources().getStringArray(R.array.sagent_languageValues)) {
            if (localeName.equalsIgnoreCase(locale1)) {
                return count;
            }
            count++;
        }
        return 0;
    }

    private String getChatStyleSummary() {
        return mActivity.getResources().getString(ChatStyleItem.getEnum(mUserSettingModel.getChatStyle().name()).getChatStyleResouceID());
    }

    /**
     * DEFAULT voices, and a null voice, are shown through sagent_languageType at the index found
     * in sagent_languageValues, so the first array must be at least as long as the second; ADDED
     * voices show their own display text, and any other type throws IllegalStateException.
     */
    private String getDialogueLanguage() {
        Voice voice = ((VoiceModel) mActivity.getModel(ModelType.VOICE)).getCurrentVoice();
        String[] languageTypes = mActivity.getResources().getStringArray(R.array.sagent_languageType);
        if (voice == null) {
            return languageTypes[getItemPositionFromLocale()];
        }
        switch (voice.getType()) {
        case DEFAULT:
            return languageTypes[getItemPositionFromLocale()];
        case ADDED:
            return voice.getDisplayText();
        default:
            throw new IllegalStateException("Unknown voice type.");
        }
    }

    private String getNaviAppSumary() {
        // -1 means no navi app is installed and yields the not-installed string; any other value
        // indexes sagent_navi_app_entries directly, so a negative or out-of-range position throws
        // ArrayIndexOutOfBoundsException.
        int pos = mUserSettingModel.getNaviApp();
        String notInstalledSummary = getResources().getString(R.string.sagent_setting_menu_value_notinstall);
        if (pos == -1) {
            return notInstalledSummary;
        }
        return getResources().getStringArray(R.array.sagent_navi_app_entries)[pos];
    }

    private String getVoiceNotificationSumary() {
        // The summary is ON only when the feature flag is on and notification access is granted;
        // either one missing shows OFF.
        boolean isEnabled = mUserSettingModel.isNotificationFunction();
        boolean hasAccess = SettingVoiceNotificationFragment.hasNotificationAccess(getActivity());
        return getString((isEnabled && hasAccess) ? R.string.sagent_item_on : R.string.sagent_item_off);
    }

    private String getNickNameSummary() {
        return mUserSettingModel.getPhoneOwnerName();
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setSharedElementReturnTransition(Transition transition) {
        super.setSharedElementReturnTransition(transition);
    }

    private String getRepConfSummary() {
        // Chooses the confirm or do-not-confirm label from the model's reply-confirmation flag.
        return mUserSettingModel.isCommConfirmReply() ? getResources().getString(R.string.sagent_dlg_repconf_item_conf) : getResources().getString(
                R.string.sagent_dlg_repconf_item_dontconf);
    }

    private String getTemperatureUnitSummary() {
        // Stays empty for any unit other than Celsius or Fahrenheit, including null, so the row
        // then shows an empty summary.
        String unit = "";
        TemperatureUnit unitCode = mUserSettingModel.getTemperatureUnit();
        if (unitCode == TemperatureUnit.CELSIUS) {
            unit = getResources().getString(R.string.sagent_dlg_temp_item_c);
        } else if (unitCode == TemperatureUnit.FAHRENHEIT) {
            unit = getResources().getString(R.string.sagent_dlg_temp_item_f);
        }
        return unit;
    }

    /**
     * Clears the padding of the first child only when the target is a LinearLayout with at least
     * one child; a null view, another layout type or an empty layout is logged and left unchanged.
     */
    private void resetLayoutPadding(View target) {
        LinearLayout rootLayout;
        if (target != null && LinearLayout.class.isInstance(target)) {
            rootLayout = (LinearLayout) target;
            if (rootLayout.getChildCount() > 0) {
                rootLayout.getChildAt(0).setPadding(0, 0, 0, 0);
                return;
            }
        }
        mLogger.error("resetLayoutPadding() Target layout not found!");
    }

    private void updateSelectedTemperatureUnit(final Preference temperatureUnit) {
        // The instanceof check makes a non-list row a no-op, and a unit other than the two known
        // ones leaves the current selection as it is.
        if (temperatureUnit instanceof ListPreference) {
            TemperatureUnit unitCode = mUserSettingModel.getTemperatureUnit();
            // ListPreference.setValue does not call the change listener, so this sync does not
            // send the unit back to the setting controller.
            if (unitCode == TemperatureUnit.CELSIUS) {
                ((ListPreference) temperatureUnit).setValue(TEMPERATURE_C);
            } else if (unitCode == TemperatureUnit.FAHRENHEIT) {
                ((ListPreference) temperatureUnit).setValue(TEMPERATURE_F);
            }
        }
    }

    /**
     * Always true, so onViewCreated removes the debug category unconditionally.
     */
    private boolean shouldHideDebugPreference() {
        return true;
    }
}
