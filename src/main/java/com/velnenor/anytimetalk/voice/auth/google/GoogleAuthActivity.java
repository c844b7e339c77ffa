/*
 * Runs one Google sign-in or sign-out, chosen by the request-type extra, and reports the outcome
 * to GoogleAuthenticator as a local broadcast before finishing. Sign-in first tries silentSignIn,
 * unless the login extra forces the interactive screen. A silent failure with SIGN_IN_REQUIRED
 * falls back to the interactive screen, whose result comes back through onActivityResult. Sign-out
 * registers connection callbacks, connects the client, and calls signOut once it is connected.
 * Connection failures and null or failed results send an empty or false broadcast and finish,
 * while an unknown request type finishes without broadcasting.
 */
package com.velnenor.anytimetalk.voice.auth.google;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.velnenor.anytimetalk.voice.util.Log;

import java.util.concurrent.TimeUnit;

public class GoogleAuthActivity extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener {
    private static final String LOG_TAG = "GoogleAuthActivity";
    /**
     * These keys and request types form the intent contract with GoogleAuthenticator, which builds
     * the starting intents.
     */
    static final String EXTRA_REQUEST_TYPE = "request_type";
    static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";
    static final String EXTRA_GET_TOKEN_WITH_LOGIN = "get_token_with_login";
    static final int REQUEST_TYPE_SIGN_IN = 1;
    static final int REQUEST_TYPE_SIGN_OUT = 2;
    /* Request identifier for signing in to GoogleApiClient. */
    private static final int RC_GET_TOKEN = 9002;
    /**
     * 10 * 1000 = 10000 ms, the limit passed with the silent sign-in result callback.
     */
    private static final long SIGN_IN_TIME_OUT = 10 * 1000;
    /**
     * The same 10000 ms limit, applied to the sign-out result callback.
     */
    private static final long SIGN_OUT_TIME_OUT = 10 * 1000;

    private GoogleApiClient mApiClient;
    private int mRequestType;

    @Override
    protected void onCreate(Bundle icicle) {
        Log.d(LOG_TAG, "onCreate");
        super.onCreate(icicle);

        String serverClientId = getIntent().getStringExtra(EXTRA_SERVER_CLIENT_ID);

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientId)
                .build();

        // enableAutoManage ties the client's connection to this activity's lifecycle and routes
        // unresolved connection failures to onConnectionFailed.
        mApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        // The default 0 matches neither request type, so a missing extra ends in finish with no
        // broadcast.
        mRequestType = getIntent().getIntExtra(EXTRA_REQUEST_TYPE, 0);

