/*
 * Hosts the greeting-message preference screen and passes each item's new checked state straight
 * to the setting controller. Preferences are added from an XML resource in onCreate. onViewCreated
 * binds a change listener to every SettingItem key except the not-readout item, and schedules a
 * one-time sizing pass. That pass sets the list's height to its summed row heights plus dividers.
 * The host activity is captured on attach, while the controller and model are fetched in onResume,
 * so the listeners rely on onResume having run before the user changes anything.
 * resetLayoutPadding removes the default padding of the inflated screen.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListView;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.SAgentGreetingMessageActivity;
import jp.co.draratro.agent.client.controller.ClientSettingController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment for SAgentGreetingMessageActivity.
 */
public class SettingGreetingMessageFragment extends PreferenceFragment {

    private final Logger mLogger = LoggerFactory.getLogger(SettingGreetingMessageFragment.class);

    private SAgentGreetingMessageActivity mActivity;
    private ClientSettingController mSettingController;
    private UserSettingModel mUserSettingModel;

    private PreferenceScreen mPreferenceScreen;
    private ListView mListView;

    /**
     * Each constant carries the key of a preference in the greeting XML resource. onViewCreated
     * and measureListView find rows by these strings, so a key renamed in the XML must be renamed
     * here too.
     */
    public enum SettingItem {

        PREF_SUMMARY_INFO_FUNCTION("prefkey_summary_info_function_setting"),
        PREF_SUMMARY_INFO_CONTENT_TIME("prefkey_summary_info_item_time_setting"),
        PREF_SUMMARY_INFO_CONTENT_WEATHER("prefkey_summary_info_item_weather_setting"),
        PREF_SUMMARY_INFO_CONTENT_BATTERY_LEVEL("prefkey_summary_info_item_battery_level_setting"),
        PREF_SUMMARY_INFO_CONTENT_CALENDAR_EVENT("prefkey_summary_info_item_calendar_event_setting"),
        PREF_SUMMARY_INFO_CONTENT_GREETING_AT_BEGIN("prefkey_summary_info_item_greeting_at_begin_setting"),
        PREF_SUMMARY_INFO_CONTENT_GREETING_MISSED_CALL("prefkey_summary_info_item_greeting_missed_call_setting"),
        PREF_SUMMARY_INFO_CONTENT_GREETING_MISSED_SMS("prefkey_summary_info_item_greeting_missed_sms_setting"),
        PREF_SUMMARY_INFO_CONTENT_GREETING_NEWS("prefkey_summary_info_item_greeting_news_setting"),
        PREF_SUMMARY_INFO_CONTENT_GREETING_AT_END("prefkey_summary_info_item_greeting_at_end_setting"),
        PREF_SUMMARY_INFO_CONTENT_GREETING_NOT_READOUT("prefkey_summary_info_item_greeting_notreadout");

        private String mKey;

        private SettingItem(String key) {
            mKey = key;
        }

        public String getKey() {
            return mKey;
        }

        /**
         * Linear search over all constants; an unknown or null key returns null, because
         * equals(null) is false for every key.
         */
        public static SettingItem fromKey(String key) {
            for (SettingItem item : values()) {
                if (item.mKey.equals(key)) {
                    return item;
                }
            }

            return null;
        }
    }

    /**
     * From API 23 the framework calls this overload, so the activity is captured here. The
     * Activity overload below also runs on those levels through super, and skips the capture there
     * so it happens once.
     */
    @Override
    public void onAttach(Context context) {
        mLogger.debug("onAttach(Context context) is called.");
        super.onAttach(context);
        // getActivity() is already set once super.onAttach has run.
        onAttachActivity(getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        mLogger.debug("onAttach is called.");
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // nothing handle.
        } else {
            // API Level less than 23.
            onAttachActivity(activity);
        }
    }

