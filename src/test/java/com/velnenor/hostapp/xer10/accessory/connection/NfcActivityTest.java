/*
 * Tests NfcActivity by building it with an NDEF_DISCOVERED intent that carries one URI record,
 * then looking at the service start it queued. In the first test a HostRig connects the headset.
 * Each touch names the rig's address, the queued start is handed to the rig's service, and the
 * test waits for the connection to become DISCONNECTED and then CONNECTED again. The second test
 * shows that a foreign URI queues no start.
 */
package com.velnenor.hostapp.xer10.accessory.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;

import com.velnenor.hostapp.xer10.HostRig;
import com.velnenor.hostapp.xer10.connection.ConnectionController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Touching the headset's NFC tag connects it, or disconnects it while connected. */
@RunWith(RobolectricTestRunner.class)
public class NfcActivityTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Enabled for every test, including the one that builds no rig.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    private NfcActivity touch(String uri) {
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
        intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                new NdefMessage[] {new NdefMessage(NdefRecord.createUri(uri))});
        // Only create() runs; the tests look at the services the activity started, not at its
        // screen.
        return Robolectric.buildActivity(NfcActivity.class, intent).create().get();
    }

    /**
     * As the tag dispatch runs it, with the headset connected: a touch disconnects it (the link
     * and both audio profiles), the next touch connects it again.
     */
    @Test
    public void touchesDisconnectAndReconnectTheHeadset() {
        HostRig rig = new HostRig().allowPermissions().tutorialDone().connect();
        try {
            for (ConnectionController.ConnectionState expected : new ConnectionController.ConnectionState[] {
                    ConnectionController.ConnectionState.DISCONNECTED, ConnectionController.ConnectionState.CONNECTED}) {
                // Each call removes one queued start, so after the loop the next start read is the
                // one this touch caused.
                while (shadowOf(mApp).getNextStartedService() != null) {
                    // the starts before this touch
                }
                touch("xea10://XEA10/" + HostRig.ADDRESS);
                // Robolectric only records started services, so the recorded intent is passed to
                // the rig, which delivers it to the real service.
                rig.startService(shadowOf(mApp).getNextStartedService());
                HostRig.waitFor(() -> rig.connection().getConnectionState() == expected);
                // Four more seconds pass so that a state that flips back later is caught by the
                // check below.
                HostRig.pass(4000);
                assertEquals(expected, rig.connection().getConnectionState());
                // Audio must follow the link: connected after the reconnecting touch and not after
                // the disconnecting one.
                assertEquals(expected == ConnectionController.ConnectionState.CONNECTED, rig.headset.isAudioConnected());
            }
        } finally {
            rig.close();
        }
    }

    @Test
    public void otherTagsStartNothing() {
        touch("https://www.example.com/00:11:22:33:44:55");
        // A URI that is not of the headset's form must queue no service start.
        assertNull(shadowOf(mApp).getNextStartedService());
    }
}
