/*
 * Chooses a navigation app from two candidates, whose package names are entries 0 and 1 of a
 * resource array, by looking for them among the apps that have a launcher activity. The
 * constructor fetches the setting controller and user setting model from the activity.
 * refreshSetting uses the install checks to keep the saved choice if it is still installed, switch
 * to the other app if only that one is, or fall back to ID_NAVI_APP_NOTHING. It writes the choice
 * to the model, and passes it to the controller only when an app was found.
 */
package jp.co.draratro.agent.kizi.utils;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.BaseActivity;
import jp.co.draratro.agent.client.controller.ClientSettingController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.kizi.model.setting.KiziUserSettingModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SetNavi App Function
 */
public class SAgentSetNaviUtil {

    /**
     * ID of navigation application
     */
    public static final int ID_NAVI_APP_NOTHING = -1; // unset

    /** SAgent app id google. */
    public static final int ID_MAP_APP_GOOGLE = Integer.parseInt("0");

    /** SAgent app id waze. */
    public static final int ID_MAP_APP_WAZE = Integer.parseInt("1");

    /** The constant ID_MAP_APP_VALUES. */
    public static final int[] ID_MAP_APP_VALUES = new int[] { ID_MAP_APP_GOOGLE, ID_MAP_APP_WAZE };

    /** The constant LOGGER. */
    private final Logger mLogger = LoggerFactory.getLogger(SAgentSetNaviUtil.class);

    /** BaseActivity. */
    private BaseActivity mActivity;

    /** KiziUserSettingModel. */
    private KiziUserSettingModel mUserSettingModel;

    /** ClientSettingController. */
    private ClientSettingController mSettingController;

    /**
     * Constructor
     * @param activity base activity
     */
    public SAgentSetNaviUtil(BaseActivity activity) {
        super();
        // The controller and model are looked up once, with casts to their concrete types, and
        // reused by refreshSetting.
        mActivity = activity;

        // Get Controller
        mSettingController = (ClientSettingController) mActivity
                .getController(SAgentControllerFactory.ControllerType.SETTING);

        // Get Model
        mUserSettingModel = (KiziUserSettingModel) mActivity.getModel(ModelType.USER_SETTING);
    }

    /**
     * Check if Google Map is installed.
     */
    public boolean isInstalledGoogleMap() {

        //Get installed launcher apps
        List<ResolveInfo> lstResolveInfo = getResolveInfo();

        if (lstResolveInfo != null) {
            //determine Google Map
            for (ResolveInfo resolveinfo : lstResolveInfo) {
                // A match needs the exact package name from entry 0 of sagent_navi_app_package;
                // the array is re-read on each loop pass.
                if (resolveinfo.activityInfo.packageName
                        .equals(mActivity.getResources().getStringArray(R.array.sagent_navi_app_package)[0])) {

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Check if Waze is installed.
     */
    public boolean isInstalledWaze() {

        //Get installed launcher apps
        List<ResolveInfo> lstResolveInfo = getResolveInfo();

        if (lstResolveInfo != null) {
            //determine Waze
            for (ResolveInfo resolveinfo : lstResolveInfo) {
                // Same check as isInstalledGoogleMap but against entry 1 of the package array.
                if (resolveinfo.activityInfo.packageName
                        .equals(mActivity.getResources().getStringArray(R.array.sagent_navi_app_package)[1])) {

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Get Resolve Info
     */
    private List<ResolveInfo> getResolveInfo() {
        List<ResolveInfo> list = null;
        final PackageManager pm = mActivity.getPackageManager();
        // A MAIN/LAUNCHER query lists only apps with a launcher entry, so an app installed without
        // a launcher icon counts as not installed. Each install check repeats this query.
        final Intent launcher = new Intent(Intent.ACTION_MAIN, null);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        list = pm.queryIntentActivities(launcher, 0);
        return list;
    }

    /**
     * Refresh Setting
     */
    public void refreshSetting() {
        //Get current navi app id from the user setting model
        int mapAppId = mUserSettingModel.getNaviApp();
        // Any saved value other than the three known IDs leaves this unset, so the model is reset
        // to ID_NAVI_APP_NOTHING.
        int choiceMapAppId = ID_NAVI_APP_NOTHING;

        // With no saved choice, Google Maps wins over Waze when both are installed.
        if (mapAppId == ID_NAVI_APP_NOTHING) {
            if (isInstalledGoogleMap()) {
                choiceMapAppId = ID_MAP_APP_GOOGLE;
            } else if (isInstalledWaze()) {
                choiceMapAppId = ID_MAP_APP_WAZE;
            }

        } else if (mapAppId == ID_MAP_APP_GOOGLE) {
            if (isInstalledGoogleMap()) {
                choiceMapAppId = ID_MAP_APP_GOOGLE;
            } else if (isInstalledWaze()) {
                choiceMapAppId = ID_MAP_APP_WAZE;
            }
        } else if (mapAppId == ID_MAP_APP_WAZE) {
            // A saved Waze choice is kept while Waze is installed; Google Maps is used only as the
            // fallback.
            if (isInstalledWaze()) {
                choiceMapAppId = ID_MAP_APP_WAZE;
            } else if (isInstalledGoogleMap()) {
                choiceMapAppId = ID_MAP_APP_GOOGLE;
            }
        }
        // The model is updated even when no app is found, clearing an earlier choice whose app is
        // gone.
        mUserSettingModel.setNaviApp(choiceMapAppId);

        if (choiceMapAppId != ID_NAVI_APP_NOTHING) {
            // The controller is only told about a real app ID, never ID_NAVI_APP_NOTHING.
            mSettingController.setMapApp(choiceMapAppId);
        }
    }

}
