/*
 * Tests plugin handling across three components. PluginMonitor reports an installed plugin to its
 * listener after a package-added broadcast, and reports its removal after a not-licensed
 * broadcast. PluginManager drops a saved voice whose plugin is missing at detection.
 * ValidateServiceManager binds a plugin's check service, sends it one request and unbinds without
 * calling its callback when the answer grants nothing. installPlugin registers the package with
 * the shadow package manager, and waitFor polls because the monitor reports asynchronously.
 */
package jp.co.draratro.agent.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;

import com.example.sagent_plugin_library.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.draratro.agent.client.PluginInfo;
import jp.co.draratro.agent.client.model.plugin.PluginManager;
import jp.co.draratro.agent.client.model.plugin.PluginPreferenceManager;
import jp.co.draratro.agent.client.model.voice.OtherVoice;
import jp.co.draratro.agent.client.model.voice.VoiceEventListener;
import jp.co.draratro.agent.kizi.AgentUiTestSupport;
import jp.co.draratro.agent.service.security.PartnerAppChecker;
import jp.co.draratro.agent.service.security.ValidateServiceManager;
import plugin.LicenseCheckServiceStandIn;

/**
 * Plugins: an installed plugin is reported to the plugin manager and removed again when it is
 * reported not licensed; its licence check, which no plugin passes here, grants nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginMonitorTest {

    private static final String PLUGIN = "com.example.agentplugin";
    /**
     * The service name starts with a dot, so the third test forms the component class name by
     * joining it to the package.
     */
    private static final String CHECK_SERVICE = ".LicenseCheckService";

    private Application mApp;

    /** Records what the monitor reports, as the plugin manager receives it. */
    static final class Events implements PluginMonitor.PluginEventListener {
        /**
         * Copy-on-write lists let the test thread read while the monitor adds from whichever
         * thread reports.
         */
        final List<String> added = new CopyOnWriteArrayList<>();
        final List<String> removed = new CopyOnWriteArrayList<>();

        /**
         * Detection and update reports are ignored; the tests assert only additions and removals.
         */
        @Override
        public void onPluginDetected(Map<String, PluginInfo> pluginMap) {
        }

        @Override
        public void onPluginAdded(PluginInfo pluginInfo) {
            // An addition is recorded as "package service", for example "com.example.agentplugin
            // .LicenseCheckService".
            added.add(pluginInfo.getPackageName() + " " + pluginInfo.getServiceName());
        }

        @Override
        public void onPluginRemoved(String pluginPackage) {
            removed.add(pluginPackage);
        }

        @Override
        public void onPluginUpdated(PluginInfo pluginInfo) {
        }
    }

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
    }

    private void installPlugin() {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = PLUGIN;
        app.metaData = new Bundle();
        // The meta-data entry under the validate_service_key string names the licence-check
        // service that the monitor reports.
        app.metaData.putString(mApp.getString(R.string.validate_service_key), CHECK_SERVICE);
        PackageInfo info = new PackageInfo();
        info.packageName = PLUGIN;
        info.applicationInfo = app;
        // signed, but not with the key plugins of the agent are signed with
        info.signatures = new Signature[] {new Signature("test plugin certificate".getBytes())};
        // This makes the package visible to package queries only; the tests send the added
        // broadcast themselves.
        shadowOf(mApp.getPackageManager()).installPackage(info);
    }

    private static void waitFor(List<String> events) throws InterruptedException {
        // Polls at most 250 times with 20 ms sleeps, about 5000 ms, until an entry appears; a
        // timeout is not a failure here, and the caller's get(0) then throws.
        for (int i = 0; i < 250 && events.isEmpty(); i++) {
            AgentUiTestSupport.idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void addedPluginReportedNotLicensedIsRemoved() throws Exception {
        Events events = new Events();
        // The monitor is built for its registrations and is not kept.
        new PluginMonitor(mApp, events);

        installPlugin();
        // EXTRA_REPLACING false marks a fresh install, not an update.
        mApp.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PLUGIN))
                .putExtra(Intent.EXTRA_REPLACING, false));
        waitFor(events.added);
        assertEquals(PLUGIN + " " + CHECK_SERVICE, events.added.get(0));
        // the plugin is not signed with the plugin key
        assertFalse(PartnerAppChecker.checkPlugin(mApp, PLUGIN));

        // The not-licensed broadcast names the package under extra_package, and the monitor
        // answers with onPluginRemoved for it.
        mApp.sendBroadcast(new Intent("com.velnenor.xea10.plugin.ACTION_NOT_LICENSED").putExtra("extra_package", PLUGIN));
        waitFor(events.removed);
        assertEquals(PLUGIN, events.removed.get(0));
    }

    @Test
    public void savedPluginNoLongerInstalledIsForgottenAtDetection() {
        // A voice is saved for a plugin package that is never installed in this test.
        new PluginPreferenceManager(mApp).saveVoiceData(PLUGIN, "plugin_archive");
        final List<String> removed = new CopyOnWriteArrayList<>();

        // the plugin is not installed, so detection finds no plugin
        new PluginManager(mApp, new VoiceEventListener() {
            @Override public void onVoiceAdded(OtherVoice voice) { }
            @Override public void onVoiceRemoved(OtherVoice voice) { removed.add(voice.getArchiveName()); }
            @Override public void onVoiceUpdated(OtherVoice voice) { }
        }).onPluginDetected(Collections.<String, PluginInfo>emptyMap());

        // An empty detection map means no plugin is installed, so the saved voice is removed and
        // its archive name is reported.
        assertEquals("plugin_archive", removed.get(0));
        // A fresh PluginPreferenceManager is used, so the check does not rest on the first
        // instance.
        assertFalse(new PluginPreferenceManager(mApp).getSavedVoiceDataMap().containsKey(PLUGIN));
    }

    @Test
    public void notLicensedAnswerGrantsNothing() throws Exception {
        installPlugin();
        // checkService answers under the check_result_key and counts requests, and binding the
        // plugin's check component yields its binder.
        LicenseCheckServiceStandIn checkService = new LicenseCheckServiceStandIn(mApp.getString(R.string.check_result_key));
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(PLUGIN, PLUGIN + CHECK_SERVICE), checkService.binder());
        // A one-element array lets the lambda record whether the success callback ran.
        final boolean[] licensed = {false};

        new ValidateServiceManager(mApp, () -> licensed[0] = true).startValidateService(PLUGIN, CHECK_SERVICE);
        // Several idle passes give the bind, the request and the answer each a turn on the main
        // looper.
        for (int i = 0; i < 5; i++) {
            AgentUiTestSupport.idle();
        }

        assertEquals(1, checkService.requests());
        assertFalse(licensed[0]);
        // the agent lets go of the plugin's service after the answer
        assertTrue(shadowOf(mApp).getBoundServiceConnections().isEmpty());
        // Exactly one connection was unbound: the one made for this check.
        assertEquals(1, shadowOf(mApp).getUnboundServiceConnections().size());
    }
}
