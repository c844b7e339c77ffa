/*
 * Watches plugin packages being installed, updated, removed or reported as unlicensed, and reports
 * each change to a PluginEventListener. The constructor starts a dedicated HandlerThread and
 * registers two receivers whose onReceive runs on that thread. It then posts an initial scan by
 * PluginPkgCollector and blocks for up to one second while the scan reports onPluginDetected.
 * Package broadcasts are sorted into add, update or remove by their action and the EXTRA_REPLACING
 * and EXTRA_DATA_REMOVED flags. An add or update goes ahead only when ValidatePlugin returns a
 * non-empty service name, which is stored in the collector before the listener hears of it.
 * Because collector updates and listener calls all run on the one handler thread, they happen one
 * at a time.
 */
package jp.co.draratro.agent.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.draratro.agent.client.PluginInfo;
import jp.co.draratro.agent.client.PluginPkgCollector;
import jp.co.draratro.agent.service.security.ValidatePlugin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Monitor plugin apk by receiving broadcast.
 *
 */
public class PluginMonitor {

    /**
     * Every callback runs on the monitor's handler thread, not on the thread that built the
     * monitor.
     */
    public interface PluginEventListener {

        /**
         * Plugin is detected.
         *
         * @param pluginMap map
         */
        void onPluginDetected(Map<String, PluginInfo> pluginMap);

        /**
         * Plugin is added.
         *
         * @param pluginInfo plugin information
         */
        void onPluginAdded(PluginInfo pluginInfo);

        /**
         * Plugin is removed.
         *
         * @param pluginPackage package name
         */
        void onPluginRemoved(String pluginPackage);

        /**
         * Plugin is updated.
         *
         * @param pluginInfo plugin information
         */
        void onPluginUpdated(PluginInfo pluginInfo);

    }

    private final Logger mLogger = LoggerFactory.getLogger(PluginMonitor.class.getSimpleName());
    private final Context mContext;
    private final PluginEventListener mPluginEventListener;
    private final PluginPkgCollector mPluginPkgCollector;
    private final PluginReceiver mPluginReceiver = new PluginReceiver();
    private final PluginLicenseCheckResultReceiver mPluginCheckLicenseReceiver = new PluginLicenseCheckResultReceiver();
    private final HandlerThread mHandlerThreadForPluginReceiver = new HandlerThread(this.getClass().getSimpleName());
    /**
     * Bound to the looper of mHandlerThreadForPluginReceiver and passed to registerReceiver, so
     * both receivers and the initial scan run on that thread.
     */
    private final Handler mHandlerForPluginReceiver;

    private final String INTENT_ACTION_NOT_LICENCED_PLUGIN = "com.velnenor.xea10.plugin.ACTION_NOT_LICENSED";
    /**
     * Key of the string extra that names the unlicensed plugin's package.
     */
    private final String EXTRA_KEY_OF_NOT_LICENCED_PLUGIN = "extra_package";

    /**
     * Constructor.
     *
     * @param context context
     * @param listener listener
     */
    public PluginMonitor(Context context, PluginEventListener listener) {
        mContext = context;
        mPluginEventListener = listener;

        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package-scheme data URI, and without this scheme the filter
        // would match none of them.
        packageFilter.addDataScheme("package");

        IntentFilter pluginLicenseCheckResultFilter = new IntentFilter();
        pluginLicenseCheckResultFilter.addAction(INTENT_ACTION_NOT_LICENCED_PLUGIN);

        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        mHandlerThreadForPluginReceiver.start();
        mHandlerForPluginReceiver = new Handler(mHandlerThreadForPluginReceiver.getLooper());
        mContext.registerReceiver(mPluginReceiver, packageFilter, null, mHandlerForPluginReceiver);
        mContext.registerReceiver(mPluginCheckLicenseReceiver, pluginLicenseCheckResultFilter, null,
                mHandlerForPluginReceiver);
        mPluginPkgCollector = new PluginPkgCollector(mContext);
        // Released by the posted scan so that the constructor can wait for the first
        // onPluginDetected.
        final CountDownLatch latch = new CountDownLatch(1);
        mHandlerForPluginReceiver.post(new Runnable() {

            @Override
            public void run() {
                mPluginPkgCollector.updatePluginApplicationList();
                mPluginEventListener.onPluginDetected(mPluginPkgCollector.getPluginApplication());
                latch.countDown();
            }
        });
        try {
            // wait for plugin initialization.
            latch.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // An interrupt only ends the wait early, and construction continues.
            mLogger.debug("PluginMonitor updatePluginApplicationList(). interrupted");
        }

    }

