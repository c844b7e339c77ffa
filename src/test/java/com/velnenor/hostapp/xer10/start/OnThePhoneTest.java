package com.velnenor.hostapp.xer10.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.velnenor.anytimetalk.AttSupport.User;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkJoinGroupActivity;
import com.velnenor.hostapp.xer10.HostRig;

import jp.co.draratro.agent.client.activities.FindphoneAlertActivity;
import jp.co.draratro.agent.client.activities.SAgentActivity;
import jp.co.draratro.agent.client.model.recipe.findphone.FindphoneAlert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Jobs of the app that rest on the phone's lifecycle of its services and activities, on the start's phone. */
@RunWith(RobolectricTestRunner.class)
public class OnThePhoneTest {
    private HostRig mRig;
    private Phone mPhone;

    @Before
    public void launch() {
        mRig = new HostRig();
        mPhone = new Phone(mRig.app, new File("target/start"));
        mPhone.launch();
    }

    @After
    public void close() {
        mPhone.close();
        mRig.close();
    }

    /** "Stop ringing" stops the find-phone alert service: it stops ringing and closes its screen. */
    @Test
    public void stopRingingEndsTheAlert() {
        new FindphoneAlert(mRig.app).startFindphone();
        mPhone.waitFor(1000);
        assertTrue(mPhone.top() instanceof FindphoneAlertActivity);
        Vibrator vibrator = (Vibrator) mRig.app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());

        mPhone.click("button1");
        mPhone.waitFor(1000);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertFalse(mPhone.top() instanceof FindphoneAlertActivity);
    }

    /** Left ringing, the alert ends itself after a minute and closes its screen. */
    @Test
    public void alertLeftRingingEndsAfterAMinute() {
        new FindphoneAlert(mRig.app).startFindphone();
        mPhone.waitFor(1000);
        assertTrue(mPhone.top() instanceof FindphoneAlertActivity);

        mPhone.waitFor(60000);
        assertFalse(mPhone.top() instanceof FindphoneAlertActivity);
    }

    /** The history screen's bar ("Tap to talk", "Stop") ends where the navigation bar begins. */
    @Test
    public void historyBarEndsAboveTheNavigationBar() throws Exception {
        mRig.app.startActivity(new Intent(mRig.app, SAgentActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        mPhone.waitFor(1000);
        Activity history = mPhone.top();
        assertTrue(history instanceof SAgentActivity);
        mPhone.render("history");
        View bar = history.findViewById(jp.co.draratro.agent.client.R.id.btn_recognition);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        Point window = new Point();
        history.getWindowManager().getDefaultDisplay().getSize(window);
        assertEquals(window.y, at[1] + bar.getHeight());
    }

    /** An invitation link opened before sign-in joins its group once the user has signed in. */
    @Test
    public void invitationLinkJoinsAfterSignIn() throws Exception {
        // this phone's AnytimeTalk user, from an empty database; released after the test
        new User();
        OtherPhone bob = new OtherPhone(mRig.app, "Bob");
        try {
            mPhone.openLink(bob.invite());
            mPhone.waitFor(3000);
            mPhone.click("join_button");
            mPhone.answerPermissions(true);
            mPhone.waitFor(1000);
            mPhone.click("button1");
            mPhone.click("sign_in_button");
            mPhone.waitFor(1000);
            mPhone.chooseAccount("alice@example.com", "Alice");
            mPhone.waitFor(3000);

            Activity joined = mPhone.top();
            assertTrue(joined instanceof AnytimeTalkJoinGroupActivity);
            assertEquals("Alice", ((TextView) joined.findViewById(R.id.my_name)).getText().toString());
            assertEquals("Bob", ((TextView) joined.findViewById(R.id.members_name)).getText().toString());
        } finally {
            bob.release();
            User.releaseAll();
        }
    }
}
