/*
 * Shows a static list of sample voice-command phrases, grouped into categories and loaded from a
 * preference XML, and re-localizes every title to the voice model's current locale each time the
 * fragment resumes. Two enums map the XML's preference keys to constants, and onResume walks both
 * to set category titles and quoted item titles through getPreferenceTitle. A pair of
 * global-layout passes then fixes the ListView's height to the summed height of its rows: the
 * first pass measures rows built outside the list, and the second re-sums them and removes the
 * listener. The weather and news rows open outside destinations when tapped.
 */
package jp.co.draratro.agent.kizi.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.common.base.Preconditions;

import java.util.Locale;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.BaseActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.client.utils.ResourceUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Voice commands view.
 */
public class VoiceCommandsFragment extends PreferenceFragment {
    private static final String PAGE_ADDRESS_ACCUWEATHER = "http://accuweather.com/";
    private static final String NEWS_APP_PACKAGE = "com.draratro.nfx.app.sfrc";
    private final Logger mLogger = LoggerFactory.getLogger(VoiceCommandsFragment.class);
    /**
     * Host activity captured in onCreate; it supplies the package manager, the voice model and the
     * context passed to ResourceUtil, so it must be set before onViewCreated or onResume run.
     */
    private BaseActivity mActivity;
    private PreferenceScreen mPreferenceScreen;
    private ListView mListView;
    /**
     * Tells the layout listener which pass comes next: false runs measureListView and sets it
     * true, and true runs settingHeight, clears it and detaches the listener.
     */
    private boolean mPreferenceUpdateFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is hosted by anything other than a
        // BaseActivity.
        mActivity = (BaseActivity) getActivity();
        // Every key in both enums must exist in this XML, because onViewCreated and onResume look
        // each one up and call methods on the result.
        addPreferencesFromResource(R.xml.sagent_voice_commands);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cached so both height methods can read the root adapter's row count, which includes
        // category headers as well as items.
        mPreferenceScreen = getPreferenceScreen();

        // PreferenceFragment's own layout provides the list under the framework id
        // android.R.id.list.
        mListView = (ListView) view.findViewById(android.R.id.list);
        mListView.setDivider(null);

