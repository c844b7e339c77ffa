/*
 * Shows the screen for recording a custom online sound and resetting it. onCreate fetches the
 * voice and request controllers from the Feature registry, wires the record button and toolbar,
 * and dismisses a leftover recording dialog when the voice controller is not initialized. The
 * record button opens an AnytimeTalkVoiceStampDialog for the ONLINE type; its update callback
 * forwards the new sound through the request controller. The reset menu item deletes the custom
 * sound and sets its setting to none. Texts and images come from the voice controller and are
 * refreshed on every resume.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkRequestController;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.AnytimeTalkVoiceStampDialog;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.AnytimeTalkVoiceStampUIBehavior;
import com.velnenor.hdl.features.anytimetalk.voice.utils.PermissionUtil;

/**
 * This is settings activity for anytime talk features.
 */
public class AnytimeTalkOnlineOfflineSoundActivity extends AppCompatActivity
        implements AnytimeTalkVoiceStampDialog.SoundRecordUpdateCallback {

    /**
     * Sound type handled by the reset action; recording and the update callback name ONLINE
     * directly.
     */
    private static final AvatarSound.Type onlineSoundType = AvatarSound.Type.ONLINE;

    private static final String DIALOG_TAG = "anytime_talk_voice_rec_dialog";
    private static final int DEFAULT_PRESET_NUMBER = 0;
    private AnytimeTalkVoiceController mAnytimeTalkVoiceController;
    private AnytimeTalkRequestController mAnytimeTalkRequestController;
    private static final Class<AnytimeTalkOnlineOfflineSoundActivity> LOG_TAG =
            AnytimeTalkOnlineOfflineSoundActivity.class;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anytime_talk_online_offline_sound);

        // Both controllers come from the Feature registry by string key, and the rest of the
        // activity relies on both being present.
        mAnytimeTalkVoiceController = (AnytimeTalkVoiceController) Feature.
                get("hdl_feature_anytime_talk_voice", this);
        mAnytimeTalkRequestController = (AnytimeTalkRequestController) Feature.
                get("hostapp_feature_anytime_talk_voice", this);

        final Button recordYourNameBtn = (Button) findViewById(R.id.record_your_name_button);
        recordYourNameBtn.setOnClickListener(mRecordButtonClickListener);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A recording dialog the fragment manager still holds under DIALOG_TAG is dismissed when
        // the voice controller is not initialized.
        if (!mAnytimeTalkVoiceController.isInitialized()) {
            AnytimeTalkVoiceStampDialog dialog = (AnytimeTalkVoiceStampDialog) getFragmentManager()
                    .findFragmentByTag(DIALOG_TAG);
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * {@inheritDoc}
     *
     * Refreshes the drawables and texts.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateDrawables();
        updateAllText();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reset consumes the item. Home starts AnytimeTalkSettingsActivity with CLEAR_TOP, which
        // drops activities above an existing instance of it, and then finishes this one.
        if (item.getItemId() == R.id.action_reset) {
            resetRecordedSounds();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, AnytimeTalkSettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRecordedSoundUpdated(AvatarSound.Type type) {
        if (type.equals(AvatarSound.Type.ONLINE)) {
            mAnytimeTalkRequestController.requestOnlineSoundUpdate(type);
        }
    }

    /**
     * The setting becomes none only after the delete succeeds. A failed delete leaves the setting
     * as it was and is logged at debug level.
     */
    private void resetRecordedSounds() {
        if (mAnytimeTalkVoiceController.deleteCustomAvatarSound(onlineSoundType)) {
            mAnytimeTalkVoiceController.setAvatarSoundSetting(onlineSoundType,
                    AvatarSound.SettingEx.none());
        } else {
            HostAppLog.d(LOG_TAG, "failed to deleteCustomAvatarSound. type" +
                    " : " + onlineSoundType);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // After inflation, the reset item's title is replaced with the controller-provided text.
        getMenuInflater().inflate(R.menu.anytime_talk_voice_stamp_menu, menu);

        MenuItem resetMenu = menu.findItem(R.id.action_reset);
        resetMenu.setTitle(
                getAppString(R.string.strings_att_settings_voice_stamp_reset_to_default_txt));

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the voice stamp recording request and the first result are checked. An empty
        // result array, as from a cancelled request, shows nothing.
        if (requestCode == AnytimeTalkVoiceStampUIBehavior.REQ_RECORD_AUDIO_PERM
                && grantResults.length > 0
                && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.showRecordAudioUsageDescriptionDialog(this);
        }
    }

    private final View.OnClickListener mRecordButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showRecordingVoiceDialog();
        }
    };

    /**
     * Any dialog already under DIALOG_TAG is removed in the same transaction, so one recording
     * dialog shows at a time. The back stack entry lets back close the dialog.
     */
    private void showRecordingVoiceDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        AnytimeTalkVoiceStampDialog dialogFragment = new AnytimeTalkVoiceStampDialog();
        dialogFragment.setVoiceStampType(AvatarSound.Type.ONLINE);
        dialogFragment.show(ft, DIALOG_TAG);
    }

    /**
     * The resource's own string value is used as the key for the controller's getString, and that
     * result is what gets displayed.
     */
    private String getAppString(int resourceId) {
        return mAnytimeTalkVoiceController.getString(getString(resourceId));
    }

    /**
     * Each view is null-checked so a layout without it is skipped rather than failing.
     */
    private void updateAllText() {
        setTitle(getAppString(R.string.strings_att_settings_voice_stamp_recording_room_in_out_txt));
        TextView voiceDescription = (TextView) findViewById(R.id.voice_stamp_description);
        if (voiceDescription != null) {
            voiceDescription.setText(
                    getAppString(R.string.strings_att_settings_record_your_own_voice_description_txt));
        }

        Button recordYourNameButton = (Button) findViewById(R.id.record_your_name_button);
        if (recordYourNameButton != null) {
            recordYourNameButton.setText(
                    getAppString(R.string.strings_att_settings_voice_stamp_record_your_name_txt));
        }
    }

    /**
     * The header image is resolved through the controller from the figure_guide_sound string
     * value, not from a drawable resource.
     */
    private void updateDrawables() {
        ImageView settingsHeaderImage = (ImageView) findViewById(R.id.settings_header_image);
        if (settingsHeaderImage != null) {
            String targetString = getString(R.string.figure_guide_sound);
            settingsHeaderImage.setImageDrawable(
                    mAnytimeTalkVoiceController.getDrawable(targetString));
        }
    }

}
