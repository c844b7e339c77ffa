/*
 * Robolectric tests of the voice notification screen. setUp prepares a phone, installs two
 * launcher apps and writes the secure setting that lists the app's notification listener service
 * as enabled, so the screen sees access as granted. The tests build the screen and poll with rowOf
 * until the app list, which is loaded in the background, shows the expected rows. They then drive
 * the function switch and the list rows and read the results back from UserSettingModel. The
 * second test writes a list entry through one screen's model and builds a second screen to see
 * that entry shown.
 */
package jp.co.draratro.agent.kizi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.SAgentVoiceNotificationActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;

/**
 * The voice notification screen: with notification access granted its switch stores the
 * function, and tapping a recommended app takes it off or back on the list of apps whose
 * notifications are read out.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceNotificationScreenTest {

    /**
     * Application returned by preparePhone; its content resolver and package name are used to
     * grant notification access.
     */
    private Application mApp;

    @Before
    public void setUp() {
        mApp = AgentUiTestSupport.preparePhone();
        // WhatsApp is expected among the recommended apps, and Music, under com.example.music, is
        // expected to be left off that list.
        AgentUiTestSupport.installLauncherApp("com.whatsapp", "WhatsApp");
        AgentUiTestSupport.installLauncherApp("com.example.music", "Music");
        // the user gave the app notification access in the system settings
        Settings.Secure.putString(mApp.getContentResolver(), "enabled_notification_listeners",
                mApp.getPackageName() + "/jp.co.draratro.agent.client.apps.SAgentNotificationListenerService");
    }

    @After
    public void tearDown() {
        AgentUiTestSupport.tearDown();
    }

    /**
     * Each row view is built from the adapter with no convertView and matched on its app name
     * text; rows without that TextView are skipped. The first match wins, and -1 means no row
     * matches. Views are rebuilt on every call, so each call costs one getView per row.
     */
    private static int rowOf(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.sagent_voicenotification_appNameText);
            if (name != null && label.equals(name.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void switchAndAppListAreStored() throws Exception {
        SAgentVoiceNotificationActivity screen =
                Robolectric.buildActivity(SAgentVoiceNotificationActivity.class).setup().get();
        AgentUiTestSupport.idle();
        UserSettingModel settings = screen.getModel(ModelType.USER_SETTING);
        ListView apps = screen.findViewById(R.id.app_listview);
        // the app list is loaded in the background
        for (int i = 0; i < 250 && rowOf(apps, "WhatsApp") < 0; i++) {
            // There are at most 250 rounds of 20 ms, about five seconds. The sleep gives the
            // background loader real time, and idle runs whatever it posts back to the main
            // looper.
            Thread.sleep(20);
            AgentUiTestSupport.idle();
        }
        // recommended apps that are installed are listed; others only under "other applications"
        assertTrue(rowOf(apps, "WhatsApp") >= 0);
        // Music is installed but must not appear, so the list is not simply every launcher app.
        assertEquals(-1, rowOf(apps, "Music"));

        PreferenceFragment function = (PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.container);
        // the switch sits under the screen's title bar
        View bar = screen.findViewById(R.id.toolbar);
        int[] barAt = new int[2];
        int[] switchAt = new int[2];
        bar.getLocationInWindow(barAt);
        function.getView().getLocationInWindow(switchAt);
        // Index 1 of each array is the y position in the window, so the switch's top must be at or
        // below the bar's bottom; with the bar at 0 and 56 high, the switch must start at 56 or
        // lower.
        assertTrue(switchAt[1] >= barAt[1] + bar.getHeight());
        // access is granted, so the switch stays as stored (on unless turned off before)
        if (!settings.isNotificationFunction()) {
            // If the stored value is off, it is turned on first, so the steps below always start
            // from on.
            AgentUiTestSupport.clickPreference(function, "prefkey_notification_function_setting");
            assertTrue(settings.isNotificationFunction());
        }
        // Turning the function off shows disable_view; turning it back on makes it INVISIBLE, not
        // GONE.
        AgentUiTestSupport.clickPreference(function, "prefkey_notification_function_setting");
        assertFalse(settings.isNotificationFunction());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.disable_view).getVisibility());
        AgentUiTestSupport.clickPreference(function, "prefkey_notification_function_setting");
        assertTrue(settings.isNotificationFunction());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.disable_view).getVisibility());

        // a tap takes an installed recommended app off the read-out list or puts it back on
        int whatsApp = rowOf(apps, "WhatsApp");
        // The starting membership is captured, so each click is checked as a toggle relative to
        // it, and two clicks must restore it.
        boolean readOutBefore = settings.getNotificationAppList().containsKey("com.whatsapp");
        apps.performItemClick(apps.getAdapter().getView(whatsApp, null, apps), whatsApp, whatsApp);
        AgentUiTestSupport.idle();
        assertEquals(!readOutBefore, settings.getNotificationAppList().containsKey("com.whatsapp"));
        apps.performItemClick(apps.getAdapter().getView(whatsApp, null, apps), whatsApp, whatsApp);
        AgentUiTestSupport.idle();
        Map<String, String> readOut = settings.getNotificationAppList();
        assertEquals(readOutBefore, readOut.containsKey("com.whatsapp"));
        // Music was never tapped and is not listed, so it must not have entered the read-out map.
        assertFalse(readOut.containsKey("com.example.music"));
    }

    @Test
    public void noApplicationLineIsHiddenWhenAnOtherAppIsChosen() throws Exception {
        // This first screen is only built to reach the model and write the list before the screen
        // under test exists.
        SAgentVoiceNotificationActivity first =
                Robolectric.buildActivity(SAgentVoiceNotificationActivity.class).setup().get();
        AgentUiTestSupport.idle();
        UserSettingModel settings = first.getModel(ModelType.USER_SETTING);
        // the user chose an app from "other applications" before
        Map<String, String> readOut = new HashMap<>(settings.getNotificationAppList());
        // A copy of the stored map is edited and written back through setNotificationAppList, so
        // the change goes through the model's setter.
        readOut.put("com.example.music", "Music");
        settings.setNotificationAppList(readOut);

        // The second screen is built after the write, so it loads a read-out list that includes
        // Music.
        SAgentVoiceNotificationActivity screen =
                Robolectric.buildActivity(SAgentVoiceNotificationActivity.class).setup().get();
        AgentUiTestSupport.idle();
        ListView apps = screen.findViewById(R.id.app_listview);
        // The loop waits for both the Music row and the list's visibility, since either may lag
        // behind the other while loading.
        for (int i = 0; i < 250 && (rowOf(apps, "Music") < 0 || apps.getVisibility() != View.VISIBLE); i++) {
            Thread.sleep(20);
            AgentUiTestSupport.idle();
        }
        assertTrue(rowOf(apps, "Music") >= 0);
        assertEquals(View.VISIBLE, apps.getVisibility());
        // With an app chosen from other applications, the line saying there is none must be GONE.
        assertEquals(View.GONE, screen.findViewById(R.id.app_list_nothing_other).getVisibility());
    }
}
