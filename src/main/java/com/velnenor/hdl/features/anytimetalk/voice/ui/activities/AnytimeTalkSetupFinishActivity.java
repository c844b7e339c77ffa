/*
 * Shows the screen that ends the initial setup. onCreate inflates the layout and wires the finish
 * button to open the first page through the voice controller and close this screen. The base
 * class's onResume then fills the image and the texts through updateDrawables and updateAllText,
 * looking each one up by the key held in a string resource.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.hdl.features.anytimetalk.voice.R;

/**
 * Activity shown when the initial setup is completed.
 */
public class AnytimeTalkSetupFinishActivity extends AnytimeTalkSetupBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call here, and before the base onResume
        // runs the update hooks that read these views.
        setContentView(R.layout.activity_anytime_talk_setup_finish);

        final Activity activity = this;
        findViewById(R.id.finish_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // gotoLandingView fetches the voice controller and asks it to start the FIRST_PAGE
                // activity; finish then takes this screen off the back stack.
                gotoLandingView(activity);
                activity.finish();
            }
        });
    }

    @Override
    protected void updateAllText() {
        TextView titleText = (TextView) findViewById(R.id.title_text);
        // Each view is null-checked, so a layout without one of these IDs still works.
        if (titleText != null) {
            titleText.setText(getAppString(R.string.strings_att_initial_setup_all_completed_txt));
        }

        TextView descriptionText = (TextView) findViewById(R.id.description_text);
        if (descriptionText != null) {
            descriptionText.setText(getAppString(R.string.strings_att_initial_setup_now_everything_finished_txt));
        }

        Button finishButton = (Button) findViewById(R.id.finish_button);
        if (finishButton != null) {
            finishButton.setText(getAppString(R.string.strings_att_initial_setup_finish_txt));
        }
    }

    @Override
    protected void updateDrawables() {
        ImageView image = (ImageView) findViewById(R.id.image_view);
        // The string resource holds a key, not text; the controller maps it to a drawable, and
        // setImageDrawable does nothing when the view is null.
        setImageDrawable(image, R.string.kizi_figure_talk_c_start);
    }
}
