/*
 * Shows the Google Play services error dialog for the device's current availability problem. It
 * reports whether the problem was resolved as a boolean extra on a local broadcast whose action
 * the starter supplies through createStartIntent. The activity finishes as soon as services are
 * already available or the dialog cannot be shown, when the dialog is cancelled, or when the
 * resolution returns. Each of these paths sends one result before finishing, and nothing is
 * broadcast when no action was given.
 */
package com.velnenor.anytimetalk.voice.auth.google;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.velnenor.anytimetalk.voice.util.Log;

/**
 * Activity for showing google api error dialog.
 */
public class GoogleApiErrorDialogActivity extends Activity implements DialogInterface.OnCancelListener {
    private static final String LOG_TAG = "GoogleApiErrorDialogActivity";
    private static final int RC_ERROR_DIALOG = 8002;
    /**
     * A private key, read only in onCreate. The result key below is public so that receivers can
     * read the boolean.
     */
    private static final String EXTRA_RESULT_ACTION = "result_action";
    public static final String EXTRA_RESULT = "result";

    private String mResultAction;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mResultAction = getIntent().getStringExtra(EXTRA_RESULT_ACTION);

        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int availability = api.isGooglePlayServicesAvailable(this);
        // The short-circuit skips the dialog call when services are available. A false return from
        // showErrorDialogFragment means no dialog was shown, and both cases report false.
        if (availability == ConnectionResult.SUCCESS
                || !api.showErrorDialogFragment(this, availability, RC_ERROR_DIALOG, this)) {
            // no error to resolve, or failed to show error dialog.
            sendResult(false);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(LOG_TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_ERROR_DIALOG) {
            // Only RESULT_OK counts as resolved; any other code, such as a cancelled resolution,
            // reports false.
            sendResult(resultCode == RESULT_OK);
            finish();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached because this activity was passed as the cancel listener to
        // showErrorDialogFragment. Dismissing the dialog reports false.
        sendResult(false);
        finish();
    }

    @NonNull
    public static Intent createStartIntent(@NonNull Context context,
                                           @Nullable String resultAction) {
        Intent intent = new Intent(context, GoogleApiErrorDialogActivity.class);
        intent.putExtra(EXTRA_RESULT_ACTION, resultAction);
        return intent;
    }

    private void sendResult(boolean passed) {
        // A null action means the starter asked for no result, so the outcome is discarded.
        if (mResultAction == null) {
            return;
        }
        Intent intent = new Intent(mResultAction);
        intent.putExtra(EXTRA_RESULT, passed);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}
