/*
 * Builds VoiceAssistantPermissionActivity twice on the same application. First, with permissions
 * not granted, it shows the location and phone texts and answers RESULT_OK on the positive button;
 * then, after every permission PermissionUtil declares is granted, it finishes at once and starts
 * OnboardingActivity.
 */
package com.velnenor.hostapp.xer10.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.util.PermissionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The permission explanation tells what each permission is for and answers OK; granted, it is skipped. */
@RunWith(RobolectricTestRunner.class)
public class VoiceAssistantPermissionActivityTest {

    @Test
    public void explainsAndAnswersOkOrIsSkippedWhenAllIsGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // No permissions are granted yet, so the explanation stays open.
        Activity activity = Robolectric.buildActivity(VoiceAssistantPermissionActivity.class).setup().get();
        assertEquals(app.getString(R.string.host_strings_location_permission_all_time_txt),
                ((TextView) activity.findViewById(R.id.location_title)).getText().toString());
        assertEquals(app.getString(R.string.host_strings_permission_telephone_desc_txt),
                ((TextView) activity.findViewById(R.id.phone_description)).getText().toString());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.positive_button).performClick();
        // The result is set as well as finishing; both are checked after the one click.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // Grants on the application shadow, so the second build sees them all.
        shadowOf(app).grantPermissions(PermissionUtil.getDeclaredPermissions(app));
        Activity skipped = Robolectric.buildActivity(VoiceAssistantPermissionActivity.class).setup().get();
        // Finishing during setup shows the screen is skipped rather than shown.
        assertTrue(skipped.isFinishing());
        assertEquals(OnboardingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
