package com.velnenor.hostapp.xer10.start;

import jp.co.draratro.agent.client.ClientRig;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.speech.SpeechRecognizer;

import com.draratro.csx.sagent.client.debug_preference.DebugPreference;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;
import com.velnenor.hdl.headset.HeadsetStandIn;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.useraction.UserActionConstants;

import platform.keystore.AndroidKeyStoreProvider;
import remote.RemoteHosts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start: the app as a phone runs it, under Robolectric. Creates the application from the
 * manifest, opens the launcher activity, renders each screen to target/start/NN-step.png and prints
 * its texts, and performs the steps given in the system property "steps", separated by ";":
 * <pre>
 *   click ID          click the view with that id name (a dialog's first, then the screen's;
 *                     lists are scrolled down until it is there)
 *   scroll ID         bring the view with that id name onto the screen
 *   menu ID           select the toolbar's (else the options) menu item with that id name
 *   type ID TEXT      type TEXT into the text field ID
 *   select ID TEXT    choose the row TEXT of the spinner ID, as picked from its dropdown, or tap
 *                     the row showing TEXT in the list ID (scrolled down until it is there)
 *   hold ID MS        hold a finger on the view ID for MS milliseconds (press-and-hold buttons)
 *   enter ID          press the keyboard's action key (Done, Search) in the text field ID
 *   back              press Back (an open dialog closes first)
 *   allow | deny      answer the system's dialog (permissions, turning Bluetooth on, notification
 *                     access; deny cancels the account picker)
 *   account EMAIL NAME  choose that Google account in the sign-in account picker
 *   wait MS           let MS milliseconds pass
 *   speech TEXT       deliver TEXT as the recognised speech
 *   key short|long|verylong|double   press the headset key
 *   wear on|off       put the headset on or take it off
 *   notify PACKAGE SENDER: TEXT   the installed app PACKAGE posts a message notification from SENDER
 *   invite NAME       another phone's AnytimeTalk user NAME makes a group and sends its invitation
 *                     link, which the user opens here
 * </pre>
 * With {@code -Dheadset=true} the stand-in headset (XEA10, bonded, worn) is switched on first;
 * {@code -Ddebugwidget=true} sets the agent's debug setting that shows the history screen's text field.
 * Run: {@code mvn -q test -Dtest=HostStart -Dheadset=true -Dsteps="click agreement_button; wait 1000"}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {PhoneRenderThread.class, PhoneMicrophone.class, PhoneMicrophone.Player.class}, qualifiers = "w360dp-h740dp")
public class HostStart {
    private static final String HEADSET_ADDRESS = "00:1D:43:A0:10:01";
    private static final String HEADSET_NAME = "XEA10";

    @Test
    public void start() throws Exception {
        // Bindings to the app's own services reach the real services, as on a phone.
        System.setProperty("robolectric.bindRealServices", "true");
        // The platform's key store, which every app process of a phone has.
        AndroidKeyStoreProvider.install();
        // Frames (and so animations) advance only while time passes, as on a phone's display.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        // The phone's media player plays any sound the app opens (a second each).
        ClientRig.playSounds(app);

        // The remote hosts the app talks to, on this machine; the app's own settings lead there.
        RemoteHosts hosts = new RemoteHosts().start();
        hosts.pointApp(app, app.getPackageName());
        if (Boolean.getBoolean("debugwidget")) {
            // The agent's debug setting that shows the history screen's text field.
            DebugPreference debug = (DebugPreference) PreferenceFactory.createFactory(app, app.getPackageName())
                    .getPreference(DebugPreference.class);
            debug.setBooleanValue(DebugPreference.DISPLAY_DEBUG_WIDGET_KEY, true);
            PreferenceFactory.destroyFactory();
        }
        System.out.println("=== remote hosts started (core, weather, service status, data, news, search)");
        // The phone's Wi-Fi proxy leads to the news hosts the app's config names; its owner installed their certificate.
        PhoneSystem.wifiProxy(hosts.proxy.host(), hosts.proxy.port(), hosts.news.certificate());
        System.out.println("=== phone's Wi-Fi proxy " + hosts.proxy.host() + ":" + hosts.proxy.port() + " (news hosts "
                + hosts.news.hosts() + ")");
        HeadsetStandIn headset = null;
        if (Boolean.getBoolean("headset")) {
            headset = new HeadsetStandIn(HEADSET_ADDRESS, HEADSET_NAME);
            // The headset takes the firmware image made for it: its size and version.
            String[] version = app.getString(R.string.bundled_firmware_app_version).split("\\.");
            headset.expectUpgrade(size(app, R.raw.firmware), Integer.parseInt(version[0]),
                    Integer.parseInt(version[1]), Integer.parseInt(version[2]));
            headset.start();
            System.out.println("=== headset " + HEADSET_NAME + " " + HEADSET_ADDRESS + " switched on");
        }
        System.out.println("=== application " + app.getClass().getName());
        shadowOf(app).setSystemService(Context.DROPBOX_SERVICE, new PhoneDropBox());
        Phone phone = new Phone(app, new File("target/start"));
        phone.install();
        phone.launch();
        int n = 0;
        phone.render(String.format("%02d-launch", n++));
        try {
            for (String step : split(System.getProperty("steps", ""))) {
                System.out.println(">>> " + step);
                perform(phone, headset, step);
                phone.render(String.format("%02d-%s", n++, step.split("\\s+")[0]));
            }
        } finally {
            phone.close();
            if (headset != null) {
                headset.stop();
            }
            hosts.stop();
            PhoneSystem.wifiProxyOff();
        }
    }

