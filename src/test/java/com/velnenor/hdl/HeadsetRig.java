package com.velnenor.hdl;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.calterex.gaia.library.GaiaLink;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.PersistentAccessoryAddressStorage;
import com.velnenor.hdl.core.accessory.ServiceStarter;
import com.velnenor.hdl.core.accessory.bluetooth.gaia.GaiaAccessoryControllerConfiguration;
import com.velnenor.hdl.core.accessory.bluetooth.gaia.GaiaAccessoryControllerFactory;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.headset.HeadsetStandIn;
import com.velnenor.hostapp.xer10.accessory.connection.Xer10Protocol;
import com.velnenor.hostapp.xer10.commands.Command;
import com.velnenor.hostapp.xer10.commands.CommandFactory;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * The headset stand-in with Bluetooth on, and the accessory stack: the app's own (its service
 * repository's) or, for tests that need a fresh one, one wired as the host wires it.
 */
public final class HeadsetRig {

    public static final String ADDRESS = "00:11:22:AA:BB:CC";
    public static final String NAME = "XEA10";

    public final Application app = RuntimeEnvironment.getApplication();
    public final HeadsetStandIn headset;

    public HeadsetRig() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        headset = new HeadsetStandIn(ADDRESS, NAME);
    }

    public AccessoryController<Command> createController(ServiceStarter starter) {
        Xer10Protocol protocol = new Xer10Protocol(new CommandFactory());
        GaiaAccessoryControllerConfiguration configuration =
                new GaiaAccessoryControllerConfiguration() {
                    @Override
                    public String[] getDeviceNames() {
                        return new String[] {NAME};
                    }

                    @Override
                    public boolean isConnectionEnabled() {
                        return true;
                    }
                };
        return new GaiaAccessoryControllerFactory<Command>(app, protocol::parse, protocol::write,
                configuration, starter).create();
    }

    public void storeAddress(String address) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(PersistentAccessoryAddressStorage.ACCESSORY_ADDRESS_KEY, address).commit();
    }

    public String storedAddress() {
        return PreferenceManager.getDefaultSharedPreferences(app)
                .getString(PersistentAccessoryAddressStorage.ACCESSORY_ADDRESS_KEY, null);
    }

    /** Starts and remembers the headset; the app's own accessory controller then holds it. */
    public AccessoryController<Command> controller() {
        headset.start();
        storeAddress(ADDRESS);
        return Feature.get(AccessoryController.FEATURE_NAME, app);
    }

    /** Connects the app's accessory controller to the headset. */
    public AccessoryController<Command> connect() {
        AccessoryController<Command> controller = controller();
        controller.connect(ADDRESS);
        waitFor(() -> controller.getLastAccessory().isConnected());
        return controller;
    }

    /** Switches the headset off and drops the process-wide link, so the next test starts clean. */
    public void close() {
        headset.stop();
        GaiaLink.getInstance().disconnect();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the link works on its own threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
