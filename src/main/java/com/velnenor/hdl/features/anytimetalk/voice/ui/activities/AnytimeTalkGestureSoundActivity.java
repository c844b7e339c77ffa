/*
 * Lets the user manage the custom sounds for two avatar sound types, showing a header image and a
 * description obtained from the voice controller. A reset menu action deletes the custom sounds
 * and refreshes the settings fragment embedded in the layout. The controller is fetched in
 * onCreate and is then used by onResume, menu creation and reset, so all of them rely on onCreate
 * having run first. If the embedded voice stamp screen's record-audio permission request is
 * denied, an explanation dialog is shown.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.AnytimeTalkVoiceStampFragment;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.AnytimeTalkVoiceStampUIBehavior;
import com.velnenor.hdl.features.anytimetalk.voice.utils.PermissionUtil;

/**
 * Activity to record sounds for Nod and Shake gestures.
 */
public class AnytimeTalkGestureSoundActivity extends AppCompatActivity {

    private static final Class<AnytimeTalkGestureSoundActivity> LOG_TAG = AnytimeTalkGestureSoundActivity.class;
    /**
     * resetRecordedSounds walks these types in array order and treats each one on its own.
     */
    private static final AvatarSound.Type[] gestureSoundTypes = new AvatarSound.Type[]{
            AvatarSound.Type.GOOD,    // NOD
            AvatarSound.Type.BAD      // SHAKE
    };

    private AnytimeTalkVoiceController mAnytimeTalkVoiceController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anytime_talk_gesture_sound);
        // The feature is looked up by its string key and cast; every later use of the controller
        // goes through this field.
        mAnytimeTalkVoiceController = (AnytimeTalkVoiceController) Feature.get("hdl_feature_anytime_talk_voice", this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the image and text are refreshed each time the screen returns
        // to the foreground, not only on creation.
        updateDrawables();
        updateAllText();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        // Only the voice stamp recording request is handled, and only the first result is
        // checked. An empty result array shows nothing.
        if (requestCode == AnytimeTalkVoiceStampUIBehavior.REQ_RECORD_AUDIO_PERM) {
            if (grantResults.length > 0) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    PermissionUtil.showRecordAudioUsageDescriptionDialog(this);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The reset action is checked first; returning true marks the event as consumed so the
        // default handling does not run.
        if (item.getItemId() == R.id.action_reset) {
            resetRecordedSounds();
            return true;
        }

        int id = item.getItemId();
        // The up arrow enabled in onCreate simply finishes this activity instead of navigating to
        // a declared parent.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void resetRecordedSounds() {
        for (AvatarSound.Type type : gestureSoundTypes) {
            // The setting is reset to none and the fragment is told to reload only when deletion
            // reports success. A failure is just logged, the setting is kept, and the loop still
            // goes on to the next type. So the fragment can be notified zero, one or two times per
            // reset.
            if (mAnytimeTalkVoiceController.deleteCustomAvatarSound(type)) {
                mAnytimeTalkVoiceController.setAvatarSoundSetting(type, AvatarSound.SettingEx.none());
                AnytimeTalkVoiceStampFragment fragment = (AnytimeTalkVoiceStampFragment) getFragmentManager()
                        .findFragmentById(R.id.fragment_settings);
                fragment.notifyUpdateSounds();
            } else {
                HostAppLog.d(LOG_TAG, "failed to deleteCustomAvatarSound. type : " + type);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.anytime_talk_voice_stamp_menu, menu);
        // The static menu title is replaced by text that the controller resolves.
        menu.findItem(R.id.action_reset).setTitle(getAppString(
                R.string.strings_att_settings_voice_stamp_reset_to_default_txt));
        return true;
    }

    private String getAppString(final int resourceId) {
        // Two-step lookup: the local resource supplies a key string, and the controller returns
        // the text that is actually displayed.
        return mAnytimeTalkVoiceController.getString(getString(resourceId));
    }

    private void updateAllText() {
        TextView textView = (TextView) findViewById(R.id.voice_stamp_description);
        // The view lookup can return null if the layout lacks this id, so text is set only when
        // the view exists.
        if (textView != null) {
            textView.setText(getAppString(R.string.strings_att_record_nod_shake_desc_txt));
        }
    }

    private void updateDrawables() {
        ImageView imageView = ((ImageView) findViewById(R.id.settings_header_image));
        if (imageView != null) {
            // The drawable is named by a local string resource and loaded through the controller,
            // not from local resources.
            String customName = getString(R.string.figure_guide_sound);
            Drawable drawable = mAnytimeTalkVoiceController.getDrawable(customName);
            imageView.setImageDrawable(drawable);
        }
    }
}
