package com.velnenor.hdl.core.accessory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.calterex.gaia.library.Gaia;
import com.velnenor.hdl.TestFeatures;
import com.velnenor.hdl.core.accessory.bluetooth.gaia.GaiaAccessory;
import com.velnenor.hdl.core.accessory.bluetooth.gaia.GaiaAccessoryControllerConfiguration;
import com.velnenor.hdl.core.accessory.bluetooth.gaia.GaiaAccessoryControllerFactory;
import com.velnenor.hdl.core.accessory.dummy.DummyAccessory;
import com.velnenor.hdl.headset.HeadsetStandIn;
import com.velnenor.hostapp.xer10.accessory.connection.Xer10Protocol;
import com.velnenor.hostapp.xer10.commands.BatteryLevelRequest;
import com.velnenor.hostapp.xer10.commands.BatteryLevelResponse;
import com.velnenor.hostapp.xer10.commands.Command;
import com.velnenor.hostapp.xer10.commands.CommandFactory;
import com.velnenor.hostapp.xer10.commands.EventRegistrationRequest;
import com.velnenor.hostapp.xer10.commands.FirmwareVersionRequest;
import com.velnenor.hostapp.xer10.commands.FirmwareVersionResponse;
import com.velnenor.hostapp.xer10.commands.UserActionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The accessory stack as the host wires it (GaiaAccessoryControllerFactory with Xer10Protocol)
 * against the headset stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessoryLinkTest {

    static final String ADDRESS = "00:11:22:AA:BB:CC";
    static final String NAME = "XEA10";

    private Application mApp;
    private HeadsetStandIn mHeadset;
    private final List<String> mStarts = new ArrayList<>();
    private final List<Command> mMessages = new CopyOnWriteArrayList<>();
    private final List<Boolean> mStates = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(mApp).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        mHeadset = new HeadsetStandIn(ADDRESS, NAME);
    }

    @After
    public void tearDown() {
        mHeadset.stop();
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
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

    private AccessoryController<Command> createController() {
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
        return new GaiaAccessoryControllerFactory<Command>(mApp, protocol::parse, protocol::write,
                configuration, mStarts::add).create();
    }

    private void storeAddress(String address) {
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putString(PersistentAccessoryAddressStorage.ACCESSORY_ADDRESS_KEY, address).commit();
    }

    private String storedAddress() {
        return PreferenceManager.getDefaultSharedPreferences(mApp)
                .getString(PersistentAccessoryAddressStorage.ACCESSORY_ADDRESS_KEY, null);
    }

    private Accessory<Command> listen(Accessory<Command> accessory) {
        accessory.registerMessageListener(mMessages::add);
        accessory.registerConnectionStateListener(new AccessoryConnectionStateListener() {
            @Override
            public void onAccessoryConnected() {
                mStates.add(true);
            }

            @Override
            public void onAccessoryDisconnected() {
                mStates.add(false);
            }
        });
        return accessory;
    }

    private <C extends Command> C await(Class<C> type) {
        waitFor(() -> mMessages.stream().anyMatch(type::isInstance));
        return type.cast(mMessages.stream().filter(type::isInstance).findFirst().get());
    }

    private AccessoryController<Command> connectedController() {
        mHeadset.start();
        storeAddress(ADDRESS);
        AccessoryController<Command> controller = createController();
        listen(controller.getLastAccessory());
        controller.connect(ADDRESS);
        waitFor(() -> controller.getLastAccessory().isConnected());
        return controller;
    }

    @Test
    public void storedHeadsetIsChosen() {
        assertTrue(createController().getLastAccessory() instanceof DummyAccessory);

        mHeadset.start();
        storeAddress(ADDRESS);
        Accessory<Command> accessory = createController().getLastAccessory();
        assertTrue(accessory instanceof GaiaAccessory);
        assertEquals(ADDRESS, accessory.getAddress().toString());
        assertFalse(accessory.isConnected());
    }

    @Test
    public void storedAddressNoLongerBondedIsReplacedByBondedHeadset() {
        mHeadset.start();
        storeAddress("00:11:22:33:44:55");

        assertEquals(ADDRESS, createController().getLastAccessory().getAddress().toString());
        assertEquals(ADDRESS, storedAddress());
    }

    @Test
    public void bondedHeadsetIsRememberedAndConnected() {
        AccessoryController<Command> controller = createController();
        mHeadset.start();
        Intent bonded = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, mHeadset.getDevice())
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED);
        mApp.sendBroadcast(bonded);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ADDRESS, storedAddress());
        assertEquals(ADDRESS, controller.getLastAccessory().getAddress().toString());
        waitFor(() -> controller.getLastAccessory().isConnected());
    }

    @Test
    public void otherDeviceBondedIsNotRemembered() {
        AccessoryController<Command> controller = createController();
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(other).setName("Speaker");
        mApp.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, other)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(storedAddress());
        assertTrue(controller.getLastAccessory() instanceof DummyAccessory);
    }

    @Test
    public void linkConnectsAndDisconnects() {
        AccessoryController<Command> controller = connectedController();
        waitFor(() -> mStates.contains(true));
        assertTrue(mHeadset.isLinkUp());

        controller.getLastAccessory().close();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.getLastAccessory().isConnected());
        assertEquals(Boolean.FALSE, mStates.get(mStates.size() - 1));
        waitFor(() -> !mHeadset.isLinkUp());
    }

    @Test
    public void commandsAreAnswered() {
        mHeadset.setBatteryVoltage(3700);
        mHeadset.setApplicationVersion(2, 10, 1);
        AccessoryController<Command> controller = connectedController();

        controller.getLastAccessory().post(new BatteryLevelRequest());
        BatteryLevelResponse battery = await(BatteryLevelResponse.class);
        assertTrue(battery.isSucceed());
        assertEquals(3700, battery.getBatteryLevel());

        controller.getLastAccessory().post(new FirmwareVersionRequest());
        assertEquals("2.A.1", await(FirmwareVersionResponse.class).getApplicationVersion());
    }

    @Test
    public void registeredEventReachesListener() {
        AccessoryController<Command> controller = connectedController();
        assertFalse(mHeadset.pressKey(0x4070));

        controller.getLastAccessory().post(new EventRegistrationRequest(Gaia.EventId.USER_ACTION));
        waitFor(() -> mHeadset.isRegistered(Gaia.EventId.USER_ACTION));
        assertTrue(mHeadset.pressKey(0x4070));

        assertEquals(0x4070, await(UserActionEvent.class).getActionCode());
    }

    @Test
    public void bluetoothOffClosesAndOnReconnects() {
        AccessoryController<Command> controller = connectedController();

        mApp.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.getLastAccessory().isConnected());
        waitFor(() -> !mHeadset.isLinkUp());

        mApp.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        waitFor(() -> controller.getLastAccessory().isConnected());
        assertTrue(mHeadset.isLinkUp());
    }

    @Test
    public void serviceIsForegroundWhileConnected() {
        mHeadset.start();
        storeAddress(ADDRESS);
        AccessoryController<Command> controller =
                TestFeatures.put(AccessoryController.FEATURE_NAME, createController());
        ConnectionService service = Robolectric.buildService(ConnectionService.class).create().get();

        controller.connect(ADDRESS);
        waitFor(() -> shadowOf(service).getLastForegroundNotification() != null);
        assertEquals("connected", shadowOf(service).getLastForegroundNotification()
                .extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());

        controller.getLastAccessory().close();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    /** The host's service in short: one notification telling the connection state. */
    public static class ConnectionService extends AccessoryService<Command> {
        @Override
        protected Notification getNotification(Context context, boolean connected) {
            return new Notification.Builder(context, "accessory")
                    .setContentText(connected ? "connected" : "disconnected")
                    .build();
        }
    }
}