    private static int size(Application app, int raw) throws IOException {
        int size = 0;
        try (InputStream in = app.getResources().openRawResource(raw)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                size += n;
            }
        }
        return size;
    }

    private static HeadsetStandIn needs(HeadsetStandIn headset, String step) {
        if (headset == null) {
            throw new IllegalStateException(step + ": switch the headset on with -Dheadset=true");
        }
        return headset;
    }

    private static int keyCode(String press) {
        switch (press) {
            case "short":
                return UserActionConstants.ACTION_VOICE_KEY_SHORT_PRESS;
            case "long":
                return UserActionConstants.ACTION_VOICE_KEY_LONG_PRESS;
            case "verylong":
                return UserActionConstants.ACTION_VOICE_KEY_VERY_LONG_PRESS;
            case "double":
                return UserActionConstants.ACTION_VOICE_KEY_DOUBLE_PRESS;
            default:
                throw new IllegalArgumentException("key short|long|verylong|double, not " + press);
        }
    }

    /** Hands the text to the speech recognizer the app listens to, as its final result. */
    private static void speak(String text) {
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        if (recognizer == null) {
            throw new IllegalStateException("the app listens to no speech recognizer");
        }
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        results.putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES, new float[] {1f});
        shadowOf(recognizer).triggerOnResults(results);
    }

    private static List<String> split(String steps) {
        List<String> out = new ArrayList<>();
        for (String s : steps.split(";")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }

    private static void perform(Phone phone, HeadsetStandIn headset, String step) throws Exception {
        String[] p = step.split("\\s+", 3);
        switch (p[0]) {
            case "click":
                phone.click(p[1]);
                break;
            case "scroll":
                phone.scroll(p[1]);
                break;
            case "account":
                phone.chooseAccount(p[1], p.length > 2 ? p[2] : p[1]);
                break;
            case "menu":
                phone.menu(p[1]);
                break;
            case "type":
                phone.type(p[1], p.length > 2 ? p[2] : "");
                break;
            case "select":
                phone.select(p[1], p.length > 2 ? p[2] : "");
                break;
            case "hold":
                phone.hold(p[1], Long.parseLong(p[2]));
                break;
            case "enter":
                phone.enter(p[1]);
                break;
            case "allow":
                phone.answerPermissions(true);
                break;
            case "deny":
                phone.answerPermissions(false);
                break;
            case "back":
                phone.back();
                break;
            case "wait":
                phone.waitFor(Long.parseLong(p[1]));
                break;
            case "speech":
                speak(p.length > 1 ? step.substring(step.indexOf(' ') + 1).trim() : "");
                phone.settle();
                break;
            case "key":
                needs(headset, step).pressKey(keyCode(p[1]));
                phone.waitFor(500);
                break;
            case "wear":
                needs(headset, step).setWearing("on".equals(p[1]));
                phone.waitFor(500);
                break;
            case "notify":
                String[] message = p.length > 2 ? p[2].split(":\\s*", 2) : new String[0];
                if (message.length < 2) {
                    throw new IllegalArgumentException("notify PACKAGE SENDER: TEXT, not " + step);
                }
                phone.postNotification(p[1], message[0], message[1]);
                break;
            case "invite":
                android.net.Uri link = new OtherPhone(RuntimeEnvironment.getApplication(), p[1]).invite();
                System.out.println("(" + p[1] + "'s invitation link: " + link + ")");
                phone.openLink(link);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
    }
}
