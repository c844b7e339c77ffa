/*
 * Main email filter screen. onCreate initialises the shared EmailFilterSetting and loads its list,
 * then hosts an EmailFilterSwitchFragment in function_switch and an EmailFilterListFragment in
 * container. The toolbar Edit action opens EmailFilterEditActivity. The floating action button
 * opens a sheet (mSsRoot) whose two rows start EmailFilterAddActivity with the SENDER or SUBJECT
 * type. Both screens are started for a result, and onActivityResult refreshes the list fragment on
 * RESULT_OK. showFab, hideFab, showSingleSheet and hideSingleSheet switch the button, sheet and an
 * overlay view. updateMenuEdit enables Edit only while the switch is on and at least one filter
 * exists.
 */
package jp.co.draratro.agent.kizi.activities;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.BaseActivity;
import jp.co.draratro.agent.client.controller.ClientSettingController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.kizi.fragments.setting.EmailFilterListFragment;
import jp.co.draratro.agent.kizi.fragments.setting.EmailFilterSwitchFragment;
import jp.co.draratro.agent.kizi.utils.EmailFilterSetting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This Activity is setup activity for email filter setting.
 */
public class EmailFilterSettingActivity extends BaseActivity {

    // <editor-fold desc="Const">

    private static final int REQUEST_EMAILFILTER_ADD = 6601;
    /**
     * Separate request codes tell returns from the add and edit screens apart, though
     * onActivityResult handles both the same way.
     */
    private static final int REQUEST_EMAILFILTER_EDIT = 6602;

    // </editor-fold>

    // <editor-fold desc="Public constants">
    /**
     * Intent extra key for FilterType.
     */
    public static final String EXTRA_EMAILFILTER_TYPE
        = "jp.co.draratro.agent.kizi.activities.EXTRA_EMAILFILTER_TYPE";
    // </editor-fold>

    // <editor-fold desc="Fields">

    private FloatingActionButton mFab;
    private View mSsRoot;
    private View mSsBox;
    private View mSsRowSender;
    private View mSsRowSubject;
    /**
     * Overlay made visible whenever hideFab runs and set to GONE by showFab.
     */
    private View mDisableView;
    // Button that show option menu on the right of action bar
    private MenuItem mMenuEdit;
    private View mMenuEditView;
    private final Logger mLogger = LoggerFactory.getLogger(EmailFilterSettingActivity.class);
    /**
     * Set only on a fresh start, so it is null after recreation; updateMenuEdit() looks the
     * fragment up by id instead.
     */
    private EmailFilterSwitchFragment mFragment;
    private EmailFilterSetting mEmailFilterSetting;

    // </editor-fold>

    /**
     * Process on initial startup.
     *
     * @param savedInstanceState save present state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mLogger.debug("onCreate is called.");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.sagent_emailfilter_activity_with_fab);

        mEmailFilterSetting = EmailFilterSetting.getInstance();
        ClientSettingController controller = (ClientSettingController)
                getController(SAgentControllerFactory.ControllerType.SETTING);
        mEmailFilterSetting.init(getApplicationContext(), controller);
        // The returned list is not kept here; only the shared instance is used afterwards.
        mEmailFilterSetting.loadFilterList();

        // Set title and back button
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.title)).setText(R.string.sagent_mailfilter_title);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Fragments are added only without saved state; after recreation the restored ones are
        // reused.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            // Add a fragment to show option settings
            mFragment = new EmailFilterSwitchFragment();
            transaction.add(R.id.function_switch, mFragment);

            transaction.commit();
        }

        // Setup OptionMenu
        toolbar.inflateMenu(R.menu.sagent_emailfilter_menu);
        mMenuEdit = toolbar.getMenu().findItem(R.id.action_edit);
        mMenuEdit.setActionView(R.layout.sagent_options_menu);
        mMenuEditView = mMenuEdit.getActionView();
        mMenuEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit is refused when no filters exist, which keeps EmailFilterEditActivity's
                // non-empty precondition from failing.
                if (mEmailFilterSetting.getFilterListCount() == 0) {
                    mLogger.error("No item!");
                    return;
                }

                Intent intent = new Intent(getApplicationContext(), EmailFilterEditActivity.class);
                // Started for a result so onActivityResult can refresh the list after deletions.
                startActivityForResult(intent, REQUEST_EMAILFILTER_EDIT);
            }
        });
        ((TextView) mMenuEditView.findViewById(R.id.option_menu_title)).setText(mMenuEdit.getTitle());

        // FAB
        setupFab();

        // Set MailFilterListFragment
        if (savedInstanceState == null) {
            // Second fresh-start check, this time for the list fragment in the container.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.container, new EmailFilterListFragment());
            transaction.commit();
        }

        // Looked up after setupFab. The FAB click that reaches hideFab and this view can only
        // arrive once onCreate has returned.
        mDisableView = findViewById(R.id.disable_view);
    }

    /**
     * Process to start and restart the activity.
     */
    @Override
    protected void onResume() {
        mLogger.debug("onResume is called.");
        super.onResume();
    }

    /**
     * Process when the activity is paused.
     */
    @Override
    protected void onPause() {
        mLogger.debug("onPause is called.");
        super.onPause();

        // Pausing hides both the FAB and the sheet, and hideFab leaves the overlay visible.
        hideFab();
        hideSingleSheet();
    }

