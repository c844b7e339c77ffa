/*
 * Opens Xer10FirstPageActivity through HostRig, runs the accessory service the page starts, and
 * checks the header, toolbar menu and history button against headset state, then taps each card of
 * the RecyclerView and reads the activity it starts. Helpers find a card by its title text after
 * forcing a tall layout of the list, and nextStarted advances HostRig time before popping the next
 * recorded activity start and turning its component into a Class. open() clears the starts made
 * while opening, so the first start read after a tap is the one that tap made.
 */
package com.velnenor.hostapp.xer10.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkWelcomeActivity;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.HostRig;
import com.velnenor.hostapp.xer10.cards.FirstRunCardPreferenceManager;
import com.velnenor.hostapp.xer10.connection.ConnectionController;
import com.velnenor.hostapp.xer10.gesture.ui.HeadGestureSettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.draratro.agent.client.activities.SAgentActivity;
import jp.co.draratro.agent.client.activities.SAgentChatStyleSettingActivity;
import jp.co.draratro.agent.client.activities.SAgentGreetingMessageActivity;
import jp.co.draratro.agent.client.activities.SAgentVoiceCommandsActivity;
import jp.co.draratro.agent.client.activities.SAgentVoiceNotificationActivity;

/** The first page's header, menu and history button; its cards and their taps. */
@RunWith(RobolectricTestRunner.class)
public class Xer10FirstPageActivityTest {
    private HostRig mRig;

    @Before
    public void setUp() {
        // Each test gets a rig with permissions allowed and the tutorial marked done; tearDown
        // closes it.
        mRig = new HostRig().allowPermissions().tutorialDone();
    }

    @After
    public void tearDown() {
        mRig.close();
    }

