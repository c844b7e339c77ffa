/*
 * Shows the location settings screen, with a GPS checkbox and an entry that opens the manual
 * location picker. On view creation and on every resume, it reads the GPS flag from
 * KiziUserSettingModel, sets the checkbox and pushes a weather location to the setting controller.
 * With GPS on it sends an empty key and summary, and with GPS off it sends the stored manual key
 * and summary. Toggling the checkbox saves the flag to the model and pushes again. Tapping the
 * location entry opens LocationManualSettingActivity, and its summary shows the stored manual
 * summary.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.controller.ClientSettingController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.kizi.activities.LocationManualSettingActivity;
import jp.co.draratro.agent.kizi.activities.LocationSettingActivity;
import jp.co.draratro.agent.kizi.model.setting.KiziUserSettingModel;
import jp.co.draratro.agent.kizi.utils.SAgentClientSetting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocationSettingFragment extends PreferenceFragment {
    private final Logger mLogger = LoggerFactory.getLogger(LocationSettingFragment.class);

    private KiziUserSettingModel mUserSettingModel;

    private LocationSettingActivity mActivity;
    private ClientSettingController mSettingController;


    @Override
    public void onResume() {
        mLogger.debug("onResume is called.");
        super.onResume();
        // Re-running the setup on resume refreshes the summary and the controller's location after
        // returning from the manual picker. On first display it runs twice, once from
        // onViewCreated and once here.
        initLocationSettingLayout();
    }

    @Override
    public void onAttach(Context context) {
        mLogger.debug("onAttach(Context context) is called.");
        super.onAttach(context);
        // onAttach(Context) exists only from API 23, so on those levels this is where mActivity is
        // set, through getActivity().
        onAttachActivity(getActivity());
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        mLogger.debug("onAttach is called.");
        super.onAttach(activity);
        // On API 23 and above, onAttach(Context) already assigns mActivity, so this path returns
        // early. Below that level, only this callback supplies the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Do not call for API Level 23 or above
            return;
        }
        onAttachActivity(activity);
    }

    private void onAttachActivity(Activity activity) {
        mLogger.debug("onAttachActivity is called.");
        // The cast throws ClassCastException if the host is not a LocationSettingActivity, since
        // getController and getModel are called on that type.
        mActivity = LocationSettingActivity.class.cast(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mLogger.debug("onCreate is called.");
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.sagent_location_setting);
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

        // Both must be set before initLocationSettingLayout, which reads the model and calls the
        // controller.
        mSettingController = mActivity.getController(SAgentControllerFactory.ControllerType.SETTING);
        mUserSettingModel = mActivity.getModel(ModelType.USER_SETTING);

        initLocationSettingLayout();
    }

    /**
     * 画面の初期化を行う.
     */
    private void initLocationSettingLayout() {
        mLogger.debug("initLocationSettingLayout is called.");

        // GPS
        CheckBoxPreference gpsPref = (CheckBoxPreference) findPreference(SettingItem.PREF_GPS.getKey());
        // ユーザー設定情報を読み込んで反映
        gpsPref.setChecked(mUserSettingModel.getLocationGps());
        // The location is pushed every time the layout is initialised, not only when the checkbox
        // changes.
        togglemManualArea(mUserSettingModel.getLocationGps());

        /**
         * GPSのオンオフ時に呼ばれる.
         */
        gpsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The new checkbox value is turned into a boolean through its string form, saved
                // to the model and then applied.
                boolean gpsOnOff = Boolean.parseBoolean(newValue.toString());
                mUserSettingModel.setLocationGps(gpsOnOff);
                togglemManualArea(gpsOnOff);

                // Returning true accepts the change so the checkbox shows the new state.
                return true;
            }
        });

        Preference locationPref = findPreference(SettingItem.PREF_LOCATION.getKey());
        // The summary is the title string, a space and the stored manual summary; it is rebuilt on
        // each resume.
        locationPref.setSummary(getSummaryArea());
        locationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getActivity(), LocationManualSettingActivity.class));

                return true;
            }
        });
    }

    /**
     * GPSのオンオフに対応した都市名の設定を行う.
     *
     * @param gpsOnOff GPS ONならtrue
     */
    private void togglemManualArea(boolean gpsOnOff) {
        if (gpsOnOff) {
            // With GPS on, the controller receives empty strings for both key and summary instead
            // of a stored location.
            mSettingController.setWeatherLocation("", "");
            mLogger.debug("togglemManualArea setWeatherLocation \"\"");
        } else {
            mSettingController.setWeatherLocation(SAgentClientSetting.getAreaManualKey(mActivity),
                    SAgentClientSetting.getAreaManualSummary(mActivity));
            mLogger.debug("togglemManualArea setWeatherLocation " + SAgentClientSetting.getAreaManualKey(mActivity) + " " +
                    SAgentClientSetting.getAreaManualSummary(mActivity));
        }
    }

    /**
     * 地域名（都市名）のサマリを取得する.
     *
     * @return 地域名（都市名）のサマリ
     */
    private String getSummaryArea() {
        // Read from the stored setting each call, so it reflects the last entry saved by the
        // manual picker.
        return mActivity.getString(R.string.sagent_setting_loc_current_title) + " " +
                SAgentClientSetting.getAreaManualSummary(mActivity);
    }

    /**
     * PreferenceのLayoutに対して生成されるLinearLayoutのpaddingを削除する.
     * 自身の保持するPreferenceが入れ替わる度に呼ぶ必要あり.
     *
     * @param baseLayout Preferenceを保持するベースとなるLayout
     */
    private void resetLayoutPadding(View baseLayout) {
        // Only a LinearLayout root with at least one child is handled, by zeroing its first
        // child's padding; otherwise the miss is logged.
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

    /**
     * Preference keys used to look up the two entries in R.xml.sagent_location_setting; each must
     * match a key in that resource.
     */
    public enum SettingItem {
        PREF_GPS("prefkey_gps_setting"),
        PREF_LOCATION("prefkey_loc_manual_setting")
        ;

        private final String mKey;
        SettingItem(String key) {
            mKey = key;
        }

        public String getKey() {
            return mKey;
        }
    }

}
