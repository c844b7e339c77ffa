/*
 * Sends headset connection broadcasts and SmartEar bridge events into a started client and follows
 * the accessory model's connection state, device type and availability. The type is first settled
 * as GENERIC after a delay, then becomes KIZI once the bridge connects the same address, and
 * availability comes only with that type plus a worn state. Waits use ClientRig.await for work
 * done off the test thread, and main looper time is advanced to get past the delay.
 */
package jp.co.draratro.agent.client.model.Accessory;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import jp.co.draratro.agent.client.ClientRig;
import jp.co.draratro.agent.client.apps.ApplicationController;
import jp.co.draratro.agent.client.audio.bt.BtBdAddress;
import jp.co.draratro.agent.client.audio.bt.BtConnectionState;
import jp.co.draratro.agent.client.audio.bt.BtDeviceType;
import jp.co.draratro.agent.client.controller.ClientAccessoryController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.service.smartear.SmartEarBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccessoryModelTest {

    @Before
    public void setUp() {
        ClientRig.setUp();
    }

    @After
    public void tearDown() {
        ClientRig.tearDown();
    }

    /**
     * Builds the intent the headset profile sends on a connection change and broadcasts it with
     * the Bluetooth permission that receivers require.
     */
    private static void headsetConnection(int state, BluetoothDevice device) {
        Intent intent = new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, state)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        ClientRig.app().sendBroadcast(intent, "android.permission.BLUETOOTH");
    }

    /**
     * A connected headset that no bridge claims becomes a GENERIC device after 3 s, which is
     * not a supported one; the headset the SmartEar bridge reports becomes KIZI and is available
     * while worn.
     */
    @Test
    public void headsetStatesReachTheAccessoryModel() throws Exception {
        ApplicationController client = ClientRig.start();
        final AccessoryModel accessory = client.getModel(ModelType.ACCESSORY);
        // Nothing is connected yet, so the model starts unavailable.
        assertFalse(accessory.isAvailable());

        // Taken from the default adapter by the rig's headset address, the same address the bridge
        // connects below.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ClientRig.HEADSET_ADDRESS);
        headsetConnection(BluetoothProfile.STATE_CONNECTED, device);
        ClientRig.await("headset connected",
                () -> accessory.getHeadsetControlStates().getConnectionState() == BtConnectionState.CONNECTED);
        // Advances the main looper 3.1 s, just past the 3 s after which an unclaimed headset is
        // typed GENERIC.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        ClientRig.await("generic device", () -> accessory.getDeviceType() == BtDeviceType.GENERIC);
        assertFalse(accessory.isAvailable());

        SmartEarBridge.ServiceSide bridge = ((ClientAccessoryController) client.getController(
                SAgentControllerFactory.ControllerType.ACCESSORY)).getSmartEarBridge().getServiceSide();
        // The bridge's service side connects the same address, which is how the model learns it is
        // a KIZI device.
        bridge.connect(BtBdAddress.parse(ClientRig.HEADSET_ADDRESS));
        ClientRig.await("kizi device", () -> accessory.getDeviceType() == BtDeviceType.KIZI);
        // KIZI alone is not enough; availability also needs the worn state.
        assertFalse(accessory.isAvailable());
        bridge.notifyWearingStates(true);
        ClientRig.await("worn and available", accessory::isAvailable);

        // After the disconnect only the connection state is checked.
        headsetConnection(BluetoothProfile.STATE_DISCONNECTED, device);
        ClientRig.await("headset gone", () -> accessory.getHeadsetControlStates().getConnectionState()
                == BtConnectionState.DISCONNECTED);
    }
}
