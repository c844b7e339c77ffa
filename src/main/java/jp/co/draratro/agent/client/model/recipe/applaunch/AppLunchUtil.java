package jp.co.draratro.agent.client.model.recipe.applaunch;

import android.content.Context;

import com.google.common.base.Preconditions;

import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.PresenterParam;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;

/**
 * Finds the package of a spoken app name: first among the utterances the user registered, then
 * among the labels of the installed launcher apps.
 */
public class AppLunchUtil {

    private final PresenterParam mPresenterParam;

    public AppLunchUtil(final PresenterParam param) {
        mPresenterParam = Preconditions.checkNotNull(param);
    }

    /**
     * @param appName spoken app name
     * @param context context used to list installed apps
     * @return package name, or null if nothing matches
     */
    public String convertAppName2Package(final String appName, final Context context) {
        if (appName == null) {
            return null;
        }
        final UserSettingModel userSettingModel = mPresenterParam.getModel(ModelType.USER_SETTING);
        final AppLunchNamePackage namePackage = new AppLunchNamePackage();
        namePackage.fromJsonStringToItem(userSettingModel.getAppLaunchUtterancePackageList());
        return namePackage.utteranceTarget2Package(appName, context);
    }
}
