/*
 * Screen for adding one email filter entry of the type passed in the starting intent. onCreate
 * reads that type, hosts an EmailFilterAddFragment for text input and wires a toolbar action.
 * Tapping the action reads the fragment's word and loads the stored list through the shared
 * EmailFilterSetting. It rejects empty words and duplicates, inserts the new item at index 0,
 * saves the list and finishes with RESULT_OK. enableMenuAdd and disableMenuAdd switch that
 * action's enabled state and opacity. showDummyActivity runs before finishing, whether the user
 * saves or presses back.
 */
package jp.co.draratro.agent.kizi.activities;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import jp.co.draratro.agent.kizi.fragments.setting.EmailFilterAddFragment;
import jp.co.draratro.agent.kizi.model.setting.EmailFilterItem;
import jp.co.draratro.agent.kizi.utils.EmailFilterSetting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This Activity is an activity for add email filter item.
 */
public class EmailFilterAddActivity extends BaseActivity {

    // <editor-fold desc="Fields">

    // Filter type that current activity set up.
    private EmailFilterSetting.FilterType mFilterType;
    // Menu for activity
    private MenuItem mMenuAdd;
    private final Logger mLogger = LoggerFactory.getLogger(EmailFilterAddActivity.class);
    private View mMenuAddView;

    // </editor-fold>

    /**
     * Getter of set up FilterType.
     *
     * @return current FilterType
     */
    public EmailFilterSetting.FilterType getFilterType() {
        // Returns the type read in onCreate; it is null before onCreate has run.
        return mFilterType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sagent_emailfilter_add_activity);

        // Load filter type from extra
        mFilterType = EmailFilterSetting.FilterType.fromKey(
                getIntent().getIntExtra(EmailFilterSettingActivity.EXTRA_EMAILFILTER_TYPE, -1));
        // When the caller sends no type, the default -1 is passed to fromKey. Whenever fromKey
        // returns null, this check throws NullPointerException during onCreate, so the rest of the
        // activity can assume a non-null type.
        Preconditions.checkNotNull(mFilterType);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        Drawable icon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // White multiply plus white add drives every colour channel to 255, so the platform close
        // icon is drawn solid white while its alpha is unchanged.
        LightingColorFilter filter = new LightingColorFilter(0xffffffff, 0xffffffff);
        icon.setColorFilter(filter);
        toolbar.setNavigationIcon(icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Add the fragment on a fresh start only. On recreation the restored fragment is reused,
        // and a second add would duplicate it.
        if (savedInstanceState == null) {
            // Set up EmailFilterAddFragment
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.container, new EmailFilterAddFragment());
            transaction.commit();
        }

        // Set ActionMenu
        toolbar.inflateMenu(R.menu.sagent_emailfilter_add_menu);
        mMenuAdd = toolbar.getMenu().findItem(R.id.action_add);
        // A custom action view replaces the item's default rendering. Taps on it go to the
        // listener set on mMenuAddView below, not to a toolbar menu listener.
        mMenuAdd.setActionView(R.layout.sagent_options_menu);
        mMenuAddView = mMenuAdd.getActionView();
        mMenuAddView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the text from whatever fragment is in the container; getFragment throws if
                // none is attached.
                final String word = getFragment().getWord();
                // Null or empty input is logged and ignored, and the screen stays open.
                if (word == null || word.equals("")) {
                    mLogger.error("No word!");
                    return;
                }

                EmailFilterSetting emailFilterSetting = EmailFilterSetting.getInstance();
                ClientSettingController controller = (ClientSettingController)
                        getController(SAgentControllerFactory.ControllerType.SETTING);
                // init runs on every tap, before loadFilterList, with the application context and
                // the setting controller.
                emailFilterSetting.init(getApplicationContext(), controller);
                List<EmailFilterItem> list = emailFilterSetting.loadFilterList();

                // avoid duplicate registration
                EmailFilterItem emailFilterItem = new EmailFilterItem(mFilterType, word);
                // Duplicates are detected with EmailFilterItem.equals. On a match the overlap
                // message is shown, nothing is saved and the screen stays open.
                for (EmailFilterItem item : list) {
                    if (item.equals(emailFilterItem)) {
                        String msg = getString(R.string.sagent_error_mailfilter_overlap);
                        showSimpleDialog(msg);
                        return;
                    }
                }

                // Add the new item at the top of the list
                list.add(0, emailFilterItem);
                // The whole list is written back with the new entry first. For example, stored [A,
                // B] plus new C is saved as [C, A, B].
                emailFilterSetting.saveFilterList(list);

                // Started before finish; on Lollipop and later it returns without starting
                // anything.
                showDummyActivity();

                // EmailFilterSettingActivity refreshes its list fragment only when it receives
                // RESULT_OK for this request.
                setResult(RESULT_OK);
                finish();
            }
        });
        ((TextView) mMenuAddView.findViewById(R.id.option_menu_title)).setText(mMenuAdd.getTitle());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back saves nothing and sets no result, so the caller receives RESULT_CANCELED. The dummy
        // screen is still launched on older versions.
        showDummyActivity();
        finish();
    }

    // <editor-fold desc="Private methods">

    private EmailFilterAddFragment getFragment() {
        EmailFilterAddFragment fragment =
                (EmailFilterAddFragment) getFragmentManager().findFragmentById(R.id.container);
        // Throws NullPointerException if the container holds no fragment, for example before the
        // add committed in onCreate has been executed.
        Preconditions.checkNotNull(fragment);
        return fragment;
    }

    /**
     * Enable Menu button for register EmailFilterItem
     */
    public void enableMenuAdd() {
        mMenuAdd.setEnabled(true);
        // Full opacity marks the action as usable; disableMenuAdd dims it to 0.258.
        mMenuAddView.setAlpha(1.0f);
    }

    /**
     * Disable Menu button for register EmailFilterItem
     */
    public void disableMenuAdd() {
        mMenuAdd.setEnabled(false);
        // The item is marked disabled and its action view is dimmed to 0.258 opacity.
        mMenuAddView.setAlpha(0.258f);
    }

    /**
     * Show a simple dialog to notify something to user.
     *
     * @param message The message which will be displayed
     */
    public void showSimpleDialog(String message) {
        // The OK listener is empty, so pressing OK only dismisses the dialog; setCancelable(true)
        // also lets back close it.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(R.string.sagent_btn_ok,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {}
            });
        alertDialog.setCancelable(true);
        alertDialog.create().show();
    }

    /**
     * Show dummy activity
     */
    private void showDummyActivity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The dummy activity is only shown below Lollipop.
            return;
        }
        Intent intent = new Intent(this, DummyActivity.class);
        // DummyActivity reads this extra and finishes itself after this many milliseconds; without
        // the extra it would wait 500.
        int durationTime = 1000 /* milliseconds */;
        intent.putExtra(DummyActivity.EXTRA_SAGENT_DURATION_TIME, durationTime);
        startActivity(intent);
    }
    // </editor-fold>
}