    private void onAttachActivity(Activity activity) {
        mLogger.debug("onAttachActivity is called.");
        // Class.cast throws ClassCastException if the fragment is hosted by any other activity
        // type.
        mActivity = SAgentGreetingMessageActivity.class.cast(activity);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetched on every resume rather than at attach; the change listeners set up in
        // onViewCreated call mSettingController, so they depend on this having run first.
        mSettingController = (ClientSettingController) mActivity.getController(SAgentControllerFactory.ControllerType.SETTING);
        mUserSettingModel = (UserSettingModel) mActivity.getModel(ModelType.USER_SETTING);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must exist before onViewCreated, which looks each one up by its key.
        addPreferencesFromResource(R.xml.sagent_greeting_message_setting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // super builds the standard preference layout, and its padding is stripped before the view
        // is returned.
        resetLayoutPadding(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPreferenceScreen = getPreferenceScreen();

        mListView = (ListView)view.findViewById(android.R.id.list);
        // The list's measured width is only known after layout, so sizing waits for the first
        // global layout pass. The listener then removes itself, so later passes, including the one
        // setLayoutParams triggers, do not re-run the sizing.
        mListView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        measureListView();
                        mListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

        Preference prefFunction = findPreference(SettingItem.PREF_SUMMARY_INFO_FUNCTION.getKey());
        // Swaps the default widget for the app's switch layout; measureListView gives this row a
        // width bound when measuring it.
        prefFunction.setWidgetLayoutResource(R.layout.sagent_app_compat_switch_preference);
        prefFunction.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, Object newValue) {
            // parseBoolean yields true only for the text "true", ignoring case; any other text,
            // such as "false", yields false.
            boolean isChecked = Boolean.parseBoolean(newValue.toString());
                mSettingController.setSummaryInfoPutEarReadFunction(isChecked);
                // Returning true lets the preference also persist the new value; returning false
                // would reject the change after the controller had already received it.
                return true;
            }
        });

