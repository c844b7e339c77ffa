/*
 * Shows a scrollable introduction to the voice-talk feature, with a button that leads either to
 * settings or to first-time setup. Every displayed string and the guide image are looked up
 * through the voice controller that onCreate fetches from the feature registry. onResume then
 * refreshes the text and drawable each time the screen returns to the foreground. The button's
 * visibility follows a boolean intent extra, both on creation and when a new intent arrives. When
 * the screen stops, the scroll view is reset to the top.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkSettings;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.ui.adapter.AnytimeTalkMemberListAdapter;
import com.velnenor.hdl.features.anytimetalk.voice.utils.PhoneUtil;

public class AnytimeTalkIntroductionActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Separator placed between a colored label and its plain description in the combined guide
     * entries.
     */
    public static final String SPACE = " ";

    /**
     * Intent extra; true hides the settings button, and an absent extra counts as false, so the
     * button shows.
     */
    public static final String KEY_HIDE_GO_TO_SETTINGS = "key_hide_go_to_settings";

    /**
     * Set in onCreate, which always runs before onResume, so the text and drawable updates that
     * read it never see null.
     */
    private AnytimeTalkVoiceController mAnytimeTalkVoiceController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anytime_talk_introduction);

        // The cast fails with ClassCastException if the registry returns an object of another type
        // for this name.
        mAnytimeTalkVoiceController = (AnytimeTalkVoiceController) Feature.get(
                "hdl_feature_anytime_talk_voice", this);

        Toolbar toolbar = (Toolbar) findViewById(com.velnenor.hdl.uicomponents.R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Applies the extra on first creation; onNewIntent repeats this for later intents.
        updateGoToSettingsVisibility(getIntent().getBooleanExtra(KEY_HIDE_GO_TO_SETTINGS, false));

        findViewById(R.id.go_to_settings_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;

                AnytimeTalkSettings mAnytimeTalkSettings = new AnytimeTalkSettings(view.getContext());

                // Setup finished opens the settings screen; otherwise the welcome flow is opened
                // so setup can be completed first.
                if (mAnytimeTalkSettings.isAnytimeTalkSetupCompleted()) {
                    intent = new Intent(view.getContext(), AnytimeTalkSettingsActivity.class);
                } else {
                    intent = new Intent(view.getContext(), AnytimeTalkWelcomeActivity.class);
                }
                // Both targets get the new-task flag, because one intent variable serves either
                // branch.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Image and text are re-fetched on every resume, not only once at creation.
        updateDrawables();
        updateAllText();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reset scroll view state
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        // Posting queues the scroll behind pending layout work, so fullScroll acts on the laid-out
        // content and the next visit starts at the top.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_UP);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this newer intent instead
        // of the one that first launched the screen.
        setIntent(intent);
        updateGoToSettingsVisibility(intent.getBooleanExtra(KEY_HIDE_GO_TO_SETTINGS, false));
    }

    private void updateGoToSettingsVisibility(boolean goToSettingsButtonIsHidden) {
        if (goToSettingsButtonIsHidden) {
            findViewById(R.id.go_to_settings_button).setVisibility(View.GONE);
        } else {
            findViewById(R.id.go_to_settings_button).setVisibility(View.VISIBLE);
        }
    }

    private void updateBetaVersionIntroductionVisibility() {
        // The beta-version guide is hidden when the mobile country code is Japan and shown for any
        // other code.
        if (PhoneUtil.isMobileCountryCodeJapan(this)) {
            findViewById(R.id.guide_beta_version).setVisibility(View.GONE);
        } else {
            findViewById(R.id.guide_beta_version).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Assumes the view with this id is a TextView; any other view type fails the cast.
     */
    private void setTextView(int id, CharSequence text) {
        ((TextView) findViewById(id)).setText(text);
    }

    /**
     * Getting SpannableStringBuilder for setText of TextView
     *
     * @param label: spannable part of the text for color.
     * @param text: unspannable part of the text for color.
     * @return : SpannableStringBuilder
     */
    private Spanned getSpannedLabel(String label, String text) {
        // Label and text share one builder so they appear in a single TextView with different
        // colors.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(label);
        ForegroundColorSpan textColor = new ForegroundColorSpan(
                ContextCompat.getColor(getApplicationContext(), R.color.anytime_talk_primary_text_color));
        // The span covers only the label's characters, and SPAN_EXCLUSIVE_EXCLUSIVE keeps text
        // appended at the end uncolored. For example, label "Usage" (length 5) plus " desc" colors
        // only characters 0 to 4.
        builder.setSpan(textColor, 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(text);
        return builder;
    }

    private String getAppString(int resId) {
        // The resource is first resolved locally, and that string is handed to the controller,
        // which returns the text actually shown.
        return mAnytimeTalkVoiceController.getString(getString(resId));
    }

    private String getAppString(int resId, Object... formatArgs) {
        return mAnytimeTalkVoiceController.getString(getString(resId), formatArgs);
    }

    private void updateAllText() {
        // Fetched once and passed twice as format arguments to the while-working description.
        String appName = getAppString(R.string.host_app_name);

        String guideAbout = getAppString(R.string.strings_att_guide_about_anytime_talk_desc1_txt);
        setTextView(R.id.guide_about, guideAbout);

        String guideEasyOperationTitle = getAppString(R.string.strings_att_guide_easy_operation_title_txt);
        setTextView(R.id.guide_easy_operation_title, guideEasyOperationTitle);

        String guideEasyOperation = getAppString(R.string.strings_att_guide_easy_operation_desc_txt);
        setTextView(R.id.guide_easy_operation, guideEasyOperation);

        String guideAnywhereTitle = getAppString(R.string.strings_att_guide_anywhere_title_txt);
        setTextView(R.id.guide_anywhere_title, guideAnywhereTitle);

        String guideAnywhere = getAppString(R.string.strings_att_guide_anywhere_desc_txt);
        setTextView(R.id.guide_anywhere, guideAnywhere);

        String guideGestureTitle = getAppString(R.string.strings_att_guide_gesture_title_txt);
        setTextView(R.id.guide_gesture_title, guideGestureTitle);

        String guideGesture = getAppString(R.string.strings_att_guide_gesture_desc_txt);
        setTextView(R.id.guide_gesture, guideGesture);

        String guideWhileWorkingTitle = getAppString(R.string.strings_att_guide_while_working_title_txt);
        setTextView(R.id.guide_while_working_title, guideWhileWorkingTitle);

        // The format string receives appName for both of its arguments.
        String guideWhileWorking = getAppString(R.string.strings_att_guide_while_working_desc_txt, appName, appName);
        setTextView(R.id.guide_while_working, guideWhileWorking);

        String guideSupportedTitle = getAppString(R.string.strings_att_guide_supported_title_txt);
        String guideSupportedDesc = getAppString(R.string.strings_att_supported_devices_txt);
        // The title is colored and the description follows after one space, both in one view.
        setTextView(R.id.guide_supported, getSpannedLabel(guideSupportedTitle, SPACE + guideSupportedDesc));

        String guideNumOfMemberTitle = getAppString(R.string.strings_att_guide_num_of_member_title_txt);
        // The member limit is passed as a String, so the format string receives text, not a
        // number.
        String guideNumOfMemberDesc = getAppString(R.string.strings_att_guide_num_of_member_desc_txt,
                String.valueOf(AnytimeTalkMemberListAdapter.MAX_MEMBER_COUNT));
        setTextView(R.id.guide_num_of_member, getSpannedLabel(guideNumOfMemberTitle, SPACE + guideNumOfMemberDesc));

        String guideUsageTitle = getAppString(R.string.strings_att_guide_usage_title_txt);
        String guideUsageDesc = getAppString(R.string.strings_att_guide_usage_desc_txt);
        setTextView(R.id.guide_usage, getSpannedLabel(guideUsageTitle, SPACE + guideUsageDesc));

        String guideInitialSetupBetaVersion = getAppString(R.string.strings_att_guide_initial_setup_beta_version_txt);
        setTextView(R.id.guide_beta_version, guideInitialSetupBetaVersion);

        String guideInternetConnectionDesc = getAppString(R.string.strings_att_guide_internet_connection_desc_txt);
        setTextView(R.id.guide_internet_connection, guideInternetConnectionDesc);

        String guideStopServiceDesc = getAppString(R.string.strings_att_guide_stop_service_desc_txt);
        setTextView(R.id.guide_stop_service, guideStopServiceDesc);

        String btnSettings = getAppString(R.string.strings_bt_setting_txt);
        setTextView(R.id.go_to_settings_button, btnSettings);

        // Runs after all text is set, so the beta guide text is filled even when this call then
        // hides it.
        updateBetaVersionIntroductionVisibility();
    }

    private void updateDrawables() {
        ImageView imageview = (ImageView) findViewById(R.id.image_view);
        // The image is only updated if the layout contains this view; otherwise the step is
        // skipped.
        if (imageview != null) {
            String talkIcon = getString(R.string.kizi_figure_guide_talk);
            imageview.setImageDrawable(mAnytimeTalkVoiceController.getDrawable(talkIcon));
        }
    }
}
