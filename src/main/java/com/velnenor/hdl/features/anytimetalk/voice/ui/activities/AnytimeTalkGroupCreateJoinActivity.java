/*
 * Shown after sign-in: it displays the signed-in account name passed in the intent and offers two
 * choices, create a group or join one through QR code scanning. Each choice, and the back key,
 * starts another setup screen and finishes this one, so the user never returns here through the
 * back stack. The account string read in onCreate is forwarded to whichever screen is chosen next.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.anytimetalk.voice.group.data.Group;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.R;

import java.util.List;

public class AnytimeTalkGroupCreateJoinActivity extends AnytimeTalkSetupBaseActivity {

    private static final Class<AnytimeTalkGroupCreateJoinActivity> LOG_TAG =
            AnytimeTalkGroupCreateJoinActivity.class;
    private String mGoogleAccount;

    @TargetApi(21)
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anytime_talk_group_create_join);

        final Intent intent = getIntent();
        // May be null when the extra is missing; the text helpers fall back to an empty name or a
        // dash.
        mGoogleAccount = intent.getStringExtra("key_google_account");
        HostAppLog.d(LOG_TAG, "onCreate account:" + mGoogleAccount);
        setupHelloText();
        setupAccountNameText();

        Button createGroup = (Button) findViewById(R.id.create_group);
        createGroup.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                gotoCreateGroup();
            }
        });
        Button joinGroup = (Button) findViewById(R.id.join_group);
        joinGroup.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                gotoNextScreen();
            }
        });

        // For savedInstanceState == null,
        // check whether the group or Google account information still exists.
        if (savedInstanceState == null) {
            checkGoogleAccountError();
        }
    }

    private void setupHelloText() {
        // The account name is wrapped in a line break and bold tags and inserted as the format
        // argument, and the result is parsed as HTML. For example, account "user1" becomes
        // "<br><b>user1</b>", which puts the name bold on its own line.
        String formatted = getAppString(R.string.strings_att_initial_setup_hello_txt, "<br><b>"
                + String.format("%1$s", !TextUtils.isEmpty(mGoogleAccount) ? mGoogleAccount: "")
                + "</b>");
        final Spanned span;
        // API 24 and later use the overload that takes a mode flag; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            span = Html.fromHtml(formatted, Html.FROM_HTML_MODE_LEGACY);
        } else {
            span = Html.fromHtml(formatted);
        }
        TextView helloName = (TextView) findViewById(R.id.hello_name);
        helloName.setText(span);
    }

    private void setupAccountNameText() {
        TextView txtView = (TextView) findViewById(R.id.google_account);
        // A dash stands in when the account name is null or empty.
        txtView.setText(!TextUtils.isEmpty(mGoogleAccount) ? mGoogleAccount : "-");
    }

    private void gotoCreateGroup() {
        gotoCreateGroup(this, true, mGoogleAccount, null);
        // Finishing right after starting the next screen means this screen is not kept underneath
        // it.
        finish();
    }

    private void gotoNextScreen() {
        gotoQrCodeScanActivity(this, true, mGoogleAccount);
        finish();
    }

    private void checkGoogleAccountError() {
        List<Group> groups = mAnytimeTalkVoiceController.getGroups();
        if (groups != null) {
            groups.size();
        }
    }

    @Override
    public void onBackPressed() {
        // Move back to Google sign in screen.
        gotoGoogleSignIn(this, true, false);
        // Back does not pop the stack; it starts the sign-in screen explicitly and finishes this
        // one, so the default back handling never runs.
        finish();
    }

    @Override
    protected void updateAllText() {
        // The greeting is rebuilt here as well, since it mixes localized text with the account
        // name.
        setupHelloText();

        // setup layout.
        TextView signIn = (TextView) findViewById(R.id.sign_in_with_google);
        // Each view is updated only if the layout contains it, because findViewById returns null
        // for a missing id.
        if (signIn != null) {
            signIn.setText(getAppString(R.string.strings_att_initial_setup_signed_in_with_google_txt));
        }
        TextView description = (TextView) findViewById(R.id.description_text);
        if (description != null) {
            description.setText(getAppString(R.string.strings_att_initial_setup_signed_in_with_google_description_txt));
        }
        Button createGroup = (Button) findViewById(R.id.create_group);
        if (createGroup != null) {
            createGroup.setText(getAppString(R.string.strings_create_txt));
        }
        Button joinGroup = (Button) findViewById(R.id.join_group);
        if (joinGroup != null) {
            joinGroup.setText(getAppString(R.string.strings_att_initial_setup_btn_join_txt));
        }
    }

    @Override
    protected void updateDrawables() {
        // The header image is chosen by a string resource name rather than a drawable id.
        setImageDrawable((ImageView) findViewById(R.id.image_view), R.string.figure_talk_c_member);
    }
}
