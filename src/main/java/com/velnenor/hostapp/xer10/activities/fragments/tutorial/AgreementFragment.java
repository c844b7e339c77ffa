/*
 * Runs the welcome step: the user picks a language, agrees, and grants the app's declared runtime
 * permissions. The agreement button stashes the chosen language id and opens
 * VoiceAssistantPermissionActivity for a result. When that activity returns, onActivityResult
 * either asks for the permissions or sends the user to the app info screen. Once they are all
 * granted, onRequestPermissionsResult sets up logging, starts the accessory service and replaces
 * this screen with OnboardingActivity.
 */
package com.velnenor.hostapp.xer10.activities.fragments.tutorial;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.accessory.connection.Xer10AccessoryService;
import com.velnenor.hostapp.xer10.activities.OnboardingActivity;
import com.velnenor.hostapp.xer10.activities.VoiceAssistantPermissionActivity;
import com.velnenor.hostapp.xer10.audioprompt.LocaleUtil;
import com.velnenor.hostapp.xer10.settings.TutorialSettingsManager;
import com.velnenor.hostapp.xer10.util.LogFileUtil;
import com.velnenor.hostapp.xer10.util.PermissionUtil;
import com.velnenor.hostapp.xer10.util.PersonalDataUtil;
import com.velnenor.hostapp.xer10.util.TouchDelegateUtil;

import java.util.Locale;

/**
 * Fragment for the initial agreement and language selection.
 */
public class AgreementFragment extends Fragment {
    public static final String TAG = "AgreementFragment";
    /**
     * Request code for VoiceAssistantPermissionActivity; onActivityResult acts only when it sees
     * this code.
     */
    private static final int PERMISSION_ACTIVITY_REQUEST_CODE = 101;
    private TutorialSettingsManager mTutorialSettingsManager;
    /**
     * Holds the code returned by PermissionUtil.requestPermissions; stays 0 until a request has
     * been made, and onRequestPermissionsResult ignores any result whose code differs.
     */
    private int mPermissionRequestCode = 0;

    private String[] mPermissions;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Must be filled before any hasPermissions call, because that check and requestPermissions
        // both read this array.
        mPermissions = PermissionUtil.getDeclaredPermissions(getActivity());
        if (hasPermissions()) {
            // If the permissions were granted on an earlier run, the accessory service starts at
            // once without waiting for the permission flow.
            Xer10AccessoryService.startAccessoryService(getActivity());
        }

        mTutorialSettingsManager = new TutorialSettingsManager(getActivity().getApplicationContext());

        View view = inflater.inflate(R.layout.frag_welcome_screen, container, false);

