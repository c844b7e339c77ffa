/*
 * Adapts a Realtime Database write completion into three callbacks (success, permission denied and
 * any other error), and can let a thread block until that completion arrives. Subclasses record an
 * outcome with setResult inside a callback. getResultSync then waits on a one-shot latch and
 * returns that outcome, throwing TimeoutException if no completion arrives in time. The latch is
 * counted down only after the callback returns, so a waiter sees the result that callback set.
 */
package com.velnenor.anytimetalk.core;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

abstract class FirebaseSecureCompletionListener implements DatabaseReference.CompletionListener {
    private final CountDownLatch mLatch;
    private volatile boolean mResult;

    FirebaseSecureCompletionListener(boolean useLatch) {
        mLatch = useLatch ? new CountDownLatch(1) : null;
    }

    @Override
    public final void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
        if (databaseError == null) {
            onSuccess(databaseReference);
        } else if (databaseError.getCode() == DatabaseError.PERMISSION_DENIED) {
            onPermissionDenied(databaseError, databaseReference);
        } else {
            onError(databaseError, databaseReference);
        }

        if (mLatch != null) {
            mLatch.countDown();
        }
    }

    protected void setResult(boolean result) {
        mResult = result;
    }

    boolean getResult() {
        return mResult;
    }

    boolean getResultSync(long timeout, TimeUnit unit) throws InterruptedException,
            TimeoutException {
        boolean completion = await(timeout, unit);
        if (!completion)
            throw new TimeoutException();
        return getResult();
    }

    boolean await(long timeout, TimeUnit unit) throws InterruptedException {
        // Without a latch this returns true at once, so getResultSync returns whatever result is
        // currently set, false by default, without waiting.
        return mLatch == null ? true : mLatch.await(timeout, unit);
    }

    protected abstract void onSuccess(DatabaseReference databaseReference);

    protected abstract void onPermissionDenied(DatabaseError error,
                                               DatabaseReference databaseReference);

    protected abstract void onError(DatabaseError error, DatabaseReference databaseReference);
}
