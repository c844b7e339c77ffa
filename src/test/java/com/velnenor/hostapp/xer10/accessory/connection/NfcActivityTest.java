package com.velnenor.hostapp.xer10.accessory.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hostapp.xer10.connection.ConnectionController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J19: touching the headset's NFC tag connects it, or disconnects it while connected. */
@RunWith(RobolectricTestRunner.class)
public class NfcActivityTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    private NfcActivity touch(String uri) {
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
        intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                new NdefMessage[] {new NdefMessage(NdefRecord.createUri(uri))});
        return Robolectric.buildActivity(NfcActivity.class, intent).create().get();
    }

    @Test
    public void tagOfTheHeadsetConnectsThenDisconnects() {
        assertTrue(touch("xea10://XEA10/00:11:22:33:44:55").isFinishing());
        Intent connect = shadowOf(mApp).getNextStartedService();
        assertEquals("com.velnenor.hostapp.xer10.CONNECT_BY_NFC", connect.getAction());
        assertEquals("00:11:22:33:44:55", connect.getStringExtra("extra_device_address"));
        assertEquals("XEA10", connect.getStringExtra("extra_device_name"));
        assertEquals(Xer10AccessoryService.class.getName(), connect.getComponent().getClassName());

        ConnectionController connection = Feature.get("hostapp_feature_connection", mApp);
        connection.setConnectionState(ConnectionController.ConnectionState.CONNECTED);
        touch("xea10://XEA10/00:11:22:33:44:55");
        assertEquals("com.velnenor.hostapp.xer10.DISCONNECT_BY_NFC",
                shadowOf(mApp).getNextStartedService().getAction());
    }

    @Test
    public void otherTagsStartNothing() {
        touch("https://www.example.com/00:11:22:33:44:55");
        assertNull(shadowOf(mApp).getNextStartedService());
    }
}
