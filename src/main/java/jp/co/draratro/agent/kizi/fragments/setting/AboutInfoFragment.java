/*
 * Shows the about screen as a preference list loaded from an XML resource. It has a license entry
 * that opens AboutLicenseActivity and a TTS version entry whose summary comes from the installed
 * archive of the current voice. On attach, the host is cast to AboutInfoActivity and the config
 * and voice models are taken from it. onCreate loads the preferences, onCreateView adjusts the
 * list container, onViewCreated wires the license click, and every onResume refreshes the TTS
 * version summary. The models are read only after attachment, which the fragment lifecycle places
 * before onResume.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.config.ConfigModel;
import jp.co.draratro.agent.client.model.voice.Voice;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.kizi.activities.AboutInfoActivity;
import jp.co.draratro.agent.kizi.activities.AboutLicenseActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AboutInfoFragment extends PreferenceFragment {

    private final Logger mLogger = LoggerFactory.getLogger(AboutInfoFragment.class);

    private AboutInfoActivity mActivity;
    private ConfigModel mConfigModel;
    private VoiceModel mVoiceModel;

    /**
     * These keys must match the preference keys in R.xml.sagent_about_info, because findPreference
     * returns null for a key that is not there and the code below dereferences the result without
     * a check.
     */
    private static final String PREFKEY_ABOUT_VERSION = "prefkey_about_version";
    private static final String PREFKEY_ABOUT_TTS_VERSION = "prefkey_about_tts_version";
    private static final String PREFKEY_ABOUT_LICENSE = "prefkey_about_license";

    @Override
    public void onAttach(Context context) {
        mLogger.debug("onAttach(Context context) is called.");
        super.onAttach(context);
        // On API 23 and later this overload is delivered directly, and getActivity() already
        // returns the host at this point.
        onAttachActivity(getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        mLogger.debug("onAttach is called.");
        super.onAttach(activity);
        // The framework's onAttach(Context) also calls this overload, so on API 23 and later setup
        // already runs from there and returning avoids a second run. Below API 23 this is the only
        // attach callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        onAttachActivity(activity);
    }

    private void onAttachActivity(Activity activity) {
        mLogger.debug("onAttachActivity is called.");
        // Class.cast throws ClassCastException for any other host, so this fragment can only live
        // in AboutInfoActivity. The models come from the host and may be null, which
        // updateTtsVersion checks.
        mActivity = AboutInfoActivity.class.cast(activity);
        mConfigModel = (ConfigModel) mActivity.getModel(ModelType.CONFIG);
        mVoiceModel = (VoiceModel) mActivity.getModel(ModelType.VOICE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.sagent_about_info);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Adjusts the container that PreferenceFragment built before the view is returned to the
        // framework.
        resetLayoutPadding(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // OSS License
        Preference license = findPreference(PREFKEY_ABOUT_LICENSE);
        initItemLicense(license);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a version installed while another screen was in front shows up
        // when the user returns.
        updateTtsVersion();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initItemLicense(Preference preference) {
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent transitIntent = new Intent(mActivity.getApplicationContext(), AboutLicenseActivity.class);
                startActivity(transitIntent);
                // Returning false leaves the click unconsumed, so the preference's default click
                // handling still runs after the activity is started.
                return false;
            }
        });
    }

    /**
     * Each early return leaves the summary as it was, whether from XML or from the last refresh.
     * This happens when a model is missing, there is no current voice, or the voice has no archive
     * name. For example, an installed archive version of 3 becomes the summary "3" through
     * String.valueOf.
     */
    private void updateTtsVersion() {
        if (mConfigModel == null || mVoiceModel == null) {
            return;
        }

        Voice currentVoice = mVoiceModel.getCurrentVoice();
        if (currentVoice == null) {
            return;
        }

        final String archiveName = currentVoice.getArchiveName();
        if (archiveName == null) {
            return;
        }

        Preference preference =
                findPreference(PREFKEY_ABOUT_TTS_VERSION);
        preference.setSummary(String.valueOf(mConfigModel.getInstalledArchiveVersion(archiveName)));

        // Disabled appearance
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Returning true consumes the click, so tapping the item triggers nothing further.
                // The listener is replaced on each refresh.
                return true;
            }
        });
    }

    /**
     * Expects the view from super.onCreateView to be a LinearLayout whose first child holds the
     * list. That child's padding is zeroed, and it is given full width and wrapped height. Any
     * other shape, including null, only logs an error and leaves the view unchanged.
     */
    private void resetLayoutPadding(View view) {
        if ((view != null) && LinearLayout.class.isInstance(view)) {
            LinearLayout layout = (LinearLayout) view;
            if (layout.getChildCount() > 0) {
                // Padding of the layout that contains PreferenceScreen is reset.
                layout.getChildAt(0).setPadding(0, 0, 0, 0);
                layout.getChildAt(0).setLayoutParams(
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return;
            }
        }
        mLogger.error("resetLayoutPadding() Target layout not found!");
    }
}
