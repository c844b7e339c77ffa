/*
 * Each test starts from a HostRig with all permissions allowed and the tutorial done, and tearDown
 * closes it. The first test stores a companion package as the short-press target and connects. It
 * then waits in turn for the battery level, a command and event registration on the headset,
 * wearing changes in both directions, and finally a voice-command broadcast addressed to the
 * companion after a short key press. The second test drives the conflict resolver directly, with a
 * handler that records its online-state requests.
 */
package com.velnenor.hostapp.xer10.accessory.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.calterex.gaia.library.Gaia;
import com.calterex.gaia.library.GaiaPacket;
import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.hdl.features.battery.BatteryController;
import com.velnenor.hostapp.xer10.HostRig;
import com.velnenor.hostapp.xer10.features.anytimetalk.state.AnytimeTalkConflictResolver;
import com.velnenor.hostapp.xer10.features.anytimetalk.state.AnytimeTalkConflictStateRequestHandler;
import com.velnenor.hostapp.xer10.useraction.UserActionConstants;
import com.velnenor.hostapp.xer10.useraction.UserActionController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The accessory service with the stand-in headset; the bridges it enables and their effects. */
@RunWith(RobolectricTestRunner.class)
public class Xer10AccessoryServiceTest {
    /**
     * Used both as the installed package and as the short-press target, and the broadcast check
     * matches on it.
     */
    private static final String COMPANION = "com.example.companion";
    private HostRig mRig;

    @Before
    public void setUp() {
        mRig = new HostRig().allowPermissions().tutorialDone();
    }

    @After
    public void tearDown() {
        mRig.close();
    }

    /**
     * Scans every packet the headset received and returns true on the first vendor and command
     * match, or false if there is none, including when nothing was received.
     */
    private boolean headsetGot(int vendor, int command) {
        for (GaiaPacket p : mRig.headset.getReceivedCommands()) {
            if (p.getVendorId() == vendor && p.getCommand() == command) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void connectedHeadsetFeedsTheBridgesAndItsKeyReachesTheCompanion() {
        // The companion app chosen for the short press: one holding the remote-service permission.
        mRig.installCompanion(COMPANION, 10123);
        // Stored before connect so that the target is already set when the key press is handled.
        PreferenceManager.getDefaultSharedPreferences(mRig.app).edit()
                .putString("short_press_type_pref_key", "COMPANION")
                .putString("short_press_package_pref_key", COMPANION).commit();
        mRig.connect();

        BatteryController battery = mRig.feature(BatteryController.FEATURE_NAME);
        HostRig.waitFor(() -> battery.getBatteryLevel() == 80);
        // The audio-prompt language and the user-action events went to the headset.
        HostRig.waitFor(() -> headsetGot(com.velnenor.hdl.headset.HeadsetStandIn.VENDOR_STANDARD, 0x0212)
                && mRig.headset.isRegistered(Gaia.EventId.USER_ACTION));

        UserActionController userAction = mRig.feature(UserActionController.FEATURE_NAME);
        // Wearing must first be reported true, so that each following false and true is a real
        // change to wait for.
        HostRig.waitFor(userAction::isWearing);
        mRig.headset.setWearing(false);
        HostRig.waitFor(() -> !userAction.isWearing());
        mRig.headset.setWearing(true);
        HostRig.waitFor(userAction::isWearing);

        // Succeeds only once some broadcast sent so far is a voice-command intent addressed to the
        // companion package.
        mRig.headset.pressKey(UserActionConstants.ACTION_VOICE_KEY_SHORT_PRESS);
        HostRig.waitFor(() -> {
            for (Intent i : shadowOf(mRig.app).getBroadcastIntents()) {
                if (Intent.ACTION_VOICE_COMMAND.equals(i.getAction())
                        && COMPANION.equals(i.getPackage())) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void conflictResolverSendsTheFirstEventsRequestToItsHandler() {
        // Collects each online state the resolver asks for, in order.
        List<OnlineState> requested = new ArrayList<>();
        AnytimeTalkConflictResolver resolver = new AnytimeTalkConflictResolver(mRig.app);
        resolver.start(new AnytimeTalkConflictStateRequestHandler() {
            @Override
            public void startTalkRequest() {
            }

            @Override
            public void stopTalkRequest() {
            }

            @Override
            public void setOnlineStateRequest(OnlineState onlineState) {
                requested.add(onlineState);
            }
        });
        // A call goes off hook while idle: the user goes offline.
        resolver.onOffHook();
        // Stopped before the check, so the list must hold exactly the one OFFLINE request caused
        // by onOffHook.
        resolver.stop();
        assertEquals(Collections.singletonList(OnlineState.OFFLINE), requested);
    }
}
