/*
 * Wraps a PrepareListener and passes each of its three callbacks to
 * Threading.runOnUiThreadAsynchronous as a Runnable, so the caller never invokes the wrapped
 * listener directly.
 */
package jp.co.draratro.agent.client.model.dialog.arbitrator.interaction;

import com.google.common.base.Preconditions;

import jp.co.draratro.agent.client.dialog.task.core.Threading;

public class PrepareListenerMainAsync implements PrepareListener {
    private PrepareListener mPrepareListener;

    public PrepareListenerMainAsync(final PrepareListener prepareListener) {
        mPrepareListener = Preconditions.checkNotNull(prepareListener);
    }

    @Override
    public void onPreparing(final boolean isSucceeded, final String prepareTypeId) {
        // The final parameters are captured by the Runnable, so the values seen when it runs are
        // the ones given to this call.
        Threading.runOnUiThreadAsynchronous(new Runnable() {
            @Override
            public void run() {
                mPrepareListener.onPreparing(isSucceeded, prepareTypeId);
            }
        });
    }

    @Override
    public void onPreparedSucceeded(final String prepareTypeId) {
        Threading.runOnUiThreadAsynchronous(new Runnable() {
            @Override
            public void run() {
                mPrepareListener.onPreparedSucceeded(prepareTypeId);
            }
        });
    }

    @Override
    public void onPreparedFailed(final String prepareTypeId) {
        Threading.runOnUiThreadAsynchronous(new Runnable() {
            @Override
            public void run() {
                mPrepareListener.onPreparedFailed(prepareTypeId);
            }
        });
    }
}
