/*
 * Finds the name of the license-check service that a plugin declares in its manifest meta-data,
 * under the key held in the validate_service_key string resource. The package-name overload loads
 * the ApplicationInfo with meta-data and hands it to the ApplicationInfo overload. An unknown
 * package, absent meta-data or an absent key each end in null rather than an exception.
 */
package jp.co.draratro.agent.service.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.example.sagent_plugin_library.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * validate plug-in.
 *
 */
public final class ValidatePlugin {

    private static final Logger mLogger = LoggerFactory.getLogger(ValidatePlugin.class.getSimpleName());

    /**
     *
     * get validate service name from plugin packageName
     *
     */
    public static String getPluginValidateServiceName(final Context context,
                                                      final String packageName) {
        mLogger.debug("getPluginValidateServiceName() packageName={}", packageName);

        String serviceName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            // GET_META_DATA is needed, otherwise metaData on the returned ApplicationInfo is not
            // filled in.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            serviceName = getPluginValidateServiceName(context, applicationInfo);

        } catch (PackageManager.NameNotFoundException e) {
            mLogger.debug("plugin is not valid.");
        }
        return serviceName;
    }

    /**
     *
     * get validate service name from plugin appInfo
     *
     */
    public static String getPluginValidateServiceName(final Context context,
                                                      final ApplicationInfo applicationInfo) {
        String serviceName = null;
        if (applicationInfo != null && applicationInfo.metaData != null) {
            String validateServiceKey = context.getResources().getString(
                    R.string.validate_service_key);
            // The stored name may start with ".", in which case ValidateServiceManager expands it
            // with the plugin's package name.
            serviceName = applicationInfo.metaData.getString(validateServiceKey, null);

        } else {
            mLogger.debug("couldn't get metaData.");
        }
        return serviceName;
    }
}
