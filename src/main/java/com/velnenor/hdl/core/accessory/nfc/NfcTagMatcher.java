package com.velnenor.hdl.core.accessory.nfc;

import android.net.Uri;

/**
 * Accepts the Uri of an accessory's NFC tag: its scheme and host must be the configured ones
 * (compared without case, as Uri schemes and hosts are).
 */
public class NfcTagMatcher {

    private final String mScheme;
    private final String mHost;

    public NfcTagMatcher(String scheme, String host) {
        mScheme = scheme;
        mHost = host;
    }

    public boolean isMatch(Uri uri) {
        return uri != null
                && mScheme != null && mScheme.equalsIgnoreCase(uri.getScheme())
                && mHost != null && mHost.equalsIgnoreCase(uri.getHost());
    }
}
