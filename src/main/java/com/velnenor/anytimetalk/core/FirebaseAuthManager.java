/*
 * Wraps FirebaseAuth Google sign-in, two kinds of sign-out (deleting the Firebase user, or only
 * signing out locally), ID-token checks and state queries behind a state machine that runs on the
 * main thread. Public entry points check mIsDestroyed and post an InternalTask to mHandler, and
 * its run() passes itself to the current InternalState constant. That constant starts the
 * operation, answers at once, or parks the task in mWaitingMessages. Firebase completion callbacks
 * set the next InternalState, report through the caller's Executor, and then repost parked tasks
 * with transactWaitingMessages so they are dispatched again against the new state. The
 * FirebaseAuth auth-state callback refreshes mUser and lets the state decide whether to verify the
 * ID token through CHECK_SIGN, which reports uid changes or expiry to the constructor's listener.
 * After destroy(), entry points return early and answer listeners with an error or null where they
 * take one.
 */
package com.velnenor.anytimetalk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;

import java.util.ArrayList;
import java.util.concurrent.Executor;

class FirebaseAuthManager implements FirebaseAuth.AuthStateListener {
    // Constants
    private static final String LOG_TAG = "FirebaseAuthManager";
    /**
     * Compared with FirebaseAuthException.getErrorCode(). The mismatch code triggers the
     * sign-out-then-sign-in fallback in signInWithReauthenticate; the other two turn an
     * invalid-user failure into SIGN_IN_INVALID_ACCOUNT instead of SIGN_IN_INVALID_TOKEN.
     */
    private static final String ERROR_CODE_ERROR_USER_MISMATCH = "ERROR_USER_MISMATCH";
    private static final String ERROR_CODE_USER_DISABLED = "ERROR_USER_DISABLED";
    private static final String ERROR_CODE_USER_NOT_FOUND = "ERROR_USER_NOT_FOUND";

    /**
     * Searched for as substrings of a plain FirebaseException's message in onCompleteUserDelete
     * and handleGetTokenResult, because that class carries no error code to compare.
     */
    private static final String INTERNAL_CODE_CREDENTIAL_TOO_OLD_LOGIN_AGAIN = "CREDENTIAL_TOO_OLD_LOGIN_AGAIN";
    private static final String INTERNAL_CODE_USER_NOT_FOUND = "USER_NOT_FOUND";

    // From externals
    private final Context mContext;
    /**
     * Receives unsolicited results from token checks (uid change, expiry, Google Play Services
     * loss). Unlike the per-call listeners it is invoked directly on the main thread, not through
     * an Executor.
     */
    private final FirebaseSignInListener mFirebaseSignInListener;
    private final Handler mHandler;

    // Firebase Auth
    private FirebaseAuth mAuth;
    /**
     * Refreshed by onAuthStateChanged in every state and cleared locally when the user is deleted
     * or reported invalid. Decides between signInWithCredential and reauthenticate, and between
     * SIGN_EXPIRED and SIGNED_OUT after a failure.
     */
    private FirebaseUser mUser;
    /**
     * Uid of the last confirmed sign-in or token check; handleGetTokenResult compares the old and
     * new value to decide whether mFirebaseSignInListener hears about a change.
     */
    private String mUid;
    /**
     * Compared by identity in the completion callback, so the result of a task that checkUserToken
     * has dropped by setting this to null is ignored.
     */
    private Task<GetTokenResult> mGetIdTokenGoogleTask; // pending get-token task, null if none

    /**
     * Starts at INIT and changes only through setInternalState on the main thread; every request
     * and auth-state change is routed to the methods of this constant.
     */
    @NonNull
    private InternalState mInternalState = InternalState.INIT;
    /**
     * Written by destroy() and read both on callers' threads in the entry points and by tasks on
     * the main thread; volatile makes the write visible to both.
     */
    private volatile boolean mIsDestroyed;

    /**
     * Tasks parked while SIGN_IN, SIGN_OUT or CHECK_SIGN waits on Firebase.
     * transactWaitingMessages posts them in insertion order and empties the list, and each one
     * then runs against whatever state is current.
     */
    private final ArrayList<Runnable> mWaitingMessages = new ArrayList<>();

    /**
     * Used when a caller passes a null executor. It runs the listener before execute() returns: on
     * the main thread for results from posted tasks and Firebase callbacks, or on the caller's
     * thread for early rejections.
     */
    private final Executor mDirectExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    /**
     * uid is non-null only on success and error only on failure. Both null is getSignInSync's
     * answer for "no signed-in user", and also its answer when destroyed or when FirebaseAuth
     * failed to load.
     */
    interface FirebaseSignInListener {
        void onFirebaseSignedIn(@Nullable String uid, @Nullable PeerError error);
    }

    /**
     * A null error means the sign-out finished and the user is gone.
     */
    interface FirebaseSignOutListener {
        void onFirebaseSignedOut(@Nullable PeerError error);
    }

    /**
     * The state is null only when the manager is already destroyed.
     */
    interface GetStateListener {
        void onGetFirebaseAuthState(@Nullable State state);
    }
    /**
     * Public view of InternalState. INIT maps to SIGNED_OUT, and getStateSync parks during
     * SIGN_IN, SIGN_OUT and CHECK_SIGN, so those transient states are never reported.
     */
    enum State {
        SIGNED_IN,
        SIGNED_OUT,
        SIGN_EXPIRED,
    }

    /**
     * A failure to obtain FirebaseAuth is logged, not thrown, which leaves mAuth null and makes
     * sign-in and getSignInSync reject every call. Otherwise this instance registers for
     * auth-state changes until destroy() removes it.
     */
    FirebaseAuthManager(@NonNull Context context, @NonNull FirebaseSignInListener firebaseSignInListener) {
        mContext = context;
        mFirebaseSignInListener = firebaseSignInListener;
        mHandler = new Handler(Looper.getMainLooper());

        try {
            mAuth = FirebaseAuth.getInstance();
        } catch (RuntimeException re) {
            LogCore.e(LOG_TAG, "FirebaseAuth failed: " + re);
        }
        if (mAuth != null) {
            mAuth.addAuthStateListener(this);
        }
    }

    /**
     * signIn with google account.
     * onFirebaseSignedIn will be called after sign-in result is determined.
     * @param accountIdToken : id-token of google account
     * @param executor to run the listener on.
     *                 If null, the listener is run directly on the thread that delivers the result.
     * @param firebaseSignInListener to get result of sign-in.
     */
    void signIn(@NonNull String accountIdToken, @Nullable Executor executor,
            @NonNull FirebaseSignInListener firebaseSignInListener) {

        // A null executor means the listener runs on whichever thread delivers the result.
        if (executor == null) {
            executor = mDirectExecutor;
        }

        // Checked here on the caller's thread for a prompt answer, and again in SignInTask.run,
        // because destroy() can happen between the post and the run.
        if (mIsDestroyed) {
            LogCore.w(LOG_TAG, "Already destroyed");
            invokeOnFirebaseSignedInError(executor, firebaseSignInListener,
                    PeerError.ErrorType.SIGN_IN_UNEXPECTED, "Already destroyed");
            return;
        }

        if (mAuth == null) {
            invokeOnFirebaseSignedInError(executor, firebaseSignInListener,
                    PeerError.ErrorType.SIGN_IN_UNEXPECTED, "auth initialize failed");
            return;
        }

        // The real work happens on the main thread, where SignInTask.run hands the request to
        // mInternalState.signIn.
        mHandler.post(new SignInTask(accountIdToken, executor, firebaseSignInListener));
    }

    /**
     * Reached from INIT, SIGNED_OUT and SIGN_EXPIRED. SIGN_IN is set first so requests that arrive
     * during the network call are parked. With no current user a fresh credential sign-in is made;
     * with an existing, typically expired user it reauthenticates, which keeps the same Firebase
     * user.
     */
    @MainThread
    private void startSignIn(@NonNull final SignInTask signInTask) {
        LogCore.d(LOG_TAG, "signIn: start sign-in");
        setInternalState(InternalState.SIGN_IN);

        // The Google ID token becomes a Firebase credential; no access token is supplied.
        AuthCredential credential = GoogleAuthProvider.getCredential(signInTask.signIdToken, null);
        if (mUser == null) {
            signInWithCredential(signInTask.executor, signInTask.firebaseSignInListener, credential);
        } else {
            signInWithReauthenticate(signInTask.executor, signInTask.firebaseSignInListener, credential);
        }
    }

