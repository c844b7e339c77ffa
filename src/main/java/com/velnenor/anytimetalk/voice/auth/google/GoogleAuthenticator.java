/*
 * Starts GoogleAuthActivity in a new task to obtain a Google ID token or to sign out. It turns the
 * local broadcasts that the activity sends back into calls on the stored callback. init must run
 * before a result can arrive, because it registers the receiver; release unregisters it and drops
 * both callbacks. Only one callback of each kind is held, so a second request before the first
 * result replaces the earlier callback, and the result goes to the newer one.
 */
package com.velnenor.anytimetalk.voice.auth.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.velnenor.anytimetalk.voice.util.Log;

public class GoogleAuthenticator {
    private static final String LOG_TAG = "GoogleAuthenticator";
    private final Context mContext;
    /**
     * Holds the latest sign-in callback: null before the first request and after release, and
     * overwritten by each request.
     */
    private GoogleSignInCallback mSignInCallback;
    private GoogleSignOutCallback mSignOutCallback;
    /**
     * Non-null only between init and release; release checks it, so a second release does not
     * unregister again.
     */
    private BroadcastReceiver mGoogleAuthReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * These actions and extras are the broadcast contract with GoogleAuthActivity and
     * GoogleApiErrorDialogActivity's result key is separate.
     */
    public static final String ACTION_SIGN_IN_RESULT = "sign_in_result";
    public static final String ACTION_SIGN_OUT_RESULT = "sign_out_result";
    public static final String EXTRA_ID_TOKEN = "id_token";
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    public static final String EXTRA_SIGN_OUT_PASSED = "sign_out_passed";
    public static final String EXTRA_SILENT_SIGN_IN = "silent_sign_in";

    public GoogleAuthenticator(Context context) {
        Log.d(LOG_TAG, "GoogleAuthenticator");
        mContext = context;
    }

    /**
     * Get a token of Google account.
     * If user has ever logged in to Google,
     * the token will be got without showing log in screen.
     *
     * @param serverClientId your server's client ID
     * @param callback       get result
     */
    public void getTokenRequest(String serverClientId, GoogleSignInCallback callback) {
        Log.d(LOG_TAG, "getTokenRequest");

        // The callback is stored before the activity starts, so the result broadcast has a target.
        mSignInCallback = callback;
        startSignInActivity(serverClientId, false);
    }

    /**
     * Get a token of Google account.
     * The log in screen is shown even if user has ever logged in to Google.
     *
     * @param serverClientId your server's client ID
     * @param callback       get result
     */
    public void getTokenRequestWithLogin(String serverClientId, GoogleSignInCallback callback) {
        Log.d(LOG_TAG, "getTokenRequestWithLogin");

        mSignInCallback = callback;
        startSignInActivity(serverClientId,true);
    }

    /**
     * Sign out
     *
     * @param serverClientId your server's client ID
     * @param callback       get result
     */
    public void signOut(String serverClientId, GoogleSignOutCallback callback) {
        Log.d(LOG_TAG, "signOut");
        mSignOutCallback = callback;
        startSignOutActivity(serverClientId);
    }

    public void init() {
        Log.d(LOG_TAG, "init");
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);

        mGoogleAuthReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ACTION_SIGN_IN_RESULT.equals(intent.getAction())) {
                    handleSignInResult(intent);
                } else if (ACTION_SIGN_OUT_RESULT.equals(intent.getAction())) {
                    handleSignOutResult(intent);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SIGN_IN_RESULT);
        intentFilter.addAction(ACTION_SIGN_OUT_RESULT);
        // Registering with LocalBroadcastManager keeps these results within this app's process.
        mLocalBroadcastManager.registerReceiver(mGoogleAuthReceiver, intentFilter);
    }

    public void release() {
        Log.d(LOG_TAG, "release");
        mSignInCallback = null;
        mSignOutCallback = null;

        if (mGoogleAuthReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mGoogleAuthReceiver);
            mGoogleAuthReceiver = null;
        }
    }

    private void startSignInActivity(String serverClientId, boolean withLogin) {
        Log.d(LOG_TAG, "startSignInActivity");
        Intent signIn = new Intent();
        signIn.setClass(mContext, GoogleAuthActivity.class);
        // NEW_TASK is needed to start an activity from a context that may not be an activity. The
        // other two flags keep the helper screen out of recents and without a transition.
        signIn.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        signIn.putExtra(GoogleAuthActivity.EXTRA_SERVER_CLIENT_ID, serverClientId);
        // The extra is added only when true, because the activity reads a missing extra as false
        // and tries silent sign-in.
        if (withLogin) {
            signIn.putExtra(GoogleAuthActivity.EXTRA_GET_TOKEN_WITH_LOGIN, true);
        }
        signIn.putExtra(GoogleAuthActivity.EXTRA_REQUEST_TYPE,
                GoogleAuthActivity.REQUEST_TYPE_SIGN_IN);
        mContext.startActivity(signIn);
    }

    private void startSignOutActivity(String serverClientId) {
        Log.d(LOG_TAG, "startSignOutActivity");
        Intent signOut = new Intent();
        signOut.setClass(mContext, GoogleAuthActivity.class);
        signOut.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        signOut.putExtra(GoogleAuthActivity.EXTRA_SERVER_CLIENT_ID, serverClientId);
        signOut.putExtra(GoogleAuthActivity.EXTRA_REQUEST_TYPE,
                GoogleAuthActivity.REQUEST_TYPE_SIGN_OUT);
        mContext.startActivity(signOut);
    }

    private void handleSignInResult(Intent intent) {
        String idToken = intent.getStringExtra(EXTRA_ID_TOKEN);
        String displayName = intent.getStringExtra(EXTRA_DISPLAY_NAME);
        boolean silentSignIn = intent.getBooleanExtra(EXTRA_SILENT_SIGN_IN, false);

        Log.d(LOG_TAG, "handleSignInResult: action=" + intent.getAction()
                + ", display_name=" + displayName
                + ", has_id_token=" + (idToken != null)
                + ", silent_sign_in=" + silentSignIn);

        // A null token gives FAILED. A token with the silent flag gives ALREADY_PROVIDED_TOKEN,
        // and a token without it gives PASSED. For example, an empty broadcast from a connection
        // failure yields FAILED with null token and name.
        GoogleSignInCallback.ResultType passedType = GoogleSignInCallback.ResultType.FAILED;
        if (idToken != null) {
            passedType = silentSignIn? GoogleSignInCallback.ResultType.ALREADY_PROVIDED_TOKEN
                    : GoogleSignInCallback.ResultType.PASSED;
        }

        // The callback is null after release or before any request, and the result is then
        // dropped.
        if (mSignInCallback != null) {
            mSignInCallback.onResult(passedType, idToken, displayName);
        }
    }

    private void handleSignOutResult(Intent intent) {
        Log.d(LOG_TAG, "handleSignOutResult: action=" + intent.getAction());
        GoogleSignOutCallback.ResultType passedType = GoogleSignOutCallback.ResultType.FAILED;
        // A missing extra defaults to false, so any broadcast without it reports FAILED.
        if (intent.getBooleanExtra(EXTRA_SIGN_OUT_PASSED, false)) {
            passedType = GoogleSignOutCallback.ResultType.SUCCEEDED;
        }

        if (mSignOutCallback != null) {
            mSignOutCallback.onResult(passedType);
        }
    }

}
