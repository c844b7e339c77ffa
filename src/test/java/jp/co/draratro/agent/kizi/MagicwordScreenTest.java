/*
 * Tests the magic-word list and editor screens with two launcher apps installed in setUp. Each
 * test builds the list screen, waits for its app list and presses add. openEditor then builds an
 * editor from the intent the list started and keeps that intent in mEditorIntent for a later
 * receiveResult. enter picks the app in the editor's spinner, fills up to three word fields and
 * presses add. Results are read from prefkey_magicwords and from the JSON list of the USER_SETTING
 * model.
 */
package jp.co.draratro.agent.kizi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.recipe.applaunch.AppLunchNamePackage;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;
import jp.co.draratro.agent.kizi.activities.MagicwordEditActivity;
import jp.co.draratro.agent.kizi.activities.MagicwordSettingActivity;
import jp.co.draratro.agent.kizi.utils.MagicwordSetting;

/**
 * Magic words: the list screen opens the editor, the editor stores words for an app and refuses
 * a word another app already has.
 */
@RunWith(RobolectricTestRunner.class)
public class MagicwordScreenTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = AgentUiTestSupport.preparePhone();
        AgentUiTestSupport.installLauncherApp("com.example.music", "Music");
        AgentUiTestSupport.installLauncherApp("com.example.radio", "Radio");
    }

    @After
    public void tearDown() {
        AgentUiTestSupport.tearDown();
    }

    /** The list screen loads the launcher apps on a thread of its own. */
    private static void waitForAppList() throws InterruptedException {
        // Polls getInstalledAppPackages, which throws NullPointerException until the loading
        // thread is done. It makes up to 250 tries 20 ms apart, about 5 seconds in all, before the
        // test fails.
        for (int i = 0; i < 250; i++) {
            try {
                MagicwordSetting.getInstance().getInstalledAppPackages();
                return;
            } catch (NullPointerException notYet) {
                Thread.sleep(20);
            }
        }
        throw new AssertionError("launcher apps not loaded");
    }

    /**
     * Set by openEditor. receiveResult needs the same intent the list screen started, so
     * openEditor must run before it.
     */
    private Intent mEditorIntent;

    private MagicwordEditActivity openEditor(Activity list) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each openEditor call
        // uses up one started editor.
        Intent started = shadowOf(list).getNextStartedActivity();
        mEditorIntent = started;
        assertEquals(MagicwordEditActivity.class.getName(), started.getComponent().getClassName());
        MagicwordEditActivity edit = Robolectric.buildActivity(MagicwordEditActivity.class, started).setup().get();
        AgentUiTestSupport.idle();
        return edit;
    }

    private static void enter(MagicwordEditActivity edit, String app, String... words) {
        Spinner spinner = edit.findViewById(R.id.spinner);
        // If no spinner item equals app, the selection stays as it was; if several match, the last
        // match wins.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (app.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        // More than three words would index past ids and throw ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.edit_magicword1, R.id.edit_magicword2, R.id.edit_magicword3};
        for (int i = 0; i < words.length; i++) {
            ((EditText) edit.findViewById(ids[i])).setText(words[i]);
        }
        ((Toolbar) edit.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add, 0);
        AgentUiTestSupport.idle();
    }

    @Test
    public void storesWordsForAnAppAndRefusesAWordOfAnotherApp() throws Exception {
        MagicwordSettingActivity list = Robolectric.buildActivity(MagicwordSettingActivity.class).setup().get();
        waitForAppList();
        Toolbar toolbar = list.findViewById(R.id.toolbar);

        toolbar.getMenu().performIdentifierAction(R.id.action_add, 0);
        MagicwordEditActivity edit = openEditor(list);
        enter(edit, "com.example.music", "play songs", "music");
        assertTrue(edit.isFinishing());
        // The entry is the package followed by each word, each separated by a colon and a tab, and
        // closed by a semicolon and a tab. The model returns the same entry as a JSON array of
        // arrays.
        assertEquals("com.example.music:\tplay songs:\tmusic;\t",
                PreferenceManager.getDefaultSharedPreferences(mApp).getString("prefkey_magicwords", ""));
        UserSettingModel settings = list.getModel(ModelType.USER_SETTING);
        assertEquals("[[\"com.example.music\",\"play songs\",\"music\"]]", settings.getAppLaunchUtterancePackageList());

        // the editor finishes without a result; the list screen reloads anyway
        shadowOf(list).receiveResult(mEditorIntent, Activity.RESULT_CANCELED, null);
        AgentUiTestSupport.idle();
        ListView rows = list.findViewById(R.id.app_list);
        assertEquals(1, rows.getAdapter().getCount());
        TextView words = rows.getAdapter().getView(0, null, rows).findViewById(R.id.words);
        assertTrue(words.getText().toString(), words.getText().toString().contains("play songs"));

        toolbar.getMenu().performIdentifierAction(R.id.action_add, 0);
        MagicwordEditActivity second = openEditor(list);
        // The second editor's spinner must leave out the app that already has words.
        Spinner spinner = second.findViewById(R.id.spinner);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            offered.add((String) spinner.getItemAtPosition(i));
        }
        assertFalse("an app with words is not offered again", offered.contains("com.example.music"));
        // "music" is already a word of the music app, so the radio app is refused: the dialog
        // shows, the screen stays open and the stored string is unchanged.
        enter(second, "com.example.radio", "music");
        assertFalse(second.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("com.example.music:\tplay songs:\tmusic;\t",
                PreferenceManager.getDefaultSharedPreferences(mApp).getString("prefkey_magicwords", ""));
    }

    @Test
    public void aWordWithQuotesStillLaunchesItsApp() throws Exception {
        MagicwordSettingActivity list = Robolectric.buildActivity(MagicwordSettingActivity.class).setup().get();
        waitForAppList();
        ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add, 0);
        // A word containing double quotes has to survive the round trip through the stored JSON
        // list.
        enter(openEditor(list), "com.example.music", "play \"hits\"");

        // the app launch reads the words back from the stored list
        UserSettingModel settings = list.getModel(ModelType.USER_SETTING);
        // fromJsonStringToItem loads the model's JSON list, and utteranceTarget2Package must map
        // the quoted word back to the music app.
        AppLunchNamePackage launch = new AppLunchNamePackage();
        launch.fromJsonStringToItem(settings.getAppLaunchUtterancePackageList());
        assertEquals("com.example.music", launch.utteranceTarget2Package("play \"hits\"", mApp));
    }
}
