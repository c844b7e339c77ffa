/*
 * Handles events for received data connections and passes each received byte array, with its
 * connection's label, to a ReceiverEventListener. The work for onDataReceived, onClosed, onError
 * and release is submitted to a SingleThreadScheduledExecutor rather than run in the callback.
 * Once a connection's data arrives, the connection is closed and removed from the shared
 * DataConnectionManager, so each connection delivers one payload.
 */
package com.velnenor.anytimetalk.voice.connection.data;

import android.support.annotation.NonNull;

import com.velnenor.anytimetalk.core.BasePeerConnection;
import com.velnenor.anytimetalk.core.DataConnection;
import com.velnenor.anytimetalk.core.DataConnectionEvents;
import com.velnenor.anytimetalk.core.PeerError;
import com.velnenor.anytimetalk.voice.util.Log;
import com.velnenor.anytimetalk.voice.util.SingleThreadScheduledExecutor;

import org.webrtc.StatsReport;

class DataConnectionReceiver implements DataConnectionEvents {
    private static final String LOG_TAG = DataConnectionReceiver.class.getSimpleName();
    private static final String EXECUTOR_NAME = LOG_TAG + "_executor";

    private final DataConnectionManager mManager;
    /**
     * Not final because release clears it, and it does so from a task on mExecutor.
     */
    private ReceiverEventListener mEventListener;
    private final SingleThreadScheduledExecutor mExecutor;

    interface ReceiverEventListener {
        void onDataReceived(@NonNull final String uniqueLabel, @NonNull final byte[] dataBuffer);
    }

    DataConnectionReceiver(
            @NonNull final DataConnectionManager manager,
            @NonNull final ReceiverEventListener listener) {
        mManager = manager;
        mExecutor = new SingleThreadScheduledExecutor(EXECUTOR_NAME);
        mEventListener = listener;
    }

    @Override
    public void onDataReceived(
            @NonNull final DataConnection dataConnection, @NonNull final Object data) {
        Log.d(LOG_TAG, "onDataReceived");
        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute onDataReceived task.");

                // The connection is closed before the payload is validated, so even a rejected
                // payload ends the connection.
                mManager.closeDataConnection(dataConnection);

                // Only byte arrays are passed on; any other payload type is logged and dropped.
                if (!(data instanceof byte[])) {
                    Log.w(LOG_TAG, "onDataReceived: data format error.");
                    return;
                }

                // The controller parses this label into a DataType.
                String uniqueLabel = dataConnection.getLabel();
                if (null == uniqueLabel) {
                    Log.w(LOG_TAG, "onDataReceived: uniqueLabel is null");
                    return;
                }

                if (null != mEventListener) {
                    mEventListener.onDataReceived(uniqueLabel, (byte[]) data);
                } else {
                    Log.w(LOG_TAG, "onDataReceived: mEventListener is null");
                }
            }
        });
    }

    @Override
    public void onOpened(@NonNull final DataConnection connection) {
        Log.d(LOG_TAG, "onOpened: remotePeerId=" + connection.getRemotePeerId());
    }

    @Override
    public void onClosed(@NonNull final DataConnection dataConnection) {
        Log.d(LOG_TAG, "onClosed: remotePeerId=" + dataConnection.getRemotePeerId());
        // Removes the connection from the manager on the executor; the connection may already be
        // gone if its data arrived first.
        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute onClosed task.");
                mManager.closeDataConnection(dataConnection);
            }
        });
    }

    @Override
    public void onDisconnected(@NonNull final DataConnection connection) {
        Log.d(LOG_TAG, "onDisconnected: remotePeerId=" + connection.getRemotePeerId());
    }

    @Override
    public void onError(
            @NonNull final BasePeerConnection basePeerConnection,
            @NonNull final PeerError peerError) {
        Log.d(LOG_TAG, "onError");
        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute onError task.");
                // Only errors on a DataConnection are handled; other connection kinds are ignored.
                if (basePeerConnection instanceof DataConnection) {
                    mManager.closeDataConnection((DataConnection) basePeerConnection);
                }
            }
        });
    }

    @Override
    public void onStatsReady(
            @NonNull final BasePeerConnection basePeerConnection,
            @NonNull final StatsReport[] statsReports) {
        Log.d(LOG_TAG, "onStatsReady");
    }

    void init() {
        Log.d(LOG_TAG, "init");
    }

    void reset() {
        Log.d(LOG_TAG, "reset");
    }

    /**
     * The listener is cleared by a task submitted before mExecutor.release(false) rather than
     * assigned directly, so data tasks submitted earlier can still reach it if the executor runs
     * them.
     */
    void release() {
        Log.d(LOG_TAG, "release");

        reset();

        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute release task.");
                mEventListener = null;
            }
        });
        mExecutor.release(false);
    }
}
