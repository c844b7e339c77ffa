/*
 * Drives the accessory stack through a HeadsetRig and checks four things: which accessory the
 * controller picks from the stored address and bond broadcasts, that connect and close bring the
 * headset link up and down, that posted requests are answered and registered events come back, and
 * that the foreground service follows the connection. Most tests go through connect(), which hooks
 * listeners into the controller's last accessory so that mMessages and mStates collect what it
 * reports. await() then polls mMessages until a reply of the wanted type shows up. The rig is
 * closed after every test.
 */
package com.velnenor.hdl.core.accessory;

import static com.velnenor.hdl.HeadsetRig.ADDRESS;
import static com.velnenor.hdl.HeadsetRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calterex.gaia.library.Gaia;
import com.velnenor.hdl.HeadsetRig;
import com.velnenor.hdl.core.accessory.bluetooth.gaia.GaiaAccessory;
import com.velnenor.hdl.core.accessory.dummy.DummyAccessory;
import com.velnenor.hostapp.xer10.commands.BatteryLevelRequest;
import com.velnenor.hostapp.xer10.commands.BatteryLevelResponse;
import com.velnenor.hostapp.xer10.commands.Command;
import com.velnenor.hostapp.xer10.commands.EventRegistrationRequest;
import com.velnenor.hostapp.xer10.commands.FirmwareVersionRequest;
import com.velnenor.hostapp.xer10.commands.FirmwareVersionResponse;
import com.velnenor.hostapp.xer10.commands.UserActionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The accessory stack against the headset stand-in: choosing, bonding, connecting, commands,
 * events, Bluetooth off/on and the foreground service.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessoryLinkTest {

    /**
     * JUnit builds a new test instance per test method, so each test gets its own rig and its own
     * empty lists.
     */
    private final HeadsetRig mRig = new HeadsetRig();
    /**
     * Copy-on-write lists let listeners append while waitFor and await stream over them, without a
     * ConcurrentModificationException.
     */
    private final List<Command> mMessages = new CopyOnWriteArrayList<>();
    private final List<Boolean> mStates = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        mRig.close();
    }

    private AccessoryController<Command> createController() {
        // The no-op action listener ignores every action the controller reports; tests that use
        // this only look at which accessory was chosen.
        return mRig.createController(action -> { });
    }

    /**
     * Returns a controller already connected by the rig, with this test's message and state
     * listeners added to its last accessory.
     */
    private AccessoryController<Command> connect() {
        AccessoryController<Command> controller = mRig.connect();
        Accessory<Command> accessory = controller.getLastAccessory();
        // These listeners are registered before any request is posted, so no reply that arrives
        // later is missed by await.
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
        return controller;
    }

    /**
     * Waits until any collected message has the given type, then returns the earliest such one.
     * For example, after a BatteryLevelRequest it returns the first BatteryLevelResponse even if
     * other messages arrived before it.
     */
    private <C extends Command> C await(Class<C> type) {
        waitFor(() -> mMessages.stream().anyMatch(type::isInstance));
        return type.cast(mMessages.stream().filter(type::isInstance).findFirst().get());
    }

    @Test
    public void storedHeadsetIsChosen() {
        // With no stored address and no headset started, the controller falls back to a
        // DummyAccessory.
        assertTrue(createController().getLastAccessory() instanceof DummyAccessory);

        mRig.headset.start();
        // With a stored address and a started headset, the controller chooses a GaiaAccessory at
        // that address. Choosing alone does not connect it.
        mRig.storeAddress(ADDRESS);
        Accessory<Command> accessory = createController().getLastAccessory();
        assertTrue(accessory instanceof GaiaAccessory);
        assertEquals(ADDRESS, accessory.getAddress().toString());
        assertFalse(accessory.isConnected());
    }

    @Test
    public void storedAddressNoLongerBondedIsReplacedByBondedHeadset() {
        mRig.headset.start();
        // The stored address is not the started headset's, so the controller picks the headset
        // instead and overwrites the stored address with it.
        mRig.storeAddress("00:11:22:33:44:55");

        assertEquals(ADDRESS, createController().getLastAccessory().getAddress().toString());
        assertEquals(ADDRESS, mRig.storedAddress());
    }

    @Test
    public void bondedHeadsetIsRememberedAndConnected() {
        AccessoryController<Command> controller = createController();
        mRig.headset.start();
        // Imitates the system broadcast sent after pairing. Idling the main looper delivers it to
        // the controller's receiver before the asserts run.
        mRig.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, mRig.headset.getDevice())
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ADDRESS, mRig.storedAddress());
        assertEquals(ADDRESS, controller.getLastAccessory().getAddress().toString());
        waitFor(() -> controller.getLastAccessory().isConnected());
    }

    @Test
    public void otherDeviceBondedIsNotRemembered() {
        AccessoryController<Command> controller = createController();
        // The bonded device here is not the headset, so nothing is stored and the dummy accessory
        // stays.
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(other).setName("Speaker");
        mRig.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, other)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(mRig.storedAddress());
        assertTrue(controller.getLastAccessory() instanceof DummyAccessory);
    }

    @Test
    public void linkConnectsAndDisconnects() {
        AccessoryController<Command> controller = connect();
        assertTrue(mRig.headset.isLinkUp());

        // Idling after close lets the disconnect reach the state listener, so the last entry in
        // mStates is false. The headset side drops its link asynchronously, so that part is
        // polled.
        controller.getLastAccessory().close();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.getLastAccessory().isConnected());
        assertEquals(Boolean.FALSE, mStates.get(mStates.size() - 1));
        waitFor(() -> !mRig.headset.isLinkUp());
    }

    @Test
    public void commandsAreAnswered() {
        // Both values are set before connecting, so the first answers carry them.
        mRig.headset.setBatteryVoltage(3700);
        mRig.headset.setApplicationVersion(2, 10, 1);
        AccessoryController<Command> controller = connect();

        controller.getLastAccessory().post(new BatteryLevelRequest());
        BatteryLevelResponse battery = await(BatteryLevelResponse.class);
        assertTrue(battery.isSucceed());
        assertEquals(3700, battery.getBatteryLevel());

        controller.getLastAccessory().post(new FirmwareVersionRequest());
        // The minor version 10 set above comes back as "A" in the version string.
        assertEquals("2.A.1", await(FirmwareVersionResponse.class).getApplicationVersion());
    }

    @Test
    public void registeredEventReachesListener() {
        AccessoryController<Command> controller = connect();
        // Before the registration below, the headset reports the key press as not delivered.
        assertFalse(mRig.headset.pressKey(0x4070));

        controller.getLastAccessory().post(new EventRegistrationRequest(Gaia.EventId.USER_ACTION));
        waitFor(() -> mRig.headset.isRegistered(Gaia.EventId.USER_ACTION));
        // Once the user-action event is registered, the same press is delivered and comes back
        // with its action code.
        assertTrue(mRig.headset.pressKey(0x4070));

        assertEquals(0x4070, await(UserActionEvent.class).getActionCode());
    }

    @Test
    public void bluetoothOffClosesAndOnReconnects() {
        AccessoryController<Command> controller = connect();

        // Switching Bluetooth off closes the accessory. Switching it on again reconnects it
        // without a further connect call from the test.
        mRig.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.getLastAccessory().isConnected());
        waitFor(() -> !mRig.headset.isLinkUp());

        mRig.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        waitFor(() -> controller.getLastAccessory().isConnected());
        assertTrue(mRig.headset.isLinkUp());
    }

    @Test
    public void serviceIsForegroundWhileConnected() {
        AccessoryController<Command> controller = mRig.controller();
        // Robolectric creates the service, and its shadow records the startForeground and
        // stopForeground calls checked below.
        ConnectionService service = Robolectric.buildService(ConnectionService.class).create().get();

        // Connecting through the controller makes the service go foreground with the notification
        // built for the connected state, under id 1.
        controller.connect(ADDRESS);
        waitFor(() -> shadowOf(service).getLastForegroundNotification() != null);
        assertEquals("connected", shadowOf(service).getLastForegroundNotification()
                .extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());

        // Closing the accessory takes the service out of the foreground once the main looper has
        // run.
        controller.getLastAccessory().close();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void accessoryConnectsAfterTheSharedLinkWentDown() {
        AccessoryController<Command> first = connect();
        // a second stack finds the link already up, then the first one takes it down
        AccessoryController<Command> second = createController();
        // This connect finds the link already up through the first controller.
        second.getLastAccessory().connect();
        first.getLastAccessory().close();
        waitFor(() -> !mRig.headset.isLinkUp());

        // asked again until the headset answers (it needs a moment after a drop)
        waitFor(() -> {
            // connect is called again on every poll, because a single call right after the drop
            // may not succeed.
            second.getLastAccessory().connect();
            return second.getLastAccessory().isConnected();
        });
    }

    /** The host's service in short: one notification telling the connection state. */
    public static class ConnectionService extends AccessoryService<Command> {
        @Override
        protected Notification getNotification(Context context, boolean connected) {
            // The content text depends only on the connected flag;
            // serviceIsForegroundWhileConnected reads it back as "connected".
            return new Notification.Builder(context, "accessory")
                    .setContentText(connected ? "connected" : "disconnected")
                    .build();
        }
    }
}
