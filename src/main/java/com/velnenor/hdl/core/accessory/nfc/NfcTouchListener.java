package com.velnenor.hdl.core.accessory.nfc;

import android.net.Uri;

/**
 * Listener for the Uri read from a touched NFC tag.
 */
public interface NfcTouchListener {

    void onNfcTouch(Uri uri);
}
