/*
 * Drives the e-mail filter screens under Robolectric and checks each step against the default
 * shared preferences and the USER_SETTING model. setUp prepares the phone before every test and
 * tearDown undoes it. The helpers openAdd and tapAdd build an add screen for one filter type and
 * submit a word through it. Each helper idles after its step so that posted work has run before
 * the assertions that follow. The add, list and edit screens all work on the one string that
 * stored reads, so each step's result shows up in that string.
 */
package jp.co.draratro.agent.kizi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.recipe.communication.CommunicationMailFilterData;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;
import jp.co.draratro.agent.kizi.activities.EmailFilterAddActivity;
import jp.co.draratro.agent.kizi.activities.EmailFilterEditActivity;
import jp.co.draratro.agent.kizi.activities.EmailFilterSettingActivity;
import jp.co.draratro.agent.kizi.utils.EmailFilterSetting;

/**
 * The e-mail filter screens: the filter switch, adding a sender or subject (an empty one is
 * refused, a duplicate too), the list, and deleting in the edit screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailFilterScreenTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = AgentUiTestSupport.preparePhone();
    }

    @After
    public void tearDown() {
        AgentUiTestSupport.tearDown();
    }

    /**
     * Returns the raw string under prefkey_emailfilter, or "" when nothing has been stored yet, so
     * an empty result means no filter was saved.
     */
    private static String stored(Application app) {
        return PreferenceManager.getDefaultSharedPreferences(app).getString("prefkey_emailfilter", "");
    }

    /**
     * The filter type travels as an intent extra keyed by EXTRA_EMAILFILTER_TYPE. setup() runs
     * create, start and resume, and idle lets the work they posted finish before the screen is
     * used.
     */
    private static EmailFilterAddActivity openAdd(int type) {
        Intent intent = new Intent().putExtra(EmailFilterSettingActivity.EXTRA_EMAILFILTER_TYPE, type);
        EmailFilterAddActivity add = Robolectric.buildActivity(EmailFilterAddActivity.class, intent).setup().get();
        AgentUiTestSupport.idle();
        return add;
    }

    /**
     * The word must be in the edit field before the click. The add item is clicked through its
     * action view with performClick, not through performIdentifierAction on the menu.
     */
    private static void tapAdd(EmailFilterAddActivity add, String word) {
        ((EditText) add.findViewById(R.id.edit_text)).setText(word);
        Toolbar toolbar = add.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.action_add).getActionView().performClick();
        AgentUiTestSupport.idle();
    }

    @Test
    public void switchStoresTheFilterFunction() {
        EmailFilterSettingActivity screen = Robolectric.buildActivity(EmailFilterSettingActivity.class).setup().get();
        AgentUiTestSupport.idle();
        UserSettingModel settings = screen.getModel(ModelType.USER_SETTING);
        PreferenceFragment switchFragment =
                (PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.function_switch);
        // The switch starts off: the model reports no filter and the disable_view cover is shown.
        assertFalse(settings.isMailFilter());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.disable_view).getVisibility());

        // One click turns the switch on, and the model, the boolean preference and the hidden
        // cover must all follow. A second click turns the model off again.
        AgentUiTestSupport.clickPreference(switchFragment, "prefkey_email_filter_function_setting");

        assertTrue(settings.isMailFilter());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mApp)
                .getBoolean("prefkey_email_filter_function_setting", false));
        assertEquals(View.GONE, screen.findViewById(R.id.disable_view).getVisibility());

        AgentUiTestSupport.clickPreference(switchFragment, "prefkey_email_filter_function_setting");
        assertFalse(settings.isMailFilter());
    }

    @Test
    public void addsASenderAndASubjectRefusingEmptyAndDuplicate() {
        EmailFilterAddActivity add = openAdd(EmailFilterSetting.FilterType.SENDER.getKey());
        // An empty word leaves the screen open and stores nothing.
        tapAdd(add, "");
        assertFalse(add.isFinishing());
        assertEquals("", stored(mApp));

        // A valid word finishes the screen with RESULT_OK and stores one entry that ends in a
        // semicolon and a tab.
        tapAdd(add, "boss@example.com");
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("1:\tboss@example.com;\t", stored(mApp));

        add = openAdd(EmailFilterSetting.FilterType.SUBJECT.getKey());
        tapAdd(add, "invoice");
        // The subject entry goes in front of the sender entry, so the string holds the newest
        // filter first.
        assertEquals("2:\tinvoice;\t1:\tboss@example.com;\t", stored(mApp));

        add = openAdd(EmailFilterSetting.FilterType.SENDER.getKey());
        // Adding the same sender again keeps the screen open behind a dialog and leaves the string
        // unchanged.
        tapAdd(add, "boss@example.com");
        assertFalse(add.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("2:\tinvoice;\t1:\tboss@example.com;\t", stored(mApp));

        // the agent reads the list with the oldest filter first
        UserSettingModel settings = add.getModel(ModelType.USER_SETTING);
        // This list is the reverse of the newest-first string above. The sender, added first,
        // comes back at index 0 as NAME, and the subject comes back at index 1 as TEXT.
        List<CommunicationMailFilterData> filters = settings.getMailFilterList();
        assertEquals(2, filters.size());
        assertEquals(CommunicationMailFilterData.FilterType.NAME, filters.get(0).getFilterType());
        assertEquals("boss@example.com", filters.get(0).getFilter());
        assertEquals(CommunicationMailFilterData.FilterType.TEXT, filters.get(1).getFilterType());
        assertEquals("invoice", filters.get(1).getFilter());

        // the list screen shows both, the edit screen deletes the checked one
        EmailFilterSettingActivity screen = Robolectric.buildActivity(EmailFilterSettingActivity.class).setup().get();
        AgentUiTestSupport.idle();
        ListView list = screen.findViewById(R.id.filter_list);
        assertEquals(2, list.getAdapter().getCount());
        // The list screen's first row is the subject, the newest entry, shown with a "Subject: "
        // prefix.
        TextView first = list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1);
        assertEquals("Subject: invoice", first.getText().toString());

        EmailFilterEditActivity edit = Robolectric.buildActivity(EmailFilterEditActivity.class).setup().get();
        AgentUiTestSupport.idle();
        ListView editList = edit.findViewById(R.id.filter_list);
        // Clicking row 0 checks the subject entry. The delete action then removes it and finishes
        // the screen, leaving only the sender entry in the string.
        editList.performItemClick(editList.getAdapter().getView(0, null, editList), 0, 0);
        Toolbar toolbar = edit.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_delete, 0);
        AgentUiTestSupport.idle();
        assertTrue(edit.isFinishing());
        assertEquals("1:\tboss@example.com;\t", stored(mApp));
    }

}
