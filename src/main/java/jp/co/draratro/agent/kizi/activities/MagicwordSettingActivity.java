/*
 * Shows the saved magicwords in a MagicwordListSettingFragment and lets the user add new ones
 * through MagicwordEditActivity. onCreate initializes the shared MagicwordSetting singleton with
 * the application context and the setting controller, and the edit screen later reuses that
 * instance through getInstance. Each resume reloads installed app packages on a background thread,
 * and each return from the edit screen asks the fragment to rebuild its list.
 */
package jp.co.draratro.agent.kizi.activities;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.common.base.Preconditions;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.BaseActivity;
import jp.co.draratro.agent.client.controller.ClientSettingController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.kizi.fragments.setting.MagicwordListSettingFragment;
import jp.co.draratro.agent.kizi.utils.MagicwordSetting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MagicwordSettingActivity extends BaseActivity {

    private final Logger mLogger = LoggerFactory.getLogger(MagicwordSettingActivity.class);

    /**
     * Request code for launching MagicwordEditActivity; onActivityResult matches on it to refresh
     * the list.
     */
    public static final int REQUEST_MAGICWORD_EDIT = 5555;
    /**
     * Position value meaning no existing entry is selected, which MagicwordEditActivity treats as
     * the new-entry mode.
     */
    public static final int SELECTED_POSITION_NOTHING = -1;
    public static final String EXTRA_MAGICWORD_SELECTED_POSITION = "jp.co.draratro.agent.convoy.activities.EXTRA_MAGICWORD_SELECTED_POSITION";
    private MagicwordSetting mMagicwordSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sagent_magicword_setting_activity);

        mMagicwordSetting = MagicwordSetting.getInstance();
        // Runs before the list fragment is added below and before any edit screen is launched from
        // this activity.
        mMagicwordSetting.init(getApplicationContext(),
                (ClientSettingController) getController(SAgentControllerFactory.ControllerType.SETTING));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView textView = (TextView) toolbar.findViewById(R.id.title);
        textView.setText(getResources().getString(R.string.sagent_setting_magicword_title));

        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbar.inflateMenu(R.menu.sagent_magicword_menu);
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == R.id.action_add) {
                Drawable searchImg = menu.getItem(i).getIcon();
                // SRC_IN keeps the icon's shape but paints it in opaque white.
                searchImg.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
                break;
            }
        }

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                if (menuItem.getItemId() == R.id.action_add) {
                    // New entries are only allowed while the saved count is below LIST_ITEM_LIMIT;
                    // at or above it, an error dialog is shown instead of opening the editor.
                    if (mMagicwordSetting.getSavedMagicwordCount() < MagicwordSetting.LIST_ITEM_LIMIT) {


                        Intent intent = new Intent(getApplicationContext(), MagicwordEditActivity.class);
                        intent.putExtra(EXTRA_MAGICWORD_SELECTED_POSITION, SELECTED_POSITION_NOTHING);
                        startActivityForResult(intent, REQUEST_MAGICWORD_EDIT);

                    } else {
                        showSimpleDialog(getString(R.string.sagent_error_magicword_max10));
                    }

                }

                return true;
            }

        });

        if (savedInstanceState == null) {

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.container, new MagicwordListSettingFragment());
            transaction.commit();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // A new thread is started on every resume, so the package load does not block the UI
        // thread; nothing here waits for it to finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mMagicwordSetting.loadInstalledAppPackages();
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case REQUEST_MAGICWORD_EDIT:
                // Refreshes on any result code, including a back-navigation exit, because the
                // editor writes any delete or save through MagicwordSetting before closing.
                getFragment().setAppListView();
                break;
        }
    }

    /**
     * Shows a cancelable dialog whose single OK button only dismisses it.
     */
    public void showSimpleDialog(String message) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setMessage(message);

        adb.setPositiveButton(R.string.sagent_btn_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                return;
            }
        });

        adb.setCancelable(true);

        adb.create().show();
    }

    public MagicwordSetting getMagicwordSetting() {
        return mMagicwordSetting;
    }

    private MagicwordListSettingFragment getFragment() {
        MagicwordListSettingFragment fragment = (MagicwordListSettingFragment) getFragmentManager()
                .findFragmentById(R.id.container);
        // Throws NullPointerException if no fragment is in the container.
        Preconditions.checkNotNull(fragment);
        return fragment;
    }

}