    /**
     * Process to set result from each sub screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes share one branch: on RESULT_OK the list fragment reloads its view,
        // and other results change nothing.
        switch (requestCode) {
        case REQUEST_EMAILFILTER_ADD:
        case REQUEST_EMAILFILTER_EDIT:
            if (resultCode == RESULT_OK) {
                // Set the values to list view
                EmailFilterListFragment fragment =
                        (EmailFilterListFragment) getFragmentManager().findFragmentById(R.id.container);
                // Relies on the container still holding an EmailFilterListFragment; a null lookup
                // would throw here.
                fragment.setListView();
            }
            break;
        }
    }

    // <editor-fold desc="Private methods">

    /**
     * Set up FAB Menu.
     */
    public void setupFab() {
        // FloatingActionButton
        mFab = (FloatingActionButton) findViewById(R.id.fab);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Maximum of item is 100.
                final int MAX = 100;
                // The limit is checked before the sheet opens. With 100 stored filters the tap
                // shows the max-100 message, while 99 still opens the sheet.
                if (mEmailFilterSetting.getFilterListCount() >= MAX) {
                    String msg = getString(R.string.sagent_error_mailfilter_max100);
                    showSimpleDialog(msg);
                } else {
                    // Sheet shown and FAB hidden together; a tap on the sheet root reverses both.
                    showSingleSheet();
                    hideFab();
                }
            }
        });

        // SingleSheet
        mSsRoot = findViewById(R.id.ss_root);
        // Taps on the sheet's root close the sheet and bring the FAB back; the rows below have
        // their own listeners.
        mSsRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSingleSheet();
                showFab();
            }
        });

        mSsBox = findViewById(R.id.ss_box);

        // Select Email Address
        mSsRowSender = findViewById(R.id.ss_row_sender);
        mSsRowSender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), EmailFilterAddActivity.class);
                // The type travels as its integer key, and EmailFilterAddActivity turns it back
                // with fromKey.
                intent.putExtra(EXTRA_EMAILFILTER_TYPE, EmailFilterSetting.FilterType.SENDER.getKey());
                startActivityForResult(intent, REQUEST_EMAILFILTER_ADD);
            }
        });

        // Select Subject
        mSsRowSubject = findViewById(R.id.ss_row_subject);
        mSsRowSubject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), EmailFilterAddActivity.class);
                intent.putExtra(EXTRA_EMAILFILTER_TYPE, EmailFilterSetting.FilterType.SUBJECT.getKey());
                startActivityForResult(intent, REQUEST_EMAILFILTER_ADD);
            }
        });

    }

    /**
     * Enable or disable Menu for editing EmailFilterItem
     */
    public void updateMenuEdit() {
        EmailFilterSwitchFragment fragment =
                (EmailFilterSwitchFragment) getFragmentManager().findFragmentById(R.id.function_switch);
        // Looks the switch fragment up by id, so this works after recreation; a missing fragment
        // throws NullPointerException.
        updateMenuEdit(fragment.isChecked());
    }

    /**
     * Enable or disable Menu for editing EmailFilterItem
     */
    public void updateMenuEdit(boolean enable) {
        // Both conditions are needed. For example, switch on with 0 filters, or switch off with 5
        // filters, both disable Edit.
        if (enable && mEmailFilterSetting.getFilterListCount() > 0) {
            enableMenuEdit();
        } else {
            disableMenuEdit();
        }
    }

    /**
     * Enable Menu button for editing EmailFilterItem
     */
    private void enableMenuEdit() {
        // Enabling the action view itself controls whether its click listener receives taps.
        mMenuEditView.setEnabled(true);
        mMenuEditView.setAlpha(1.0f);
    }

    /**
     * Disable Menu button for editing EmailFilterItem
     */
    private void disableMenuEdit() {
        mMenuEditView.setEnabled(false);
        mMenuEditView.setAlpha(0.258f);
    }

    /**
     * Show the FAB
     */
    public void showFab() {
        mFab.show();
        // Showing the FAB also removes the sheet and the overlay entirely (GONE).
        mSsRoot.setVisibility(View.GONE);
        mDisableView.setVisibility(View.GONE);
    }

    /**
     * Hide the FAB
     */
    public void hideFab() {
        mFab.hide();
        // The overlay is shown for as long as the FAB stays hidden.
        mDisableView.setVisibility(View.VISIBLE);
    }

    /**
     * Show the SingleSheet
     */
    public void showSingleSheet() {
        mSsRoot.setVisibility(View.VISIBLE);
    }

    /**
     * Hide the SingleSheet
     */
    public void hideSingleSheet() {
        // INVISIBLE keeps the sheet's layout space, unlike the GONE set by showFab.
        mSsRoot.setVisibility(View.INVISIBLE);
    }

    public EmailFilterSetting getEmailFilterSetting() {
        // Returns the instance initialised in onCreate; it is null before then.
        return mEmailFilterSetting;
    }

    /**
     * Show a simple dialog to notify something to user.
     */
    public void showSimpleDialog(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(R.string.sagent_btn_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {}
                });
        alertDialog.setCancelable(true);
        // The OK listener is empty, so OK only dismisses; setCancelable(true) also lets back close
        // the dialog.
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }
    // </editor-fold>
}
