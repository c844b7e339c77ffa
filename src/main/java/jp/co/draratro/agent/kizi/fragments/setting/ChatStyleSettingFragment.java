/*
 * Presents the two chat styles as a pair of checkboxes that behave like radio buttons. Checking
 * one writes the style to KiziUserSettingModel and pushes its quick mode and starting voice to
 * ClientSettingController. updateCheckBox then re-reads the model, so only the matching box stays
 * checked, and unchecking is refused. The host is cast on attach, while the model and controller
 * are fetched in onViewCreated. onResume resyncs the boxes and relies on onViewCreated having run
 * first.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.common.base.Preconditions;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.SAgentChatStyleSettingActivity;
import jp.co.draratro.agent.client.controller.ClientSettingController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.kizi.model.setting.KiziUserSettingModel;
import jp.co.draratro.agent.kizi.utils.ChatStyleItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatStyleSettingFragment extends PreferenceFragment {

    /**
     * Maps each checkbox to its preference key, and these keys must match those in
     * R.xml.sagent_chatstyle_setting.
     */
    public enum SettingItem {
        PREF_CHATSTYLE_POLITE("prefkey_chatstyle_polite"),
        PREF_CHATSTYLE_FRANK("prefkey_chatstyle_frank");

        private String mKey;

        SettingItem(String key) {
            this.mKey = key;
        }

        public String getKey() {
            return mKey;
        }

        /**
         * Scans the values in order and returns null when no key matches. A null key also returns
         * null, since equals(null) is false.
         */
        public static SettingItem fromKey(String key) {
            for (SettingItem item : SettingItem.values()) {
                if (item.mKey.equals(key)) {
                    return item;
                }
            }
            return null;
        }
    }

    private final Logger mLogger = LoggerFactory.getLogger(ChatStyleSettingFragment.class);
    private SAgentChatStyleSettingActivity mActivity;
    private ClientSettingController mSettingController;
    private KiziUserSettingModel mUserSettingModel;


    @Override
    public void onAttach(Context context) {
        mLogger.debug("onAttach(Context context) is called.");
        super.onAttach(context);
        onAttachActivity(getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        mLogger.debug("onAttach is called.");
        super.onAttach(activity);
        // On API 23 and later the framework's onAttach(Context) calls this overload too, so
        // returning here avoids a second cast. Below API 23 this is the only path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        onAttachActivity(activity);
    }

    private void onAttachActivity(Activity activity) {
        mLogger.debug("onAttachActivity is called.");
        mActivity = SAgentChatStyleSettingActivity.class.cast(activity);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Uses mUserSettingModel, which onViewCreated sets. The lifecycle runs onViewCreated
        // before onResume, so the field is set by now.
        updateCheckBox();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mLogger.debug("onCreate()");
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.sagent_chatstyle_setting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        resetLayoutPadding(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These are fetched here rather than on attach. Both listeners and updateCheckBox depend
        // on these fields.
        mUserSettingModel = (KiziUserSettingModel) mActivity.getModel(ModelType.USER_SETTING);
        mSettingController = (ClientSettingController) mActivity.getController(
                SAgentControllerFactory.ControllerType.SETTING);

        CheckBoxPreference politeChk = (CheckBoxPreference)findPreference(SettingItem.PREF_CHATSTYLE_POLITE.getKey());
        politeChk.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference pref, Object newValue) {
                // Rejecting false stops the user from unchecking the selected style, so once a
                // style is chosen one box always remains checked.
                if (Boolean.FALSE.equals(newValue)) {
                    return false;
                }

                mUserSettingModel.setChatStyleQuickMode(ChatStyleItem.POLITE_STYLE);
                // The order is model, then controller, then refresh. updateCheckBox reads the
                // model, so writing the model first is what unchecks the other box.
                mSettingController.setCommQuickMode(ChatStyleItem.POLITE_STYLE.getQuickMode());
                mSettingController.setSpeechRecognitionStartingVoice(ChatStyleItem.POLITE_STYLE.getStartingVoice());
                updateCheckBox();
                // Returning true lets the preference keep the new checked value.
                return true;
            }
        });

        CheckBoxPreference frankChk = (CheckBoxPreference)findPreference(SettingItem.PREF_CHATSTYLE_FRANK.getKey());
        frankChk.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference pref, Object newValue) {
                if (Boolean.FALSE.equals(newValue)) {
                    // This is the same rule as the polite box: unchecking is refused.
                    return false;
                }

                mUserSettingModel.setChatStyleQuickMode(ChatStyleItem.QUICK_STYLE);
                mSettingController.setCommQuickMode(ChatStyleItem.QUICK_STYLE.getQuickMode());
                mSettingController.setSpeechRecognitionStartingVoice(ChatStyleItem.QUICK_STYLE.getStartingVoice());
                updateCheckBox();
                return true;
            }
        });
    }

    /**
     * For each enum item, finds its checkbox on the screen and checks it only if the model's
     * current style matches that item. For example, with QUICK_STYLE stored the polite box is
     * unchecked and the frank box checked. With any other stored style both boxes end up
     * unchecked.
     */
    private void updateCheckBox() {
        final PreferenceScreen ps = getPreferenceScreen();

        for (ChatStyleSettingFragment.SettingItem item : ChatStyleSettingFragment.SettingItem.values()) {
            final Preference target = ps.findPreference(item.getKey());
            final ChatStyleSettingFragment.SettingItem settingItem = ChatStyleSettingFragment.SettingItem.fromKey(item.getKey());

            // fromKey on an item's own non-null key finds at least that item, so this check does
            // not throw for the current values.
            Preconditions.checkNotNull(settingItem);

            switch (settingItem) {
                case PREF_CHATSTYLE_POLITE:
                    if (ChatStyleItem.POLITE_STYLE.equals(mUserSettingModel.getChatStyle())) {
                        ((CheckBoxPreference) target).setChecked(true);
                    } else {
                        ((CheckBoxPreference) target).setChecked(false);
                    }
                    break;
                case PREF_CHATSTYLE_FRANK:
                    if (ChatStyleItem.QUICK_STYLE.equals(mUserSettingModel.getChatStyle())) {
                        ((CheckBoxPreference) target).setChecked(true);
                    } else {
                        ((CheckBoxPreference) target).setChecked(false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Zeroes only the first child's padding and, unlike the about screen, leaves its layout params
     * as they are. Any other view shape only logs an error.
     */
    private void resetLayoutPadding(View view) {
        if ((view != null) && LinearLayout.class.isInstance(view)) {
            LinearLayout layout = (LinearLayout) view;
            if (layout.getChildCount() > 0) {
                // Set padding of the layout that contains PreferenceScreen to 0
                layout.getChildAt(0).setPadding(0, 0, 0, 0);
                return;
            }
        }
        mLogger.error("resetLayoutPadding() Target layout not found!");
    }
}
