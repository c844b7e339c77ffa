package com.velnenor.hostapp.xer10;

import jp.co.draratro.agent.client.ClientRig;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.calterex.gaia.library.GaiaLink;
import com.velnenor.hdl.core.accessory.PersistentAccessoryAddressStorage;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.headset.HeadsetStandIn;
import com.velnenor.hostapp.xer10.accessory.connection.Xer10AccessoryService;
import com.velnenor.hostapp.xer10.api.ApiConstants;
import com.velnenor.hostapp.xer10.connection.ConnectionController;
import com.velnenor.hostapp.xer10.start.Phone;
import com.velnenor.hostapp.xer10.start.PhoneDropBox;
import com.velnenor.hostapp.xer10.util.PermissionUtil;

import platform.keystore.AndroidKeyStoreProvider;
import remote.RemoteHosts;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The app as the program joins it (Xer10Application, its feature repository, Xer10AccessoryService,
 * bindings reaching the app's real services such as the agent's) with Bluetooth on, the remote-host
 * stand-ins the agent talks to, and the stand-in headset (paired, worn, firmware up to date).
 */
public final class HostRig {

    public static final String ADDRESS = "00:1D:43:A0:10:01";
    public static final String NAME = "XEA10";

    public final Application app = RuntimeEnvironment.getApplication();
    public final HeadsetStandIn headset;
    public final RemoteHosts hosts;
    public final PhoneDropBox dropBox = new PhoneDropBox();
    public ServiceController<Xer10AccessoryService> service;
    private final List<ActivityController<?>> mScreens = new ArrayList<>();

    public HostRig() {
        System.setProperty("robolectric.bindRealServices", "true");
        try {
            // Installed as on a phone: install-time permissions and a signature (not the maker's).
            new Phone(app, new File("target/start")).install();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        AndroidKeyStoreProvider.install();
        // Frames (and so animations) advance only while time passes, as on a phone's display.
        ShadowChoreographer.setPaused(true);
        // The phone's media player (plays any sound for a second) and DropBox.
        ClientRig.playSounds(app);
        shadowOf(app).setSystemService(Context.DROPBOX_SERVICE, dropBox);
        try {
            hosts = new RemoteHosts().start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        hosts.pointApp(app, app.getPackageName());
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        headset = new HeadsetStandIn(ADDRESS, NAME);
        headset.setApplicationVersion(2, 0, 1);
    }

    /** The user allowed every permission the app asks for. */
    public HostRig allowPermissions() {
        shadowOf(app).grantPermissions(PermissionUtil.getDeclaredPermissions(app));
        return this;
    }

    public HostRig tutorialDone() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("tutorial_progress_preference_key", true).commit();
        return this;
    }

    /** Installs a companion assistant app: one holding the app's remote-service permission. */
    public HostRig installCompanion(String packageName, int uid) {
        PackageInfo companion = new PackageInfo();
        companion.packageName = packageName;
        companion.applicationInfo = new ApplicationInfo();
        companion.applicationInfo.packageName = packageName;
        companion.applicationInfo.uid = uid;
        companion.requestedPermissions = new String[] {ApiConstants.PERMISSION_REMOTE_SERVICE};
        companion.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(companion);
        return this;
    }

    /** Switches the headset on and starts the accessory service as onboarding does; waits for CONNECTED. */
    public HostRig connect() {
        headset.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(PersistentAccessoryAddressStorage.ACCESSORY_ADDRESS_KEY, ADDRESS).commit();
        startService(new Intent(app, Xer10AccessoryService.class)
                .setAction("com.velnenor.hostapp.xer10.CONNECTION_INTENT")
                .putExtra("extra_device_address", ADDRESS));
        waitFor(() -> connection().getConnectionState() == ConnectionController.ConnectionState.CONNECTED);
        return this;
    }

    /** Delivers a start to the accessory service, creating it first if it does not run. */
    public Xer10AccessoryService startService(Intent intent) {
        if (service == null) {
            service = Robolectric.buildService(Xer10AccessoryService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, 1);
        return service.get();
    }

    public ConnectionController connection() {
        return Feature.get(ConnectionController.FEATURE_NAME, app);
    }

    public <T> T feature(String name) {
        return Feature.get(name, app);
    }

    /** Opens a screen (created, started, resumed); close() closes it before anything else. */
    public <T extends Activity> T open(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        mScreens.add(controller);
        return controller.get();
    }

    /** Closes the screens, switches the headset off, stops the service and drops the process-wide link. */
    public void close() {
        for (ActivityController<?> screen : mScreens) {
            screen.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        headset.stop();
        GaiaLink.getInstance().disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        hosts.stop();
        System.clearProperty("robolectric.bindRealServices");
    }

    /** Lets time pass on the main looper (timers, frames) while the link's threads work. */
    public static void pass(long millis) {
        for (long left = millis; left > 0; left -= 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Math.min(10, left), TimeUnit.MILLISECONDS);
            sleep();
        }
    }

    /** Runs the main looper, letting time pass, until the condition holds (at most 20 s of real time). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
