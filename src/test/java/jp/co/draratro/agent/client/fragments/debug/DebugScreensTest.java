/*
 * Drives the debug setting activity through its views and checks that debug settings are stored,
 * that the internal data screen opens with its pages, and that the utterance log viewer reads day
 * files from the app's files directory. setUp runs ClientRig.setUp and then builds a fully set-up
 * activity, and tearDown undoes the rig. One test builds its own activities instead, so it can
 * take one through pause and stop and read the values back in a second.
 */
package jp.co.draratro.agent.client.fragments.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import jp.co.draratro.agent.client.ClientRig;
import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.DebugInternalDataActivity;
import jp.co.draratro.agent.client.activities.DebugSettingActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.debug.DebugSettingModel;
import jp.co.draratro.agent.kizi.AgentUiTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    /**
     * Already through create, start and resume, so its views can be found and clicked at once.
     */
    private DebugSettingActivity mScreen;

    @Before
    public void setUp() {
        ClientRig.setUp();
        mScreen = Robolectric.buildActivity(DebugSettingActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        ClientRig.tearDown();
    }

    /** The debug screen stores a typed core server URL and port in the debug settings. */
    @Test
    public void debugScreenSavesTheCoreServer() {
        ((EditText) mScreen.findViewById(R.id.coreServerAddressEditText)).setText("http://127.0.0.1:18080/sagent-core-server");
        // The URL is saved by this click, while the port is typed afterwards with no click of its
        // own, so its stored value has to come from the field as typed; idling lets queued saving
        // finish.
        mScreen.findViewById(R.id.updateServerAddressButton).performClick();
        ((EditText) mScreen.findViewById(R.id.coreServerPortEditText)).setText("18080");
        shadowOf(Looper.getMainLooper()).idle();

        // getModel on the activity gives the debug setting model the fields were saved to.
        DebugSettingModel debug = mScreen.getModel(ModelType.DEBUG_SETTING);
        assertEquals("http://127.0.0.1:18080/sagent-core-server", debug.getCoreServerUrl());
        assertEquals("18080", debug.getCoreServerPort());
    }

    /** An empty first timeout field keeps its fallback and the two typed timeouts are still saved. */
    @Test
    public void debugScreenSavesTimeoutsAfterAnEmptyOne() {
        // A controller is kept here, not just the activity, so the screen can be driven through
        // pause and stop.
        ActivityController<DebugSettingActivity> screen = Robolectric.buildActivity(DebugSettingActivity.class).setup();
        // A language and voice are chosen before the timeouts are typed.
        AgentUiTestSupport.languageChosen(screen.get(), "en_GB", "voice_en_gb");
        ((EditText) screen.get().findViewById(R.id.edit_speech_recognition_partial_result_timeout_complex)).setText("");
        ((EditText) screen.get().findViewById(R.id.edit_speech_recognition_partial_result_timeout_normal)).setText("1500");
        ((EditText) screen.get().findViewById(R.id.edit_speech_recognition_partial_result_timeout_simple)).setText("800");
        // The values are expected to be stored by the time stop returns; the emptied complex field
        // must not keep the other two from being saved.
        screen.pause().stop();

        // A second activity reads the stored values back into its fields, which is how saving is
        // observed.
        DebugSettingActivity again = Robolectric.buildActivity(DebugSettingActivity.class).setup().get();
        assertEquals("1500", ((EditText) again.findViewById(R.id.edit_speech_recognition_partial_result_timeout_normal))
                .getText().toString());
        assertEquals("800", ((EditText) again.findViewById(R.id.edit_speech_recognition_partial_result_timeout_simple))
                .getText().toString());
    }

    /** The internal data button opens the pager with a page per kind of stored data. */
    @Test
    public void internalDataPagerShowsItsPages() {
        // Under Robolectric the click only records the started intent; it is inspected and then
        // used to build the data activity by hand.
        mScreen.findViewById(R.id.displayInternalDataButton).performClick();
        Intent next = shadowOf(mScreen).getNextStartedActivity();
        assertEquals(DebugInternalDataActivity.class.getName(), next.getComponent().getClassName());

        DebugInternalDataActivity data = Robolectric.buildActivity(DebugInternalDataActivity.class, next).setup().get();
        ViewPager pager = data.findViewById(R.id.pager);
        // Five pages; checking the first and last titles fixes their order, and the first
        // fragment's type confirms the first page.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("Contact cache", pager.getAdapter().getPageTitle(0));
        assertEquals("Message history (Send SMS)", pager.getAdapter().getPageTitle(4));
        assertTrue(data.getFragmentManager().getFragments().get(0) instanceof ContactCacheFragment);
    }

    /** The utterance log viewer lists the day files and shows the chosen one. */
    @Test
    public void utteranceLogViewerShowsTheLog() throws Exception {
        // The file follows the day-file naming the viewer lists; each line holds tab-separated
        // fields.
        File log = new File(mScreen.getFilesDir(), "2024_05_01_utteranceLog.txt");
        try (FileOutputStream out = new FileOutputStream(log)) {
            out.write("09:00:00\tU\twhat time is it\n09:00:01\tS\tIt is nine.\n".getBytes(StandardCharsets.UTF_8));
        }
        mScreen.findViewById(R.id.displayUtteranceLogButton).performClick();
        // frames go by: the spinner lays out and reports its selection
        ClientRig.await("log chosen", () -> mScreen.findViewById(R.id.utteranceLogSpinner) != null
                && ((Spinner) mScreen.findViewById(R.id.utteranceLogSpinner)).getSelectedItem() != null);

        Spinner names = mScreen.findViewById(R.id.utteranceLogSpinner);
        assertEquals("2024_05_01_utteranceLog.txt", names.getSelectedItem().toString());
        TextView text = mScreen.findViewById(R.id.utteranceLogView);
        // The log text is loaded after the selection is made, so it is awaited rather than read at
        // once.
        ClientRig.await("log shown", () -> text.getText().toString().contains("U\twhat time is it"));
    }
}
