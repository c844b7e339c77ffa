/*
 * Shows a single-choice dialog for the reply-confirmation flag and saves the user's pick through
 * the setting controller. The constructor takes the model and controller from the host activity.
 * show() builds the dialog and pre-selects the radio button whose paired value equals the stored
 * flag. It then saves the first selection change and closes the dialog. RADIOBUTTON_NAMES and
 * RADIOBUTTON_VALUES are parallel arrays: index i ties a view-id name to the boolean it stands
 * for. mIsShow tells callers whether this instance's dialog is open.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.BaseActivity;
import jp.co.draratro.agent.client.controller.ClientSettingController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.kizi.model.setting.KiziUserSettingModel;

public class SetRepconfDialog {

    /**
     * The casts assume the activity returns these concrete types for these keys; any other type
     * throws ClassCastException here, before show() is ever called.
     */
    public  SetRepconfDialog(BaseActivity activity) {
        mActivity = activity;
        mContext = mActivity.getApplicationContext();
        mUserSettingModel = (KiziUserSettingModel) mActivity.getModel(ModelType.USER_SETTING);
        mSettingController = (ClientSettingController) mActivity.getController(SAgentControllerFactory.ControllerType.SETTING);
    }

    public void show() {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.sagent_dialog_set_repconf, (ViewGroup) mActivity.findViewById(R.id.layout_root));
        final RadioGroup rg = (RadioGroup) dialogView.findViewById(R.id.sagent_repconf_radiogroup);
        final RadioButton[] rb = new RadioButton[RADIOBUTTON_NAMES.length];
        for (int i = 0; i < RADIOBUTTON_NAMES.length; i++) {
            // View ids are resolved at runtime from the names in RADIOBUTTON_NAMES, using the
            // application's package name.
            int id = mActivity.getResources().getIdentifier(RADIOBUTTON_NAMES[i], "id", mContext.getPackageName());
            rb[i] = (RadioButton) dialogView.findViewById(id);
        }
        boolean value = mUserSettingModel.isCommConfirmReply();
        // Clearing first leaves exactly one button checked after the loop. The stored value is a
        // boolean and the values array holds both true and false, so a stored false matches index
        // 1, the "dontconf" button.
        rg.clearCheck();
        for (int i = 0; i < RADIOBUTTON_VALUES.length; i++) {

            if (RADIOBUTTON_VALUES[i] == value) {
               int id = mActivity.getResources().getIdentifier(RADIOBUTTON_NAMES[i], "id", mContext.getPackageName());
                rg.check(id);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.sagent_dlg_repconf_title);
        builder.setView(dialogView);
        // The listener itself does nothing; the negative button closes the dialog by default,
        // which then runs the dismiss listener.
        builder.setNegativeButton(R.string.sagent_btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        final AlertDialog dialog = builder.create();

        // Every way of closing (cancel, back, or a selection) clears the flag read by isShow().
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mIsShow = false;
            }
        });
        // Set before show() so isShow() already returns true while the dialog is appearing.
        mIsShow = true;
        dialog.show();

        // This listener is registered only after the initial rg.check() above. Pre-selecting the
        // stored value therefore neither saves it again nor closes the dialog; only a later change
        // of selection does.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked id back to its index: tapping the "conf" button saves true. The
                // dialog is then closed whichever button was chosen.
                for (int i = 0; i < RADIOBUTTON_NAMES.length; i++) {
                    int id = mActivity.getResources().getIdentifier(RADIOBUTTON_NAMES[i], "id", mContext.getPackageName());
                    if( id == checkedId){
                        mSettingController.setCommConfirmReply(RADIOBUTTON_VALUES[i]);
                    }
                  }
                 dialog.dismiss();
            }
        });
    }

    public boolean isShow() {
        return mIsShow;
    }
    /**
     * Must stay index-aligned with RADIOBUTTON_VALUES, since show() and the change listener pair
     * them by position.
     */
    private static final String[] RADIOBUTTON_NAMES = {"sagent_repconf_radiobutton_conf", "sagent_repconf_radiobutton_dontconf"};
    private static final boolean[] RADIOBUTTON_VALUES = {true, false};

    private BaseActivity mActivity;
    private Context mContext;
    private KiziUserSettingModel mUserSettingModel;
    private ClientSettingController mSettingController;
    private boolean mIsShow;

}
