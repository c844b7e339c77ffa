/*
 * Taps the CALL_TO_CONTACT row of LongPressSettingsActivity, checks that a phone-contact pick was
 * started for a result, then feeds a picked URI back and reads the stored long-press commands
 * through a fresh LongPressSettings. Nothing is active before the result; afterwards the call
 * command is active with that URI and the SMS command is not.
 */
package com.velnenor.hostapp.xer10.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.settings.LongPressSettings;
import com.velnenor.hostapp.xer10.shortcut.SingleCommandProvider.SingleCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** "call a contact" opens the contact picker; the picked number becomes the active long press. */
@RunWith(RobolectricTestRunner.class)
public class LongPressSettingsActivityTest {

    @Test
    public void pickedContactIsStoredAndActive() {
        LongPressSettingsActivity activity = Robolectric.buildActivity(LongPressSettingsActivity.class).setup().get();
        ListView commands = activity.findViewById(R.id.single_commands);
        for (int i = 0; i < commands.getAdapter().getCount(); i++) {
            // Rows are matched by identity with the enum item, and every matching row is clicked,
            // not only the first.
            if (commands.getAdapter().getItem(i) == SingleCommand.CALL_TO_CONTACT) {
                commands.performItemClick(null, i, i);
            }
        }
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pick.intent.getData());
        // Checked before the result so the later assertTrue shows that the pick, not the tap,
        // activated the command.
        assertFalse(new LongPressSettings(activity).getShortcutCommand().mCallToContactCommand.isActive());

        Uri picked = Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "7");
        // Delivers RESULT_OK with the picked URI as data to the request recorded above.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // Runs posted work so the result is stored before it is read back.
        shadowOf(Looper.getMainLooper()).idle();
        LongPressSettings.LongPressShortcutCommands stored = new LongPressSettings(activity).getShortcutCommand();
        assertTrue(stored.mCallToContactCommand.isActive());
        assertEquals(picked.toString(), stored.mCallToContactCommand.getUri());
        assertFalse(stored.mSendSmsToContactCommand.isActive());
    }
}