        // Each content item below follows the same pattern: read the new checked state and pass it
        // to its own controller setter.
        Preference prefTime = findPreference(SettingItem.PREF_SUMMARY_INFO_CONTENT_TIME.getKey());
        prefTime.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, Object newValue) {
                boolean isChecked = Boolean.parseBoolean(newValue.toString());
                mSettingController.setSummaryInfoContentTime(isChecked);
                return true;
            }
        });

        Preference prefWeather = findPreference(SettingItem.PREF_SUMMARY_INFO_CONTENT_WEATHER.getKey());
        prefWeather.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, Object newValue) {
                boolean isChecked = Boolean.parseBoolean(newValue.toString());
                mSettingController.setSummaryInfoContentWeather(isChecked);
                return true;
            }
        });

        Preference prefBatteryLevel = findPreference(SettingItem.PREF_SUMMARY_INFO_CONTENT_BATTERY_LEVEL.getKey());
        prefBatteryLevel.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, Object newValue) {
                boolean isChecked = Boolean.parseBoolean(newValue.toString());
                mSettingController.setSummaryInfoContentBatteryLevel(isChecked);
                return true;
            }
        });

        Preference prefCalendarEvent = findPreference(SettingItem.PREF_SUMMARY_INFO_CONTENT_CALENDAR_EVENT.getKey());
        prefCalendarEvent.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, Object newValue) {
                boolean isChecked = Boolean.parseBoolean(newValue.toString());
                mSettingController.setSummaryInfoContentCalendarEvent(isChecked);
                return true;
            }
        });

        Preference prefGreetingAtBegin = findPreference(SettingItem.PREF_SUMMARY_INFO_CONTENT_GREETING_AT_BEGIN.getKey());

        prefGreetingAtBegin.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, Object newValue) {
                boolean isChecked = Boolean.parseBoolean(newValue.toString());
                mSettingController.setSummaryInfoContentGreetingAtBegin(isChecked);
                return true;
            }
        });

        Preference prefGreetingMisMedCall = findPreference(SettingItem.PREF_SUMMARY_INFO_CONTENT_GREETING_MISSED_CALL.getKey());
        prefGreetingMisMedCall.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, Object newValue) {
                boolean isChecked = Boolean.parseBoolean(newValue.toString());
                mSettingController.setSummaryInfoContentGreetingMissedCall(isChecked);
                return true;
            }
        });

        Preference prefGreetingMissedSms = findPreference(SettingItem.PREF_SUMMARY_INFO_CONTENT_GREETING_MISSED_SMS.getKey());
        prefGreetingMissedSms.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, Object newValue) {
                boolean isChecked = Boolean.parseBoolean(newValue.toString());
                mSettingController.setSummaryInfoContentGreetingMissedSms(isChecked);
                return true;
            }
        });

        Preference prefGreetingNews = findPreference(SettingItem.PREF_SUMMARY_INFO_CONTENT_GREETING_NEWS.getKey());
        prefGreetingNews.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, Object newValue) {
                boolean isChecked = Boolean.parseBoolean(newValue.toString());
                mSettingController.setSummaryInfoContentGreetingNews(isChecked);
                return true;
            }
        });

        Preference prefGreetingAtEnd = findPreference(SettingItem.PREF_SUMMARY_INFO_CONTENT_GREETING_AT_END.getKey());
        prefGreetingAtEnd.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, Object newValue) {
                boolean isChecked = Boolean.parseBoolean(newValue.toString());
                mSettingController.setSummaryInfoContentGreetingAtEnd(isChecked);
                return true;
            }
        });

        // PREF_SUMMARY_INFO_CONTENT_GREETING_NOT_READOUT has no change listener.
    }

    /**
     * Sets the list height to the sum of every row's measured height plus the dividers between
     * rows. For example, rows of 100, 120 and 80 px with a 2 px divider give 300 + 2 × 2 = 304.
     */
    private void measureListView() {
        int totalHeight = 0;
        int count = mPreferenceScreen.getRootAdapter().getCount();
        View listItem;
        for (int i = 0; i < count; i++) {
            // Passing null as the convert view makes the adapter build a fresh row used only for
            // measuring; it is never added to the list.
            listItem = mPreferenceScreen.getRootAdapter().getView(i, null, mListView);
            // Key of the row being measured.
            String key = ((Preference) getPreferenceScreen().getRootAdapter().getItem(i)).getKey();

            // These two rows are measured with the list width as an upper bound, so their text can
            // wrap onto several lines. The other rows get no width bound, so their height is that
            // of unwrapped content.
            if (SettingItem.PREF_SUMMARY_INFO_FUNCTION.getKey().equals(key) ||
                    SettingItem.PREF_SUMMARY_INFO_CONTENT_GREETING_NOT_READOUT.getKey().equals(key)) {
                listItem.measure(
                        View.MeasureSpec.makeMeasureSpec(mListView.getMeasuredWidth(), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            } else {
                listItem.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            }

            totalHeight += listItem.getMeasuredHeight();
            mLogger.debug("totalHeight={} listItem.getMeasuredHeight({})={}", totalHeight, i, listItem.getMeasuredHeight());
        }

        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        // Dividers sit only between rows, hence the row count minus one.
        params.height = totalHeight + (mListView.getDividerHeight() * (mPreferenceScreen.getRootAdapter().getCount() - 1));

        mListView.setLayoutParams(params);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Reset padding for rearrange layout.
     * @param view Inflated preference screen.
     */
    private void resetLayoutPadding(View view) {
        // Expects super.onCreateView to return a LinearLayout and zeroes only its first child's
        // padding. Any other view, or one with no children, is left unchanged and logged as an
        // error.
        if (view != null && LinearLayout.class.isInstance(view)) {
            LinearLayout layout = (LinearLayout) view;
            if (layout.getChildCount() > 0) {
                layout.getChildAt(0).setPadding(0, 0, 0, 0);
                return;
            }
        }
        mLogger.error("resetLayoutPadding() Target layout not found!");
    }
}
