// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInApi (play-services-auth, not
// usable here), a sign-in service. The sign-in intent names no real screen: whoever plays the
// account picker answers it with an Intent holding the extras "email" and "display_name". The ID
// token then names that account and the client ID, so each account gets its own Firebase uid.
// The last account signed in is kept for silent sign-in until signOut. Written from the callers.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface GoogleSignInApi {

    String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    String EXTRA_EMAIL = "email";
    String EXTRA_DISPLAY_NAME = "display_name";
    String EXTRA_SERVER_CLIENT_ID = "server_client_id";
    int SIGN_IN_CANCELLED = 12501;

    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);

    OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client);

    PendingResult<Status> signOut(GoogleApiClient client);

    final class Impl implements GoogleSignInApi {
        private String mEmail;
        private String mDisplayName;
        private String mClientId;

        private static String clientId(GoogleApiClient client) {
            Object options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
            return options instanceof GoogleSignInOptions
                    ? ((GoogleSignInOptions) options).getServerClientId() : null;
        }

        private static GoogleSignInAccount account(String email, String name, String clientId) {
            return new GoogleSignInAccount(name, "idtoken:" + email + ":" + clientId);
        }

        @Override
        public synchronized Intent getSignInIntent(GoogleApiClient client) {
            mClientId = clientId(client);
            return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_SERVER_CLIENT_ID, mClientId);
        }

        @Override
        public synchronized GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String email = data.getStringExtra(EXTRA_EMAIL);
            if (email == null || email.isEmpty()) {
                return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
            }
            mEmail = email;
            mDisplayName = data.getStringExtra(EXTRA_DISPLAY_NAME);
            return new GoogleSignInResult(account(mEmail, mDisplayName, mClientId),
                    new Status(CommonStatusCodes.SUCCESS));
        }

        @Override
        public synchronized OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
            if (mEmail == null) {
                return new OptionalPendingResult<>(new GoogleSignInResult(null,
                        new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
            }
            return new OptionalPendingResult<>(new GoogleSignInResult(
                    account(mEmail, mDisplayName, clientId(client)), new Status(CommonStatusCodes.SUCCESS)));
        }

        @Override
        public synchronized PendingResult<Status> signOut(GoogleApiClient client) {
            mEmail = null;
            mDisplayName = null;
            return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
        }
    }
}