    @MainThread
    private void signInWithCredential(@NonNull final Executor executor,
            @NonNull final FirebaseSignInListener firebaseSignInListener, @NonNull AuthCredential credential) {

        // Without an explicit executor, the Tasks API delivers this completion on the main thread,
        // which is what the @MainThread handler expects.
        OnCompleteListener<AuthResult> onCompleteListener = new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                onCompleteSignIn(task, executor, firebaseSignInListener);
            }
        };

        mAuth.signInWithCredential(credential).addOnCompleteListener(onCompleteListener);
    }

    @MainThread
    private void signInWithReauthenticate(@NonNull final Executor executor,
            @NonNull final FirebaseSignInListener firebaseSignInListener, @NonNull final AuthCredential credential) {

        // ERROR_USER_MISMATCH means the Google token belongs to a different account than mUser.
        // The code then signs out locally and does a fresh credential sign-in, and the state stays
        // SIGN_IN so other requests keep waiting.
        OnCompleteListener<Void> onCompleteListener = new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (isErrorUserMismatch(task)) {
                    // try another method

                    if (mIsDestroyed) {
                        LogCore.w(LOG_TAG, "Already destroyed");
                        invokeOnFirebaseSignedInError(executor, firebaseSignInListener,
                                PeerError.ErrorType.SIGN_IN_UNEXPECTED, "Already destroyed");
                        return;
                    }

                    LogCore.d(LOG_TAG, "reauthenticate was failed by " + ERROR_CODE_ERROR_USER_MISMATCH + ", try signInWithCredential");
                    // Clears FirebaseAuth's current user so the credential sign-in establishes the
                    // other account. The resulting auth-state change nulls mUser, and SIGN_IN
                    // otherwise ignores it, so a failure of the new sign-in ends in SIGNED_OUT.
                    mAuth.signOut();
                    signInWithCredential(executor, firebaseSignInListener, credential);
                } else {
                    onCompleteReauthenticate(task, executor, firebaseSignInListener);
                }
            }
        };

        mUser.reauthenticate(credential).addOnCompleteListener(onCompleteListener);
    }

    /**
     * Turns the credential sign-in result into uid or PeerError, picks the next state, tells the
     * caller, and then releases the parked tasks.
     */
    @MainThread
    private void onCompleteSignIn(@NonNull Task<AuthResult> task,
            @NonNull Executor executor, @NonNull FirebaseSignInListener firebaseSignInListener) {

        final boolean isSucceed = task.isSuccessful();
        LogCore.d(LOG_TAG, "signInWithCredential onComplete: " + isSucceed);

        // When destroyed, the caller still gets an error, but state and queue are left alone;
        // destroy() has already posted the queue clear.
        if (mIsDestroyed) {
            LogCore.w(LOG_TAG, "Already destroyed");
            invokeOnFirebaseSignedInError(executor, firebaseSignInListener,
                    PeerError.ErrorType.SIGN_IN_UNEXPECTED, "Already destroyed");
            return;
        }

        PeerError peerError = null;
        String uid = null;
        if (isSucceed) {
            // Only mUid is set here; mUser follows from onAuthStateChanged, which assigns it in
            // every state.
            mUid = task.getResult().getUser().getUid();
            uid = mUid;
        } else {
            peerError = handleSignInFailed(task.getException());
        }

        // Only logged; the method carries on and overwrites the state below.
        if (mInternalState != InternalState.SIGN_IN) {
            LogCore.e(LOG_TAG, "logic error: unexpected InternalState: " + mInternalState);
        }

        // For example, an invalid-credential rejection while mUser still holds the old user gives
        // SIGN_EXPIRED, so a later signOut is refused with SIGN_OUT_NEED_SIGN_IN until a sign-in
        // succeeds.
        if (peerError == null) {
            setInternalState(InternalState.SIGNED_IN);
        } else if (mUser != null) {
            setInternalState(InternalState.SIGN_EXPIRED);
        } else {
            setInternalState(InternalState.SIGNED_OUT);
        }

        // The listener goes first. The parked tasks are posted, so they run after this method
        // returns and see the state set above.
        invokeOnFirebaseSignedIn(executor, firebaseSignInListener, uid, peerError);
        transactWaitingMessages();
    }

    /**
     * Same outcome handling as onCompleteSignIn, but reauthenticate yields no AuthResult, so the
     * uid is read from mUser.
     */
    @MainThread
    private void onCompleteReauthenticate(@NonNull Task<Void> task,
            @NonNull Executor executor, @NonNull FirebaseSignInListener firebaseSignInListener) {

        final boolean isSucceed = task.isSuccessful();
        LogCore.d(LOG_TAG, "reauthenticate onComplete: " + isSucceed);

        if (mIsDestroyed) {
            LogCore.w(LOG_TAG, "Already destroyed");
            invokeOnFirebaseSignedInError(executor, firebaseSignInListener,
                    PeerError.ErrorType.SIGN_IN_UNEXPECTED, "Already destroyed");
            return;
        }

        PeerError peerError = null;
        String uid = null;
        if (isSucceed) {
            if (mUser != null) {
                mUid = mUser.getUid();
                uid = mUid;
            } else {
                // A successful reauthentication with mUser already null means an auth-state change
                // cleared the user in between, so it is reported as unexpected rather than as
                // success.
                peerError = new PeerError(PeerError.ErrorType.SIGN_IN_UNEXPECTED, "sign out just after sign in(?)");
            }
        } else {
            peerError = handleReauthenticateFailed(task.getException());
        }

        if (mInternalState != InternalState.SIGN_IN) {
            LogCore.e(LOG_TAG, "logic error: unexpected InternalState: " + mInternalState);
        }

        if (peerError == null) {
            setInternalState(InternalState.SIGNED_IN);
        } else if (mUser != null) {
            setInternalState(InternalState.SIGN_EXPIRED);
        } else {
            setInternalState(InternalState.SIGNED_OUT);
        }

        invokeOnFirebaseSignedIn(executor, firebaseSignInListener, uid, peerError);
        transactWaitingMessages();
    }

    /**
     * Maps a credential sign-in failure to a PeerError type. For example,
     * FirebaseAuthInvalidUserException with ERROR_USER_DISABLED gives SIGN_IN_INVALID_ACCOUNT, the
     * same class with any other code gives SIGN_IN_INVALID_TOKEN, and a collision gives
     * SIGN_IN_INVALID_ACCOUNT. A non-auth exception gives SIGN_IN_UNEXPECTED with its message, and
     * a missing exception gives SIGN_IN_UNEXPECTED with a null message.
     */
    private static PeerError handleSignInFailed(Exception exception) {
        LogCore.w(LOG_TAG, "Firebase sign in failed: " + toStringFromException(exception));

        PeerError.ErrorType type;
        String message;
        if (exception == null) {
            LogCore.e(LOG_TAG, "Task is completed and failed but no exception");
            type = PeerError.ErrorType.SIGN_IN_UNEXPECTED;
            message = null;
        } else if (exception instanceof FirebaseAuthException) {
            FirebaseAuthException firebaseException = (FirebaseAuthException)exception;
            String errorCode = firebaseException.getErrorCode();

            if (firebaseException instanceof FirebaseAuthInvalidUserException) {
                if (ERROR_CODE_USER_DISABLED.equals(errorCode)
                        || ERROR_CODE_USER_NOT_FOUND.equals(errorCode)) {
                    type = PeerError.ErrorType.SIGN_IN_INVALID_ACCOUNT;
                } else {
                    type = PeerError.ErrorType.SIGN_IN_INVALID_TOKEN;
                }
            } else if (firebaseException instanceof FirebaseAuthInvalidCredentialsException) {
                type = PeerError.ErrorType.SIGN_IN_INVALID_TOKEN;
            } else if (firebaseException instanceof FirebaseAuthUserCollisionException) {
                type = PeerError.ErrorType.SIGN_IN_INVALID_ACCOUNT;
            } else {
                type = PeerError.ErrorType.SIGN_IN_UNEXPECTED;
            }
            message = exception.getMessage();
        } else {
            type = PeerError.ErrorType.SIGN_IN_UNEXPECTED;
            message = exception.getMessage();
        }

        return new PeerError(type, message);
    }

    /**
     * Same mapping as handleSignInFailed, except that FirebaseAuthUserCollisionException has no
     * branch of its own and falls through to SIGN_IN_UNEXPECTED.
     */
    private static PeerError handleReauthenticateFailed(Exception exception) {
        LogCore.w(LOG_TAG, "Firebase sign in failed: " + toStringFromException(exception));

        PeerError.ErrorType type;
        String message;
        if (exception == null) {
            LogCore.e(LOG_TAG, "Task is completed and failed but no exception");
            type = PeerError.ErrorType.SIGN_IN_UNEXPECTED;
            message = null;
        } else if (exception instanceof FirebaseAuthException) {
            FirebaseAuthException firebaseException = (FirebaseAuthException)exception;
            String errorCode = firebaseException.getErrorCode();

            if (firebaseException instanceof FirebaseAuthInvalidUserException) {
                if (ERROR_CODE_USER_DISABLED.equals(errorCode)
                        || ERROR_CODE_USER_NOT_FOUND.equals(errorCode)) {
                    type = PeerError.ErrorType.SIGN_IN_INVALID_ACCOUNT;
                } else {
                    type = PeerError.ErrorType.SIGN_IN_INVALID_TOKEN;
                }
            } else if (firebaseException instanceof FirebaseAuthInvalidCredentialsException) {
                type = PeerError.ErrorType.SIGN_IN_INVALID_TOKEN;
            } else {
                type = PeerError.ErrorType.SIGN_IN_UNEXPECTED;
            }
            message = exception.getMessage();
        } else {
            type = PeerError.ErrorType.SIGN_IN_UNEXPECTED;
            message = exception.getMessage();
        }
        return new PeerError(type, message);
    }

    /**
     * True only for a failed task whose exception is a FirebaseAuthException carrying the mismatch
     * code; a null exception fails the instanceof test and gives false.
     */
    private static boolean isErrorUserMismatch(Task<Void> task) {
        if (task.isSuccessful()) {
            return false;
        }

        Exception exception = task.getException();
        if (exception instanceof FirebaseAuthException) {
            FirebaseAuthException firebaseException = (FirebaseAuthException)exception;
            if (ERROR_CODE_ERROR_USER_MISMATCH.equals(firebaseException.getErrorCode())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Every sign-in result reaches the caller through its executor. With mDirectExecutor the
     * listener has already run when this returns, so callers place it just before the final
     * state-dependent steps.
     */
    private static void invokeOnFirebaseSignedIn(@NonNull Executor executor,
            @NonNull final FirebaseSignInListener firebaseSignInListener,
            @Nullable final String uid, @Nullable final PeerError peerError) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                firebaseSignInListener.onFirebaseSignedIn(uid, peerError);
            }
        });
    }

    /**
     * Failure shorthand: the uid is always null and the PeerError is built from the type and text.
     */
    private static void invokeOnFirebaseSignedInError(@NonNull Executor executor,
            @NonNull final FirebaseSignInListener firebaseSignInListener,
            @NonNull final PeerError.ErrorType errorType, @Nullable final String errorInfo) {

        invokeOnFirebaseSignedIn(executor, firebaseSignInListener, null, new PeerError(errorType, errorInfo));
    }

    /**
     * signOut current sign-in state.
     * onFirebaseSignedOut will be called after sign-out result is determined.
     * If the result is SIGN_OUT_NEED_SIGN_IN, signIn must be called before signing out again.
     *
     * @param executor to run the listener on.
     *                 If null, the listener is run directly on the thread that delivers the result.
     * @param firebaseSignOutListener to get result of sign-out.
     */
    void signOut(@Nullable final Executor executor, @NonNull final FirebaseSignOutListener firebaseSignOutListener) {
        // A null executor falls back to running the listener directly.
        Executor realExecutor = executor == null ? mDirectExecutor : executor;
        signOutCommon(new SignOutTask(realExecutor, firebaseSignOutListener));
    }

    /**
     * signOutSimply
     *
     * Does not delete the FirebaseUser; only signs out of the local FirebaseAuth.
     *
     * @param executor for callback
     * @param firebaseSignOutListener for callback
     */
    void signOutSimply(@Nullable final Executor executor, @NonNull final FirebaseSignOutListener firebaseSignOutListener) {
        // Same executor fallback as signOut; only the task type differs, and that routes to
        // signOutSimply in the state machine.
        Executor realExecutor = executor == null ? mDirectExecutor : executor;
        signOutCommon(new SignOutSimplyTask(realExecutor, firebaseSignOutListener));
    }

    /**
     * There is no listener. Only CHECK_SIGN and SIGN_EXPIRED act on it, by forcing a token fetch;
     * every other state ignores it.
     */
    void refreshToken() {
        if (mIsDestroyed) {
            LogCore.w(LOG_TAG, "Already destroyed");
            return;
        }
        mHandler.post(new RefreshTokenTask());
    }

    /**
     * Shared by both sign-out variants. BasicSignOutTask.run checks mIsDestroyed again on the main
     * thread before handing off to the subclass.
     */
    private void signOutCommon(@NonNull BasicSignOutTask signOutTask) {
        if (mIsDestroyed) {
            LogCore.w(LOG_TAG, "Already destroyed");
            invokeOnFirebaseSignedOut(signOutTask.executor, signOutTask.firebaseSignOutListener,
                    new PeerError(PeerError.ErrorType.SIGN_OUT_FAILED, "Already destroyed"));
            return;
        }
        mHandler.post(signOutTask);
    }

    /**
     * Reached from INIT, SIGNED_IN and SIGNED_OUT. With a user present it deletes the Firebase
     * account and holds SIGN_OUT until the deletion completes; with none it finishes at once.
     */
    @MainThread
    private void startSignOut(@NonNull final SignOutTask signOutTask) {
        if (mUser != null) {
            LogCore.d(LOG_TAG, "signOut: start user delete");
            setInternalState(InternalState.SIGN_OUT);

            OnCompleteListener<Void> onCompleteListener = new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    onCompleteUserDelete(task, signOutTask.executor, signOutTask.firebaseSignOutListener);
                }
            };
            // Deletion can need a recent login or find the user already gone; onCompleteUserDelete
            // sorts these outcomes into states.
            mUser.delete().addOnCompleteListener(onCompleteListener);
        } else {
            LogCore.d(LOG_TAG, "signOut: run signOut only");

            // There is no user to delete, so the local sign-out completes synchronously: the state
            // is set, the listener is told of success, and the parked tasks are reposted.
            setInternalState(InternalState.SIGNED_OUT);

            if (mAuth != null) {
                mAuth.signOut();
            }
            mUid = null;

            // right now because there is no user
            invokeOnFirebaseSignedOut(signOutTask.executor, signOutTask.firebaseSignOutListener, null);
            transactWaitingMessages();
        }
    }

    /**
     * Deletion succeeded, or the user was found already gone: both are treated as success. A stale
     * login (exception class or message text) gives SIGN_OUT_NEED_SIGN_IN; anything else gives
     * SIGN_OUT_FAILED. Every error keeps mUser, so the next signIn takes the reauthenticate path.
     */
    @MainThread
    private void onCompleteUserDelete(@NonNull Task<Void> task, @NonNull Executor executor,
            @NonNull FirebaseSignOutListener firebaseSignOutListener) {

        final boolean isSucceed = task.isSuccessful();
        LogCore.d(LOG_TAG, "FirebaseUser delete onComplete: " + isSucceed);

        // When destroyed the caller gets SIGN_OUT_FAILED, and the state and queue are left
        // untouched.
        if (mIsDestroyed) {
            LogCore.w(LOG_TAG, "Already destroyed");
            invokeOnFirebaseSignedOut(executor, firebaseSignOutListener,
                    new PeerError(PeerError.ErrorType.SIGN_OUT_FAILED, "Already destroyed"));
            return;
        }

        PeerError peerError = null;
        if (isSucceed) {
            // A successful delete() also signs the user out of FirebaseAuth, so only the local
            // fields are cleared here.
            mUser = null;
            mUid = null;
        } else {
            Exception exception = task.getException();

            LogCore.w(LOG_TAG, "FirebaseUser delete failed: " + exception);

            // An invalid user means the account is already gone on the server, so the outcome
            // counts as a completed sign-out after a local signOut.
            if (exception instanceof FirebaseAuthInvalidUserException) {
                // skip delete
                if (mAuth != null) {
                    mAuth.signOut();
                }
                mUser = null;
                mUid = null;
            } else if (exception instanceof FirebaseAuthRecentLoginRequiredException) {
                peerError = new PeerError(PeerError.ErrorType.SIGN_OUT_NEED_SIGN_IN, "sign out needs to reauthenticate");
            } else if (exception instanceof FirebaseException) {
                String internalMessage = exception.getMessage();

                if (internalMessage != null) {
                    // For example, a message containing CREDENTIAL_TOO_OLD_LOGIN_AGAIN gets the
                    // same SIGN_OUT_NEED_SIGN_IN as FirebaseAuthRecentLoginRequiredException; a
                    // message containing USER_NOT_FOUND is treated like the invalid-user case
                    // above.
                    if (internalMessage.contains(INTERNAL_CODE_CREDENTIAL_TOO_OLD_LOGIN_AGAIN)) {
                        peerError = new PeerError(PeerError.ErrorType.SIGN_OUT_NEED_SIGN_IN, "sign out needs to reauthenticate");
                    } else if (internalMessage.contains(INTERNAL_CODE_USER_NOT_FOUND)) {
                        // skip delete
                        if (mAuth != null) {
                            mAuth.signOut();
                        }
                        mUser = null;
                        mUid = null;
                    } else {
                        peerError = new PeerError(PeerError.ErrorType.SIGN_OUT_FAILED, internalMessage);
                    }
                } else {
                    peerError = new PeerError(PeerError.ErrorType.SIGN_OUT_FAILED, "sign out error");
                }
            } else {
                // The exception can be null for a failed task, so a generic text stands in for its
                // message.
                peerError = new PeerError(PeerError.ErrorType.SIGN_OUT_FAILED, exception != null ? exception.getMessage() : "sign out error");
            }
        }

        if (mInternalState != InternalState.SIGN_OUT) {
            LogCore.e(LOG_TAG, "logic error: unexpected InternalState: " + mInternalState);
        }

        // Both error branches land in SIGN_EXPIRED. The user remains, so signOut is then refused
        // at once until a sign-in succeeds, while signOutSimply can still forget the user locally.
        if (peerError == null) {
            setInternalState(InternalState.SIGNED_OUT);
        } else if (peerError.type == PeerError.ErrorType.SIGN_OUT_NEED_SIGN_IN) {
            setInternalState(InternalState.SIGN_EXPIRED);
        } else {
            LogCore.d(LOG_TAG, "temporary sign-in expired on fail");
            setInternalState(InternalState.SIGN_EXPIRED);
        }

        invokeOnFirebaseSignedOut(executor, firebaseSignOutListener, peerError);
        transactWaitingMessages();
    }

    /**
     * Every sign-out result reaches the caller through its executor; a null error means success.
     */
    private static void invokeOnFirebaseSignedOut(@NonNull Executor executor,
            @NonNull final FirebaseSignOutListener firebaseSignOutListener,
            @Nullable final PeerError peerError) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                firebaseSignOutListener.onFirebaseSignedOut(peerError);
            }
        });
    }

    /**
     * getSignInSync
     *
     * Gets the Firebase uid of the last successful sign-in.
     *
     * If SIGN_EXPIRED or for another reason that can't validate user information, does not return uid.
     *
     * Current Limitation : when in check-sign: this will wait for finish of check-sign
     *
     * @param executor to run the listener on.
     *                 If null, the listener is run directly on the thread that delivers the result.
     * @param firebaseSignInListener to get result of sign-in.
     */
    void getSignInSync(@Nullable Executor executor, @NonNull FirebaseSignInListener firebaseSignInListener) {
        // Resolved before the destroyed check so that even the early answer respects the caller's
        // executor choice.
        if (executor == null) {
            executor = mDirectExecutor;
        }

        if (mIsDestroyed) {
            LogCore.w(LOG_TAG, "Already destroyed");
            // When destroyed this early answer is uid null with no error, the same as "not signed
            // in". A task that finds the manager destroyed only after posting answers
            // SIGN_IN_UNEXPECTED instead.
            invokeOnFirebaseSignedIn(executor, firebaseSignInListener, null, null);
            return;
        }

        // Without FirebaseAuth the answer is also null/null, not an error.
        if (mAuth == null) {
            invokeOnFirebaseSignedIn(executor, firebaseSignInListener, null, null);
            return;
        }

        // The current InternalState decides: answer now (INIT, SIGNED_IN, SIGNED_OUT,
        // SIGN_EXPIRED), or park until the pending operation settles.
        mHandler.post(new GetSignInSyncTask(executor, firebaseSignInListener));
    }

    /**
     * startSignOutSimply:
     *
     * Forgets the current user, signs out locally and moves to SIGNED_OUT.
     *
     * @param signOutSimplyTask for callback
     */
    @MainThread
    void startSignOutSimply(@NonNull SignOutSimplyTask signOutSimplyTask) {
        // Reached from SIGNED_IN and SIGN_EXPIRED. It forgets the user locally without deleting
        // the Firebase account, and sets SIGNED_OUT before the tasks are reposted so they see it.
        setInternalState(InternalState.SIGNED_OUT);

        mUser = null;
        mUid = null;

        // Does the FirebaseAuth sign-out and the success callback; the parked tasks are reposted
        // afterwards.
        startSignOutSimplyJustInCase(signOutSimplyTask);
        transactWaitingMessages();
    }

    /**
     * Used alone in INIT and SIGNED_OUT, where no user is expected. It still signs FirebaseAuth
     * out in case it holds one, and changes neither state nor queue.
     */
    @MainThread
    void startSignOutSimplyJustInCase(@NonNull SignOutSimplyTask signOutSimplyTask) {
        if (mAuth != null) {
            mAuth.signOut();
        }
        invokeOnFirebaseSignedOut(signOutSimplyTask.executor, signOutSimplyTask.firebaseSignOutListener, null);
    }

    /**
     * notifyAuthTokenError
     *
     * Handled by the current InternalState; only SIGNED_IN re-checks the token.
     */
    void notifyAuthTokenError() {
        // Only SIGNED_IN overrides notifyAuthTokenError, forcing a token refresh; the other states
        // fall back to the base method, which only logs.
        if (mIsDestroyed) {
            LogCore.w(LOG_TAG, "Already destroyed");
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again because destroy() can run on another thread after this post.
                if (mIsDestroyed) {
                    LogCore.w(LOG_TAG, "Already destroyed");
                } else {
                    mInternalState.notifyAuthTokenError(FirebaseAuthManager.this);
                }
            }
        });
    }

    /**
     * getStateSync
     *
     * if already destroyed, state will be null
     *
     * @param executor to run the listener on.
     *                 If null, the listener is run directly on the thread that delivers the result.
     * @param getStateListener to get result of Firebase auth state.
     */
    void getStateSync(@Nullable Executor executor, @NonNull GetStateListener getStateListener) {
        // Null executor means direct invocation, as in the other entry points.
        if (executor == null) {
            executor = mDirectExecutor;
        }

        if (mIsDestroyed) {
            LogCore.w(LOG_TAG, "Already destroyed");
            invokeOnGetFirebaseAuthState(executor, getStateListener, null);
            return;
        }

        // Answered at once in stable states; parked while sign-in, sign-out or a token check is
        // pending.
        mHandler.post(new GetStateSyncTask(executor, getStateListener));
    }

    private static void invokeOnGetFirebaseAuthState(@NonNull Executor executor,
            @NonNull final GetStateListener getStateListener, @Nullable final State state) {

        // Logged before dispatch, so the log shows the answer even if the executor runs it later.
        LogCore.d(LOG_TAG, "invokeOnGetFirebaseAuthState: State=" + state);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                getStateListener.onGetFirebaseAuthState(state);
            }
        });
    }

    /**
     * The flag is set first so tasks still queued or posted later bail out. Pending posted tasks
     * are dropped, and their listeners are never called. The parked list is cleared by a posted
     * task, so it is only ever touched on the main thread.
     */
    void destroy() {
        mIsDestroyed = true;
        if (mAuth != null) {
            mAuth.removeAuthStateListener(this);
        }
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mWaitingMessages.clear();
            }
        });
    }

    /**
     * mUser is refreshed before the destroyed check, so it follows FirebaseAuth even after
     * destroy(); only the state transition is skipped.
     */
    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
        mUser = firebaseAuth.getCurrentUser();
        String uid = mUser != null ? mUser.getUid() : null;
        LogCore.d(LOG_TAG, "onAuthStateChanged: InternalState=" + mInternalState + " uid=" + uid);

        if (mIsDestroyed) {
            LogCore.w(LOG_TAG, "Already destroyed");
            return;
        }

        mInternalState.onAuthStateChanged(FirebaseAuthManager.this);
    }

    /**
     * Defaults notifyOnError to true, so losing Google Play Services with a fetch in flight is
     * reported to mFirebaseSignInListener.
     */
    @MainThread
    private void checkUserToken(boolean forceRefresh) {
        checkUserToken(forceRefresh, true);
    }

    /***
     *
     * checkUserToken
     * Check the user's id token, unless Google Play Services is unavailable.
     *
     * @param forceRefresh : true means force to refresh the token, false means try to get token from cache.
     * @param notifyOnError : true means notify the listener when Google Play Services is not available.
     */
    @MainThread
    private void checkUserToken(boolean forceRefresh, boolean notifyOnError) {
        // Always enters CHECK_SIGN, even when a fetch is already pending. With Google Play
        // Services available it starts a fetch only if none is pending. Otherwise it drops any
        // pending fetch and aborts; with nothing pending it stays in CHECK_SIGN, and the parked
        // tasks wait for a later call.
        LogCore.d(LOG_TAG, "checkUserToken");
        setInternalState(InternalState.CHECK_SIGN);

        if (isGooglePlayServicesAvailable()) {
            if (mGetIdTokenGoogleTask != null) {
                LogCore.d(LOG_TAG, "ongoing current get token task");
            } else {
                startCheckUserToken(forceRefresh);
            }
            return;
        }

        if (mGetIdTokenGoogleTask != null) {
            // Nulling the field first makes the pending task's completion callback ignore its
            // result through the identity check in startCheckUserToken.
            mGetIdTokenGoogleTask = null;
            abortGetToken();
            if (notifyOnError) {
                // For example, signOutSimply parked during CHECK_SIGN passes notifyOnError false:
                // the pending fetch is dropped, abortGetToken settles the state and reposts the
                // queue, and no Play Services error reaches this listener.
                mFirebaseSignInListener.onFirebaseSignedIn(null, new PeerError(PeerError.ErrorType.GOOGLE_PLAY_SERVICES_ERROR, "Google Play Services is not available"));
            }
        } else {
            // skip get token task
            LogCore.d(LOG_TAG, "Defer get token task until Google Play Services available");
        }
    }

    /**
     * Needs mUser non-null. getIdToken may return an already-completed task, for example when a
     * cached token is used without forceRefresh, and that one is handled inline without being
     * stored.
     */
    @MainThread
    private void startCheckUserToken(boolean forceRefresh) {
        LogCore.d(LOG_TAG, "startCheckUserToken");

        final Task<GetTokenResult> task = mUser.getIdToken(forceRefresh);
        if (task.isComplete()) {
            mGetIdTokenGoogleTask = null;
            handleGetTokenResult(task);
            return;
        }

        mGetIdTokenGoogleTask = task;
        task.addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<GetTokenResult> task) {

                // If checkUserToken dropped this task, or a newer fetch replaced it, the result is
                // discarded and the state is left to whoever owns the current task.
                if (mGetIdTokenGoogleTask == task) {
                    mGetIdTokenGoogleTask = null;

                    handleGetTokenResult(task);
                }
            }
        });
    }

    /**
     * Settles CHECK_SIGN. Success with a user gives SIGNED_IN, and mFirebaseSignInListener hears
     * only about a uid change: if mUid was null and mUser's uid is u1, it gets (u1, null), and a
     * repeat check for u1 sends nothing.
     */
    @MainThread
    private void handleGetTokenResult(@NonNull final Task<GetTokenResult> task) {
        String prevUid;

        if (mIsDestroyed) {
            LogCore.w(LOG_TAG, "Already destroyed");
            return;
        }

        if (task.isSuccessful()) {
            LogCore.d(LOG_TAG, "GetTokenResult: success");

            if (mUser != null) {
                setInternalState(InternalState.SIGNED_IN);
                prevUid = mUid;
                mUid = mUser.getUid();
                if (!TextUtils.equals(prevUid, mUid)) {
                    mFirebaseSignInListener.onFirebaseSignedIn(mUid, null);
                }
            } else {
                setInternalState(InternalState.SIGNED_OUT);
                LogCore.w(LOG_TAG, "user becomes invalid : old uid=" + mUid);
                mUid = null;
                mFirebaseSignInListener.onFirebaseSignedIn(null/*uid*/, new PeerError(PeerError.ErrorType.SIGN_IN_INVALID_TOKEN, "user auth was expired"));
            }
        } else {
            // An invalid user, or a message containing USER_NOT_FOUND, forgets the user and ends
            // in SIGNED_OUT. Any other failure keeps the user and ends in SIGN_EXPIRED. Both
            // report SIGN_IN_INVALID_TOKEN.
            Exception exception = task.getException();
            LogCore.d(LOG_TAG, "GetTokenResult: fail : " + toStringFromException(exception));

            prevUid = mUid;
            if (exception instanceof FirebaseAuthInvalidUserException) {
                // user is no longer valid
                if (mAuth != null) {
                    mAuth.signOut();
                }
                mUser = null;
                mUid = null;
            } else if (exception instanceof FirebaseException) {
                String internalCode = exception.getMessage();
                if (internalCode != null && internalCode.contains(INTERNAL_CODE_USER_NOT_FOUND)) {
                    // user is no longer valid
                    if (mAuth != null) {
                        mAuth.signOut();
                    }
                    mUser = null;
                    mUid = null;
                }
            }

            if (mUser != null) {
                setInternalState(InternalState.SIGN_EXPIRED);
            } else {
                setInternalState(InternalState.SIGNED_OUT);
                LogCore.w(LOG_TAG, "user becomes invalid : old uid=" + prevUid);
            }

            mFirebaseSignInListener.onFirebaseSignedIn(null/*uid*/, new PeerError(PeerError.ErrorType.SIGN_IN_INVALID_TOKEN, "user auth was expired"));
        }

        // Reposts the tasks parked during CHECK_SIGN; they now run against the settled state.
        transactWaitingMessages();
    }

    /**
     * Leaves CHECK_SIGN without a token result: SIGN_EXPIRED if a user is still present,
     * SIGNED_OUT otherwise, and then the parked tasks are released.
     */
    @MainThread
    private void abortGetToken() {
        LogCore.d(LOG_TAG, "abortGetToken");
        if (mIsDestroyed) {
            LogCore.w(LOG_TAG, "Already destroyed");
            return;
        }

        if (mUser != null) {
            setInternalState(InternalState.SIGN_EXPIRED);
        } else {
            setInternalState(InternalState.SIGNED_OUT);
            LogCore.w(LOG_TAG, "user becomes invalid : old uid=" + mUid);
        }

        transactWaitingMessages();
    }

    /**
     * The single place the state changes. It does not touch the queue; callers that end an
     * operation repost the tasks themselves.
     */
    @MainThread
    private void setInternalState(InternalState internalState) {
        LogCore.d(LOG_TAG, "setInternalState: " + mInternalState + " -> " + internalState);
        mInternalState = internalState;
    }

    /**
     * Appends the Firebase error code for auth exceptions, so logs show both the class and the
     * code.
     */
    private static String toStringFromException(Exception exception) {
        if (exception == null) {
            return "null";
        }
        if (exception instanceof FirebaseAuthException) {
            return exception.toString() + " [ " + ((FirebaseAuthException)exception).getErrorCode() + " ]";
        }
        return exception.toString();
    }

    /**
     * Called only from the state constants for requests that arrive while an operation is pending.
     */
    @MainThread
    private void addToWaitingMessages(@NonNull Runnable task) {
        mWaitingMessages.add(task);
    }

    /**
     * Posts instead of running inline, so each task runs after the current handler returns, with
     * the state already final. A task that again meets a waiting state is parked again.
     */
    @MainThread
    private void transactWaitingMessages() {
        for (Runnable task : mWaitingMessages) {
            mHandler.post(task);
        }
        mWaitingMessages.clear();
    }

    /**
     * Any result other than ConnectionResult.SUCCESS, including one that needs an update, counts
     * as unavailable and is logged with its readable error string.
     */
    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int result = googleApiAvailability.isGooglePlayServicesAvailable(mContext);
        if (result == ConnectionResult.SUCCESS) {
            return true;
        } else {
            LogCore.w(LOG_TAG, "Google Play Services is not available: " + googleApiAvailability.getErrorString(result));
            return false;
        }
    }

    /**
     * Each constant decides per request whether to act, answer at once, or park the task; the
     * transient states SIGN_IN, SIGN_OUT and CHECK_SIGN park nearly everything until their
     * completion handler moves the state on.
     */
    private enum InternalState {
        /**
         * State before any sign-in or auth-state check. Queries answer as signed out, and an
         * auth-state change that shows a cached user starts a forced token check.
         */
        INIT {
            @Override
            void signIn(@NonNull FirebaseAuthManager authManager, @NonNull SignInTask signInTask) {
                // expected authManager.mUser == null && authManager.mUid == null
                authManager.startSignIn(signInTask);
            }

            @Override
            void signOut(@NonNull FirebaseAuthManager authManager, @NonNull SignOutTask signOutTask) {
                // expected authManager.mUser == null && authManager.mUid == null
                authManager.startSignOut(signOutTask);
            }

            @Override
            void signOutSimply(@NonNull FirebaseAuthManager authManager, @NonNull SignOutSimplyTask signOutSimplyTask) {
                authManager.startSignOutSimplyJustInCase(signOutSimplyTask);
            }

            @Override
            void getSignInSync(@NonNull FirebaseAuthManager authManager, @NonNull GetSignInSyncTask getSignInSyncTask) {
                invokeOnFirebaseSignedIn(getSignInSyncTask.executor, getSignInSyncTask.firebaseSignInListener, null, null);
            }

            @Override
            void getStateSync(@NonNull FirebaseAuthManager authManager, @NonNull GetStateSyncTask getStateSyncTask) {
                invokeOnGetFirebaseAuthState(getStateSyncTask.executor, getStateSyncTask.getStateListener, State.SIGNED_OUT);
            }

            @Override
            void onAuthStateChanged(@NonNull FirebaseAuthManager authManager) {
                // expected if mUser == null, do nothing
                if (authManager.mUser != null) {
                    authManager.checkUserToken(true);
                }
            }

            @Override
            void refreshToken(@NonNull FirebaseAuthManager authManager) {
                // do nothing
            }
        },
        /**
         * A credential sign-in or reauthentication is in flight. A second sign-in is rejected at
         * once with SIGN_IN_REDUNDANT; every other request waits.
         */
        SIGN_IN {
            @Override
            void signIn(@NonNull FirebaseAuthManager authManager, @NonNull SignInTask signInTask) {
                LogCore.d(LOG_TAG, "signIn: Already sign-in now");
                invokeOnFirebaseSignedInError(signInTask.executor, signInTask.firebaseSignInListener,
                        PeerError.ErrorType.SIGN_IN_REDUNDANT, "Already sign-in now");

                // Reposts parked tasks; any that still find SIGN_IN are parked again when they
                // run.
                authManager.transactWaitingMessages();
            }

            @Override
            void signOut(@NonNull FirebaseAuthManager authManager, @NonNull SignOutTask signOutTask) {
                LogCore.d(LOG_TAG, "signOut: Wait for finish of sign-in");
                authManager.addToWaitingMessages(signOutTask);
            }

            @Override
            void signOutSimply(@NonNull FirebaseAuthManager authManager, @NonNull SignOutSimplyTask signOutSimplyTask) {
                LogCore.d(LOG_TAG, "signOutSimply: Wait for finish of sign-in");
                authManager.addToWaitingMessages(signOutSimplyTask);
            }

            @Override
            void getSignInSync(@NonNull FirebaseAuthManager authManager, @NonNull GetSignInSyncTask getSignInSyncTask) {
                LogCore.d(LOG_TAG, "getSignInSync: Wait for finish of sign-in");
                authManager.addToWaitingMessages(getSignInSyncTask);
            }

            @Override
            void getStateSync(@NonNull FirebaseAuthManager authManager, @NonNull GetStateSyncTask getStateSyncTask) {
                LogCore.d(LOG_TAG, "getStateSync: Wait for finish of sign-in");
                authManager.addToWaitingMessages(getStateSyncTask);
            }

            // Ignored because the sign-in completion handler chooses the next state; mUser is
            // still updated by onAuthStateChanged.
            @Override
            void onAuthStateChanged(@NonNull FirebaseAuthManager authManager) {
                // do nothing
            }

            @Override
            void refreshToken(@NonNull FirebaseAuthManager authManager) {
                // do nothing
            }
        },
        /**
         * The token was verified, or the sign-in succeeded; mUid holds the uid that getSignInSync
         * returns.
         */
        SIGNED_IN {
            @Override
            void signIn(@NonNull FirebaseAuthManager authManager, @NonNull SignInTask signInTask) {
                LogCore.d(LOG_TAG, "signIn: Already signed in");
                if (authManager.mUser == null) {
                    LogCore.e(LOG_TAG, "logic error: user must exist on signed-in");
                }

                invokeOnFirebaseSignedInError(signInTask.executor, signInTask.firebaseSignInListener,
                        PeerError.ErrorType.SIGN_IN_REDUNDANT, "Already signed in");

                authManager.transactWaitingMessages();
            }

            @Override
            void signOut(@NonNull FirebaseAuthManager authManager, @NonNull SignOutTask signOutTask) {
                authManager.startSignOut(signOutTask);
            }

            @Override
            void signOutSimply(@NonNull FirebaseAuthManager authManager, @NonNull SignOutSimplyTask signOutSimplyTask) {
                authManager.startSignOutSimply(signOutSimplyTask);
            }

            @Override
            void getSignInSync(@NonNull FirebaseAuthManager authManager, @NonNull GetSignInSyncTask getSignInSyncTask) {
                invokeOnFirebaseSignedIn(getSignInSyncTask.executor, getSignInSyncTask.firebaseSignInListener, authManager.mUid, null);
            }

            @Override
            void getStateSync(@NonNull FirebaseAuthManager authManager, @NonNull GetStateSyncTask getStateSyncTask) {
                invokeOnGetFirebaseAuthState(getStateSyncTask.executor, getStateSyncTask.getStateListener, State.SIGNED_IN);
            }

            // With a user present it does a cached (non-forced) token check, which still passes
            // through CHECK_SIGN. Without one the user is gone: SIGNED_OUT, and the constructor's
            // listener gets SIGN_IN_INVALID_TOKEN.
            @Override
            void onAuthStateChanged(@NonNull FirebaseAuthManager authManager) {
                if (authManager.mUser != null) {
                    authManager.checkUserToken(false);
                } else {
                    authManager.setInternalState(InternalState.SIGNED_OUT);
                    LogCore.w(LOG_TAG, "user becomes invalid : old uid=" + authManager.mUid);
                    authManager.mUid = null;
                    authManager.mFirebaseSignInListener.onFirebaseSignedIn(null/*uid*/, new PeerError(PeerError.ErrorType.SIGN_IN_INVALID_TOKEN, "user auth was expired"));
                }
            }

            // The only override of the base method: it forces a fresh token instead of only
            // logging.
            @Override
            void notifyAuthTokenError(@NonNull FirebaseAuthManager authManager) {
                if (authManager.mUser == null) {
                    LogCore.e(LOG_TAG, "logic error: user must exist on signed-in");
                    return;
                }
                authManager.checkUserToken(true);
            }

            @Override
            void refreshToken(@NonNull FirebaseAuthManager authManager) {
                // do nothing
            }
        },
        /**
         * A user deletion is in flight. Every request, including a new sign-in, waits for
         * onCompleteUserDelete.
         */
        SIGN_OUT {
            @Override
            void signIn(@NonNull FirebaseAuthManager authManager, @NonNull SignInTask signInTask) {
                LogCore.d(LOG_TAG, "signIn: Wait for finish of sign-out");
                authManager.addToWaitingMessages(signInTask);
            }

            @Override
            void signOut(@NonNull FirebaseAuthManager authManager, @NonNull SignOutTask signOutTask) {
                LogCore.d(LOG_TAG, "signOut: Wait for finish of last sign-out");
                authManager.addToWaitingMessages(signOutTask);
            }

            @Override
            void signOutSimply(@NonNull FirebaseAuthManager authManager, @NonNull SignOutSimplyTask signOutSimplyTask) {
                LogCore.d(LOG_TAG, "signOutSimply: Wait for finish of last sign-out");
                authManager.addToWaitingMessages(signOutSimplyTask);
            }

            @Override
            void getSignInSync(@NonNull FirebaseAuthManager authManager, @NonNull GetSignInSyncTask getSignInSyncTask) {
                LogCore.d(LOG_TAG, "getSignInSync: Wait for finish of sign-out");
                authManager.addToWaitingMessages(getSignInSyncTask);
            }

            @Override
            void getStateSync(@NonNull FirebaseAuthManager authManager, @NonNull GetStateSyncTask getStateSyncTask) {
                LogCore.d(LOG_TAG, "getStateSync: Wait for finish of sign-out");
                authManager.addToWaitingMessages(getStateSyncTask);
            }

            @Override
            void onAuthStateChanged(@NonNull FirebaseAuthManager authManager) {
                // do nothing
            }

            @Override
            void refreshToken(@NonNull FirebaseAuthManager authManager) {
                // do nothing
            }
        },
        /**
         * No user is known; requests act or answer like INIT.
         */
        SIGNED_OUT {
            @Override
            void signIn(@NonNull FirebaseAuthManager authManager, @NonNull SignInTask signInTask) {
                // expected authManager.mUser == null && authManager.mUid == null
                authManager.startSignIn(signInTask);
            }

            @Override
            void signOut(@NonNull FirebaseAuthManager authManager, @NonNull SignOutTask signOutTask) {
                // expected authManager.mUser == null && authManager.mUid == null
                authManager.startSignOut(signOutTask);
            }

            @Override
            void signOutSimply(@NonNull FirebaseAuthManager authManager, @NonNull SignOutSimplyTask signOutSimplyTask) {
                authManager.startSignOutSimplyJustInCase(signOutSimplyTask);
            }

            @Override
            void getSignInSync(@NonNull FirebaseAuthManager authManager, @NonNull GetSignInSyncTask getSignInSyncTask) {
                invokeOnFirebaseSignedIn(getSignInSyncTask.executor, getSignInSyncTask.firebaseSignInListener, null, null);
            }

            @Override
            void getStateSync(@NonNull FirebaseAuthManager authManager, @NonNull GetStateSyncTask getStateSyncTask) {
                invokeOnGetFirebaseAuthState(getStateSyncTask.executor, getStateSyncTask.getStateListener, State.SIGNED_OUT);
            }

            @Override
            void onAuthStateChanged(@NonNull FirebaseAuthManager authManager) {
                // A user appearing while signed out is not trusted until a forced token check
                // succeeds.
                if (authManager.mUser != null) {
                    LogCore.w(LOG_TAG, "(unexpected) signed-in");
                    authManager.checkUserToken(true);
                } else {
                    authManager.mUid = null;
                }
            }

            @Override
            void refreshToken(@NonNull FirebaseAuthManager authManager) {
                // do nothing
            }
        },
        /**
         * A token fetch is pending or deferred. Each request is parked and then kicks
         * checkUserToken; that starts a fetch only when none is pending, or aborts when Google
         * Play Services is gone.
         */
        CHECK_SIGN {
            @Override
            void signIn(@NonNull FirebaseAuthManager authManager, @NonNull SignInTask signInTask) {
                LogCore.d(LOG_TAG, "signIn: Wait for finish of check-sign");
                authManager.addToWaitingMessages(signInTask);
                authManager.checkUserToken(true);
            }

            @Override
            void signOut(@NonNull FirebaseAuthManager authManager, @NonNull SignOutTask signOutTask) {
                LogCore.d(LOG_TAG, "signOut: Wait for finish of check-sign");
                authManager.addToWaitingMessages(signOutTask);
                authManager.checkUserToken(true);
            }

            @Override
            void signOutSimply(@NonNull FirebaseAuthManager authManager, @NonNull SignOutSimplyTask signOutSimplyTask) {
                LogCore.d(LOG_TAG, "signOutSimply: Wait for finish of check-sign");
                authManager.addToWaitingMessages(signOutSimplyTask);
                // Passes notifyOnError false, so a local sign-out that aborts a fetch is not also
                // reported as a sign-in error.
                authManager.checkUserToken(true, false);
            }

            @Override
            void getSignInSync(@NonNull FirebaseAuthManager authManager, @NonNull GetSignInSyncTask getSignInSyncTask) {
                // Unlike the other requests here, getSignInSync does not wait without Google Play
                // Services: it answers GOOGLE_PLAY_SERVICES_ERROR at once.
                if (authManager.isGooglePlayServicesAvailable()) {
                    LogCore.d(LOG_TAG, "getSignInSync: Wait for finish of check-sign");
                    authManager.addToWaitingMessages(getSignInSyncTask);

                    // startCheckUserToken is called directly because the state is already
                    // CHECK_SIGN; the parked task runs once handleGetTokenResult reposts the
                    // queue.
                    if (authManager.mGetIdTokenGoogleTask == null) {
                        // the waiting task runs once the token result is handled
                        authManager.startCheckUserToken(true);
                    }
                } else {
                    if (authManager.mGetIdTokenGoogleTask != null) {
                        authManager.mGetIdTokenGoogleTask = null;
                        // abortGetToken moves the state out of CHECK_SIGN and releases earlier
                        // parked tasks before this caller is answered.
                        authManager.abortGetToken();
                    }

                    invokeOnFirebaseSignedInError(getSignInSyncTask.executor,
                                                  getSignInSyncTask.firebaseSignInListener,
                                                  PeerError.ErrorType.GOOGLE_PLAY_SERVICES_ERROR,
                                                  "Google Play Services is not available");
                }
            }

            @Override
            void getStateSync(@NonNull FirebaseAuthManager authManager, @NonNull GetStateSyncTask getStateSyncTask) {
                LogCore.d(LOG_TAG, "getStateSync: Wait for finish of check-sign");
                authManager.addToWaitingMessages(getStateSyncTask);
                authManager.checkUserToken(true);
            }

            @Override
            void onAuthStateChanged(@NonNull FirebaseAuthManager authManager) {
                // With a user, a forced re-check runs, which starts nothing if a fetch is pending.
                // Without one, and with no fetch pending, it settles as SIGNED_OUT here; with a
                // fetch pending, handleGetTokenResult settles it.
                if (authManager.mUser != null) {
                    authManager.checkUserToken(true);
                } else {
                    if (authManager.mGetIdTokenGoogleTask == null) {
                        authManager.setInternalState(InternalState.SIGNED_OUT);
                        LogCore.w(LOG_TAG, "user becomes invalid : old uid=" + authManager.mUid);
                        authManager.mUid = null;
                        authManager.transactWaitingMessages();
                    } else {
                        // take care of getIdToken
                        LogCore.w(LOG_TAG, "user becomes invalid, take care in getIdToken onComplete");
                    }
                }
            }

            // Forces a fetch, or with Google Play Services unavailable, aborts any pending one.
            @Override
            void refreshToken(@NonNull FirebaseAuthManager authManager) {
                authManager.checkUserToken(true);
            }
        },
        /**
         * A user is still known, but its token could not be verified or deleting it needs a fresh
         * login. A sign-in reauthenticates the existing user, full sign-out is refused, and local
         * sign-out is allowed.
         */
        SIGN_EXPIRED {
            @Override
            void signIn(@NonNull FirebaseAuthManager authManager, @NonNull SignInTask signInTask) {
                // expected authManager.mUser != null
                authManager.startSignIn(signInTask);
            }

            @Override
            void signOut(@NonNull FirebaseAuthManager authManager, @NonNull SignOutTask signOutTask) {
                invokeOnFirebaseSignedOut(signOutTask.executor, signOutTask.firebaseSignOutListener,
                        new PeerError(PeerError.ErrorType.SIGN_OUT_NEED_SIGN_IN, "sign out needs to reauthenticate"));
                // Reposts the queue even though the request is refused, so tasks parked earlier
                // are not left waiting.
                authManager.transactWaitingMessages();
            }

            @Override
            void signOutSimply(@NonNull FirebaseAuthManager authManager, @NonNull SignOutSimplyTask signOutSimplyTask) {
                authManager.startSignOutSimply(signOutSimplyTask);
            }

            @Override
            void getSignInSync(@NonNull FirebaseAuthManager authManager, @NonNull GetSignInSyncTask getSignInSyncTask) {
                LogCore.d(LOG_TAG, "getSignInSync: signed-in but expired");
                invokeOnFirebaseSignedIn(getSignInSyncTask.executor, getSignInSyncTask.firebaseSignInListener, null, new PeerError(PeerError.ErrorType.SIGN_IN_INVALID_TOKEN, "user auth was expired"));
            }

            @Override
            void getStateSync(@NonNull FirebaseAuthManager authManager, @NonNull GetStateSyncTask getStateSyncTask) {
                invokeOnGetFirebaseAuthState(getStateSyncTask.executor, getStateSyncTask.getStateListener, State.SIGN_EXPIRED);
            }

            // The state stays SIGN_EXPIRED either way; a vanished user only clears mUid, and a
            // later signIn then takes the credential path because mUser is null.
            @Override
            void onAuthStateChanged(@NonNull FirebaseAuthManager authManager) {
                if (authManager.mUser != null) {
                    LogCore.d(LOG_TAG, "signed-in but expired");
                } else {
                    LogCore.w(LOG_TAG, "(unexpected) sign-out : old uid=" + authManager.mUid);
                    authManager.mUid = null;
                }
            }

            // A forced check can bring the state back to SIGNED_IN, or move it to SIGNED_OUT if
            // the user turns out to be invalid.
            @Override
            void refreshToken(@NonNull FirebaseAuthManager authManager) {
                LogCore.d(LOG_TAG, "InternalState is " + InternalState.SIGN_EXPIRED);
                authManager.checkUserToken(true);
            }
        };

        @MainThread
        abstract void signIn(@NonNull FirebaseAuthManager authManager, @NonNull SignInTask signInTask);

        @MainThread
        abstract void signOut(@NonNull FirebaseAuthManager authManager, @NonNull SignOutTask signOutTask);

        @MainThread
        abstract void signOutSimply(@NonNull FirebaseAuthManager authManager, @NonNull SignOutSimplyTask signOutSimplyTask);

        @MainThread
        abstract void getSignInSync(@NonNull FirebaseAuthManager authManager, @NonNull GetSignInSyncTask getSignInSyncTask);

        @MainThread
        abstract void getStateSync(@NonNull FirebaseAuthManager authManager, @NonNull GetStateSyncTask getStateSyncTask);

        @MainThread
        abstract void onAuthStateChanged(@NonNull FirebaseAuthManager authManager);

        /**
         * Default for every state except SIGNED_IN: token errors reported in other states are
         * ignored.
         */
        @MainThread
        void notifyAuthTokenError(@NonNull FirebaseAuthManager authManager) {
            LogCore.d(LOG_TAG, "notifyAuthTokenError: ignore because current InternalState is : " + toString());
        }

        @MainThread
        abstract void refreshToken(@NonNull FirebaseAuthManager authManager);
    }

    /**
     * Base for posted requests; it carries the caller's resolved executor so the state methods can
     * answer through it.
     */
    private abstract class InternalTask implements Runnable {
        @NonNull
        protected final Executor executor;

        InternalTask(@NonNull Executor executor) {
            this.executor = executor;
        }
    }

    /**
     * Adds the sign-in listener that both SignInTask and GetSignInSyncTask answer through.
     */
    private abstract class BasicSignInTask extends InternalTask {
        @NonNull
        protected final FirebaseSignInListener firebaseSignInListener;

        BasicSignInTask(@NonNull Executor executor, @NonNull FirebaseSignInListener firebaseSignInListener) {
            super(executor);
            this.firebaseSignInListener = firebaseSignInListener;
        }
    }

    /**
     * Holds the Google ID token until the state machine is ready to start a sign-in, which may be
     * after it has been parked and reposted.
     */
    private class SignInTask extends BasicSignInTask {
        @NonNull
        final String signIdToken;

        SignInTask(@NonNull String signIdToken, @NonNull Executor executor,
                @NonNull FirebaseSignInListener firebaseSignInListener) {
            super(executor, firebaseSignInListener);
            this.signIdToken = signIdToken;
        }

        @Override
        public void run() {
            // The destroyed check is repeated on every run, including reruns after being parked.
            if (mIsDestroyed) {
                LogCore.w(LOG_TAG, "Already destroyed");
                invokeOnFirebaseSignedInError(executor, firebaseSignInListener,
                        PeerError.ErrorType.SIGN_IN_UNEXPECTED, "Already destroyed");
                return;
            }
            mInternalState.signIn(FirebaseAuthManager.this, this);
        }
    }

    /**
     * If destroyed by the time it runs it answers SIGN_IN_UNEXPECTED, unlike getSignInSync's early
     * null/null answer.
     */
    private class GetSignInSyncTask extends BasicSignInTask {

        GetSignInSyncTask(@NonNull Executor executor, @NonNull FirebaseSignInListener firebaseSignInListener) {
            super(executor, firebaseSignInListener);
        }

        @Override
        public void run() {
            if (mIsDestroyed) {
                LogCore.w(LOG_TAG, "Already destroyed");
                invokeOnFirebaseSignedInError(executor, firebaseSignInListener,
                        PeerError.ErrorType.SIGN_IN_UNEXPECTED, "Already destroyed");
                return;
            }
            mInternalState.getSignInSync(FirebaseAuthManager.this, this);
        }
    }

    private abstract class BasicSignOutTask extends InternalTask {
        @NonNull
        protected final FirebaseSignOutListener firebaseSignOutListener;

        BasicSignOutTask(@NonNull Executor executor, @NonNull FirebaseSignOutListener firebaseSignOutListener) {
            super(executor);
            this.firebaseSignOutListener = firebaseSignOutListener;
        }

        /**
         * Final, so both sign-out variants share the destroyed check and subclasses supply only
         * the state dispatch.
         */
        @Override
        public final void run() {
            if (mIsDestroyed) {
                LogCore.w(LOG_TAG, "Already destroyed");
                invokeOnFirebaseSignedOut(executor, firebaseSignOutListener,
                        new PeerError(PeerError.ErrorType.SIGN_OUT_FAILED, "Already destroyed"));
                return;
            }

            signOut();
        }

        protected abstract void signOut();
    }

    private class SignOutTask extends BasicSignOutTask {

        SignOutTask(@NonNull Executor executor, @NonNull FirebaseSignOutListener firebaseSignOutListener) {
            super(executor, firebaseSignOutListener);
        }

        @Override
        protected void signOut() {
            mInternalState.signOut(FirebaseAuthManager.this, this);
        }
    }

    private class SignOutSimplyTask extends BasicSignOutTask {

        SignOutSimplyTask(@NonNull Executor executor, @NonNull FirebaseSignOutListener listener) {
            super(executor, listener);
        }

        @Override
        protected void signOut() {
            mInternalState.signOutSimply(FirebaseAuthManager.this, this);
        }
    }

    /**
     * Carries no listener. It goes straight to the state on the main thread, and only CHECK_SIGN
     * and SIGN_EXPIRED react.
     */
    private class RefreshTokenTask implements Runnable {
        RefreshTokenTask() {
        }

        @Override
        public void run() {
            mInternalState.refreshToken(FirebaseAuthManager.this);
        }

    }

    /**
     * If destroyed by run time it answers a null state; otherwise the current InternalState
     * answers or parks it.
     */
    private class GetStateSyncTask extends InternalTask {
        @NonNull
        final GetStateListener getStateListener;

        GetStateSyncTask(@NonNull Executor executor, @NonNull GetStateListener getStateListener) {
            super(executor);
            this.getStateListener = getStateListener;
        }

        @Override
        public void run() {
            if (mIsDestroyed) {
                LogCore.w(LOG_TAG, "Already destroyed");
                invokeOnGetFirebaseAuthState(executor, getStateListener, null);
                return;
            }
            mInternalState.getStateSync(FirebaseAuthManager.this, this);
        }
    }
}
