/*
 * Tests the server notice in three ways. A fetch with the remote config defaults succeeds and
 * carries no notice. Parsing a notice checks language choice, expiry and rejection of malformed
 * JSON. Posting its notification depends on two stored flags: tutorial progress and "do not show".
 * The dialog is also shown and its screen recreated, to check that the message survives in the
 * rebuilt fragment.
 */
package com.velnenor.hostapp.xer10.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.velnenor.hostapp.xea10.R;

import com.velnenor.hostapp.xer10.remoteconfig.RemoteConfigUtil.ServerNoticeData;
import com.velnenor.hostapp.xer10.settings.TutorialSettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

/** The server notice, from the remote config defaults and from a published notice. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigUtilTest {
    /**
     * An expiration far in the future and two language entries: en-US with the notification and
     * dialog texts, ja-JP with dialog texts only.
     */
    private static final String NOTICE = "{\"expiration\":\"2999/01/01 00:00\",\"message\":["
            + "{\"lang\":\"en-US\",\"notification_title\":\"Maintenance\",\"notification_body\":\"Tonight\","
            + "\"dialog_title\":\"Maintenance\",\"dialog_body\":\"The service stops tonight.\"},"
            + "{\"lang\":\"ja-JP\",\"dialog_title\":\"JA\",\"dialog_body\":\"JA body\"}]}";

    @Test
    public void fetchWithTheDefaultsSucceedsWithoutANotice() {
        // Arrays let the lambda record its results: done[0] marks that the callback ran, done[1]
        // holds its success flag.
        final boolean[] done = new boolean[2];
        final ServerNoticeData[] got = new ServerNoticeData[1];
        RemoteConfigUtil.fetchServerNotice(RuntimeEnvironment.getApplication(), (success, data) -> {
            done[0] = true;
            done[1] = success;
            got[0] = data;
        });
        // The callback is delivered on the main looper, so the asserts must wait for this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done[0]);
        assertTrue(done[1]);
        // The defaults hold no notice, so success comes with null data.
        assertNull(got[0]);
    }

    @Test
    public void noticeSelectsTheLanguageExpiresAndNotifiesOnlyAfterTheTutorial() {
        ServerNoticeData data = ServerNoticeData.create(NOTICE);
        assertFalse(data.isExpired());
        assertEquals("JA", data.selectContent(Locale.JAPAN).dialog_title);
        // No entry matches GERMANY, so the en-US entry is chosen.
        assertEquals("Maintenance", data.selectContent(Locale.GERMANY).dialog_title);
        // Replacing the year with one in the past makes the same notice expired.
        assertTrue(ServerNoticeData.create(NOTICE.replace("2999", "2001")).isExpired());
        // JSON without a message list gives null, as does a message entry without lang on the next
        // line.
        assertNull(ServerNoticeData.create("{\"invalid\":true}"));
        assertNull(ServerNoticeData.create("{\"message\":[{\"dialog_title\":\"no lang\"}]}"));

        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteConfigUtil.showServerNoticeNotification(app, data.selectContent(Locale.US));
        // Tutorial progress is still unset, so no notification is posted.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        new TutorialSettingsManager(app).setTutorialProgress(true);
        RemoteConfigUtil.showServerNoticeNotification(app, data.selectContent(Locale.US));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        RemoteConfigUtil.saveDoNotShowServerNoticeDialog(app, true);
        // Clears the notification from the call before, so the count below shows only what the
        // next call posts.
        nm.cancelAll();
        RemoteConfigUtil.showServerNoticeNotification(app, data.selectContent(Locale.US));
        // The "do not show" flag suppresses the notification as well as the dialog.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void noticeDialogKeepsItsTextWhenTheScreenIsRecreated() {
        // setup() drives the activity through create, start and resume, so a fragment can be shown
        // on it.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        ServerNoticeDialog dialog = new ServerNoticeDialog();
        dialog.setTitle("Maintenance");
        dialog.setMessage("The service stops tonight.");
        dialog.show(screen.get().getFragmentManager(), ServerNoticeDialog.TAG);
        // show() only commits a transaction, so the looper must run before the fragment exists.
        shadowOf(Looper.getMainLooper()).idle();

        // Turning the phone recreates the screen and the dialog from its saved state.
        screen.recreate();
        // Recreation is posted too; after idling, the fragment has been restored from its saved
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment shown = (DialogFragment) screen.get().getFragmentManager()
                .findFragmentByTag(ServerNoticeDialog.TAG);
        // The id is spelled server_massage in the resources.
        TextView message = shown.getDialog().findViewById(R.id.server_massage);
        assertEquals("The service stops tonight.", message.getText().toString());
    }
}
