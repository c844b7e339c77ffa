/*
 * Shows a radio-button dialog for choosing an external navigation app. The button and status view
 * ids come from string-array resources. The saved choice is preselected, and apps reported as not
 * installed are disabled with a status note. Picking an option sets the preference summary, stores
 * the matching value in both the model and the setting controller, and closes the dialog. The
 * preference passed to the constructor must be non-null, since the selection listener calls it
 * without a check.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.BaseActivity;
import jp.co.draratro.agent.client.controller.ClientSettingController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.kizi.model.setting.KiziUserSettingModel;
import jp.co.draratro.agent.kizi.utils.SAgentSetNaviUtil;

public class SetNaviDialog {

    private Context mContext;
    private BaseActivity mActivity;
    private Preference mPreference;
    private ClientSettingController mSettingController;
    private SAgentSetNaviUtil mSAgentSetNaviUtil;
    private KiziUserSettingModel mUserSettingModel;


    public SetNaviDialog(BaseActivity activity, Preference preference, SAgentSetNaviUtil sAgentSetNaviUtil) {
        this.mActivity = activity;
        this.mContext = mActivity.getApplicationContext();
        this.mSettingController = (ClientSettingController) mActivity.getController(SAgentControllerFactory.ControllerType.SETTING);
        this.mUserSettingModel = (KiziUserSettingModel) mActivity.getModel(ModelType.USER_SETTING);
        this .mPreference = preference;
        this.mSAgentSetNaviUtil = sAgentSetNaviUtil;
    }

    /**
     * Builds, shows and wires the dialog anew on each call.
     */
    public void show() {
         // 外部ナビアプリ用ID
        final String sagent_navi_app_id[] = mActivity.getResources().getStringArray(R.array.sagent_navi_app_id);
        // 外部ナビアプリステータス用ID
        final String sagent_navi_app_status_id[] = mActivity.getResources().getStringArray(R.array.sagent_navi_app_status_id);

        LayoutInflater lif = (LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE); //Activity内である必要あり
        final View layout = lif.inflate(R.layout.sagent_dialog_set_naviapp, (ViewGroup) mActivity.findViewById(R.id.layout_root));
        RadioGroup radiogroup = (RadioGroup) layout.findViewById(R.id.sagent_naviapp_radiogroup);
        // Both arrays are sized from the id array, so the status-id array must be at least as
        // long.
        RadioButton radioButton[] = new RadioButton[sagent_navi_app_id.length];
        TextView navistatus[] = new TextView[sagent_navi_app_id.length];
        final int naviapp;


        for (int i = 0; i < sagent_navi_app_id.length; i++) {
            // getIdentifier turns each id name into a view id. It returns 0 for an unknown name,
            // and findViewById then gives null.
            radioButton[i] = (RadioButton) layout.findViewById(mActivity.getResources().getIdentifier(sagent_navi_app_id[i], "id", mContext.getPackageName()));
            navistatus[i] = (TextView) layout.findViewById(mActivity.getResources().getIdentifier(sagent_navi_app_status_id[i], "id", mContext.getPackageName()));
        }

        //選択されているナビアプリをチェック
        naviapp =  mUserSettingModel.getNaviApp();
        // -1 means nothing is saved. Any other value is used directly as an index into the id
        // array, so it must be in range. For example, 1 checks the button named by
        // sagent_navi_app_id[1].
        if(naviapp != -1) {
        String navi_id = sagent_navi_app_id[naviapp];
            radiogroup.check(mActivity.getResources().getIdentifier(navi_id, "id", mContext.getPackageName()));
        } else {
            radiogroup.clearCheck();
        }

        //ナビアプリがインストールされているかチェック
        if(mSAgentSetNaviUtil.isInstalledGoogleMap()) {
            // Index 0 is tied to isInstalledGoogleMap and index 1 to isInstalledWaze, so the
            // resource arrays must list those two first, in that order.
            radioButton[0].setEnabled(true);
            navistatus[0].setText("");
        } else{
            radioButton[0].setEnabled(false);
            navistatus[0].setText(mActivity.getString(R.string.sagent_dlg_naviapp_notinst));
        }
        if(mSAgentSetNaviUtil.isInstalledWaze()) {
            radioButton[1].setEnabled(true);
            navistatus[1].setText("");
        } else{
            radioButton[1].setEnabled(false);
            navistatus[1].setText(mActivity.getString(R.string.sagent_dlg_naviapp_notinst));
        }

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity);
        //アラートダイアログのタイトルを設定します
        mBuilder.setTitle(R.string.sagent_dlg_naviapp_title);
        mBuilder.setView(layout); //レイアウトを適用

        mBuilder.setNegativeButton(R.string.sagent_btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        //ダイアログを表示します。
        final AlertDialog dialog = mBuilder.create();
        // The listener is attached only after the initial check()/clearCheck(), so the
        // preselection neither saves a value nor closes the dialog.
        dialog.show();

        RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup radiogroup, final int checkedId) {
                // The summary becomes the label of the checked button, and that label is also what
                // is matched below.
                RadioButton radiobutton = (RadioButton) layout.findViewById(radiogroup.getCheckedRadioButtonId());
                String str = radiobutton.getText().toString();
                mPreference.setSummary(str);

                //選択されている外部ナビアプリを設定に反映
                final String naviItem[] = mActivity.getResources().getStringArray(R.array.sagent_navi_app_entries);
                // The label is matched against the entries array to find index i. For example, a
                // match on naviItem[1] stores ID_MAP_APP_VALUES[1]. The loop is bounded by the id
                // array, so the entries and values arrays must be at least as long.
                for (int i = 0; i < sagent_navi_app_id.length; i++) {

                    if (str.equals(naviItem[i])) {
                        mUserSettingModel.setNaviApp(SAgentSetNaviUtil.ID_MAP_APP_VALUES[i]);
                        mSettingController.setMapApp(SAgentSetNaviUtil.ID_MAP_APP_VALUES[i]);
                    }
                }
                // Closes on any selection, even when no entry matched and nothing was stored.
                dialog.dismiss();

            }
        };
        radiogroup.setOnCheckedChangeListener(listener);

    }
}
