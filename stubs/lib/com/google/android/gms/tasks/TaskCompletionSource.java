// Stand-in for com.google.android.gms.tasks.TaskCompletionSource (play-services-tasks): the side
// that completes a Task. The other stand-ins use it to hand out their results.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TaskCompletionSource<TResult> {

    private final SimpleTask mTask = new SimpleTask();

    public Task<TResult> getTask() {
        return mTask;
    }

    public void setResult(TResult result) {
        mTask.finish(true, result, null);
    }

    public void setException(Exception e) {
        mTask.finish(false, null, e);
    }

    private final class SimpleTask extends Task<TResult> {
        private boolean mComplete;
        private boolean mSuccess;
        private TResult mResult;
        private Exception mException;
        private final List<Runnable> mPending = new ArrayList<>();

        synchronized void finish(boolean success, TResult result, Exception e) {
            if (mComplete) {
                throw new IllegalStateException("Task is already complete");
            }
            mComplete = true;
            mSuccess = success;
            mResult = result;
            mException = e;
            for (Runnable r : mPending) {
                post(r);
            }
            mPending.clear();
        }

        private synchronized void whenDone(Runnable r) {
            if (mComplete) {
                post(r);
            } else {
                mPending.add(r);
            }
        }

        private void post(Runnable r) {
            new Handler(Looper.getMainLooper()).post(r);
        }

        @Override
        public synchronized boolean isComplete() {
            return mComplete;
        }

        @Override
        public synchronized boolean isSuccessful() {
            return mComplete && mSuccess;
        }

        @Override
        public synchronized TResult getResult() {
            if (!mComplete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (!mSuccess) {
                throw new RuntimeException(mException);
            }
            return mResult;
        }

        @Override
        public synchronized Exception getException() {
            return mException;
        }

        @Override
        public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
            whenDone(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(SimpleTask.this);
                }
            });
            return this;
        }

        @Override
        public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
            whenDone(new Runnable() {
                @Override
                public void run() {
                    if (mSuccess) {
                        listener.onSuccess(mResult);
                    }
                }
            });
            return this;
        }

        @Override
        public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
            whenDone(new Runnable() {
                @Override
                public void run() {
                    if (!mSuccess) {
                        listener.onFailure(mException);
                    }
                }
            });
            return this;
        }
    }
}
