/*
 * Handles an NDEF-discovered intent by taking the payload of the first record of the first NDEF
 * message and passing it to the controller registered under "hostapp_nfc". Each check, from the
 * intent down to the payload, ends the activity early with an error log if it fails. Every path,
 * including a successful hand-off, ends with finish.
 */
package com.velnenor.hostapp.xer10.accessory.connection;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;

import com.velnenor.hdl.core.accessory.nfc.NfcController;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;

public class NfcActivity extends Activity {

    /**
     * Nfc pair request identification.
     */
    public static final String NFC_PAIR_REQUEST = "com.velnenor.hdl.core.action.NFC_PAIR_REQUEST";

    /**
     * Extra key under which NfcRequestReceiver reads the payload bytes from an NFC_PAIR_REQUEST
     * broadcast.
     */
    public static final String EXTRA_NFC_PAYLOAD = "com.velnenor.hdl.core.action.NFC_PAYLOAD";

    private static final Class<NfcActivity> LOG_TAG = NfcActivity.class;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            HostAppLog.e(LOG_TAG, "Missing intent when starting activity. Exiting...");
            finish();
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            HostAppLog.e(LOG_TAG, "Missing action when starting activity. Exiting...");
            finish();
            return;
        }

        // Only NDEF-discovered launches are handled; a tag-discovered or tech-discovered intent,
        // for example, exits here.
        if (!NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            HostAppLog.e(LOG_TAG, "Non-relevant action: %s. Exiting...", action);
            finish();
            return;
        }

        Parcelable[] rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        // Only the first message is examined; any further messages from the tag are ignored.
        if (rawMessages == null || rawMessages.length < 1) {
            HostAppLog.e(LOG_TAG, "No NDEF messages found in tag. Exiting...");
            finish();
            return;
        }

        if (!(rawMessages[0] instanceof NdefMessage)) {
            HostAppLog.e(LOG_TAG, "No NDEF message found in tag. Exiting...");
            finish();
            return;
        }

        NdefRecord[] rawRecords = ((NdefMessage) rawMessages[0]).getRecords();
        // A message with no records, or a first record with an empty payload, is rejected, so the
        // controller never receives zero bytes.
        if (rawRecords.length < 1) {
            HostAppLog.e(LOG_TAG, "Invalid NDEF record. Exiting...");
            finish();
            return;
        }

        byte[] payload = rawRecords[0].getPayload();
        if (payload.length < 1) {
            HostAppLog.e(LOG_TAG, "Invalid NDEF payload. Exiting...");
            finish();
            return;
        }

        // The controller is looked up with the application context rather than the activity, which
        // finishes right after the hand-off.
        NfcController nfcController =
            (NfcController)
                Feature.get("hostapp_nfc",
                    getApplicationContext());
        nfcController.onNfcData(payload);
        finish();
    }
}