        // The listener fires on every layout of the tree, so the flag splits its work over two
        // passes. Setting new layout params in the first pass requests another layout, which
        // triggers the second pass where the listener removes itself.
        mListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Get ListView Height after updated the preference with onResume().
                if (mPreferenceUpdateFlag) {
                    // Second pass: rows laid out since the first pass can now be read by their
                    // real height, which settingHeight prefers over a fresh measure.
                    settingHeight();
                    mListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mPreferenceUpdateFlag = false;
                    // Get ListView Height after inflated.
                } else {
                    // First pass: measures every row built outside the list and writes a first
                    // height so all rows can be laid out.
                    measureListView();
                    mPreferenceUpdateFlag = true;
                }
            }
        });

        // Preference key comes from the enum, so a renamed XML key must be renamed there too or
        // findPreference returns null here.
        Preference weatherPreference = findPreference(VoiceCommandsItem.PREF_VOICECOMMANDS_WEATHER.getKey());
        weatherPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Uri uri = Uri.parse(PAGE_ADDRESS_ACCUWEATHER);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // No ActivityNotFoundException handling here, unlike the news row; returning true
                // marks the click as consumed.
                startActivity(intent);
                return true;
            }
        });

        Preference newsPreference = findPreference(VoiceCommandsItem.PREF_VOICECOMMANDS_NEWS.getKey());
        newsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Stays false unless the installed app is actually launched, and that decides
                // whether the store page is opened below.
                boolean bStartSuccess = false;

                // PackageManager returns null when the package is not installed or has no launcher
                // activity, so null skips straight to the fallback.
                Intent i = mActivity.getPackageManager().getLaunchIntentForPackage(NEWS_APP_PACKAGE);
                if (i != null) {
                    try {
                        startActivity(i);
                        bStartSuccess = true;
                    } catch (ActivityNotFoundException e) {
                        // Only logged; the flag stays false so the store fallback still runs.
                        mLogger.error("ActivityNotFoundException");
                    }
                }
                if (!bStartSuccess) {
                    // Opens the package's store details page through the market scheme when the
                    // app could not be launched.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + NEWS_APP_PACKAGE));
                    startActivity(intent);
                }
                return true;
            }
        });
    }

    /**
     * Recomputes the list height during the second layout pass, summing each row's laid-out height
     * and measuring a fresh view only where no child view exists at that index.
     */
    private void settingHeight() {
        int totalHeight = 0;
        for (int i = 0; i < mListView.getAdapter().getCount(); i++) {
            // getChildAt indexes the views currently attached, so rows scrolled off or never
            // attached return null and are built again from the adapter.
            if (mListView.getChildAt(i) == null) {
                View child = mListView.getAdapter().getView(i, null, mListView);
                // A spec of 0 is UNSPECIFIED with size 0, so the row reports its natural height
                // without a width limit.
                child.measure(0, 0);
                totalHeight += child.getMeasuredHeight();
                mLogger.debug("totalHeight={} measure({})={}", totalHeight, i, child.getMeasuredHeight());
            } else {
                totalHeight += mListView.getChildAt(i).getHeight();
                mLogger.debug("totalHeight={} getChildAt({})={}", totalHeight, i, mListView.getChildAt(i).getHeight());
            }
        }
        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        // Adds one divider height between each pair of rows; for example rows of 48, 48 and 64
        // pixels with a 2-pixel divider give 160 + 2 × (3 − 1) = 164.
        params.height = totalHeight + (mListView.getDividerHeight() * (mPreferenceScreen.getRootAdapter().getCount() - 1));
        mListView.setLayoutParams(params);
    }

    /**
     * First layout pass: inflates every row from the screen's root adapter, measures it
     * unconstrained, and sets the list height to the sum plus dividers, then clears the list
     * padding so it adds nothing to that height.
     */
    private void measureListView() {
        int totalHeight = 0;
        int adapterCount = mPreferenceScreen.getRootAdapter().getCount();
        // Header and footer counts frame the range of indexes treated as ordinary rows in the loop
        // below.
        final int headerViewCount = mListView.getHeaderViewsCount();
        final int footerViewCount = mListView.getFooterViewsCount();

        for (int i = 0; i < adapterCount; i++) {
            View listItem = mPreferenceScreen.getRootAdapter().getView(i, null, mListView);

            // Indexes inside the header/footer bounds get WRAP_CONTENT params only if they are
            // ViewGroups; rows outside those bounds get AbsListView params with a width matching
            // the parent.
            if (i >= headerViewCount && i < adapterCount - footerViewCount) {
                if (listItem instanceof ViewGroup) {
                    listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            } else {
                listItem.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Both specs are UNSPECIFIED, so each row reports its full natural height; that height
            // feeds the running total.
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();

            mLogger.debug("totalHeight={} listItem.getMeasuredHeight({})={}", totalHeight, i, listItem.getMeasuredHeight());
        }

        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        // Same divider formula as settingHeight, so both passes size the list the same way for the
        // same row heights.
        params.height = totalHeight + (mListView.getDividerHeight() * (mPreferenceScreen.getRootAdapter().getCount() - 1));

        mListView.setLayoutParams(params);

        // リストの余白を0にする。
        mListView.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onResume() {
        // Titles are rebuilt on every resume so a locale change made while the screen was hidden
        // shows when it returns.
        super.onResume();

        // update VoiceCommandsFragment.
        VoiceCommandsCategoryItem[] arrayVoiceCategoryPrefs = VoiceCommandsCategoryItem.values();
        // Category titles are set without quote formatting.
        for (VoiceCommandsCategoryItem e : arrayVoiceCategoryPrefs) {
            updatePreferenceCategoryTitle(e.getKey());
        }
        VoiceCommandsItem[] arrayVoicePrefs = VoiceCommandsItem.values();
        // Item titles are wrapped in the localized quote format.
        for (VoiceCommandsItem e : arrayVoicePrefs) {
            updatePreferenceTitle(e.getKey());
        }
    }

    /**
     * Loads the string resource, converts it for the voice model's current locale through
     * ResourceUtil, and when isUsedCategory is true wraps it in the localized quote format.
     * Category headers pass false and individual phrases pass true.
     */
    private String getPreferenceTitle(int resource_id, boolean isUsedCategory) {
        String resString = getString(resource_id);
        if (resString != null) {
            // The locale's string form, such as en_US, is what ResourceUtil receives alongside the
            // text.
            Locale currentLocale = ((VoiceModel) mActivity.getModel(ModelType.VOICE)).getCurrentLocale();
            resString = ResourceUtil.getLangTypeString(mActivity, currentLocale.toString(), resString);
            // Wrap the sample phrase in the localized quote format.
            if (isUsedCategory) {
                String replaceResString =
                        ResourceUtil.getLangTypeString(mActivity, currentLocale.toString(), getResources().getString(R.string.sagent_samplephrase_quote));
                // The quote format must hold one %s; if it were “%s” and the phrase were What time
                // is it, the title would become “What time is it”.
                resString = String.format(replaceResString, resString);
            }
        }
        return resString;
    }

    /**
     * Sets a category header's title from the matching string resource; the key must match an enum
     * constant and a PreferenceGroup in the XML.
     */
    private void updatePreferenceCategoryTitle(String key) {
        PreferenceGroup categoryPref = (PreferenceGroup) getPreferenceScreen().findPreference(key);
        VoiceCommandsCategoryItem e = VoiceCommandsCategoryItem.fromKey(key);
        // Guava's checkNotNull throws NullPointerException when the key belongs to no enum
        // constant, before the switch could run on null.
        Preconditions.checkNotNull(e);

        // One case per enum constant; the default branch leaves the title unchanged for any
        // constant added later without a case.
        switch (e) {
        case PREF_VOICECOMMANDS_CATEGORY_TALK:
            categoryPref.setTitle(getPreferenceTitle(R.string.sagent_samplephrase_category_talk, false));
            break;
        case PREF_VOICECOMMANDS_CATEGORY_MESSAGE:
            categoryPref.setTitle(getPreferenceTitle(R.string.sagent_samplephrase_category_message, false));
            break;
        case PREF_VOICECOMMANDS_CATEGORY_INFO:
            categoryPref.setTitle(getPreferenceTitle(R.string.sagent_samplephrase_category_info, false));
            break;
        case PREF_VOICECOMMANDS_CATEGORY_SCHEDULE:
            categoryPref.setTitle(getPreferenceTitle(R.string.sagent_samplephrase_category_schedule, false));
            break;
        case PREF_VOICECOMMANDS_CATEGORY_NAVIGATION:
            categoryPref.setTitle(getPreferenceTitle(R.string.sagent_samplephrase_category_navi, false));
            break;
        case PREF_VOICECOMMANDS_CATEGORY_SEARCH:
            categoryPref.setTitle(getPreferenceTitle(R.string.sagent_samplephrase_category_search, false));
            break;
        case PREF_VOICECOMMANDS_CATEGORY_MUSIC:
            categoryPref.setTitle(getPreferenceTitle(R.string.sagent_samplephrase_category_music, false));
            break;
        case PREF_VOICECOMMANDS_CATEGORY_UTILITY:
            categoryPref.setTitle(getPreferenceTitle(R.string.sagent_samplephrase_category_utility, false));
            break;
        case PREF_VOICECOMMANDS_CATEGORY_HELP:
            categoryPref.setTitle(getPreferenceTitle(R.string.sagent_samplephrase_category_help, false));
            break;
        default:
            break;
        }
    }

    /**
     * Sets a phrase row's title, and for weather and news also a summary line, from string
     * resources matching the key.
     */
    private void updatePreferenceTitle(String key) {
        Preference pref = getPreferenceScreen().findPreference(key);
        VoiceCommandsItem e = VoiceCommandsItem.fromKey(key);
        Preconditions.checkNotNull(e);

        switch (e) {
        case PREF_VOICECOMMANDS_TALK:
            pref.setTitle(getPreferenceTitle(R.string.sagent_samplephrase_call, true));
            break;
        case PREF_VOICECOMMANDS_MISSEDCALL:
            pref.setTitle(getPreferenceTitle(R.string.sagent_samplephrase_missedcall, true));
            break;
        case PREF_VOICECOMMANDS_CALLBACK:
            pref.setTitle(getPreferenceTitle(R.string.sagent_samplephrase_callback, true));
            break;
        case PREF_VOICECOMMANDS_READSMS:
            pref.setTitle(getPreferenceTitle(R.string.sagent_samplephrase_readsms, true));
            break;
        case PREF_VOICECOMMANDS_SENDSMS:
            pref.setTitle(getPreferenceTitle(R.string.sagent_samplephrase_sendsms, true));
            break;
        case PREF_VOICECOMMANDS_DATE:
            pref.setTitle(getPreferenceTitle(R.string.sagent_samplephrase_date, true));
            break;
        case PREF_VOICECOMMANDS_TIME:
            pref.setTitle(getPreferenceTitle(R.string.sagent_samplephrase_time, true));
            break;
        case PREF_VOICECOMMANDS_WEATHER:
            pref.setTitle(getPreferenceTitle(R.string.sagent_samplephrase_weather, true));
            // The weather row alone gets an icon as well as a summary; its click handler is
            // attached in onViewCreated.
            pref.setSummary(R.string.sagent_weather_poweredby);
            pref.setIcon(R.drawable.sagent_accuweather_logo);
            break;
        case PREF_VOICECOMMANDS_NEWS:
            pref.setTitle(getPreferenceTitle(R.string.sagent_samplephrase_news, true));
            pref.setSummary(R.string.sagent_news_poweredby);
            break;
        case PREF_VOICECOMMANDS_READSCHEDULE:
            pref.setTitle(getPreferenceTitle(R.string.sagent_samplephrase_readschedule, true));
            break;
        case PREF_VOICECOMMANDS_MAKESCHEDULE:
            pref.setTitle(getPreferenceTitle(R.string.sagent_samplephrase_makeschedule, true));
            break;
        case PREF_VOICECOMMANDS_NAVIEXE:
            pref.setTitle(getPreferenceTitle(R.string.sagent_samplephrase_naviexe, true));
            break;
        case PREF_VOICECOMMANDS_MAPEXE:
            pref.setTitle(getPreferenceTitle(R.string.sagent_samplephrase_mapexe, true));
            break;
        case PREF_VOICECOMMANDS_WIKIPEDIA:
            pref.setTitle(getPreferenceTitle(R.string.sagent_samplephrase_wikipedia, true));
            break;
        case PREF_VOICECOMMANDS_MUSIC:
            pref.setTitle(getPreferenceTitle(R.string.sagent_samplephrase_music, true));
            break;
        case PREF_VOICECOMMANDS_ALARM:
            pref.setTitle(getPreferenceTitle(R.string.sagent_samplephrase_alarm, true));
            break;
        case PREF_VOICECOMMANDS_TIMER:
            pref.setTitle(getPreferenceTitle(R.string.sagent_samplephrase_timer, true));
            break;
        case PREF_VOICECOMMANDS_BATTERY:
            pref.setTitle(getPreferenceTitle(R.string.sagent_samplephrase_battery, true));
            break;
        case PREF_VOICECOMMANDS_FINDAPHONE:
            pref.setTitle(getPreferenceTitle(R.string.sagent_samplephrase_findaphone, true));
            break;
        case PREF_VOICECOMMANDS_HELP:
            pref.setTitle(getPreferenceTitle(R.string.sagent_samplephrase_help, true));
            break;
        default:
            break;
        }
    }

    /**
     * Voice commands category preference keys.
     */
    public enum VoiceCommandsCategoryItem {
        /**
         * Each constant carries the exact key used in the preference XML; declaration order is the
         * order onResume updates them.
         */
        PREF_VOICECOMMANDS_CATEGORY_TALK("prefkey_voice_commands_category_talk"),
        PREF_VOICECOMMANDS_CATEGORY_MESSAGE("prefkey_voice_commands_category_message"),
        PREF_VOICECOMMANDS_CATEGORY_INFO("prefkey_voice_commands_category_info"),
        PREF_VOICECOMMANDS_CATEGORY_SCHEDULE("prefkey_voice_commands_category_schedule"),
        PREF_VOICECOMMANDS_CATEGORY_NAVIGATION("prefkey_voice_commands_category_navi"),
        PREF_VOICECOMMANDS_CATEGORY_SEARCH("prefkey_voice_commands_category_search"),
        PREF_VOICECOMMANDS_CATEGORY_MUSIC("prefkey_voice_commands_category_music"),
        PREF_VOICECOMMANDS_CATEGORY_UTILITY("prefkey_voice_commands_category_utility"),
        PREF_VOICECOMMANDS_CATEGORY_HELP("prefkey_voice_commands_category_help");

        /**
         * Set only by the constructor and read by getKey and fromKey.
         */
        private String mKey;

        /**
         * Constructor
         */
        private VoiceCommandsCategoryItem(String key) {
            mKey = key;
        }

        /**
         * Returns key of preference.
         */
        public String getKey() {
            return mKey;
        }

        /**
         * Returns VoiceCommandsCategoryItem with preference key.
         * 
         * @param preferenceKey
         *            key of preference
         */
        public static VoiceCommandsCategoryItem fromKey(String preferenceKey) {
            // Linear scan over all constants; returns null for an unknown key or a null argument,
            // since equals(null) is false for every stored key.
            for (VoiceCommandsCategoryItem value : values()) {
                if (value.mKey.equals(preferenceKey)) {
                    return value;
                }
            }
            return null;
        }
    }

    /**
     * Voice commands preference keys.
     */
    public enum VoiceCommandsItem {
        /**
         * Each constant carries the exact key of one phrase row in the preference XML; the weather
         * and news keys also get click handlers.
         */
        PREF_VOICECOMMANDS_TALK("prefkey_voice_commands_call"),
        PREF_VOICECOMMANDS_MISSEDCALL("prefkey_voice_commands_missedcall"),
        PREF_VOICECOMMANDS_CALLBACK("prefkey_voice_commands_callback"),
        PREF_VOICECOMMANDS_READSMS("prefkey_voice_commands_readsms"),
        PREF_VOICECOMMANDS_SENDSMS("prefkey_voice_commands_sendsms"),
        PREF_VOICECOMMANDS_DATE("prefkey_voice_commands_date"),
        PREF_VOICECOMMANDS_TIME("prefkey_voice_commands_time"),
        PREF_VOICECOMMANDS_WEATHER("prefkey_voice_commands_weather"),
        PREF_VOICECOMMANDS_NEWS("prefkey_voice_commands_news"),
        PREF_VOICECOMMANDS_READSCHEDULE("prefkey_voice_commands_readschedule"),
        PREF_VOICECOMMANDS_MAKESCHEDULE("prefkey_voice_commands_makeschedule"),
        PREF_VOICECOMMANDS_NAVIEXE("prefkey_voice_commands_naviexe"),
        PREF_VOICECOMMANDS_MAPEXE("prefkey_voice_commands_mapexe"),
        PREF_VOICECOMMANDS_WIKIPEDIA("prefkey_voice_commands_wikipedia"),
        PREF_VOICECOMMANDS_MUSIC("prefkey_voice_commands_music"),
        PREF_VOICECOMMANDS_ALARM("prefkey_voice_commands_alarm"),
        PREF_VOICECOMMANDS_TIMER("prefkey_voice_commands_timer"),
        PREF_VOICECOMMANDS_BATTERY("prefkey_voice_commands_battery"),
        PREF_VOICECOMMANDS_FINDAPHONE("prefkey_voice_commands_findaphone"),
        PREF_VOICECOMMANDS_HELP("prefkey_voice_commands_help");

        /**
         * Set only by the constructor and read by getKey and fromKey.
         */
        private String mKey;

        /**
         * Constructor
         */
        private VoiceCommandsItem(String key) {
            mKey = key;
        }

        /**
         * Returns key of preference.
         */
        public String getKey() {
            return mKey;
        }

        /**
         * Returns VoiceCommandsItem with preference key.
         * 
         * @param preferenceKey
         *            key of preference
         */
        public static VoiceCommandsItem fromKey(String preferenceKey) {
            // Linear scan returning the first constant whose key equals the argument; unmatched or
            // null keys yield null, which callers reject with checkNotNull.
            for (VoiceCommandsItem value : values()) {
                if (value.mKey.equals(preferenceKey)) {
                    return value;
                }
            }
            return null;
        }
    }
}
