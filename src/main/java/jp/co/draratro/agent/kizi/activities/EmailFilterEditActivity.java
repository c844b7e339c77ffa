/*
 * Screen for deleting stored email filter entries. onCreate loads the full list through the shared
 * EmailFilterSetting, keeps it in mFilterList and hosts an EmailFilterEditFragment. The delete
 * action reads the fragment's checked flags and removes the marked entries from that same list. It
 * then saves the list and finishes with RESULT_OK. updateTitle, enableDeleteMenu and
 * disableDeleteMenu bring the toolbar in line with the current selection.
 */
package jp.co.draratro.agent.kizi.activities;

import android.app.FragmentTransaction;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.common.base.Preconditions;

import java.util.List;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.BaseActivity;
import jp.co.draratro.agent.client.controller.ClientSettingController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.kizi.fragments.setting.EmailFilterEditFragment;
import jp.co.draratro.agent.kizi.model.setting.EmailFilterItem;
import jp.co.draratro.agent.kizi.utils.EmailFilterSetting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This Activity is an activity for edit email filter item.
 */
public class EmailFilterEditActivity extends BaseActivity {

    // <editor-fold desc="Fields">
    private EmailFilterSetting mEmailFilterSetting;
    // The list of EmailFilterItem that was stored
    private List<EmailFilterItem> mFilterList;
    private MenuItem mMenuDelete;
    private final Logger mLogger = LoggerFactory.getLogger(EmailFilterEditActivity.class);
    private Toolbar mToolbar;
    // </editor-fold>

    /**
     * Getter of filter list
     *
     * @return mFilterList
     */
    public List<EmailFilterItem> getFilterList() {
        // Returns the list object held in the field, the same one the delete action removes from
        // and saves.
        return mFilterList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sagent_emailfilter_edit_activity);
        mEmailFilterSetting = EmailFilterSetting.getInstance();
        ClientSettingController controller = (ClientSettingController)
                getController(SAgentControllerFactory.ControllerType.SETTING);
        mEmailFilterSetting.init(getApplicationContext(), controller);
        mFilterList = mEmailFilterSetting.loadFilterList();

        // Opening with no stored filters throws IllegalArgumentException.
        // EmailFilterSettingActivity's edit action returns early when the count is 0, before it
        // launches this screen.
        Preconditions.checkArgument(mFilterList.size() > 0, "Email filter data is not exist.");

        // Set up ActionBar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // White multiply and white add make every colour channel 255. The same filter is reused
        // for the delete icon, so both icons are drawn white.
        LightingColorFilter lighting = new LightingColorFilter(0xffffffff, 0xffffffff);
        Drawable icon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        icon.setColorFilter(lighting);
        mToolbar.setNavigationIcon(icon);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Set ActionMenu
        mToolbar.inflateMenu(R.menu.sagent_emailfilter_edit_menu);
        mMenuDelete = mToolbar.getMenu().findItem(R.id.action_delete);
        mMenuDelete.getIcon().setColorFilter(lighting);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_delete) {
                    // The flags must line up by index with mFilterList: entry i is removed when
                    // checked[i] is true.
                    boolean[] checked = getFragment().getCheckedArray();
                    // Walking from the end keeps lower indices valid while removing. For example,
                    // [A, B, C] with flags [true, false, true] removes C at 2, then A at 0,
                    // leaving [B]. Walking forward would shift C to index 1 after A was removed.
                    for (int i = checked.length - 1; i >= 0; i--) {
                        if (checked[i]) {
                            mFilterList.remove(i);
                        }
                    }
                    // The list is saved and RESULT_OK returned even when no flag was set.
                    mEmailFilterSetting.saveFilterList(mFilterList);

                    setResult(RESULT_OK);
                    finish();
                    return true;
                }
                // Any other menu item is also reported as handled, with no action taken.
                return true;
            }
        });

        // Add the fragment on a fresh start only; on recreation the restored fragment stays in the
        // container.
        if (savedInstanceState == null) {
            // Set up EmailFilterEditFragment
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.container, new EmailFilterEditFragment());
            transaction.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // <editor-fold desc="Private methods">

    private EmailFilterEditFragment getFragment() {
        EmailFilterEditFragment fragment =
                (EmailFilterEditFragment) getFragmentManager().findFragmentById(R.id.container);
        // Throws NullPointerException if the container holds no fragment at the time of the call.
        Preconditions.checkNotNull(fragment);
        return fragment;
    }

    /**
     * Update the title with the number of items the user has selected.
     *
     * @param number number of selected items
     */
    public void updateTitle(int number) {
        ((TextView) mToolbar.findViewById(R.id.title)).setText(
                getString(R.string.sagent_mailfilter_select_num, String.valueOf(number)));
    }

    /**
     * Enable Menu button for delete EmailFilterItem
     */
    public void enableDeleteMenu() {
        mMenuDelete.setEnabled(true);
        // 0xff gives the icon drawable full opacity.
        mMenuDelete.getIcon().setAlpha(0xff);
    }

    /**
     * Disable Menu button for delete EmailFilterItem
     */
    public void disableDeleteMenu() {
        mMenuDelete.setEnabled(false);
        // 0x42 is 66 of 255, about 0.259. This matches the 0.258 alpha the other filter screens
        // use for a disabled action.
        mMenuDelete.getIcon().setAlpha(0x42);
    }
    // </editor-fold>
}
