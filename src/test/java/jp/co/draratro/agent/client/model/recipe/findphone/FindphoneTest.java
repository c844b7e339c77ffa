/*
 * These Robolectric tests cover the find-phone flow. A FindphoneAlert request records a start of
 * FindphoneAlertActivity, and the activity's dialog records a "findphone.start" service start.
 * Robolectric only records these starts, so each test builds the activity, and where needed the
 * service, from the captured intents. It then presses the dialog's positive button to end ringing.
 * After each step the main looper is idled so that posted work runs before the asserts. The third
 * test sets the activity's static dialog flag itself, because that flag belongs to the class and
 * not to one screen.
 */
package jp.co.draratro.agent.client.model.recipe.findphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import jp.co.draratro.agent.client.ClientRig;
import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.FindphoneAlertActivity;
import jp.co.draratro.agent.service.FindphoneAlertService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowKeyguardManager;

@RunWith(RobolectricTestRunner.class)
public class FindphoneTest {

    @Before
    public void setUp() {
        ClientRig.setUp();
    }

    @After
    public void tearDown() {
        ClientRig.tearDown();
    }

    /**
     * The find-phone request opens the alert screen, which rings through the alert service
     * until the stop button ends ringing and closes the screen.
     */
    @Test
    public void phoneRingsUntilStopped() {
        Context app = ClientRig.app();
        new FindphoneAlert(app).startFindphone();
        // getNextStartedActivity takes the oldest start from the application shadow's queue, so it
        // returns the intent the request just produced. Robolectric does not launch that intent,
        // which is why buildActivity is called with it below.
        Intent screenIntent = shadowOf(ClientRig.app()).getNextStartedActivity();
        assertEquals(FindphoneAlertActivity.class.getName(), screenIntent.getComponent().getClassName());

        // setup() takes the activity through create, start, postCreate and resume. The dialog is
        // shown during these steps, so getLatestDialog can find it once setup returns.
        FindphoneAlertActivity screen = Robolectric.buildActivity(FindphoneAlertActivity.class, screenIntent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.sagent_findphone_finding), shadowOf(dialog).getMessage().toString());

        // The activity's service start was only recorded. Building the service with that same
        // intent and calling startCommand(0, 1), with flags 0 and start id 1, hands the service
        // the action the activity sent.
        Intent start = shadowOf(ClientRig.app()).getNextStartedService();
        assertEquals("findphone.start", start.getAction());
        ServiceController<FindphoneAlertService> service =
                Robolectric.buildService(FindphoneAlertService.class, start).create().startCommand(0, 1);
        // Idling lets the work that startCommand posted run, and only then is the vibrator shadow
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());

        // The click runs through posted handlers, so the looper must idle before the
        // stopped-service record exists to be read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent stop = shadowOf(ClientRig.app()).getNextStoppedService();
        assertEquals(FindphoneAlertService.class.getName(), stop.getComponent().getClassName());
        // Pressing stop also clears the activity's class-wide flag, the same flag the third test
        // sets by hand.
        assertFalse(FindphoneAlertActivity.isNeedShowDialog());

        // Robolectric only records stopService, so destroy runs the service's teardown here. The
        // vibration and finishing checks come after it.
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(vibrator).isVibrating());
        assertTrue(screen.isFinishing());
    }

    /** The lock screen, kept off while the phone rings, is back once the stop button ends ringing. */
    @Test
    public void lockScreenReturnsWhenRingingStops() {
        Context app = ClientRig.app();
        new FindphoneAlert(app).startFindphone();
        // Only the lifecycle is needed here, so the activity reference is dropped; the test reads
        // the keyguard lock instead.
        Robolectric.buildActivity(FindphoneAlertActivity.class, shadowOf(ClientRig.app()).getNextStartedActivity()).setup();
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // The test relies on the shadow returning the same lock object for any tag. That lets the
        // "test" tag read the lock the activity turned off.
        ShadowKeyguardManager.ShadowKeyguardLock lock = Shadow.extract(keyguard.newKeyguardLock("test"));
        assertFalse(lock.isEnabled());

        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lock.isEnabled());
    }

    /** Without a pending alert the screen only opens the app. */
    @Test
    public void screenWithoutAlertOpensTheApp() {
        // The flag is static and may still hold a value left by an earlier screen, so it is set
        // explicitly before building.
        FindphoneAlertActivity.setNeedShowDialog(false);
        FindphoneAlertActivity screen = Robolectric.buildActivity(FindphoneAlertActivity.class).setup().get();
        assertTrue(screen.isFinishing());
        // Only the components are compared, because the package manager's launch intent and the
        // started intent are separate Intent objects.
        assertEquals(screen.getPackageManager().getLaunchIntentForPackage(screen.getPackageName()).getComponent(),
                shadowOf(screen).getNextStartedActivity().getComponent());
    }
}
