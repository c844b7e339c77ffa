/*
 * Shows a list of voices under sticky headers, with added voices first and then default voices in
 * the order of a language resource array, and lets the user pick one. OK either finishes at once
 * or asks LanguageSelectionComposable to switch voice, and the screen then closes in onSuccess.
 * mDisplayVoiceList and the adapter's label list are built together, so one row position indexes
 * both, and mCheckedItemPosition holds that shared position. onAttachContext must supply the
 * models before onResume builds the list. While a change is pending the view is disabled, and
 * onCancel re-enables it.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.BaseActivity;
import jp.co.draratro.agent.client.fragments.BaseFragment;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.config.ConfigModel;
import jp.co.draratro.agent.client.model.voice.Voice;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.client.publicapi.tutorialhelper.LanguageSelectionComposable;
import jp.co.draratro.agent.client.utils.NotificationRemovable;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Language setting screen fragment.
 */
public class LanguageSettingFragment extends BaseFragment
        implements LanguageSelectionComposable.LanguageSelectListener {
    private final Logger mLogger = LoggerFactory.getLogger(LanguageSettingFragment.class);

    private BaseActivity mActivity;
    private LanguageSelectionComposable mLanguageSelectionComposable;
    private StickyListHeadersListView mListView;
    private ConfigModel mConfigModel;
    private VoiceModel mVoiceModel;
    /**
     * Added voices followed by default voices, matching row for row the labels from
     * createDisplayLanguageList. A default slot is null when no voice matched that language value.
     */
    private List<Voice> mDisplayVoiceList;
    private List<Voice> mDisplayAddedVoiceList;
    private List<Voice> mDisplayDefaultVoiceList;
    /**
     * Row last clicked or preselected; getSelectedVoice uses it as an index into
     * mDisplayVoiceList.
     */
    private int mCheckedItemPosition;
    private NotificationRemovable mNotificationRemovable;

    /**
     * While false, the key listener consumes Back so the screen can't be left during a change.
     */
    private boolean mEnableBackKey;

    /**
     * Splits rows into an added section and a default section, but only when added voices exist.
     */
    public class StickyAdapter extends ArrayAdapter<String> implements StickyListHeadersAdapter {
        private LayoutInflater mInflater;

        private StickyAdapter(
                Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            View view;

            // Without added voices there is a single section, so an empty header layout hides the
            // header.
            if (shouldShowAddedVoiceHeader()) {
                view = mInflater.inflate(R.layout.sagent_sticky_header_row, null);
                TextView headerText = (TextView) view.findViewById(R.id.header_textview);
                Resources res = LanguageSettingFragment.this.getResources();
                if (position < getAddedVoiceCount()) {
                    // added
                    headerText.setText(res.getString(R.string.sagent_setlang_section_special));
                } else {
                    // default
                    headerText.setText(res.getString(R.string.sagent_setlang_section_normal));
                }
            } else {
                // dummy view to remove header
                view = mInflater.inflate(R.layout.sagent_sticky_header_null, null);
            }
            return view;
        }

        @Override
        public long getHeaderId(int position) {
            return getHeaderIdFromItem(position);
        }

        private boolean shouldShowAddedVoiceHeader() {
            return getAddedVoiceCount() > 0;
        }

        private int getAddedVoiceCount() {
            return mDisplayAddedVoiceList.size();
        }

        /**
         * With two added voices, positions 0 and 1 get id 0 and position 2 onward gets id 1. With
         * no added voices every row shares id 0 and so one header.
         */
        private int getHeaderIdFromItem(int position) {
            if (shouldShowAddedVoiceHeader()) {
                if (position < getAddedVoiceCount()) {
                    return 0;
                } else {
                    return 1;
                }
            } else {
                return 0;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter before the view hierarchy is released.
        mListView.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        mLogger.debug("onAttach(Context context) is called.");
        super.onAttach(context);
        onAttachContext(getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        mLogger.debug("onAttach is called.");
        super.onAttach(activity);
        // From API 23 the setup is left to onAttach(Context), so onAttachContext isn't run twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // do nothing
        } else {
            onAttachContext(getActivity());
        }
    }

    private void onAttachContext(Activity activity) {
        mLogger.debug("onAttachContext is called.");
        // Throws ClassCastException if the host activity isn't a BaseActivity.
        mActivity = BaseActivity.class.cast(activity);

        mLanguageSelectionComposable = new LanguageSelectionComposable(mActivity);
        mConfigModel = (ConfigModel) mActivity.getModel(ModelType.CONFIG);
        mVoiceModel = (VoiceModel) mActivity.getModel(ModelType.VOICE);
    }

    /**
     * Added voices keep model order. Each default voice goes to the slot of the language value
     * equal to its locale string, ignoring case. With values [ja_JP, en_US] and default voices
     * en_US then ja_JP, the result is [ja_JP voice, en_US voice]. An unmatched value leaves null,
     * and a later voice with the same locale overwrites an earlier one.
     */
    private void createDisplayVoiceList() {

        List<Voice> voiceList = mVoiceModel.getVoiceList();

        mDisplayVoiceList = new ArrayList<>();
        mDisplayAddedVoiceList = new ArrayList<>();

        String[] strLanguages = mActivity.getResources().getStringArray(R.array.sagent_languageValues);
        Voice[] voicesDefault = new Voice[strLanguages.length];

        for (Voice voice : voiceList) {

            Voice.Type type = voice.getType();

            if (type == Voice.Type.ADDED) {
                mDisplayAddedVoiceList.add(voice);

            } else if (type == Voice.Type.DEFAULT) {

                int index = 0;
                for (String str : strLanguages) {

                    if (str.equalsIgnoreCase(voice.getLocale().toString())) {
                        voicesDefault[index] = voice;
                    }
                    index++;
                }
            } else {
                throw new IllegalStateException("Unknown voice type.");
            }
        }

        // The list has exactly one slot per language value, so default rows line up with the
        // sagent_languageType labels only while both arrays have the same length and order.
        mDisplayDefaultVoiceList = Arrays.asList(voicesDefault);

        mDisplayVoiceList.addAll(mDisplayAddedVoiceList);
        mDisplayVoiceList.addAll(mDisplayDefaultVoiceList);
    }

    /**
     * Rebuilds the voice lists as a side effect, so labels and voices stay aligned: added voices'
     * display texts first, then the fixed language labels.
     */
    private ArrayList<String> createDisplayLanguageList() {

        createDisplayVoiceList();

        ArrayList<String> languageList = new ArrayList<>();
        for (Voice voiceAdded : mDisplayAddedVoiceList) {
            languageList.add(voiceAdded.getDisplayText());
        }
        languageList.addAll(Arrays.asList(mActivity.getResources().getStringArray(R.array.sagent_languageType)));
        return languageList;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Looked up in onResume, so every resume rebuilds the adapter and the selection.
        mListView = (StickyListHeadersListView) mActivity.findViewById(R.id.sticky_listview);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click only records the row; nothing changes until OK.
                mCheckedItemPosition = position;
            }
        });

        ArrayList<String> languageList = createDisplayLanguageList();
        StickyAdapter adapter =
                new StickyAdapter(mActivity, R.layout.sagent_list_row, languageList);
        mListView.setAdapter(adapter);

        if(!mConfigModel.isProcessing()) {
            // No change pending: preselect from the intent's archive name, the current voice or
            // the current locale.
            int itemPos = getItemPositionFromVoiceModel();
            mCheckedItemPosition = itemPos;
            mListView.setItemChecked(itemPos, true);
            mListView.setSelection(itemPos);
        } else {

            // A language change is in progress.
            Voice pendingVoice = mVoiceModel.getPendingVoice();
            // Calls selectVoice again for the pending voice so the result is reported to this
            // fragment, and keeps the view disabled until then.
            int itemPosition = getItemPositionFromVoice(pendingVoice);
            mCheckedItemPosition = itemPosition;
            mListView.setItemChecked(itemPosition, true);
            mListView.setSelection(itemPosition);

            mLanguageSelectionComposable.selectVoice(pendingVoice, this);
            setViewEnable(false);
        }

        // Posted so the scroll runs after the list has been laid out with the new adapter.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                mListView.smoothScrollToPosition(mCheckedItemPosition);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(
                R.layout.sagent_language_setting_fragment, container, false);

        // Flag for disabling the Back key while a language change is in progress
        mEnableBackKey = true;

        // Define the Back-Key's event receiver.
        view.setFocusableInTouchMode(true);
        // Returning true consumes the event, so other keys, and Back while enabled, pass through.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Disable Back-Key if mEnableBackKey flag is false
                return (keyCode == KeyEvent.KEYCODE_BACK) && !mEnableBackKey;
            }
        });

        // Inside the click listener "this" is the listener itself, so the fragment is captured
        // here.
        final LanguageSettingFragment listener = this;
        Button okButton = (Button) view.findViewById(R.id.btn_ok_lang_set);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first so repeated taps can't start a second change. Only onCancel
                // enables it again, while success closes the screen.
                setViewEnable(false);

                if(isVoiceChange()) {
                    // Don't close this activity when the voice is changed; it is closed in onSuccess().
                    mLanguageSelectionComposable.selectVoice(getSelectedVoice(), listener);
                } else {
                    mActivity.setResult(Activity.RESULT_OK);
                    mActivity.finish();
                }
            }
        });

        Button cancelButton = (Button) view.findViewById(R.id.btn_cancel_lang_set);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled so the list and buttons can't be used while the activity finishes.
                setViewEnable(false);
                mActivity.setResult(Activity.RESULT_CANCELED);
                mActivity.finish();
            }
        });

        return view;
    }

    /**
     * Runs on the UI thread because selection callbacks may call it from elsewhere. Before
     * onResume has found the list, or once the activity is finishing, it does nothing. If the
     * buttons can't be found, only the Back flag and the list are updated.
     */
    private void setViewEnable(boolean enable) {
        final boolean param = enable;
        // Disable view by enable variable.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mActivity == null || mActivity.isFinishing() || mListView == null) {
                    return;
                }

                mEnableBackKey = param;
                mListView.setEnabled(param);

                View okView = mActivity.findViewById(R.id.btn_ok_lang_set);
                View cancelView = mActivity.findViewById(R.id.btn_cancel_lang_set);

                mLogger.debug("okView = {}, cancelView = {}", okView, cancelView);

                if (okView == null || cancelView == null) {
                    return;
                }

                okView.setClickable(param);
                cancelView.setClickable(param);

            }
        });
    }

    /**
     * Returns null for a default row with no matching voice; a position beyond the list throws.
     */
    private Voice getSelectedVoice() {
        return mDisplayVoiceList.get(mCheckedItemPosition);
    }

    /**
     * The index counts every row, so the added voices offset it: with two added voices, a match at
     * default slot 1 gives 3. A null or unmatched locale falls back to row 0.
     */
    private int getItemPositionFromLocale(Locale locale) {

        if (locale == null) {
            mLogger.error("getItemPositionFromLocale() locale is null.");
            return 0;
        }

        int itemPos = 0;
        for (Voice voice : mDisplayVoiceList) {

            if (voice != null && voice.getType() == Voice.Type.DEFAULT) {
                String voiceLocale = voice.getLocale().toString();
                if (locale.toString().equalsIgnoreCase(voiceLocale)) {
                    return itemPos;
                }
            }
            itemPos++;
        }

        // error case
        mLogger.error("getItemPositionFromLocale() Unknown locale.");
        return 0;
    }

    private int getItemPositionFromVoice(Voice voice) {
        // Uses Voice.equals; -1 falls back to row 0.
        int itemPos = mDisplayVoiceList.indexOf(voice);

        if (itemPos == -1) {
            mLogger.error("Unknown voice.");
            return 0;
        }
        return itemPos;
    }

    /**
     * Null when the intent or its extras are missing, or when no ARCHIVE_NAME extra is set.
     */
    private String getSelectedArchiveName() {

        if (mActivity.getIntent() == null || mActivity.getIntent().getExtras() == null) {
            return null;
        }

        String archiveName = mActivity.getIntent().getExtras().getString("ARCHIVE_NAME");
        return archiveName;
    }

    /**
     * Priority is an added voice whose archive name matches the intent extra, ignoring case, then
     * the current voice, then the current locale. Added voices occupy the first rows, so their
     * index in the added list equals their row.
     */
    private int getItemPositionFromVoiceModel() {
        int itemPos;
        String selectedArchiveName = getSelectedArchiveName();
        if (StringUtils.isNotEmpty(selectedArchiveName) &&
                !mDisplayAddedVoiceList.isEmpty()) {
            itemPos = 0;
            for (Voice voice : mDisplayAddedVoiceList) {
                if (voice.getArchiveName().equalsIgnoreCase(selectedArchiveName)) {
                    return itemPos;
                }
                itemPos++;
            }
        }

        Voice voice = mVoiceModel.getCurrentVoice();

        if (voice == null) {
            itemPos = getItemPositionFromLocale(mVoiceModel.getCurrentLocale());
        } else {
            itemPos = getItemPositionFromVoice(voice);
        }
        return itemPos;
    }

    /**
     * A null selection counts as no change, so OK just finishes with RESULT_OK.
     */
    private boolean isVoiceChange() {

        Voice selectedVoice = getSelectedVoice();
        Voice currentVoice  = mVoiceModel.getCurrentVoice();
        return selectedVoice != null && !selectedVoice.equals(currentVoice);
    }

    /**
     * Posted to the UI thread before finishing, then the TTS update notification is removed if a
     * remover was supplied.
     */
    @Override
    public void onSuccess() {

        // The language change succeeded; close the screen.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.setResult(Activity.RESULT_OK);
                mActivity.finish();

                if (mNotificationRemovable != null) {
                    mNotificationRemovable.removeTtsUpdate();
                }
            }
        });
    }

    /**
     * The change failed or was dropped: keep the screen open and let the user choose again.
     */
    @Override
    public void onCancel() {
        setViewEnable(true);
    }

    /**
     * Optional; when unset, onSuccess skips removing the notification.
     */
    public void setNotificationRemovable(NotificationRemovable notificationRemovable) {
        mNotificationRemovable = notificationRemovable;
    }
}
