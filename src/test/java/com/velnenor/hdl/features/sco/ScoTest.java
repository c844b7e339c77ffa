/*
 * Checks the SCO part of the headset controller against the Robolectric Bluetooth shadows. setUp
 * grants connect permission and registers a shadow proxy as the adapter's HEADSET profile. It then
 * builds and initialises the controller with a single allowed device name, and registers a
 * listener that records every new SCO state. Each test connects a named device to that proxy,
 * calls startSco and stopSco, and idles the main looper after each call. It then reads the audio
 * mode, isScoConnected and the recorded states.
 */
package com.velnenor.hdl.features.sco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import com.velnenor.hdl.features.sco.BluetoothHeadsetController.ScoState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

/**
 * SCO audio over the headset profile of a connected headset with a known name.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoTest {

    private Application mApp;
    private BluetoothHeadset mProxy;
    private BluetoothHeadsetController mController;
    /**
     * Holds only the new state of each reported change, in order; tests read its last element or
     * check that it is empty.
     */
    private final List<ScoState> mStates = new ArrayList<>();

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(mApp).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        mProxy = Shadow.newInstanceOf(BluetoothHeadset.class);
        // From here on the adapter hands this proxy to HEADSET profile requests, and device() adds
        // connected devices to it.
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, mProxy);
        // Only devices whose name is in this array should be used; otherHeadsetsAreNotUsed relies
        // on the name Speaker not being in it.
        mController = BluetoothHeadsetControllerFactory.createInstance(mApp, new String[] {"XEA10"});
        mController.init();
        mController.registerScoStateChangeListener((prev, next) -> mStates.add(next));
        // Runs whatever init or registration posted to the main looper before a test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gets a remote device for the address, sets its name and marks it connected on the proxy;
     * tests call it before startSco.
     */
    private BluetoothDevice device(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(mProxy).addConnectedDevice(device);
        return device;
    }

    @Test
    public void scoStartsAndStopsOnTheHeadset() {
        AudioManager audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        // Set to NORMAL first so the later check shows stopSco put back exactly this mode.
        audio.setMode(AudioManager.MODE_NORMAL);
        device("00:11:22:AA:BB:CC", "XEA10");

        assertTrue(mController.startSco());
        // Idling lets posted mode and state changes run before the assertions read them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertTrue(mController.isScoConnected());
        // Only the last recorded state is checked, so earlier transitions along the way do not
        // matter.
        assertEquals(ScoState.CONNECTED, mStates.get(mStates.size() - 1));

        mController.stopSco();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(mController.isScoConnected());
        assertEquals(ScoState.DISCONNECTED, mStates.get(mStates.size() - 1));
    }

    @Test
    public void aSecondStartBeforeStopStillRestoresTheFirstMode() {
        AudioManager audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        audio.setMode(AudioManager.MODE_NORMAL);
        device("00:11:22:AA:BB:CC", "XEA10");

        assertTrue(mController.startSco());
        shadowOf(Looper.getMainLooper()).idle();
        // The second start is not asserted; the point is that stopSco afterwards restores NORMAL
        // and not the IN_COMMUNICATION mode the first start set.
        mController.startSco();
        shadowOf(Looper.getMainLooper()).idle();
        mController.stopSco();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    @Test
    public void otherHeadsetsAreNotUsed() {
        device("00:11:22:33:44:55", "Speaker");

        // No connected device has an allowed name, so startSco returns false and the listener
        // never records a state.
        assertFalse(mController.startSco());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mStates.isEmpty());
    }
}
