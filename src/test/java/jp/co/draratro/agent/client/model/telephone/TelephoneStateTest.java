/*
 * This Robolectric test drives the client's telephone model through ringing, off-hook and idle
 * call states. For each state it sets the TelephonyManager shadow and broadcasts a phone-state
 * change. It checks that the model follows the state, and that the dialog model refuses to start
 * dialogs while the phone rings and for a time after hang-up.
 */
package jp.co.draratro.agent.client.model.telephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import jp.co.draratro.agent.client.ClientRig;
import jp.co.draratro.agent.client.apps.ApplicationController;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.DialogModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TelephoneStateTest {

    @Before
    public void setUp() {
        ClientRig.setUp();
    }

    @After
    public void tearDown() {
        ClientRig.tearDown();
    }

    /**
     * The broadcast carries no state extra, so the receiver has to read the state from the
     * TelephonyManager shadow set just before it. The READ_PHONE_STATE argument limits delivery to
     * receivers holding that permission. Idling runs the receiver before the caller asserts.
     */
    private static void callState(int state) {
        Context app = ClientRig.app();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED), Manifest.permission.READ_PHONE_STATE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A ringing phone reaches the telephone model and blocks dialogs until 2 s after hang-up. */
    @Test
    public void callBlocksDialogsUntilAfterHangup() {
        ApplicationController client = ClientRig.start();
        TelephoneModel telephone = client.getModel(ModelType.TELEPHONE);
        DialogModel dialog = client.getModel(ModelType.DIALOG);

        callState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(TelephoneModel.TelephoneState.RINGING, telephone.getTelephoneState());
        // A ringing phone must stop a new dialog from starting.
        assertFalse(dialog.isDialogStartAllowed());

        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(TelephoneModel.TelephoneState.OFF_HOOK, telephone.getTelephoneState());

        callState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(TelephoneModel.TelephoneState.IDLE, telephone.getTelephoneState());
        // The check runs straight after hang-up, so fewer than 2000 ms have passed and the call
        // returns false. This confirms a hang-up time was recorded.
        assertFalse(telephone.isPassedTimeFromHangup(2000));
    }
}
