/*
 * Lets the user pick an installed app in a spinner and enter up to three magic words for it, then
 * checks the words and stores them in the magic word list shared through the host
 * MagicwordEditActivity. The host must be attached before onCreateView, because the view reads the
 * selected list position and the MagicwordSetting from it. That position decides whether the form
 * edits an existing entry or creates a new one. saveData commits the form: it returns 0 when
 * nothing was typed, -1 after showing a dialog of errors, and 1 once the list was saved.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.fragments.BaseFragment;
import jp.co.draratro.agent.kizi.activities.MagicwordEditActivity;
import jp.co.draratro.agent.kizi.activities.MagicwordSettingActivity;
import jp.co.draratro.agent.kizi.model.setting.MagicwordItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MagicwordEditFragment extends BaseFragment implements View.OnFocusChangeListener{

    private final Logger mLogger = LoggerFactory.getLogger(MagicwordEditFragment.class);

    /**
     * Set in onAttachActivity; onCreateView, the adapter, onFocusChange and saveData all read it
     * without a null check, so they rely on attach having run first.
     */
    private MagicwordEditActivity mActivity = null;

    private Spinner mSpinner;
    private EditText mEditText1;
    private EditText mEditText2;
    private EditText mEditText3;
    /**
     * Entry being edited, taken from the list at the host's selected position; null means the form
     * creates a new entry. saveData uses it both to pick the package for the duplicate check and
     * to choose between replacing and appending.
     */
    private MagicwordItem mEditItem = null;

    public MagicwordEditFragment() {
    }

    @Override
    public void onAttach(Context context) {
        mLogger.debug("onAttach(Context context) is called.");
        super.onAttach(context);
        onAttachActivity(getActivity());
    }

    /**
     * On M and later this override only calls super and returns, leaving the cast to
     * onAttach(Context); on earlier versions it performs the cast itself, so mActivity gets set on
     * either path.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        mLogger.debug("onAttach is called.");
        super.onAttach(activity);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        } else {
            onAttachActivity(activity);
        }
    }

    private void onAttachActivity(Activity activity) {
        mLogger.debug("onAttachActivity is called.");
        // Class.cast throws ClassCastException if the fragment is attached to any other kind of
        // activity.
        mActivity = MagicwordEditActivity.class.cast(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.sagent_magicword_edit_fragment, container, false);
        mSpinner = (Spinner) rootView.findViewById(R.id.spinner);
        mEditText1 = (EditText) rootView.findViewById(R.id.edit_magicword1);
        mEditText1.setOnFocusChangeListener(this);
        mEditText2 = (EditText) rootView.findViewById(R.id.edit_magicword2);
        mEditText2.setOnFocusChangeListener(this);
        mEditText3 = (EditText) rootView.findViewById(R.id.edit_magicword3);
        mEditText3.setOnFocusChangeListener(this);

        // A real selected position means edit mode: the entry at that index of getMagicwordList
        // fills the form.
        if (mActivity.getSelectedPos() != MagicwordSettingActivity.SELECTED_POSITION_NOTHING) {
            mEditItem = mActivity.getMagicwordSetting().getMagicwordList().get(mActivity.getSelectedPos());
            if(mEditItem.getMagicwords() != null) {
                // Cases fall through: size 3 fills all three fields, size 2 fills the second and
                // first, and size 1 fills only the first; any other size, including 0 or more than
                // 3, leaves every field blank.
                switch (mEditItem.getMagicwords().size()) {
                    case 3:
                        mEditText3.setText(mEditItem.getMagicwords().get(2));
                    case 2:
                        mEditText2.setText(mEditItem.getMagicwords().get(1));
                    case 1:
                        mEditText1.setText(mEditItem.getMagicwords().get(0));
                        break;
                }
            }
        } else {
            mEditItem = null;
        }

        mLogger.debug("[TEST]アプリリスト抽出処理 BEGIN");

        // The spinner's choices come from getInstalledAppPackagesExclude, given the edited entry's
        // package, or null for a new entry.
        List<String> mDataList = mActivity.getMagicwordSetting().getInstalledAppPackagesExclude(mEditItem != null ? mEditItem.getAppPackage() : null);
        mLogger.debug("[TEST]アプリリスト抽出処理 END 件数:" + mDataList.size());
        PackageListAdapter adapter = new PackageListAdapter(mActivity, mDataList);

        mSpinner.setAdapter(adapter);

        if (mEditItem != null) {

            // Linear search for the edited entry's package in the spinner data; if it is absent
            // the error is logged and the spinner keeps its default selection.
            int selected = -1;
            for(int i=0; i<mDataList.size(); i++) {
                if (mEditItem.getAppPackage().equals(mDataList.get(i))) {
                    selected = i;
                    break;
                }
            }

            if (selected >= 0) {
                mSpinner.setSelection(selected);
            } else {
                mLogger.error("selcted package not found: " + mEditItem.getAppPackage());
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Spinner adapter over package name strings; getItem returns the name itself, which saveData
     * reads back through getSelectedItem().toString().
     */
    private class PackageListAdapter extends BaseAdapter {
        private Context mContext;
        private List<String> mDataList;

        public PackageListAdapter(Context context, List<String> dataList) {
            this.mContext = context;
            this.mDataList = dataList;
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The closed spinner uses the selected-item layout; a row is inflated once and then
            // reused, but label and icon are looked up and reset on every call, so a recycled row
            // never keeps the previous package's data.
            if(convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.sagent_magicword_package_item_selected, null);
            }
            String pkgName = mDataList.get(position);
            ((TextView) convertView.findViewById(R.id.label)).setText(mActivity.getMagicwordSetting().getAppLabel(pkgName));
            ((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(mActivity.getMagicwordSetting().getAppIcon(pkgName));
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Drop-down rows use a separate layout but are filled the same way.
            if(convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.sagent_magicword_package_item, null);
            }
            String pkgName = mDataList.get(position);
            ((TextView) convertView.findViewById(R.id.label)).setText(mActivity.getMagicwordSetting().getAppLabel(pkgName));
            ((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(mActivity.getMagicwordSetting().getAppIcon(pkgName));
            return convertView;
        }
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // Shared by all three fields: gaining focus in any of them asks the window to keep the
        // soft keyboard shown, and losing focus asks it to keep the keyboard hidden.
        if (b) {
            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else {
            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * The package to store is read from the spinner before any checks; the errors found are
     * gathered in messages, and only the accepted words go into words.
     */
    public int saveData() {
        MagicwordItem item = new MagicwordItem();
        String appPackage = mSpinner.getSelectedItem().toString();

        List<String> messages = new ArrayList<>();
        List<String> words = new ArrayList<>();
        // The sum of the three lengths is 0 only when every field is empty, in which case nothing
        // is checked or saved.
        if (mEditText1.getText().length() + mEditText2.getText().length() + mEditText3.getText().length() == 0) {
            return 0;
        } else if (mEditText1.getText().length() > 0 && mEditText1.getText().toString().equals(mEditText2.getText().toString()) && mEditText1.getText().toString().equals(mEditText3.getText().toString())) {
            // All three fields hold the same non-empty word: one message is reported and no words
            // are collected, so "a","a","a" gives a single error instead of two.
            messages.add(mActivity.getString(R.string.sagent_error_magicword_ngword, mEditText1.getText()));
        } else {
            // Otherwise each non-empty field is compared only with the fields before it, and a
            // repeat adds an error instead of a word. For example, "a","b","a" collects [a, b] and
            // reports the third field, and "","b","b" collects [b] and reports the third field.
            if (mEditText1.getText().length() > 0) {
                words.add(mEditText1.getText().toString());
            }
            if (mEditText2.getText().length() > 0) {
                if (mEditText2.getText().toString().equals(mEditText1.getText().toString())) {
                    messages.add(mActivity.getString(R.string.sagent_error_magicword_ngword, mEditText2.getText()));
                } else {
                    words.add(mEditText2.getText().toString());
                }
            }
            if (mEditText3.getText().length() > 0) {
                if (mEditText3.getText().toString().equals(mEditText1.getText().toString())) {
                    messages.add(mActivity.getString(R.string.sagent_error_magicword_ngword, mEditText3.getText()));
                } else if (mEditText3.getText().toString().equals(mEditText2.getText().toString())) {
                    messages.add(mActivity.getString(R.string.sagent_error_magicword_ngword, mEditText3.getText()));
                } else {
                    words.add(mEditText3.getText().toString());
                }
            }
        }

        // Duplicates against other entries are checked under the edited entry's original package,
        // or the spinner's package when creating. An edit is therefore checked against its old
        // package even if the spinner was changed.
        String target = (mEditItem != null) ? mEditItem.getAppPackage() : appPackage;
        for(int i=0; i < words.size(); i++) {
            if (mActivity.getMagicwordSetting().isExistMagicword(words.get(i), target)) {
                messages.add(mActivity.getString(R.string.sagent_error_magicword_duplicate, words.get(i)));
            }
        }

        if(messages.size() > 0) {
            // Messages are joined with newlines, then a last line asking for another word is
            // appended; two errors give three lines.
            String message = "";
            for(int i=0; i<messages.size(); i++) {
                if (!message.equals("")) {
                    message += "\n";
                }
                message += messages.get(i);
            }
            message += "\n" + mActivity.getString(R.string.sagent_error_magicword_set_anotherword);

            // alert
            mActivity.showSimpleDialog(message);
            return -1;
        }

        // save
        item.setAppPackage(appPackage);
        // Reaching this point means no errors and at least one word, because the first non-empty
        // field is always collected unless it triggered the all-equal error.
        item.setMagicwords(words);
        List<MagicwordItem> list = mActivity.getMagicwordSetting().getMagicwordList();
        // A new entry is appended and an edited one replaces the entry at the selected position;
        // then the whole list is written back through saveMagicwordList.
        if (mEditItem == null) {
            list.add(item);
        } else {
            list.set(mActivity.getSelectedPos(), item);
        }
        mActivity.getMagicwordSetting().saveMagicwordList(list);
        return 1;
    }

}
