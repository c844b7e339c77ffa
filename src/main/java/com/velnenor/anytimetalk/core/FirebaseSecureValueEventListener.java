/*
 * Adapts a Realtime Database value read into success, permission-denied and error callbacks, and
 * can let a caller block until one of them has run. Subclasses store the read value with setValue.
 * Until then, and after a cancellation that sets nothing, getValue returns the default given to
 * the constructor. The one-shot latch is released after onDataChange or onCancelled has finished
 * its callback, so getValueSync returns the value that callback stored, or throws
 * TimeoutException.
 */
package com.velnenor.anytimetalk.core;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

abstract class FirebaseSecureValueEventListener<T> implements ValueEventListener {
    private final CountDownLatch mLatch;
    private volatile T mValue;

    FirebaseSecureValueEventListener(boolean useLatch, T defaultValue) {
        mLatch = useLatch ? new CountDownLatch(1) : null;
        mValue = defaultValue;
    }

    @Override
    public final void onDataChange(DataSnapshot dataSnapshot) {
        onSuccess(dataSnapshot);

        if (mLatch != null) {
            mLatch.countDown();
        }
    }

    @Override
    public final void onCancelled(DatabaseError error) {
        if (error.getCode() == DatabaseError.PERMISSION_DENIED) {
            onPermissionDenied(error);
        } else {
            onError(error);
        }

        if (mLatch != null) {
            mLatch.countDown();
        }
    }

    protected void setValue(T value) {
        mValue = value;
    }

    T getValue() {
        return mValue;
    }

    T getValueSync(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        boolean completion = await(timeout, unit);
        if (!completion)
            throw new TimeoutException();
        return getValue();
    }

    boolean await(long timeout, TimeUnit unit) throws InterruptedException {
        // Without a latch this never waits and always reports completion.
        return mLatch == null ? true : mLatch.await(timeout, unit);
    }

    protected abstract void onSuccess(DataSnapshot dataSnapshot);

    protected abstract void onPermissionDenied(DatabaseError error);

    protected abstract void onError(DatabaseError error);
}
