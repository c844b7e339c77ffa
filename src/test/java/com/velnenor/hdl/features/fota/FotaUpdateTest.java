/*
 * Robolectric tests for the firmware update flow, run through FotaController against the
 * HeadsetRig's headset. setUp sets the headset to version 1.0.0, tells it to expect an upgrade of
 * the raw firmware resource's size to version 2.0.1, gets the controller from Feature, and records
 * the type of every state change. A case enables FotaFeatureBridge on the rig's accessory
 * controller, connects, and waits for states; the analytics case instead builds a separate
 * controller through the factory with its own storage and a fake analytics sink.
 */
package com.velnenor.hdl.features.fota;

import static com.velnenor.hdl.HeadsetRig.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.velnenor.hdl.HeadsetRig;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.analytics.AnalyticsController;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.fota.controller.FotaController;
import com.velnenor.hdl.features.fota.controller.FotaControllerFactory;
import com.velnenor.hdl.features.fota.state.FotaStateType;
import com.velnenor.hdl.features.fota.storage.FotaImageStorage;
import com.velnenor.hdl.features.fota.ui.FotaLowBatteryDialogActivity;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.content.Xer10FotaImage;
import com.velnenor.hostapp.xer10.features.bridge.FotaFeatureBridge;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A firmware update as the host runs it (FotaFeatureBridge over VM-upgrade packets) against the
 * headset stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FotaUpdateTest {

    private final HeadsetRig mRig = new HeadsetRig();
    private FotaController mFota;
    /**
     * Every state type reported by the controller, in order, used to check which states the flow
     * passed through.
     */
    private final List<FotaStateType> mStates = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        mRig.headset.setApplicationVersion(1, 0, 0);
        // The image length comes from the same raw resource the host sends, and the last three
        // arguments match the 2.0.1 version checked after reboot.
        mRig.headset.expectUpgrade(firmware().length, 2, 0, 1);
        mFota = Feature.get(FotaController.FEATURE_NAME, mRig.app);
        mFota.registerFotaStateChangeListener(state -> mStates.add(state.getType()));
    }

    @After
    public void tearDown() {
        mRig.close();
    }

    private byte[] firmware() throws IOException {
        // Reads the raw firmware resource anew on each call, so the expected bytes and the bytes
        // compared after transfer come from the same source.
        return IOUtils.toByteArray(mRig.app.getResources().openRawResource(R.raw.firmware));
    }

    private FotaStateType state() {
        return mFota.getFotaState().getType();
    }

    private void startBridgeAndConnect() {
        // the bridge follows the accessory the controller holds before the link comes up
        AccessoryController<?> controller = mRig.controller();
        new FotaFeatureBridge(mRig.app, mFota, controller).enable();
        controller.connect(HeadsetRig.ADDRESS);
    }

    @Test
    public void updateRunsToCompletion() throws Exception {
        startBridgeAndConnect();

        // Waits for transfer complete and also for no command in flight, so the reboot click below
        // does not overlap a command that is still running.
        waitFor(() -> state() == FotaStateType.FOTA_TRANSFER_COMPLETE && !mFota.isCommandInteracting());
        assertTrue(mStates.contains(FotaStateType.FOTA_TRANSFERRING));
        assertTrue(mStates.contains(FotaStateType.FOTA_VALIDATING_IMAGE));
        // The headset must have received exactly the bytes of the firmware resource.
        assertArrayEquals(firmware(), mRig.headset.getReceivedImage());

        // the user confirms the reboot on the transfer-complete card
        ((View.OnClickListener) mFota.getFotaState()).onClick(null);
        // The reboot must lead to the complete state with no command left running.
        waitFor(() -> state() == FotaStateType.FOTA_COMPLETE && !mFota.isCommandInteracting());
        assertTrue(mStates.contains(FotaStateType.FOTA_REBOOTING));
        // The headset must now report the version it was set to expect in setUp.
        assertEquals("2.0.1", mRig.headset.getApplicationVersion());
        assertTrue(mFota.getPendingFotaUpdates().isEmpty());
    }

    @Test
    public void lowHeadsetBatteryStopsTheUpdate() {
        // With this battery voltage set on the headset, the update must fail before it reaches the
        // preparing state.
        mRig.headset.setBatteryVoltage(3500);
        startBridgeAndConnect();

        waitFor(() -> state() == FotaStateType.FOTA_FAILED);
        assertFalse(mStates.contains(FotaStateType.FOTA_PREPARING_TO_TRANSFER));
        // No packet with command code 0x0640 may reach the headset once the battery check has
        // failed.
        assertFalse(mRig.headset.getReceivedCommands().stream().anyMatch(p -> p.getCommand() == 0x0640));

        mFota.showLogAccessoryBatteryDialog(mRig.app);
        // The low battery dialog is shown through an activity, so the started intent is checked
        // for its class and dialog type.
        Intent intent = shadowOf(mRig.app).getNextStartedActivity();
        assertEquals(FotaLowBatteryDialogActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(FotaLowBatteryDialogActivity.ACCESSORY_LOW_BATTERY_DIALOG,
                intent.getIntExtra(FotaLowBatteryDialogActivity.DIALOG_TYPE_EXTRA, -1));
        // The activity is built from that same intent, and its alert dialog must be showing with
        // the low battery title.
        Robolectric.buildActivity(FotaLowBatteryDialogActivity.class, intent).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(mRig.app.getString(R.string.host_strings_low_battery_for_update_title_txt),
                shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void updateTimesArePushedToAnalytics() {
        List<String> timings = new CopyOnWriteArrayList<>();
        // Collects each timing as category/variable/label so the two expected entries can be
        // compared as plain strings.
        AnalyticsController analytics = new AnalyticsController() {
            @Override
            public void pushAppView(Activity activity) {
            }

            @Override
            public void pushTiming(String category, long value, String variable, String label) {
                timings.add(category + "/" + variable + "/" + label);
            }
        };
        // A separate storage holds the main controller's image so the factory-built controller
        // works on its own.
        FotaImageStorage storage = new FotaImageStorage();
        storage.addFotaImage(mFota.getFotaImage(Xer10FotaImage.FOTA_IMAGE_TYPE));
        FotaController fota = FotaControllerFactory.createInstance(mRig.app, storage, analytics);

        fota.setPendingFotaUpdates(storage.getFotaImages(), true);
        // The state is set directly to preparing, so completing the pending update goes straight
        // to the end without a transfer.
        fota.setFotaState(FotaStateType.FOTA_PREPARING_TO_TRANSFER);
        fota.completeCurrentPendingFotaUpdate();
        // Idling the main looper runs any work the completion posted before the state and timings
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(FotaStateType.FOTA_COMPLETE, fota.getFotaState().getType());
        // Exactly two timings are pushed in order: the start time with an empty label, then the
        // duration labelled complete.
        assertEquals(Arrays.asList("fota/startTime/", "fota/duration/complete"), timings);
    }
}
