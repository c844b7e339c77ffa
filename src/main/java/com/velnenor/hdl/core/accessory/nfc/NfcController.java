/*
 * Decodes NDEF text payloads handed over by the NFC activity and parses the text as a Uri. It then
 * passes that Uri to every registered NfcTouchListener. The copy-on-write set ignores duplicate
 * registrations and lets listeners register or unregister during a notification.
 */
package com.velnenor.hdl.core.accessory.nfc;

import android.net.Uri;

import com.velnenor.hdl.core.utils.HostAppLog;

import java.util.concurrent.CopyOnWriteArraySet;

public class NfcController {

    public static final String FEATURE_NAME = "hostapp_nfc";

    private static final Class<NfcController> LOG_TAG = NfcController.class;

    private final CopyOnWriteArraySet<NfcTouchListener> mNfcTouchListeners = new CopyOnWriteArraySet<NfcTouchListener>();

    public void registerNfcTouchListener(NfcTouchListener nfcTouchListener) {
        mNfcTouchListeners.add(nfcTouchListener);
    }

    public void unregisterNfcTouchListener(NfcTouchListener nfcTouchListener) {
        mNfcTouchListeners.remove(nfcTouchListener);
    }

    public void onNfcData(byte[] data) {
        String nfcContent = decodeNfcPayload(data);
        HostAppLog.d(LOG_TAG, "Got nfc data: %s", nfcContent);
        // A payload that failed to decode is logged as null and produces no notification.
        if (nfcContent == null) {
            return;
        }
        notifyNfcTouchListeners(Uri.parse(nfcContent));
    }

    private void notifyNfcTouchListeners(Uri uriContent) {
        for (NfcTouchListener l : mNfcTouchListeners) {
            l.onNfcTouch(uriContent);
        }
    }

    /**
     * Reads the status byte: bit 7 (octal 0200) picks UTF-16 over UTF-8, and the low six bits
     * (octal 0077) give the language code length. The text is everything after the status byte and
     * the language code. Example: a 10-byte payload starting with 0x02 is UTF-8 with a 2-byte
     * language code, so bytes 3 to 9 (7 bytes) become the text.
     */
    private String decodeNfcPayload(byte[] payload) {
        try {

// Get the Text Encoding
            String textEncoding = ((payload[0] & 0200) == 0) ? "UTF-8" : "UTF-16";

// Get the Language Code
            int languageCodeLength = payload[0] & 0077;

// Get the Text
            return new String(payload, languageCodeLength + 1,
                    payload.length - languageCodeLength - 1, textEncoding);
        }
        catch (Exception e) {
            // An empty payload or a language length running past the payload end throws, and ends
            // here as null.
            HostAppLog.e(LOG_TAG, "Record Parsing Failure!");
            return null;
        }
    }
}
