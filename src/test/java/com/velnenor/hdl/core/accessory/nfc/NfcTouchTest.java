/*
 * Feeds NDEF-discovered intents into NfcActivity. A readable text record must reach the listener
 * registered on the NfcController feature as a Uri, and the activity must finish in each case
 * tested. The tests also check that NfcTagMatcher accepts a Uri only when both its scheme and its
 * host match. setUp registers a listener that appends each reported Uri to mTouches.
 */
package com.velnenor.hdl.core.accessory.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;

import com.velnenor.hdl.core.feature.Feature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A touched tag reaches the NFC touch listeners, and the tag matcher picks the headset's tags.
 */
@RunWith(RobolectricTestRunner.class)
public class NfcTouchTest {

    private final List<Uri> mTouches = new ArrayList<>();

    @Before
    public void setUp() {
        // The controller is looked up through Feature by its name, so it is the one that
        // NfcActivity reports touches to.
        NfcController controller = Feature.get(NfcController.FEATURE_NAME, RuntimeEnvironment.getApplication());
        controller.registerNfcTouchListener(mTouches::add);
    }

    private Activity touch(NdefRecord record) {
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {new NdefMessage(record)});
        // Creating the activity is enough to make it handle the intent; the caller then checks
        // whether it has finished.
        return Robolectric.buildActivity(NfcActivity.class, intent).create().get();
    }

    @Test
    public void tagTouchReachesListener() {
        Activity activity = touch(NdefRecord.createTextRecord("en", "xea10://XEA10/00:11:22:AA:BB:CC"));

        assertTrue(activity.isFinishing());
        assertEquals(1, mTouches.size());
        Uri uri = mTouches.get(0);
        assertEquals("00:11:22:AA:BB:CC", uri.getLastPathSegment());
        // The matcher's first argument is compared with the Uri's scheme and its second with the
        // host. Both must agree: a wrong host or a wrong scheme each fails.
        assertTrue(new NfcTagMatcher("xea10", "XEA10").isMatch(uri));
        assertFalse(new NfcTagMatcher("xea10", "OTHER").isMatch(uri));
        assertFalse(new NfcTagMatcher("http", "XEA10").isMatch(uri));
    }

    @Test
    public void unreadableTagsAreDropped() {
        // language length 5 but only 2 bytes follow the status byte
        assertTrue(touch(new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, null,
                new byte[] {0x05, 'e', 'n'})).isFinishing());
        // An intent with another action is also finished, and nothing is reported for either bad
        // input.
        Intent wrongAction = new Intent(Intent.ACTION_VIEW);
        assertTrue(Robolectric.buildActivity(NfcActivity.class, wrongAction).create().get().isFinishing());
        assertTrue(mTouches.isEmpty());
    }
}
