/*
 * Shows a preference screen that lists previously chosen manual weather locations and turns the
 * toolbar's search item into a location search box. Tapping a history entry, or picking a
 * candidate from a search-result dialog, saves that entry through
 * SAgentClientSetting.addAreaManual. It then reads the stored key and summary back, hands them to
 * the setting controller's setWeatherLocation, starts LocationSettingActivity and finishes the
 * host activity. Submitting a query starts an SAgentClientSearchLocation task built with this
 * fragment, and the public searchLocationResult parses its JSON reply with Gson before showing the
 * dialog. mSearchTask is the shared state that allows only one search at a time; it is cleared on
 * result, on searchLocationCancel and on pause. Entries are kept as "name / country
 * (area)[KEY]key" strings, and everything from [KEY] on is stripped for display.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.draratro.csx.sagent.recipe.common.weather.accuweather.AccuWeatherLocationInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.controller.ClientSettingController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.utils.ResourceUtil;
import jp.co.draratro.agent.kizi.activities.LocationManualSettingActivity;
import jp.co.draratro.agent.kizi.activities.LocationSettingActivity;
import jp.co.draratro.agent.kizi.utils.SAgentClientSearchLocation;
import jp.co.draratro.agent.kizi.utils.SAgentClientSetting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocationManualSettingFragment extends PreferenceFragment {
    private final Logger mLogger = LoggerFactory.getLogger(LocationManualSettingFragment.class);

    /**
     * Marks where the display text of a stored entry ends and the location key begins. Splitting
     * uses the regex "\[KEY]", with the bracket escaped so it is matched literally. For example,
     * "Shinjuku / Japan (Tokyo)[KEY]123" splits into "Shinjuku / Japan (Tokyo)" and "123".
     */
    private static final String KEY_SEPARATOR = "[KEY]";

    private LocationManualSettingActivity mActivity;
    private ClientSettingController mSettingController;
    private SearchView mSearchView;
    private String mSearchName;
    /**
     * Full stored-format entries for the most recent result dialog. The dialog's click handler
     * indexes this array with the tapped position, so it must stay in the same order as the
     * display array built from it by getLocationViewItems.
     */
    private String[] mItemList;
    /**
     * Non-null while a search is outstanding; searchWeatherLocation ignores new queries until this
     * is cleared.
     */
    private SAgentClientSearchLocation mSearchTask = null;

    /**
     * Any occurrence of this character in a built entry is replaced by "?" in getLocation.
     */
    private final String LIST_SEPARATOR = ";";

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mLogger.debug("onConfigurationChanged is called.");
        // Rebuilds the history list and re-applies the toolbar search setup. It relies on
        // mActivity and mSettingController having been set by onAttach and onViewCreated.
        initLayout();
    }

    @Override
    public void onAttach(Activity activity) {
        mLogger.debug("onAttach() is called.");
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a LocationManualSettingActivity,
        // because getController is called on that type later.
        mActivity = LocationManualSettingActivity.class.cast(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mLogger.debug("onCreate() is called.");
        super.onCreate(savedInstanceState);

        // This resource must contain the category keyed "prefcategorykey_loc_history", which
        // initLayout looks up; otherwise initLayout would dereference null.
        addPreferencesFromResource(R.xml.sagent_location_setting_history);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // PreferenceFragmentが生成するListViewの余白が気になるため、内部で生成されるLinearLayoutのpaddingを削除する.
        resetLayoutPadding(view);

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fetched before initLayout because the history and dialog click handlers call
        // setWeatherLocation on it.
        mSettingController = mActivity.getController(SAgentControllerFactory.ControllerType.SETTING);

        initLayout();
    }


    /**
     * 画面の初期化を行う.
     */
    private void initLayout() {
        // history
        PreferenceCategory historyAreaCategory = (PreferenceCategory) findPreference("prefcategorykey_loc_history");
        // Clearing first keeps repeated calls, for example after a configuration change, from
        // adding the same entries twice.
        historyAreaCategory.removeAll();

        String[] itemList = SAgentClientSetting.getAreaManual(mActivity);

        if (itemList != null && itemList.length > 0) {
            // Each stored entry becomes one row whose title is only the text before [KEY]. The
            // loop variable is final so the click handler can save the exact full string.
            for (final String item : itemList) {
                Preference pref = new Preference(mActivity);
                pref.setTitle(getLocationItems(item));
                pref.setLayoutResource(R.layout.sagent_custom_multi_line_preference);
                historyAreaCategory.addPreference(pref);
                pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The entry is saved first, and the key and summary are then read back
                        // from settings rather than parsed from the item. The controller therefore
                        // receives whatever addAreaManual stored.
                        SAgentClientSetting.addAreaManual(mActivity, item);
                        mSettingController.setWeatherLocation(SAgentClientSetting.getAreaManualKey(mActivity),
                                SAgentClientSetting.getAreaManualSummary(mActivity));

                        // The location setting screen is started before this activity finishes, so
                        // the user lands back there with the new choice applied.
                        startActivity(new Intent(getActivity(), LocationSettingActivity.class));
                        mActivity.finish();

                        return true;
                    }
                });
            }
        }

        // If the host layout has no toolbar, the whole search box setup is skipped and only the
        // history list is usable.
        Toolbar toolbar = (Toolbar)mActivity.findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.findViewById(R.id.title).setVisibility(View.GONE);

            MenuItem searchItem = toolbar.getMenu().findItem(R.id.menu_search);
            mSearchView = (SearchView)searchItem.getActionView();

            final ImageView closeBtnIcon = (ImageView)mSearchView.findViewById(R.id.search_close_btn);
            final ImageView magIcon = (ImageView)mSearchView.findViewById(R.id.search_mag_icon);
            final SearchView.SearchAutoComplete searchText = (SearchView.SearchAutoComplete)mSearchView.findViewById(R.id.search_src_text);

            // Keeps the search field expanded instead of collapsing it to an icon.
            mSearchView.setIconifiedByDefault(false);

            mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    mLogger.debug("onClose()");
                    return false;
                }
            });

            // ウィンドウ生成時の初期化
            closeBtnIcon.setVisibility(View.INVISIBLE);
            // Removes the magnifier drawable and shows the hint text in the secondary white colour
            // when the window is first set up.
            magIcon.setImageDrawable(null);
            mSearchView.setQueryHint(getString(R.string.sagent_setting_loc_current_placehld));
            mSearchView.setIconified(false);
            searchText.setHintTextColor(ResourceUtil.getColor(mActivity, R.color.sagent_font_secondary_white));
            mSearchView.setVisibility(View.VISIBLE);

            // Both callbacks return false, which leaves the SearchView's default handling in
            // place.
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    mLogger.debug("onQueryTextSubmit");
                    hideSoftKeyboard(mSearchView);

                    // The query is kept so the result dialog can use it as its title.
                    mSearchName = query;
                    // If a search is already running, this query is dropped and no new search
                    // starts.
                    searchWeatherLocation(mSearchName);

                    // The clear button is shown only when there is text, so an empty query leaves
                    // it hidden.
                    if (query.length() > 0) {
                        closeBtnIcon.setVisibility(View.VISIBLE);
                    } else {
                        closeBtnIcon.setVisibility(View.INVISIBLE);
                    }

                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (newText.length() > 0) {
                        closeBtnIcon.setVisibility(View.VISIBLE);
                    } else {
                        closeBtnIcon.setVisibility(View.INVISIBLE);
                    }

                    return false;
                }
            });

            searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Any focus change hides the clear button, even if text remains; it reappears
                    // on the next text change.
                    closeBtnIcon.setVisibility(View.INVISIBLE);

                    if (hasFocus) {
                        mLogger.debug("hasFocus is true.");
                        showSoftKeyboard(v);
                    } else {
                        hideSoftKeyboard(v);
                    }
                }
            });

        }
    }

    @Override
    public void onPause() {
        mLogger.debug("onPause is called.");
        super.onPause();

        // Cancels a search still running when the screen pauses and drops the reference, so a
        // later submit can start a fresh search.
        if (mSearchTask != null) {
            mSearchTask.cancel(false);
            mSearchTask = null;
        }
    }

    @Override
    public void onDestroyView() {
        mLogger.debug("onDestroyView is called.");
        super.onDestroyView();

        if (mSearchView != null) {
            // The second argument is false, so clearing the text does not submit a query.
            mSearchView.setQuery("", false);
        }
    }


    /**
     * ソフトキーボードの表示.
     *
     * @param view
     */
    private void showSoftKeyboard(View view) {
        InputMethodManager im = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * ソフトキーボードの非表示.
     *
     * @param view
     */
    private void hideSoftKeyboard(View view) {
        InputMethodManager im = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 履歴から都市名だけ抜き出す.
     *
     * @param item 取得先の都市設定
     * @return 都市設定
     */
    private String getLocationItems(String item) {
        String[] items = null;
        String city = null;
        if (item != null) {
            // Returns null for a null item. A string without the separator comes back whole, and
            // otherwise only the part before the first [KEY] is returned.
            items = item.split("\\" + KEY_SEPARATOR);
            if (items.length > 0) {
                city = items[0];
            }
        }

        return city;
    }

    /**
     * 検索結果のダイアログを表示する.
     *
     * @param list 検索した天気情報
     */
    private void showResultDialog(List<AccuWeatherLocationInfo> list) {

        boolean emptyList = false;

        // A null or empty list falls through to the "no candidate" message dialog.
        if (list != null && list.size() != 0) {

            List<String> localeList = new ArrayList<>();
            String localSummary;
            String locale;
            String key;

            for (int i = 0; i < list.size(); i++) {
                AccuWeatherLocationInfo.CountryInfo country = list.get(i).getCountry();
                AccuWeatherLocationInfo.AdministrativeAreaInfo administrativeArea = list.get(i).getAdministrativeArea();

                locale = list.get(i).getLocalizedName();
                key = list.get(i).getKey();
                // Candidates with no country, no administrative area or no key are skipped. If
                // every candidate is skipped, the "no candidate" dialog is shown.
                if (country == null || administrativeArea == null || key == null) {
                    continue;
                }

                // For example, country "Japan" with area "Tokyo" and name "Shinjuku" with key
                // "123" gives "Shinjuku / Japan (Tokyo)[KEY]123".
                localSummary = getArea(country.getLocalizedName(), administrativeArea.getLocalizedName());
                String settingSummary = getLocation(locale, localSummary, key);
                localeList.add(settingSummary);
            }

            if (localeList.size() > 0) {
                mItemList = localeList.toArray(new String[localeList.size()]);
                // Setting emptyList to true here means at least one candidate was built; the
                // branch below shows the selection dialog only in that case.
                emptyList = true;
            } else {
                mLogger.debug("list.size(0)");
            }
        } else {
            mLogger.debug("localeList ERROR");
        }

        if (emptyList) {

            // A list dialog titled with the submitted query that shows only the display part of
            // each candidate. The tapped position maps back into mItemList to get the full entry.
            new AlertDialog.Builder(getActivity())
                    .setTitle(mSearchName)
                    .setItems(getLocationViewItems(mItemList), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Uses the same save, read-back and navigate sequence as a history
                            // tap, but with the full entry chosen from the search results.
                            SAgentClientSetting.addAreaManual(mActivity, mItemList[which]);
                            mSettingController.setWeatherLocation(
                                    SAgentClientSetting.getAreaManualKey(mActivity),
                                    SAgentClientSetting.getAreaManualSummary(mActivity));
                            mLogger.debug("showResultDialog setWeatherLocation " + SAgentClientSetting.getAreaManualKey(mActivity) + " " +
                                    SAgentClientSetting.getAreaManualSummary(mActivity));
                            startActivity(new Intent(getActivity(), LocationSettingActivity.class));
                            mActivity.finish();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    })
                    .show();
        } else {
            // The message is resolved through ResourceUtil.getLangTypeString using the default
            // locale's string form. The OK button simply cancels the dialog.
            new AlertDialog.Builder(getActivity())
                    .setMessage(ResourceUtil.getLangTypeString(mActivity,
                            Locale.getDefault().toString(),
                            getString(R.string.sagent_error_no_loc_candidate)))
                    .setPositiveButton(R.string.sagent_btn_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    })
                    .show();
        }
    }

    /**
     * 位置情報を作成する.
     *
     * @param locale 検索名
     * @param summary (国名/地域)
     * @param key キー
     * @return 位置情報
     */
    private String getLocation(String locale, String summary, String key) {
        // Builds "name / summary[KEY]key". For example, ("Paris", "France (Ile-de-France)", "7")
        // gives "Paris / France (Ile-de-France)[KEY]7".
        String location = locale + " / " + summary + KEY_SEPARATOR + key;
        // The replacement covers the whole string, including the key part after [KEY].
        location = location.replace(LIST_SEPARATOR, "?");
        return location;
    }

    /**
     * 国名/地域の地域名作成.
     *
     * @param country 国名
     * @param administrativeArea 地域名
     * @return 国名/地域
     */
    private String getArea(String country, String administrativeArea) {
        String area;
        // An empty area name yields the country alone, for example "France". Otherwise the area is
        // added in brackets, for example "France (Ile-de-France)".
        if (administrativeArea.isEmpty()) {
            area = country;
        } else {
            area = country + " (" + administrativeArea + ")";
        }
        return area;
    }

    /**
     * 表示用の地域名リストを取得する.
     *
     * @param items 取得元のリスト
     * @return 表示用の地域名リスト
     */
    private String[] getLocationViewItems(String[] items) {

        // Returns null for a null or empty input; otherwise it returns one display name per entry,
        // in the same order.
        String[] itemList = null;
        List<String> localeList = new ArrayList();

        if (items != null && items.length > 0) {
            mLogger.debug("getLocationViewItems items.length=" + items.length);
            for (String item : items) {
                String[] splitItems = item.split("\\" + KEY_SEPARATOR);
                if (splitItems.length > 0) {
                    localeList.add(splitItems[0]);
                }
            }

            itemList = localeList.toArray(new String[localeList.size()]);
        }

        return itemList;
    }

    /**
     * 天気の位置情報を検索する.
     *
     * @param word 検索ワード
     */
    private void searchWeatherLocation(String word) {
        // Only one search runs at a time; a query submitted while mSearchTask is set is ignored.
        if (mSearchTask == null) {
            mSearchTask = new SAgentClientSearchLocation(this);
            try {
                // The search word is passed as a single-element array. A
                // RejectedExecutionException from execute is only logged.
                mSearchTask.execute(new String[] { word });
            } catch (RejectedExecutionException e) {
                mLogger.error("searchWeatherLocation : RejectedExecutionException occurred!");
            }
        }
    }

    /**
     * 天気の位置情報検索をキャンセルする.
     */
    public void searchLocationCancel() {
        // Dropping the reference lets the next submitted query start a new search.
        mSearchTask = null;
    }

    /**
     * 天気の位置情報検索の結果を表示する.
     *
     * @param jsonStr 天気の情報
     */
    public void searchLocationResult(String jsonStr) {
        mLogger.info("readUrlResult() jsonStr = " + jsonStr);

        List<AccuWeatherLocationInfo> list = null;

        // A null reply or malformed JSON leaves list null, which leads to the "no candidate"
        // dialog.
        if (jsonStr != null) {
            try {
                Gson gson = new Gson();

                // キャストチェックに対応するためにTypeTokenは必須
                Type listType = new TypeToken<List<AccuWeatherLocationInfo>>() {}.getType();
                list = gson.fromJson(jsonStr, listType);

            } catch (JsonSyntaxException e) {
                mLogger.debug("JsonSyntaxException {}" + e.getMessage());
            }
        }

        showResultDialog(list);

        // Cleared only after the dialog is shown, so no new search can start while the result is
        // being handled.
        mSearchTask = null;
    }

    /**
     * PreferenceのLayoutに対して生成されるLinearLayoutのpaddingを削除する.
     * 自身の保持するPreferenceが入れ替わる度に呼ぶ必要あり.
     *
     * @param baseLayout Preferenceを保持するベースとなるLayout
     */

    private void resetLayoutPadding(View baseLayout) {
        // Only a LinearLayout root with at least one child is handled; its first child's padding
        // is set to zero. Any other shape is just logged.
        if (baseLayout != null && LinearLayout.class.isInstance(baseLayout)) {
            LinearLayout targetLayout = (LinearLayout) baseLayout;
            if (targetLayout.getChildCount() > 0) {
                View layout = targetLayout.getChildAt(0);
                layout.setPadding(0, 0, 0, 0);
                return;
            }
        }
        mLogger.error("resetLayoutPadding() Target layout not found!");
    }
}
