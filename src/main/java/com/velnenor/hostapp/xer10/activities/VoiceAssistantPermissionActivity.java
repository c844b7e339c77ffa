/*
 * Shows the explanation screen for the location, phone and SMS permissions, or skips straight to
 * OnboardingActivity when PermissionUtil reports that every declared permission is held. The texts
 * are assembled from string resources in onCreate, and the location title changes on newer Android
 * versions. The positive button only returns RESULT_OK to the caller and closes. Each onResume may
 * reveal an extra music application row.
 */
package com.velnenor.hostapp.xer10.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.util.PermissionUtil;

public class VoiceAssistantPermissionActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_assistant_permission);
        // Execution continues after finish(), so the text setup below still runs even when the
        // screen is being skipped.
        if (dontNeedToShow()) {
            startConnectingPageThenFinish();
        }
        // The first location line is formatted with the app name resource, and a second line is
        // appended after a newline.
        String locationDesc = getString(R.string.host_strings_location_permission_desc_txt,getString(jp.co.draratro.agent.client.R.string.app_name)) + "\n" + getString(R.string.host_strings_location_permission_desc_2_txt);
        String phone_stateDesc = getString(R.string.host_strings_permission_telephone_desc_txt);
        String smsDesc = getString(R.string.host_strings_permission_sms_desc_txt)+"\n"+getString(R.string.host_strings_permission_sms_desc2_txt);
        TextView tv_locationDesc = (TextView) findViewById(R.id.location_description);
        TextView tv_phone_stateDesc = (TextView) findViewById(R.id.phone_description);
        TextView tv_smsDesc = (TextView) findViewById(R.id.sms_description);
        // On Android 10 (API 29, Q) and later the location title is replaced with the all-the-time
        // wording; older versions keep the layout's title.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String locationTitle = getString(R.string.host_strings_location_permission_all_time_txt);
            TextView tv_locationTitle = (TextView) findViewById(R.id.location_title);
            tv_locationTitle.setText(locationTitle);
        }
        tv_locationDesc.setText(locationDesc);
        tv_phone_stateDesc.setText(phone_stateDesc);
        tv_smsDesc.setText(smsDesc);
        ((Button) findViewById(R.id.positive_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No permission is requested here; the caller only receives RESULT_OK and handles
                // the rest.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the row can appear after returning from elsewhere; nothing here
        // hides it again.
        if(PermissionUtil.isMusicServicePermissionExisted(this)) {
            findViewById(R.id.music_application).setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    private void startConnectingPageThenFinish() {
        startActivity(new Intent(this, OnboardingActivity.class));
        finish();
    }

    /**
     * True when PermissionUtil.hasPermissions accepts the full list from getDeclaredPermissions.
     */
    private boolean dontNeedToShow() {
        return PermissionUtil.hasPermissions(this,
                PermissionUtil.getDeclaredPermissions(this));
    }

}
