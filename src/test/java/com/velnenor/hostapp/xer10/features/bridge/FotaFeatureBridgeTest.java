/*
 * Runs a firmware update from start to finish with the rig's fake headset. The headset reports an
 * older version, and connecting pushes the bundled image until the FOTA state reaches transfer
 * complete. The test then checks the received bytes and the ready notification, and starts
 * FotaUpdateActivity as its update button would, so the headset restarts into the new version.
 * Finally a DeviceInfoController listener must report the new version string.
 */
package com.velnenor.hostapp.xer10.features.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.velnenor.hdl.features.deviceinfo.DeviceInfoController;
import com.velnenor.hdl.features.fota.controller.FotaController;
import com.velnenor.hdl.features.fota.state.FotaStateType;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.HostRig;
import com.velnenor.hostapp.xer10.features.fota.ui.FotaUpdateActivity;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** The bundled firmware goes to an older headset; the notification's update button restarts it. */
@RunWith(RobolectricTestRunner.class)
public class FotaFeatureBridgeTest {
    /**
     * Created fresh for each test in setUp and closed in tearDown.
     */
    private HostRig mRig;

    @Before
    public void setUp() {
        mRig = new HostRig().allowPermissions().tutorialDone();
    }

    @After
    public void tearDown() {
        mRig.close();
    }

    @Test
    public void olderHeadsetTakesTheImageAndRestartsIntoItFromTheNotification() throws Exception {
        // This is the same raw resource the app sends, so the bytes the headset receives can be
        // compared exactly.
        byte[] firmware = IOUtils.toByteArray(mRig.app.getResources().openRawResource(R.raw.firmware));
        mRig.headset.setApplicationVersion(1, 0, 0);
        // The headset is told to expect an image of this length, which then reports version 2.0.1.
        mRig.headset.expectUpgrade(firmware.length, 2, 0, 1);
        // Connecting with an older version is what starts the transfer; the test requests no
        // update itself.
        mRig.connect();

        FotaController fota = mRig.feature(FotaController.FEATURE_NAME);
        // The transfer runs asynchronously, so the test waits for the FotaController state to
        // reach FOTA_TRANSFER_COMPLETE.
        HostRig.waitFor(() -> fota.getFotaState().getType() == FotaStateType.FOTA_TRANSFER_COMPLETE);
        assertArrayEquals(firmware, mRig.headset.getReceivedImage());

        NotificationManager nm = (NotificationManager) mRig.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The ready notification is looked up by id 1, and its expanded view must use the ready
        // layout.
        Notification ready = shadowOf(nm).getNotification(1);
        assertEquals(R.layout.xer10_notification_fota_ready, ready.bigContentView.getLayoutId());

        // The notification's update button: FotaUpdateActivity checks the battery and finishes.
        assertTrue(Robolectric.buildActivity(FotaUpdateActivity.class).setup().get().isFinishing());
        // The version changes only after the headset restarts, so the test waits for it.
        HostRig.waitFor(() -> "2.0.1".equals(mRig.headset.getApplicationVersion()));

        // The app asks the rebooted headset its version, which About shows.
        AtomicReference<String> shown = new AtomicReference<>();
        // Each reported part overwrites shown, so the last part's version is the one compared.
        mRig.<DeviceInfoController>feature(DeviceInfoController.FEATURE_NAME).registerListener(
                info -> info.getVersions().forEach(part -> shown.set(part.getVersion())));
        HostRig.waitFor(() -> "2.0.1".equals(shown.get()));
    }
}