    private final class PluginReceiver extends BroadcastReceiver {

        private final Logger mLogger = LoggerFactory.getLogger(PluginReceiver.class.getSimpleName());

        /*
         * (non-Javadoc)
         * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            mLogger.debug("<{}><{}>onReceive() enter", Process.myPid(), Thread.currentThread().getId());

            String uri = intent.getData().toString();
            // The data URI looks like package:com.example.app, so splitting on ':' and taking
            // index 1 gives com.example.app.
            String pluginPkg = uri.split(":")[1];

            // ADDED without EXTRA_REPLACING is a fresh install. ADDED with replacing set matches
            // no branch here, because updates are handled in the REMOVED branch.
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                    && !intent.getExtras().getBoolean(Intent.EXTRA_REPLACING)) {
                // new installation
                mLogger.debug("start installing. package :{}", pluginPkg);

                // A null or empty service name drops the broadcast, and the listener is not told.
                String serviceName = ValidatePlugin.getPluginValidateServiceName(mContext, pluginPkg);
                if (serviceName == null || "".equals(serviceName)) {
                    mLogger.debug("couldn't get serviceName");
                    return;
                }

                // The entry is stored first so that getPluginInfo hands the listener the
                // information just recorded.
                mPluginPkgCollector.setPluginInfo(pluginPkg, serviceName);
                mPluginEventListener.onPluginAdded(mPluginPkgCollector.getPluginInfo(pluginPkg));

            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                // Data removed and not replacing means a full uninstall. Any other mix of the two
                // flags, apart from the update case below, does nothing.
                if (intent.getExtras().getBoolean(Intent.EXTRA_DATA_REMOVED)
                        && !intent.getExtras().getBoolean(Intent.EXTRA_REPLACING)) {
                    // complete removing
                    mLogger.debug("start removing. package :{}", pluginPkg);
                    mPluginEventListener.onPluginRemoved(pluginPkg);
                    mPluginPkgCollector.removePluginInfo(pluginPkg);

                } else if (!intent.getExtras().getBoolean(Intent.EXTRA_DATA_REMOVED)
                        && intent.getExtras().getBoolean(Intent.EXTRA_REPLACING)) {
                    // plugin apk updated
                    mLogger.debug("start updating. package :{}", pluginPkg);

                    // Replacing with data kept is an update, so the package is validated again and
                    // its entry is overwritten.
                    String serviceName = ValidatePlugin.getPluginValidateServiceName(mContext, pluginPkg);
                    if (serviceName == null || "".equals(serviceName)) {
                        mLogger.debug("couldn't get serviceName");
                        return;
                    }

                    mPluginPkgCollector.setPluginInfo(pluginPkg, serviceName);
                    mPluginEventListener.onPluginUpdated(mPluginPkgCollector.getPluginInfo(pluginPkg));
                }

            }

            mLogger.debug("<{}><{}>onReceive() leave", Process.myPid(), Thread.currentThread().getId());
        }
    }

    /**
     * Handles a broadcast that names an unlicensed plugin and removes it exactly as an uninstall
     * would, though the package itself stays installed.
     */
    private final class PluginLicenseCheckResultReceiver extends BroadcastReceiver {

        private final Logger mLogger = LoggerFactory.getLogger(PluginReceiver.class.getSimpleName());

        /*
         * (non-Javadoc)
         * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            mLogger.debug("<{}><{}>onReceive() enter", Process.myPid(), Thread.currentThread().getId());

            if (INTENT_ACTION_NOT_LICENCED_PLUGIN.equals(intent.getAction())) {
                mLogger.debug("not-licenced plugin detected.");

                // A missing or empty package extra ends handling, and the listener is not told.
                String pluginPkg = intent.getExtras().getString(EXTRA_KEY_OF_NOT_LICENCED_PLUGIN);
                if (pluginPkg == null || "".equals(pluginPkg)) {
                    mLogger.debug("failed to get not-licenced plugin package");
                    return;

                }
                mLogger.debug("start removing not-licenced plugin. package :{}", pluginPkg);

                mPluginEventListener.onPluginRemoved(pluginPkg);
                mPluginPkgCollector.removePluginInfo(pluginPkg);

                mLogger.debug("<{}><{}>onReceive() leave", Process.myPid(), Thread.currentThread().getId());
            }

            mLogger.debug("<{}><{}>onReceive() leave", Process.myPid(), Thread.currentThread().getId());
        }
    }

}
