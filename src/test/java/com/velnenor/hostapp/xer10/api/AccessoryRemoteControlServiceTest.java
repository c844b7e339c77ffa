/*
 * Calls the companion remote-control API in process, through the binder returned by
 * AccessoryRemoteControlService.onBind, while faking the caller's uid with ShadowBinder. Setup
 * maps two uids to package names and stores one of those packages as the chosen companion
 * assistant. The first test shows that only that uid counts as active and that control is refused
 * before the tutorial is done or from another uid. The second test installs the companion,
 * connects the headset and checks that the companion can start and then stop remote-control mode.
 * Teardown resets the thread's calling identity before closing the rig.
 */
package com.velnenor.hostapp.xer10.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.preference.PreferenceManager;

import com.velnenor.hostapp.xea10.api.IAccessoryRemoteControlService;
import com.velnenor.hostapp.xer10.HostRig;
import com.velnenor.hostapp.xer10.settings.TutorialSettingsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/** The companion API answers its version and lets only the chosen companion assistant in. */
@RunWith(RobolectricTestRunner.class)
public class AccessoryRemoteControlServiceTest {
    /**
     * Any app-range uid will do; it only needs to differ from OTHER_UID and match the package name
     * given to it in setup.
     */
    private static final int COMPANION_UID = 10123;
    private static final int OTHER_UID = 10124;
    /**
     * The rig is created with the test instance. Only the second test drives it, but both tests
     * close it.
     */
    private final HostRig mRig = new HostRig();
    private IAccessoryRemoteControlService mApi;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The service can only turn a calling uid into a package name through the package manager,
        // so both uids are named here.
        shadowOf(app.getPackageManager()).setNameForUid(COMPANION_UID, "com.example.companion");
        shadowOf(app.getPackageManager()).setNameForUid(OTHER_UID, "com.example.other");
        // The preferences choose the companion type and name its package directly by key string;
        // commit() writes them before the service is created.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("short_press_type_pref_key", "COMPANION")
                .putString("short_press_package_pref_key", "com.example.companion").commit();
        // asInterface on a binder from the same process returns the local implementation, so calls
        // run on the test thread with no parceling.
        mApi = IAccessoryRemoteControlService.Stub.asInterface(
                Robolectric.buildService(AccessoryRemoteControlService.class).create().get()
                        .onBind(new Intent()));
    }

    @After
    public void tearDown() {
        // The binder thread's call ends; the app closes as itself.
        ShadowBinder.setCallingIdentityForCurrentThread(null);
        // Closing the rig after the identity reset leaves nothing over for the next test.
        mRig.close();
    }

    @Test
    public void onlyTheChosenCompanionIsActiveAndControlNeedsTheTutorial() throws Exception {
        // The API version is compared as the string "1.0".
        assertEquals("1.0", mApi.getApiVersion());

        // The service reads the caller through Binder.getCallingUid, which ShadowBinder now
        // answers with this uid.
        ShadowBinder.setCallingUid(OTHER_UID);
        assertFalse(mApi.isAssistantSettingActive());

        ShadowBinder.setCallingUid(COMPANION_UID);
        assertTrue(mApi.isAssistantSettingActive());
        // The tutorial is not done yet: no control.
        assertFalse(mApi.startAccessoryControl(new Binder()));

        // With the tutorial marked done, only the caller's uid decides the next two calls, and
        // OTHER_UID is refused both start and stop.
        new TutorialSettingsManager(RuntimeEnvironment.getApplication()).setTutorialProgress(true);
        ShadowBinder.setCallingUid(OTHER_UID);
        assertFalse(mApi.startAccessoryControl(new Binder()));
        assertFalse(mApi.stopAccessoryControl());
    }

    @Test
    public void theChosenCompanionTakesControlAndGivesItBack() throws Exception {
        // The chosen companion is installed and holds the remote-service permission.
        mRig.installCompanion("com.example.companion", COMPANION_UID);
        // The tutorial is done and the headset is connected before the call, so neither blocks
        // taking control.
        mRig.allowPermissions().tutorialDone().connect();
        // The remote-control feature is looked up by its literal name string.
        AccessoryRemoteController controller = mRig.feature("hostapp_feature_remote_control");
        // Served on a binder thread that carries the caller's identity; the app then tells its
        // agent service (same process) as itself.
        ShadowBinder.setCallingIdentityForCurrentThread(
                ShadowBinder.CallingIdentity.newBuilder().setUid(COMPANION_UID).build());
        // The call returns true and the controller enters remote-control mode.
        assertTrue(mApi.startAccessoryControl(new Binder()));
        assertTrue(controller.isAccessoryRemoteControlMode());
        // After the call this thread's calling uid is the companion's again, so any identity
        // change made inside the service must be undone before it returns.
        assertEquals(COMPANION_UID, Binder.getCallingUid());

        assertTrue(mApi.stopAccessoryControl());
        assertFalse(controller.isAccessoryRemoteControlMode());
    }
}
