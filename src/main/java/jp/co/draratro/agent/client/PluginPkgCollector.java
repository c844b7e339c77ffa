/*
 * Scans installed applications, keeps those for which ValidatePlugin reports a non-empty validator
 * service name, and caches a PluginInfo per package name. updatePluginApplicationList rebuilds the
 * cache from scratch; get, set and remove then read or change single entries, and
 * getPluginApplication hands out the map itself.
 */
package jp.co.draratro.agent.client;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.draratro.agent.service.security.ValidatePlugin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plugin Package情報収集&検索処理
 */
public class PluginPkgCollector {
    private final Logger mLogger = LoggerFactory.getLogger(PluginPkgCollector.class.getSimpleName());

    /**
     * Keyed by package name; stays null until updatePluginApplicationList runs, so the lookup
     * methods rely on it running first.
     */
    private Map<String, PluginInfo> mApplicationMap;
    /**
     * Used both for the PackageManager and as the base for each plugin's package context.
     */
    private Context mContext;

    public PluginPkgCollector(Context context) {
        mContext = context;
    }

    /**
     * プラグインAPK一覧を更新する
     */
    public void updatePluginApplicationList() {
        mLogger.debug("updatePluginApplicationList start");

        // Cacheクリア
        mApplicationMap = new HashMap<>();

        // GET_META_DATA on the next call loads each application's meta-data, which ValidatePlugin
        // is given through the ApplicationInfo.
        PackageManager packageManager = mContext.getPackageManager();

        // プラグインバリデータのサービスがPermission記述されているプラグインAPKを検出
        List<ApplicationInfo> installedPkg = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo pkg : installedPkg) {
            String serviceName = ValidatePlugin.getPluginValidateServiceName(mContext, pkg);
            // Null and empty names both mean the package is not a plugin and is skipped.
            if (serviceName != null && !"".equals(serviceName)) {
                mLogger.debug("Plugin detected. package:" + pkg.packageName);
                // A package whose context cannot be created is left out even though it has a
                // service name.
                setPluginInfo(pkg.packageName, serviceName);
            }
        }

        mLogger.debug("updatePluginApplicationList end");
    }

    /**
     * 指定したプラグインAPKパッケージのPluginInfoを取得する
     *
     * @param packageName 対象のパッケージ名
     * @return プラグインAPKパッケージのPluginInfo
     */
    public PluginInfo getPluginInfo(String packageName) {
        // Null when the package was not found or was removed.
        return mApplicationMap.get(packageName);
    }

    /**
     * 指定したプラグインAPKパッケージのPluginInfoを削除する
     *
     * @param packageName 対象のパッケージ名
     */
    public void removePluginInfo(String packageName) {
        // Removing an absent name does nothing.
        mApplicationMap.remove(packageName);
    }

    /**
     * 指定したプラグインAPKパッケージのPluginInfoをセットする
     *
     * @param packageName 対象のパッケージ名
     * @param serviceName プラグインバリデータサービス名
     */
    public void setPluginInfo(String packageName, String serviceName) {
        PluginInfo info = PluginInfo.create(mContext, packageName, serviceName);
        if (info != null) {
            // A repeated package name replaces the earlier entry.
            mApplicationMap.put(packageName, info);
        }
    }

    /**
     * プラグインAPK一覧を取得する
     * @return 検出したプラグインAPK一覧
     */
    public Map<String, PluginInfo> getPluginApplication() {
        // The cache itself is returned, not a copy, so changes made through it alter this
        // collector's state.
        return mApplicationMap;
    }

}
