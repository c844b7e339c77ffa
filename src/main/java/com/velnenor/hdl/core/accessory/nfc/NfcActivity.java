/*
 * Handles an NDEF-discovered intent without showing any UI. It checks, in order, the intent, its
 * action, the first NDEF message, that message's first record and a non-empty payload. Any failed
 * check logs an error and finishes at once. A valid payload goes to the NfcController feature, and
 * then the activity finishes.
 */
package com.velnenor.hdl.core.accessory.nfc;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;

public class NfcActivity extends Activity {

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

        // Any other launch action is logged and ignored, so the activity only reacts to NDEF tag
        // discovery.
        if(!NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            HostAppLog.e(LOG_TAG, "Non-relevant action: %s. Exiting...", action);
            finish();
            return;
        }

        Parcelable[] ndefMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (ndefMessages == null || ndefMessages.length < 1) {
            HostAppLog.e(LOG_TAG, "No NDEF messages found in tag. Exiting...");
            finish();
            return;
        }

        // Also rejects a null first element and guards the cast below.
        if (!(ndefMessages[0] instanceof NdefMessage)) {
            HostAppLog.e(LOG_TAG, "No NDEF message found in tag. Exiting...");
            finish();
            return;
        }

        NdefMessage ndefMessage = (NdefMessage) ndefMessages[0];
        NdefRecord[] ndefRecords = ndefMessage.getRecords();

        if (ndefRecords.length < 1) {
            HostAppLog.e(LOG_TAG, "Invalid NDEF record. Exiting...");
            finish();
            return;
        }

        // Only the first record of the first message is read; any further records or messages are
        // ignored.
        byte[] payload = ndefRecords[0].getPayload();
        if (payload.length < 1) {
            HostAppLog.e(LOG_TAG, "Invalid NDEF payload. Exiting...");
            finish();
            return;
        }

        ((NfcController) Feature.get(NfcController.FEATURE_NAME, this.getApplication())).onNfcData(payload);
        // onNfcData runs synchronously before this, so listeners have been notified by the time
        // the activity closes.
        finish();
    }

}
