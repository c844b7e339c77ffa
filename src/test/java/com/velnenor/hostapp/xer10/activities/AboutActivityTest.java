/*
 * Drives AboutActivity's list with a headset connected through HostRig, reads row summaries, and
 * follows row taps into LicencesListActivity, LicenceActivity and ServiceStatusActivity by
 * building each started intent as a new activity. Each step uses the intent recorded by the tap on
 * the previous screen, so the taps must happen in this order.
 */
package com.velnenor.hostapp.xer10.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.HostRig;
import com.velnenor.hostapp.xer10.features.deviceinfo.ui.LicenceActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** About shows the connected headset's firmware and address and leads to licences and service status. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    /**
     * Built once per test instance with permissions allowed and the tutorial marked done; tearDown
     * closes it.
     */
    private final HostRig mRig = new HostRig().allowPermissions().tutorialDone();

    @After
    public void tearDown() {
        mRig.close();
    }

    private static ListView list(Activity activity) {
        // Runs queued main-looper work so the adapter holds its rows before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(android.R.id.list);
    }

    private static String summary(ListView list, int row) {
        // Asks the adapter for a fresh row view with no convertView and reads its
        // android.R.id.summary text.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(android.R.id.summary))
                .getText().toString();
    }

    private Intent click(ListView list, int row) {
        // Returns the intent the tap started, taken from the application shadow, or null when the
        // tap started nothing.
        list.performItemClick(null, row, row);
        return shadowOf(mRig.app).getNextStartedActivity();
    }

    @Test
    public void rowsShowTheHeadsetAndLeadToLicenceTextAndServiceStatus() {
        mRig.connect();
        ListView about = list(Robolectric.buildActivity(AboutActivity.class).setup().get());
        // The version summary may not be filled when the list first appears, so it is polled
        // rather than asserted at once.
        HostRig.waitFor(() -> summary(about, 1).equals(mRig.headset.getApplicationVersion()));
        assertEquals(HostRig.ADDRESS, summary(about, 2));

        // Row 5 leads to the licence list and row 6 to the service status page.
        Intent licences = click(about, 5);
        ListView titles = list(Robolectric.buildActivity(LicencesListActivity.class, licences).setup().get());
        Intent licence = click(titles, 1);
        assertEquals(LicenceActivity.class.getName(), licence.getComponent().getClassName());
        TextView text = Robolectric.buildActivity(LicenceActivity.class, licence).setup().get()
                .findViewById(R.id.licence_text);
        assertTrue(text.getText().toString().contains("Apache"));

        // The dashboard page from the app's own strings; Robolectric's WebView records it and fetches nothing.
        Intent status = click(about, 6);
        WebView page = (WebView) Robolectric.buildActivity(ServiceStatusActivity.class, status).setup().get()
                .getFragmentManager().findFragmentById(R.id.host_fragment_container).getView();
        assertEquals("https://status.example.com/en/", shadowOf(page).getLastLoadedUrl());
    }
}
