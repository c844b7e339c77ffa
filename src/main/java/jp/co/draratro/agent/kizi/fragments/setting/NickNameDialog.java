/*
 * Shows a dialog for editing the phone owner's name held in KiziUserSettingModel. show() builds
 * the view, fills in any saved name and wires a read button that speaks the typed text through
 * SAgentTts. Pressing OK writes the text to the model and, if one was given, to the preference
 * summary. While speech runs, the edit field and read button are disabled and mSpeaking is true.
 * setEnableView or setDisableView later restore the controls on the UI thread and clear the flag;
 * both do nothing until show() has created mDialog.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.BaseActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.publicapi.tts.SAgentTts;
import jp.co.draratro.agent.client.publicapi.tts.SAgentTtsFactory;
import jp.co.draratro.agent.client.utils.ResourceUtil;
import jp.co.draratro.agent.kizi.model.setting.KiziUserSettingModel;

public class NickNameDialog {

    /**
     * Stays null until show() runs, so the enable and disable methods are no-ops before the first
     * show.
     */
    private AlertDialog mDialog;
    private BaseActivity mActivity;
    private View.OnClickListener listener;
    private String warningText;
    private TextView txtWarning;
    private Context mContext;
    private KiziUserSettingModel mUserSettingModel;
    private Preference mPreference;
    /**
     * Set to true when the read button starts speech and reset only by setEnableView or
     * setDisableView; isSpeaking is its only reader.
     */
    private boolean mSpeaking;

    public NickNameDialog(BaseActivity activity) {
        this.mActivity = activity;
        this.mContext = activity.getApplicationContext();
        this.mUserSettingModel = (KiziUserSettingModel) mActivity.getModel(ModelType.USER_SETTING);
        this.mSpeaking = false;
    }

    public void show() {

        final LayoutInflater lif = (LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE); //Activity内である必要あり
        final View layout = lif.inflate(R.layout.sagent_dialog_set_nickname_jp, (ViewGroup) mActivity.findViewById(R.id.layout_root));
        final EditText editName = (EditText) layout.findViewById(R.id.edit_name);
        final ImageButton buttonName = (ImageButton) layout.findViewById(R.id.button_read_name);
        Button buttonAcc = (Button) layout.findViewById(R.id.button_acc);

        // getPhoneOwnerName must not return null here, because isEmpty is called on it directly.
        String nickName = mUserSettingModel.getPhoneOwnerName();

        if (!nickName.isEmpty()) {
            editName.setText(nickName);
            buttonName.setClickable(true);
        } else {
            editName.setHint(R.string.sagent_setting_input_nickname_placehld);
            buttonName.setClickable(false);
        }

        // The accept button stays hidden; saving is done by the dialog's positive button instead.
        buttonAcc.setVisibility(View.GONE);

        editName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length is never negative, so the else branch covers only the empty case.
                // Clearing the field greys out the read button and shows the placeholder hint
                // again.
                int len = s.length();
                if (len > 0) {
                    buttonName.setImageResource(R.drawable.sagent_rename_enable);
                    buttonName.setClickable(true);
                } else if (len == 0) {
                    buttonName.setImageResource(R.drawable.sagent_rename_disable);
                    buttonName.setClickable(false);
                    editName.setHint(R.string.sagent_setting_input_nickname_placehld);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The saved name was set before the watcher was added, so the watcher never ran for it.
        // This sets the enabled icon and puts the cursor at the end of the name.
        if (!editName.getText().toString().isEmpty()) {
            buttonName.setImageResource(R.drawable.sagent_rename_enable);
            buttonName.setClickable(true);
            editName.setSelection(editName.getText().toString().length());
        }

        buttonName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Text is read only when the field is non-empty. Editing and the read button stay
                // disabled until setEnableView runs, so the text cannot change mid-speech. A new
                // SAgentTts is created on each tap.
                if (editName != null && editName.length() > 0) {
                    setSpeaking(true);
                    buttonName.setClickable(false);
                    buttonName.setImageResource(R.drawable.sagent_rename_active);
                    SAgentTts tts = SAgentTtsFactory.createTts(mContext);
                    editName.setEnabled(false);
                    tts.speak(editName.getText().toString());
                }
            }
        });

        buttonAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText editNickname = (EditText) layout.findViewById(R.id.edit_name);
                if (editNickname != null) {
                    editNickname.length();
                }
            }
        });

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity);
        mBuilder.setTitle(R.string.sagent_dlg_nickname_title);
        mBuilder.setView(layout); //レイアウトを適用

        // The summary changes only if setPreference was called first. An empty field is saved as
        // an empty name.
        mBuilder.setPositiveButton(R.string.sagent_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditText editNickname = (EditText) layout.findViewById(R.id.edit_name);
                if (mPreference != null) {
                    mPreference.setSummary(editNickname.getText());
                }
                mUserSettingModel.setPhoneOwnerName(editNickname.getText().toString());
            }
        });

        // Cancel and back-button cancel change nothing, so the model keeps its previous name.
        mBuilder.setNegativeButton(R.string.sagent_btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        mBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        //ダイアログを表示します。
        mDialog = mBuilder.create();
        mDialog.show();

        // AlertDialog creates its buttons only during show(), so getButton must come after it.
        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ResourceUtil.getColor(mContext, R.color.sagent_local_accent_color_light));
        mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ResourceUtil.getColor(mContext, R.color.sagent_local_accent_color_light));
    }

    public void setPreference(Preference preference) {
        mPreference = preference;
    }

    /**
     * Posts to the UI thread, so it can be called from any thread. It re-enables the read button
     * and the edit field and clears the speaking flag.
     */
    public void setEnableView() {
        if (mDialog != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDialog.findViewById(R.id.button_read_name).setClickable(true);
                    ((ImageButton) mDialog.findViewById(R.id.button_read_name)).setImageResource(R.drawable.sagent_rename_enable);
                    mDialog.findViewById(R.id.edit_name).setEnabled(true);
                    setSpeaking(false);
                }
            });
        }
    }

    /**
     * Unlike setEnableView, this leaves the edit field as it is, so the field stays disabled if
     * speech had disabled it.
     */
    public void setDisableView() {
        if (mDialog != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDialog.findViewById(R.id.button_read_name).setClickable(false);
                    ((ImageButton) mDialog.findViewById(R.id.button_read_name)).setImageResource(R.drawable.sagent_rename_disable);
                    setSpeaking(false);
                }
            });
        }
    }
    public boolean isSpeaking() {
        return mSpeaking;
    }

    private void setSpeaking(boolean mSpeaking) {
        this.mSpeaking = mSpeaking;
    }
}
