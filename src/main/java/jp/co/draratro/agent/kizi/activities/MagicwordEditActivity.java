/*
 * Edits a single magicword entry, or creates a new one, on a toolbar-driven screen whose form
 * lives in a MagicwordEditFragment. The position extra from the intent decides the mode:
 * SELECTED_POSITION_NOTHING means a new entry, and any other value is the list index being edited.
 * The toolbar's delete action removes that index from the list held by the shared MagicwordSetting
 * instance and saves it. The add action hands saving to the fragment and closes the screen only
 * when the result is not -1.
 */
package jp.co.draratro.agent.kizi.activities;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.common.base.Preconditions;

import java.util.List;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.BaseActivity;
import jp.co.draratro.agent.kizi.fragments.setting.MagicwordEditFragment;
import jp.co.draratro.agent.kizi.model.setting.MagicwordItem;
import jp.co.draratro.agent.kizi.utils.MagicwordSetting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MagicwordEditActivity extends BaseActivity {

    private final Logger mLogger = LoggerFactory.getLogger(MagicwordEditActivity.class);
    private MagicwordSetting mMagicwordSetting;
    /**
     * List index of the entry being edited, or SELECTED_POSITION_NOTHING (-1) when a new entry is
     * being created; it is set once in onCreate from the launching intent.
     */
    private int mSelectedPos;

    public int getSelectedPos() {
        return mSelectedPos;
    }

    public MagicwordSetting getMagicwordSetting() {
        return mMagicwordSetting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sagent_magicword_edit_activity);

        // Only fetches the shared instance and does not call init, so when launched from
        // MagicwordSettingActivity it uses the instance that activity has already initialized.
        mMagicwordSetting = MagicwordSetting.getInstance();
        Intent intent = getIntent();
        // A missing extra falls back to SELECTED_POSITION_NOTHING, so the screen then behaves as
        // the new-entry form.
        mSelectedPos = intent.getIntExtra(MagicwordSettingActivity.EXTRA_MAGICWORD_SELECTED_POSITION,
                MagicwordSettingActivity.SELECTED_POSITION_NOTHING);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        TextView textView = (TextView) toolbar.findViewById(R.id.title);
        if (mSelectedPos == MagicwordSettingActivity.SELECTED_POSITION_NOTHING) {
            textView.setText(getResources().getString(R.string.sagent_dlg_magicword_new_title));
        } else {
            textView.setText(getResources().getString(R.string.sagent_dlg_magicword_edit_title));
        }

        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbar.inflateMenu(R.menu.sagent_magicword_edit_menu);
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == R.id.action_delete) {
                Drawable deleteImg = menu.getItem(i).getIcon();
                // The lighting filter adds full intensity to every colour channel, so the icon is
                // drawn white while keeping its own alpha.
                deleteImg.setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFFFFFFFF));
                // Delete is hidden and disabled for a new entry, so the removal by index below is
                // only reached with a real position.
                if (getSelectedPos() == MagicwordSettingActivity.SELECTED_POSITION_NOTHING) {
                    menu.getItem(i).setEnabled(false);
                    menu.getItem(i).setVisible(false);
                } else {
                    menu.getItem(i).setEnabled(true);
                    menu.getItem(i).setVisible(true);
                    deleteImg.setAlpha(255);
                }
                break;
            }
        }

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                if (menuItem.getItemId() == R.id.action_delete) {

                    AlertDialog.Builder adb = new AlertDialog.Builder(MagicwordEditActivity.this);
                    adb.setMessage(getString(R.string.sagent_dlg_discard_contents));

                    adb.setPositiveButton(R.string.sagent_btn_delete, new DialogInterface
                            .OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            List<MagicwordItem> magicwordList = mMagicwordSetting.getMagicwordList();
                            // Removes by index, then writes the whole list back through
                            // saveMagicwordList before the screen closes.
                            magicwordList.remove(mSelectedPos);

                            mMagicwordSetting.saveMagicwordList(magicwordList);
                            finish();
                        }
                    });

                    adb.setNegativeButton(R.string.sagent_dlg_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });

                    adb.create().show();

                } else if (menuItem.getItemId() == R.id.action_add) {
                    // The fragment performs the save; a return of -1 keeps the screen open, and
                    // any other value closes it.
                    int rtn = getFragment().saveData();
                    if (rtn != -1) {
                        finish();
                    }
                }

                return true;
            }

        });

        // Adds the form fragment only on first creation; after recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.container, new MagicwordEditFragment());
            transaction.commit();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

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

    private MagicwordEditFragment getFragment() {
        MagicwordEditFragment fragment = (MagicwordEditFragment) getFragmentManager().findFragmentById(R.id.container);
        // Throws NullPointerException if the container holds no fragment, instead of handing null
        // to the caller.
        Preconditions.checkNotNull(fragment);
        return fragment;
    }

}
