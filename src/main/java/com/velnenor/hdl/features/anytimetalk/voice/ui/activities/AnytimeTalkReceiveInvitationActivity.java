/*
 * Shows a received group invitation and lets the user join it or decline. On creation it shows a
 * waiting dialog and asks the voice controller for a dynamic link URI from the launching intent.
 * If the controller is not yet initialized, it starts the accessory service and polls every two
 * seconds. The join button first asks for audio-record permission, then checks the sign-in state.
 * With a stored account and a fetched URI, it hands off to the join flow and finishes. The URI is
 * kept across recreation through saved instance state, and any URL error shows a toast and closes
 * the screen.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenor.anytimetalk.voice.app.SignInStateCallback;
import com.velnenor.anytimetalk.voice.app.UrlEventCallback;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkSettings;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.ui.fragments.WaitingMessageDialogCreator;
import com.velnenor.hdl.features.anytimetalk.voice.ui.item.AnytimeTalkGroupItem;
import com.velnenor.hdl.features.anytimetalk.voice.utils.PermissionUtil;

import java.util.Map;

public class AnytimeTalkReceiveInvitationActivity extends AnytimeTalkSetupBaseActivity {
    private static final Class<AnytimeTalkReceiveInvitationActivity> LOG_TAG =
            AnytimeTalkReceiveInvitationActivity.class;
    private static final String KEY_DYNAMIC_LINK_URI = "dynamic_link_uri";
    /**
     * Poll interval while waiting for the controller to initialize: 2000 ms between checks.
     */
    private static final int START_ACCESSORY_SERVICE_DELAY = 2000;  // ms
    private static final int REQUEST_CODE_RECORD_AUDIO_ON_JOIN_GROUP = 0;
    private Handler mHandler = new Handler();
    /**
     * Re-posts itself every START_ACCESSORY_SERVICE_DELAY until the controller reports
     * initialized, then requests the URL once; onDestroy removes any pending post.
     */
    private Runnable mServiceDelayedRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAnytimeTalkVoiceController.isInitialized()) {
                mAnytimeTalkVoiceController.getMessagingUrl(getIntent(), mUrlEventCallback);
            } else {
                mHandler.postDelayed(mServiceDelayedRunnable, START_ACCESSORY_SERVICE_DELAY);
            }
        }
    };
    /**
     * The dialog is dismissed on any single-URI success, but only GET_URL_SUCCEEDED stores the
     * URI. Other result types leave mDynamicLinkUri null, so the join paths below do nothing. The
     * map overload is ignored, and errors go to handleGetUrlError, which closes the activity.
     */
    private final UrlEventCallback mUrlEventCallback = new UrlEventCallback() {
        @Override
        public void onSuccess(@NonNull final ResultType resultType, @NonNull final Uri uri) {
            HostAppLog.d(LOG_TAG, "UrlEventCallback resultType: " + resultType + " uri: " + uri);

            mGetUrlDialog.dismiss();
            switch (resultType) {
                case GET_URL_SUCCEEDED:
                    mDynamicLinkUri = uri;
                    break;
                default:
                    // NOP
            }
        }

        @Override
        public void onSuccess(@NonNull final ResultType resultType, @NonNull final Map<String, Uri> uriMap) {
            // NOP
        }

        @Override
        public void onError(@NonNull final ResultType resultType) {
            handleGetUrlError(resultType);
        }
    };
    private Dialog mGetUrlDialog;
    /**
     * Stays null until the URL request succeeds or a saved state restores it; every join path
     * checks it before use.
     */
    private Uri mDynamicLinkUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check the error of external API.
        if (mAnytimeTalkVoiceController.handleExternalApiErrorIfNeeded(this)) {
            HostAppLog.d(LOG_TAG, "cannot be started by API error");
            finish();
        }

        setContentView(R.layout.activity_anytime_talk_receive_invitation);

        // Created before getDynamicLink, which shows it; onDestroy dismisses it unconditionally,
        // so it must exist on every path past this point.
        mGetUrlDialog = WaitingMessageDialogCreator.create(this, getAppString(R.string.strings_att_please_wait_txt));

        if (savedInstanceState != null) {
            mDynamicLinkUri = savedInstanceState.getParcelable(KEY_DYNAMIC_LINK_URI);
        }
        // A restored URI skips the fetch, so recreation does not show the dialog or repeat the
        // request.
        if (mDynamicLinkUri == null) {
            if (!isFinishing()) {
                getDynamicLink();
            }
        } else {
            HostAppLog.d(LOG_TAG, "dynamicLinkUri is restored");
        }

        findViewById(R.id.join_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the call returns true, the sign-in check runs at once. Otherwise the
                // outcome arrives in onRequestPermissionsResult under
                // REQUEST_CODE_RECORD_AUDIO_ON_JOIN_GROUP.
                if (PermissionUtil.checkAndRequestAudioRecPermission(AnytimeTalkReceiveInvitationActivity.this,
                        REQUEST_CODE_RECORD_AUDIO_ON_JOIN_GROUP)) {
                    checkSignInState();
                }
            }
        });

        findViewById(R.id.not_now_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Joins directly only when the new intent carries key_need_to_join=true and a URI was
        // already fetched. The new intent is not stored, so getIntent() still returns the
        // launching one.
        boolean needToJoin = intent.getBooleanExtra("key_need_to_join", false);
        if (needToJoin) {
            if (mDynamicLinkUri != null) {
                final AnytimeTalkSettings settings = new AnytimeTalkSettings(this);
                final String account = settings.getGoogleAccount();
                if (account != null) {
                    gotoJoinGroup(account, mDynamicLinkUri);
                } else {
                    HostAppLog.e(LOG_TAG, "Google account name is null");
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_RECORD_AUDIO_ON_JOIN_GROUP: {
                // An empty result array, as from an interrupted request, counts as denied; the
                // screen then stays open without further action.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkSignInState();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the polling runnable so it cannot call into the controller after destruction.
        mHandler.removeCallbacks(mServiceDelayedRunnable);
        mGetUrlDialog.dismiss();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved only when present, so a restore with no fetched URI reads back null and triggers a
        // fresh fetch.
        if (mDynamicLinkUri != null) {
            outState.putParcelable(KEY_DYNAMIC_LINK_URI, mDynamicLinkUri);
        }
    }

    private void getDynamicLink() {
        HostAppLog.d(LOG_TAG, "getDynamicLink");

        mGetUrlDialog.show();
        final boolean isInitialized = mAnytimeTalkVoiceController.isInitialized();
        final Intent intent = getIntent();
        // An initialized controller gets the request right away; otherwise the service is started
        // and the runnable polls until it is ready.
        if (isInitialized) {
            mAnytimeTalkVoiceController.getMessagingUrl(intent, mUrlEventCallback);
        } else {
            HostAppLog.d(LOG_TAG, "startAccessoryService");
            mAnytimeTalkVoiceController.startAccessoryService();
            mHandler.postDelayed(mServiceDelayedRunnable, START_ACCESSORY_SERVICE_DELAY);
        }
    }

    private void checkSignInState() {
        // Maps each sign-in result to a navigation step: NOT_SIGNED goes to sign-in,
        // ALREADY_SIGNED goes to the join flow, and any other result closes the activity.
        SignInStateCallback callback = new SignInStateCallback() {
            @Override
            public void onResult(@NonNull final ResultType resultType) {
                HostAppLog.d(LOG_TAG, "checkSignInState resultType: " + resultType);
                switch (resultType) {
                    case NOT_SIGNED:
                        gotoGoogleSignIn(AnytimeTalkReceiveInvitationActivity.this, true, true);
                        break;
                    case ALREADY_SIGNED: {
                        // Clears the cached group list before joining a new group.
                        AnytimeTalkGroupItem.clearList();
                        final AnytimeTalkSettings settings = new AnytimeTalkSettings(AnytimeTalkReceiveInvitationActivity.this);
                        final String account = settings.getGoogleAccount();
                        if (account != null) {
                            // If no URI has been fetched yet, nothing happens and the screen stays
                            // open.
                            if (mDynamicLinkUri != null) {
                                gotoJoinGroup(account, mDynamicLinkUri);
                            }
                        } else {
                            HostAppLog.e(LOG_TAG, "Google account name is null");
                            // A signed-in state with no stored account name is handled like
                            // NOT_SIGNED.
                            gotoGoogleSignIn(AnytimeTalkReceiveInvitationActivity.this, true, true);
                        }
                        break;
                    }
                    default:
                        finish();
                        break;
                }
            }
        };
        // A false return means the request failed at once, so the activity closes without waiting
        // for the callback.
        if (!mAnytimeTalkVoiceController.getSignInState(callback)) {
            // Immediate error was occurred.
            finish();
        }
    }

    private void gotoJoinGroup(String account, Uri dynamicLinkUrl) {
        HostAppLog.d(LOG_TAG, "gotoJoinGroup dynamicLinkUrl: " + dynamicLinkUrl);

        // Delegates to the base-class overload with this activity, then finishes so the invitation
        // screen is not kept behind the join flow.
        gotoJoinGroup(this, true, account, dynamicLinkUrl);
        finish();
    }

    private void handleGetUrlError(final UrlEventCallback.ResultType resultType) {
        final String text;
        // Only URL_EXPIRED gets the expired-invitation message; every other error shows the
        // generic setup-failure text.
        if (resultType == UrlEventCallback.ResultType.URL_EXPIRED) {
            text = getAppString(R.string.strings_att_cannot_join_due_to_expired_txt);
        } else {
            text = getAppString(R.string.strings_att_initial_setup_failed_group_txt);
        }
        showToast(text, Toast.LENGTH_LONG);
        finish();
    }

    @Override
    protected void updateAllText() {
        TextView titleText = (TextView) findViewById(R.id.title_text);
        // Each view is null-checked, so a layout lacking one of these ids skips that text instead
        // of failing.
        if (titleText != null) {
            titleText.setText(getAppString(R.string.strings_att_initial_setup_welcome_txt));
        }

        TextView invitationText = (TextView) findViewById(R.id.invitation_text);
        if (invitationText != null) {
            String text = getAppString(R.string.strings_att_initial_setup_introduction_txt);

            // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists only from API 24 (N);
            // older devices use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                invitationText.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
            } else {
                invitationText.setText(Html.fromHtml(text));
            }
        }

        TextView descriptionText = (TextView) findViewById(R.id.description_text);
        if (descriptionText != null) {
            descriptionText.setText(getAppString(R.string.strings_att_invited_from_desc_txt));
        }

        Button joinButton = (Button) findViewById(R.id.join_button);
        if (joinButton != null) {
            joinButton.setText(getAppString(R.string.strings_att_initial_setup_btn_join_txt));
        }

        Button notNowButton = (Button) findViewById(R.id.not_now_button);
        if (notNowButton != null) {
            notNowButton.setText(getAppString(R.string.strings_btn_not_now_txt));
        }
    }

    @Override
    protected void updateDrawables() {
        ImageView imageView = (ImageView) findViewById(R.id.image_view);
        // The image is chosen by a string resource id passed to the base-class helper, not by a
        // drawable id.
        setImageDrawable(imageView, R.string.kizi_figure_talk_c_start);
    }
}