        if (mRequestType == REQUEST_TYPE_SIGN_IN) {
            onSignInRequested();
        } else if (mRequestType == REQUEST_TYPE_SIGN_OUT) {
            onSignOutRequested();
        } else {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_GET_TOKEN) {
            GoogleSignInResult result = null;
            // Only a RESULT_OK with data is parsed; otherwise result stays null and an empty
            // result is sent. isSilentSignIn is false here, so a failed interactive attempt is
            // never retried.
            if (data != null && resultCode == RESULT_OK) {
                result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            } else if (resultCode != RESULT_OK) {
                Log.d(LOG_TAG, "onActivityResult: result code is not RESULT_OK");
            }
            handleSignInResult(result, false);
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(LOG_TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        Log.d(LOG_TAG, "onConnectionFailed: code=" + result.getErrorCode() + ", msg=" + result.getErrorMessage());
        // The request type picks which kind of failure broadcast the authenticator receives.
        if (mRequestType == REQUEST_TYPE_SIGN_IN) {
            sendSignInEmptyResult();
        } else if (mRequestType == REQUEST_TYPE_SIGN_OUT) {
            sendSignOutResult(false);
        }

        finish();
    }

    private void onSignInRequested() {
        Log.d(LOG_TAG, "onSignInRequested");

        if (getIntent().getBooleanExtra(EXTRA_GET_TOKEN_WITH_LOGIN, false)) {
            signIn();
        } else {
            OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mApiClient);
            // isDone means a result is already available synchronously; otherwise it is awaited
            // through a callback bounded by SIGN_IN_TIME_OUT.
            if (opr.isDone()) {
                Log.d(LOG_TAG, "onCreate: silentSignIn done.");
                handleSignInResult(opr.get(), true);
            } else {
                Log.d(LOG_TAG, "onCreate: wait silentSignIn.");
                opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                    @Override
                    public void onResult(@NonNull GoogleSignInResult result) {
                        Log.d(LOG_TAG, "onResult: isSuccess=" + result.isSuccess());
                        handleSignInResult(result, true);
                    }
                }, SIGN_IN_TIME_OUT, TimeUnit.MILLISECONDS);
            }
        }
    }

    private void onSignOutRequested() {
        Log.d(LOG_TAG, "onSignOutRequested");

        // Callbacks are registered before connect, so that onConnected is not missed.
        mApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks(){
            @Override
            public void onConnected(@Nullable Bundle bundle) {
                Log.d(LOG_TAG, "onConnected");
                Auth.GoogleSignInApi.signOut(mApiClient).setResultCallback(
                        new ResultCallback<Status>() {
                            @Override
                            public void onResult(@NonNull Status status) {
                                Log.d(LOG_TAG, "onResult: isSuccess=" + status.isSuccess());
                                handleSignOutResult(status);
                            }
                        }, SIGN_OUT_TIME_OUT, TimeUnit.MILLISECONDS);
                // Unregistering after the first connection keeps a later reconnect from issuing a
                // second sign-out.
                mApiClient.unregisterConnectionCallbacks(this);
            }

            @Override
            public void onConnectionSuspended(int i) {
                Log.d(LOG_TAG, "onConnectionSuspended: cause=" + i);
            }
        });
        mApiClient.connect();
    }

    private void handleSignInResult(GoogleSignInResult signInResult, boolean isSilentSignIn) {
        // This is the decision table: success broadcasts the account; a silent SIGN_IN_REQUIRED
        // retries interactively; any other failure, or a null result, broadcasts an empty result.
        if (signInResult != null) {
            if (signInResult.isSuccess()) {
                Log.d(LOG_TAG, "handleSignInResult: signInResult is succeeded.");
                sendSignInResult(signInResult, isSilentSignIn);
                finish();
            } else {
                Status status = signInResult.getStatus();
                Log.d(LOG_TAG, "handleSignInResult: signInResult is failed. status: " + status);
                if (isSilentSignIn && status.getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED) {
                    Log.d(LOG_TAG, "retry (not silent) signIn");
                    // There is no finish here, because the activity must stay alive to receive the
                    // interactive result under RC_GET_TOKEN.
                    signIn();
                } else {
                    sendSignInEmptyResult();
                    finish();
                }
            }
        } else {
            Log.d(LOG_TAG, "handleSignInResult: signInResult is null.");
            sendSignInEmptyResult();
            finish();
        }
    }

    private void handleSignOutResult(Status status) {
        if (status != null) {
            if (status.isSuccess()) {
                Log.d(LOG_TAG, "handleSignOutResult: status is succeeded.");
                sendSignOutResult(true);
                finish();
            } else {
                Log.w(LOG_TAG, "handleSignOutResult: status is failed: " + status);
                sendSignOutResult(false);
                finish();
            }
        } else {
            Log.w(LOG_TAG, "handleSignOutResult: status is null.");
            sendSignOutResult(false);
            finish();
        }
    }

    /**
     * The broadcast carries no ID token extra, which the receiver in GoogleAuthenticator maps to
     * FAILED.
     */
    private void sendSignInEmptyResult() {
        Log.d(LOG_TAG, "sendEmptyResult");

        Intent intent = new Intent(GoogleAuthenticator.ACTION_SIGN_IN_RESULT);
        LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(intent);
    }

    private void sendSignInResult(GoogleSignInResult result, boolean isSilentSignIn) {
        Log.d(LOG_TAG, "sendSignInResult");

        GoogleSignInAccount account = result.getSignInAccount();

        Intent intent = new Intent(GoogleAuthenticator.ACTION_SIGN_IN_RESULT);
        intent.putExtra(GoogleAuthenticator.EXTRA_ID_TOKEN, account.getIdToken());
        intent.putExtra(GoogleAuthenticator.EXTRA_DISPLAY_NAME, account.getDisplayName());
        // The silent flag lets the receiver tell ALREADY_PROVIDED_TOKEN apart from PASSED.
        intent.putExtra(GoogleAuthenticator.EXTRA_SILENT_SIGN_IN, isSilentSignIn);
        LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(intent);
    }

    private void sendSignOutResult(boolean passed) {
        Log.d(LOG_TAG, "sendSignOutResult");

        Intent intent = new Intent(GoogleAuthenticator.ACTION_SIGN_OUT_RESULT);
        // true only after a successful sign-out status; connection failures and failed or null
        // statuses send false.
        intent.putExtra(GoogleAuthenticator.EXTRA_SIGN_OUT_PASSED, passed);
        LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(intent);
    }

    private void signIn() {
        Log.d(LOG_TAG, "signIn");

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mApiClient);
        startActivityForResult(signInIntent, RC_GET_TOKEN);
    }
}
