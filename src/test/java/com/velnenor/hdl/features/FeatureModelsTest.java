/*
 * Exercises three in-memory models made by their factories: the battery level, the device info and
 * the Bluetooth profile states. In each test a listener is registered and the main looper idled so
 * that queued callbacks run, and then the test checks what the listener received. Battery and
 * device info hand a new listener a first value. Both reject bad updates with
 * IllegalArgumentException and keep the old value. Profiles report one change per real state
 * change and pass connect requests on to request listeners.
 */
package com.velnenor.hdl.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velnenor.hdl.features.battery.BatteryController;
import com.velnenor.hdl.features.battery.BatteryControllerFactory;
import com.velnenor.hdl.features.battery.BatteryLevelListener;
import com.velnenor.hdl.features.deviceinfo.DeviceInfoController;
import com.velnenor.hdl.features.deviceinfo.DeviceInfoControllerFactory;
import com.velnenor.hdl.features.deviceinfo.DeviceInfoListener;
import com.velnenor.hdl.features.deviceinfo.data.DeviceInfo;
import com.velnenor.hdl.features.deviceinfo.data.DeviceInfoFactory;
import com.velnenor.hdl.features.deviceinfo.data.DevicePartVersion;
import com.velnenor.hdl.features.deviceinfo.data.UnknownDeviceInfo;
import com.velnenor.profiles.ProfileConnectionStateListener;
import com.velnenor.profiles.ProfilesController;
import com.velnenor.profiles.ProfilesControllerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Battery, device-info and profile models that the bridges update and the screens follow.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureModelsTest {

    /**
     * Runs the callbacks posted to the main looper; each test calls this after registering and
     * before reading the first delivered value.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void batteryLevelIsStickyAndChecked() {
        BatteryController battery = BatteryControllerFactory.createInstance();
        List<Integer> levels = new ArrayList<>();
        BatteryLevelListener listener = levels::add;
        battery.registerBatteryLevelListener(listener);
        idle();
        // The value delivered on registration is BATTERY_LEVEL_UNKNOWN, before any update.
        assertEquals(Collections.singletonList(BatteryController.BATTERY_LEVEL_UNKNOWN), levels);

        // The listener already holds 80 when it is checked right after the update, without idling.
        battery.updateBatteryLevel(80);
        assertEquals(80, battery.getBatteryLevel());
        assertEquals(Integer.valueOf(80), levels.get(levels.size() - 1));

        // Both 101 and -2 must throw, and each time the stored level stays at 80.
        for (int wrong : new int[] {101, -2}) {
            try {
                battery.updateBatteryLevel(wrong);
                fail("accepted " + wrong);
            } catch (IllegalArgumentException expected) {
                assertEquals(80, battery.getBatteryLevel());
            }
        }
    }

    @Test
    public void deviceInfoStartsUnknownAndFollowsUpdates() {
        DeviceInfoController controller = DeviceInfoControllerFactory.createInstance();
        List<DeviceInfo> infos = new ArrayList<>();
        DeviceInfoListener listener = infos::add;
        controller.registerListener(listener);
        idle();
        // The first delivered info is an UnknownDeviceInfo with an empty version set.
        assertTrue(infos.get(0) instanceof UnknownDeviceInfo);
        assertTrue(infos.get(0).getVersions().isEmpty());

        DeviceInfo known = DeviceInfoFactory.createDeviceInfoForKnownDevice(
                Collections.singleton(new DevicePartVersion("Firmware", "2.0.1")));
        controller.updateDeviceInfo(known);
        // The listener gets the very object that was passed in, as its second entry.
        assertSame(known, infos.get(1));
        try {
            controller.updateDeviceInfo(null);
            fail();
        } catch (IllegalArgumentException expected) {
            // The null update throws, and the listener still holds only its two earlier entries.
            assertEquals(2, infos.size());
        }
    }

    @Test
    public void profileStatesAndRequests() {
        ProfilesController profiles = ProfilesControllerFactory.createInstance();
        List<Map.Entry<ProfilesController.Profile, ProfilesController.ConnectionState>> changes =
                new ArrayList<>();
        ProfileConnectionStateListener listener = changes::add;
        profiles.registerProfileConnectionStateListener(listener);
        assertFalse(profiles.isConnected(ProfilesController.Profile.A2DP));

        // The same state is set twice; the count below shows that only the first call produces a
        // change.
        profiles.setProfileConnectionState(ProfilesController.Profile.A2DP,
                ProfilesController.ConnectionState.CONNECTED);
        profiles.setProfileConnectionState(ProfilesController.Profile.A2DP,
                ProfilesController.ConnectionState.CONNECTED);
        idle();
        assertTrue(profiles.isConnected(ProfilesController.Profile.A2DP));
        // A profile that was never set reads as DISCONNECTED.
        assertEquals(ProfilesController.ConnectionState.DISCONNECTED,
                profiles.getProfileConnectionState(ProfilesController.Profile.HEADSET));
        assertEquals(1, changes.size());
        assertEquals(ProfilesController.Profile.A2DP, changes.get(0).getKey());

        List<ProfilesController.Profile> requested = new ArrayList<>();
        profiles.registerProfileRequestListener(new ProfilesController.ProfileRequestListener() {
            @Override
            public void onConnectProfileRequest(ProfilesController.Profile profile) {
                requested.add(profile);
            }

            @Override
            public void onDisconnectProfileRequest(ProfilesController.Profile profile) {
            }
        });
        // The connect request reaches the request listener with HEADSET as its only entry.
        profiles.connectProfile(ProfilesController.Profile.HEADSET);
        assertEquals(Collections.singletonList(ProfilesController.Profile.HEADSET), requested);
    }
}