    private Xer10FirstPageActivity open() {
        Xer10FirstPageActivity activity = mRig.open(Xer10FirstPageActivity.class);
        // The page starts the accessory service, as a phone would run it.
        mRig.startService(shadowOf(mRig.app).getNextStartedService());
        // Gives the started service 200 ms of rig time before the starts made so far are cleared.
        HostRig.pass(200);
        shadowOf(mRig.app).clearNextStartedActivities();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int imageRes(Activity activity, int id) {
        // Compares drawables by the resource id they were created from, through the drawable's
        // shadow.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private Class<?> nextStarted() {
        // Advances 100 ms first so starts posted by the tap are recorded; returns null when
        // nothing was started.
        HostRig.pass(100);
        Intent intent = shadowOf(mRig.app).getNextStartedActivity();
        return intent == null ? null : classOf(intent);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            // A class name that does not load fails the test as an AssertionError instead of a
            // checked exception.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void headerMenuAndHistoryButtonFollowTheHeadset() {
        mRig.connect();
        Xer10FirstPageActivity activity = open();
        Toolbar toolbar = activity.findViewById(R.id.toolbar_actionbar);

        // Connected, worn, 3900 mV (80 %: not yet "fully charged").
        assertEquals(mRig.app.getString(R.string.host_strings_status_connected_txt), text(activity, R.id.connected_text));
        assertEquals(mRig.app.getString(R.string.host_strings_battery_remaining_txt, 80),
                text(activity, R.id.battery_battery_status_text));
        assertEquals(R.drawable.host_big_header_image, imageRes(activity, R.id.activity_header_bg_image));
        // While connected the reconnect action is hidden.
        assertFalse(toolbar.getMenu().findItem(R.id.action_reconnect).isVisible());

        mRig.headset.setWearing(false);
        // Wearing turned off swaps the header image to host_big_header_no_kizi_image.
        HostRig.waitFor(() -> imageRes(activity, R.id.activity_header_bg_image) == R.drawable.host_big_header_no_kizi_image);

        // Menu items.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(Xer10SettingsListActivity.class, nextStarted());
        shadowOf(activity).clickMenuItem(R.id.action_about);
        assertEquals(AboutActivity.class, nextStarted());
        shadowOf(activity).clickMenuItem(R.id.action_guides);
        // Read directly rather than through nextStarted, as this check is on action and data, not
        // on a class.
        Intent guides = shadowOf(mRig.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, guides.getAction());
        assertEquals(mRig.app.getString(R.string.host_strings_option_user_guide_url_txt), guides.getDataString());

        // The history button reveals the history screen.
        activity.findViewById(R.id.floating_action_button).performClick();
        // Waits 600 ms, then nextStarted adds 100 more before the start is read.
        HostRig.pass(600);
        assertEquals(SAgentActivity.class, nextStarted());

        // Switched off: the header says so and the menu offers reconnecting, settings greyed.
        mRig.headset.stop();
        // Polls until the rig's ConnectionController reports DISCONNECTED, then lets 200 ms pass
        // for the header and menu to update.
        HostRig.waitFor(() -> mRig.connection().getConnectionState() == ConnectionController.ConnectionState.DISCONNECTED);
        HostRig.pass(200);
        assertEquals(mRig.app.getString(R.string.host_strings_status_disconnected_txt), text(activity, R.id.connected_text));
        assertTrue(toolbar.getMenu().findItem(R.id.action_reconnect).isVisible());
        // Settings stays in the menu but disabled while disconnected.
        assertFalse(toolbar.getMenu().findItem(R.id.action_settings).isEnabled());
    }

    /** Lays the card list out tall enough for every card and finds the tappable view around a title. */
    private static View card(Activity activity, int titleRes) {
        RecyclerView list = activity.findViewById(R.id.activity_main_list);
        // RecyclerView only has child views for laid-out rows, so a height of 20000 is forced with
        // EXACTLY specs before the children are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        String title = activity.getString(titleRes);
        for (int i = 0; i < list.getChildCount(); i++) {
            View found = find(list.getChildAt(i), title);
            if (found != null) {
                // Climbs from the matching text view to the nearest ancestor with a click
                // listener, the view a tap is meant for.
                while (!found.hasOnClickListeners()) {
                    found = (View) found.getParent();
                }
                return found;
            }
        }
        // Null when no visible card shows the title, which the waitFor callers poll on.
        return null;
    }

    private static View find(View view, String title) {
        // An invisible or gone view ends the search for its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the String with the TextView's CharSequence, so styled text also
        // matches.
        if (view instanceof TextView && title.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Depth-first over the children; the first match in child order wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void eachCardOpensItsScreen() {
        mRig.connect();
        Xer10FirstPageActivity activity = open();
        // LinkedHashMap keeps the order written here, so cards are tapped in this order.
        Map<Integer, Class<?>> cards = new LinkedHashMap<>();
        cards.put(R.string.host_strings_how_to_speak_title_txt, SAgentVoiceCommandsActivity.class);
        cards.put(R.string.host_strings_voice_notification_title_txt, SAgentVoiceNotificationActivity.class);
        cards.put(R.string.host_strings_greeting_message_title_txt, SAgentGreetingMessageActivity.class);
        cards.put(R.string.host_strings_key_behaviors_title_txt, KeyBehaviorsSettingsActivity.class);
        cards.put(R.string.host_strings_head_gesture_title_txt, HeadGestureSettingsActivity.class);
        cards.put(R.string.host_strings_conversation_style_txt, SAgentChatStyleSettingActivity.class);
        cards.put(R.string.anytime_talk_strings_anytime_talk_title_txt, AnytimeTalkWelcomeActivity.class);
        cards.put(R.string.host_strings_settings_card_title_txt, Xer10SettingsListActivity.class);
        for (Map.Entry<Integer, Class<?>> entry : cards.entrySet()) {
            // Waits for the card to appear, then looks it up again, laying the list out anew,
            // before the tap.
            HostRig.waitFor(() -> card(activity, entry.getKey()) != null);
            card(activity, entry.getKey()).performClick();
            // Each tap must start exactly the class paired with its title; nextStarted returns
            // null if the tap started none.
            assertEquals(entry.getValue(), nextStarted());
        }
        // A tapped first-run card shows small from then on.
        assertFalse(new FirstRunCardPreferenceManager(mRig.app,
                FirstRunCardPreferenceManager.FirstRunCardType.VOICE_COMMAND).isDisplayFirstRunCard());
    }

    @Test
    public void connectionCardsAskForBluetoothAndTheAssistant() {
        // Bluetooth off: the card turns it on.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is disabled on the adapter, whose Robolectric shadow tracks the state, before
        // the page opens.
        adapter.disable();
        Xer10FirstPageActivity activity = open();
        HostRig.waitFor(() -> card(activity, R.string.host_strings_turn_on_bluetooth_title_txt) != null);
        card(activity, R.string.host_strings_turn_on_bluetooth_title_txt).performClick();
        // The card tap must turn the adapter back on.
        HostRig.waitFor(adapter::isEnabled);

        // Connected as a secondary device: the card offers the assistant back.
        mRig.connect();
        ConnectionController connection = mRig.connection();
        // Connecting comes after the Bluetooth card, on the same open page; disabling the primary
        // connection then makes the voice assistant disabled card appear.
        connection.setPrimaryConnectionEnabled(false);
        HostRig.waitFor(() -> card(activity, R.string.host_strings_voice_assistant_disabled_title_txt) != null);
        card(activity, R.string.host_strings_voice_assistant_disabled_title_txt).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the dialog must turn the primary connection back on.
        HostRig.waitFor(connection::isPrimaryConnectionEnabled);
    }
}
