/*
 * Shows the welcome screen of the setup flow and makes sure audio recording may be used before
 * moving on to Google sign-in. Tapping Next navigates at once only when PermissionUtil reports
 * true. Otherwise the outcome of the request made with REQUEST_PERMISSIONS arrives in
 * onRequestPermissionsResult, which navigates on a grant or shows an explanation dialog on a
 * refusal. updateAllText and updateDrawables are overrides of base-class hooks that refresh the
 * screen's strings and its image.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.utils.PermissionUtil;

/**
 * Welcome activity.
 */

public class AnytimeTalkWelcomeActivity extends AnytimeTalkSetupBaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Request code passed to the permission request and matched in onRequestPermissionsResult, so
     * results that carry any other code are ignored.
     */
    private static final int REQUEST_PERMISSIONS = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anytime_talk_welcome);

        // Header text
        TextView textView = findViewById(R.id.welcome_header_text);
        textView.setText(getAppString(R.string.strings_att_initial_setup_welcome_txt));

        Button button = findViewById(R.id.next_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When this returns false, nothing happens here, and the flow continues from
                // onRequestPermissionsResult.
                if (PermissionUtil.checkAndRequestAudioRecPermission(AnytimeTalkWelcomeActivity.this, REQUEST_PERMISSIONS)) {
                    gotoGoogleSignIn(AnytimeTalkWelcomeActivity.this, true, false);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Callback for permission request result
        if (requestCode == REQUEST_PERMISSIONS) {
            // An empty grantResults array, as delivered for an interrupted request, counts as a
            // refusal and shows the dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gotoGoogleSignIn(this, true, false);
            } else {
                PermissionUtil.showRecordAudioUsageDescriptionDialog(this);
            }
        }
    }

    @Override
    protected void updateAllText() {
        // Header text
        TextView textView = findViewById(R.id.welcome_header_text);
        // Each view is null-checked, so a view missing from the current layout is skipped instead
        // of throwing.
        if (textView != null) {
            textView.setText(getAppString(R.string.strings_att_initial_setup_welcome_txt));
        }

        // Introduction text
        textView = findViewById(R.id.welcome_desc_text);
        if (textView != null) {
            textView.setText(getAppString(R.string.strings_att_initial_setup_introduction_txt));
        }

        // Introduction text
        textView = findViewById(R.id.welcome_desc_second_text);
        if (textView != null) {
            // The second description is a format string that takes the supported-devices string as
            // its argument.
            textView.setText(getAppString(R.string.strings_att_initial_setup_all_have_own_description_txt,
                    getAppString(R.string.strings_att_supported_devices_txt)));
        }

        // Next button
        Button button = findViewById(R.id.next_button);
        if (button != null) {
            button.setText(getAppString(R.string.strings_start_setup_btn_txt));
        }
    }

    @Override
    protected void updateDrawables() {
        // Kizi image
        ImageView imageView = findViewById(R.id.image_view);
        setImageDrawable(imageView, R.string.kizi_figure_talk_c_start);
    }
}
