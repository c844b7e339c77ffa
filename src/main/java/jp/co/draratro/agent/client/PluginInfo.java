/*
 * Holds a plugin package's name, its service name and a Context created for that package.
 * Instances come only from create, which returns null when no context can be made for the package,
 * so a PluginInfo always has a context.
 */
package jp.co.draratro.agent.client;

import android.content.Context;
import android.content.pm.PackageManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * APIクライアント情報
 */
public class PluginInfo {
    /**
     * Static, shared by all instances, and used only when package lookup fails.
     */
    private static final Logger mLogger = LoggerFactory.getLogger(PluginInfo.class.getSimpleName());

    /** プラグインAPKのパッケージ名 */
    private String mPackageName;
    /** プラグインAPKのコンテクスト */
    private Context mContext;
    /** プラグインAPKのサービス名 */
    private String mServiceName;

    /**
     * Private so that callers go through create and cannot build one without a context.
     */
    private PluginInfo(Context context, final String packageName, final String serviceName) {
        mPackageName = packageName;
        mContext = context;
        mServiceName = serviceName;
    }

    /**
     * Returns null when the package cannot be found; callers must check.
     */
    public static PluginInfo create(Context context, String packageName, String serviceName) {
        Context pluginContext = getPluginContext(context, packageName);
        if (pluginContext != null) {
            return new PluginInfo(pluginContext, packageName, serviceName);
        }
        return null;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public Context getContext() {
        return mContext;
    }

    public String getServiceName() {
        return mServiceName;
    }

    private static Context getPluginContext(Context context, final String packageName) {
        Context pluginContext = null;
        try {
            // CONTEXT_INCLUDE_CODE gives a context that can load the package's classes; a missing
            // package throws NameNotFoundException.
            pluginContext = context.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            // Failure is logged and null returned, which create turns into a null PluginInfo.
            mLogger.debug("<{}><{}> package not found. packageName={}", e.getClass().getSimpleName(), e.getMessage(), packageName);
        }
        return pluginContext;
    }

    @Override
    public String toString() {
        // Prints all three fields, the context through its own toString.
        return "PluginInfo={mPackageName:" + mPackageName + ",mContext:" + mContext + ",mServiceName:" + mServiceName + "}";
    }
}