        final Spinner spinner = (Spinner) view.findViewById(R.id.language_selector);
        spinner.setSelection(getDefaultSelectedPosition());
        final View buttonView = view.findViewById(R.id.agreement_button);
        final View parent = (View) buttonView.getParent();
        final int expandedMargin = getResources().getDimensionPixelOffset(R.dimen.welcome_button_expanded_touch_margin);
        // Posting defers the touch-area expansion until the button has been laid out, so its
        // bounds are known; the margin is applied on two opposite sides and zero on the other two.
        buttonView.post(new Runnable() {
            @Override
            public void run() {
                TouchDelegateUtil.expandTouchArea(parent, buttonView, 0, expandedMargin, 0, expandedMargin);
            }
        });
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The displayed label is mapped back to a language id. A label that matches none
                // of the known strings falls back to US English.
                String languageString = spinner.getSelectedItem().toString();
                int langId = getLanguageIdByString(languageString);
                mTutorialSettingsManager.stashLanguageId(langId);
                startVoiceAssistantPermission();
            }
        });

        TextView personalDataLink = (TextView) view.findViewById(R.id.terms_of_use_text);
        PersonalDataUtil.setPersonalDataLink(getActivity(), personalDataLink);

        return view;
    }

    /**
     * Choose the default selected position based on the current locale language.
     * Fallback to position 0.
     *
     * @return The position index to be selected.
     */
    @SuppressWarnings("ConstantConditions")
    private int getDefaultSelectedPosition() {
        String[] options = getResources().getStringArray(R.array.languages_list);
        int localeLanguageId = LocaleUtil.getLanguageIdByLocale(Locale.getDefault());

        // Position 0 is the fallback when no entry matches the locale's id. For example, if the
        // locale maps to FRENCH and the French label is the third entry, the loop stops at i = 2.
        int position = 0;
        for (int i = 0; i < options.length; i++) {
            if (getLanguageIdByString(options[i]) == localeLanguageId) {
                position = i;
                break;
            }
        }

        return position;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Permissions are requested whatever result code the disclaimer activity returns.
        if (requestCode == PERMISSION_ACTIVITY_REQUEST_CODE) {
            requestPermissions();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Only a reply to this fragment's own request continues, and only when every declared
        // permission is now granted; otherwise the user stays on this screen.
        if (requestCode == mPermissionRequestCode && hasPermissions()) {
            HostAppLog.initLog(false, "xea10", LogFileUtil.getLogFileDirectory(), LogFileUtil.getHostLogFileName());
            Xer10AccessoryService.startAccessoryService(getActivity());
            startConnectionPage();
        }
    }

    /**
     * Get language id which needs to be used by assistant speak event.
     *
     * @param language A string representation of the language.
     * @return The language id.
     * @see LocaleUtil
     */
    private int getLanguageIdByString(String language) {
        // These ids must match LocaleUtil.getLanguageIdByLocale, because
        // getDefaultSelectedPosition compares the two. An unknown string returns ENGLISH_US.
        if (getString(jp.co.draratro.agent.client.R.string.sagent_item_lang_de).equals(language)) {
            return LocaleUtil.GERMAN;
        } else if (getString(jp.co.draratro.agent.client.R.string.sagent_item_lang_uk).equals(language)) {
            return LocaleUtil.ENGLISH_UK;
        } else if (getString(jp.co.draratro.agent.client.R.string.sagent_item_lang_es).equals(language)) {
            return LocaleUtil.SPANISH;
        } else if (getString(jp.co.draratro.agent.client.R.string.sagent_item_lang_fr).equals(language)) {
            return LocaleUtil.FRENCH;
        } else if (getString(jp.co.draratro.agent.client.R.string.sagent_item_lang_it).equals(language)) {
            return LocaleUtil.ITALY;
        } else if (getString(jp.co.draratro.agent.client.R.string.sagent_item_lang_ru).equals(language)) {
            return LocaleUtil.RUSSIAN;
        } else if (getString(jp.co.draratro.agent.client.R.string.sagent_item_lang_jp).equals(language)) {
            return LocaleUtil.JAPANESE;
        } else {
            return LocaleUtil.ENGLISH_US;
        }
    }

    private void startConnectionPage() {
        Intent intent = new Intent(getActivity(), OnboardingActivity.class);
        startActivity(intent);
        // Finishing the hosting activity keeps back navigation from OnboardingActivity from
        // returning to the agreement screen.
        getActivity().finish();
    }

    /**
     * Start a dialog with disclaimer and after that the permission prompt.
     *
     * @see #onActivityResult(int, int, Intent)
     */
    private void startVoiceAssistantPermission() {
        Intent intent = new Intent(getActivity(), VoiceAssistantPermissionActivity.class);
        startActivityForResult(intent, PERMISSION_ACTIVITY_REQUEST_CODE);
    }

    private boolean hasPermissions() {
        return PermissionUtil.hasPermissions(getActivity(), mPermissions);
    }

    private void requestPermissions() {
        // When the helper returns a positive value, the user is sent to the app info screen
        // instead of a system prompt, so mPermissionRequestCode keeps its previous value.
        if (PermissionUtil.shouldShowRequestPermissionRationale(getActivity(), mPermissions) > 0) {
            PermissionUtil.gotoAppInfo(getActivity());
        } else {
            mPermissionRequestCode = PermissionUtil.requestPermissions(this, mPermissions);
        }
    }
}
