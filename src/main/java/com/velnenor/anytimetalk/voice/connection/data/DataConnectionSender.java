/*
 * Sends one payload over a batch of data connections and reports, per key label, when every peer
 * it was sent to has closed its connection. sendData, onClosed, onError and release each queue
 * their work on a named executor, and the pending-peer map is read and changed only inside those
 * tasks. sendData records the remote peer ids whose send succeeded under the key label and hands
 * each connection to the manager. When a connection later closes, onClosed removes its peer id
 * from the list found through LabelParser.getKeyLabel, and the listener is told once that list is
 * empty. release drops the listener and the map, then releases the executor.
 */
package com.velnenor.anytimetalk.voice.connection.data;

import android.support.annotation.NonNull;

import com.velnenor.anytimetalk.core.BasePeerConnection;
import com.velnenor.anytimetalk.core.DataConnection;
import com.velnenor.anytimetalk.core.DataConnectionEvents;
import com.velnenor.anytimetalk.core.PeerError;
import com.velnenor.anytimetalk.voice.util.Log;
import com.velnenor.anytimetalk.voice.util.SingleThreadScheduledExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.webrtc.StatsReport;

/**
 * Send data on within DataConnection.
 */
class DataConnectionSender implements DataConnectionEvents {
    private static final String LOG_TAG = DataConnectionSender.class.getSimpleName();
    private static final String EXECUTOR_NAME = LOG_TAG + "_executor";

    /**
     * Called from inside the onClosed task once no peer remains pending for a key label; the
     * argument is the closed connection's full label as returned by getLabel, not the shortened
     * key.
     */
    interface SenderEventListener {
        void onSentDataArrived(@NonNull String keyLabel);
    }

    /**
     * Not final because the release task sets it to null, which is why onClosed checks it before
     * calling.
     */
    private SenderEventListener mEventListener;
    @NonNull
    private final DataConnectionManager mManager;
    /**
     * Every access to the pending-peer map happens in a task submitted here rather than on the
     * calling thread.
     */
    @NonNull
    private final SingleThreadScheduledExecutor mExecutor;
    // keyLabel is String, contains List of PeerID
    @NonNull
    private final Map<String, List<String>> mSendingList = new HashMap<>();

    DataConnectionSender(@NonNull DataConnectionManager manager, @NonNull SenderEventListener listener) {
        mManager = manager;
        mExecutor = new SingleThreadScheduledExecutor(EXECUTOR_NAME);
        mEventListener = listener;
    }

    @Override
    public void onDataReceived(@NonNull DataConnection connection, @NonNull Object data) {
        Log.d(LOG_TAG, "onDataReceived");
    }

    @Override
    public void onOpened(@NonNull DataConnection connection) {
        Log.d(LOG_TAG, "onOpened: remotePeerId=" + connection.getRemotePeerId());
    }

    @Override
    public void onClosed(final @NonNull DataConnection dataConnection) {
        Log.d(LOG_TAG, "onClosed: remotePeerId=" + dataConnection.getRemotePeerId());
        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute onClosed task.");
                // The connection is closed through the manager before any lookup, so it is closed
                // even when its label turns out to be untracked below.
                mManager.closeDataConnection(dataConnection);
                String label = dataConnection.getLabel();
                // Cuts the full label down to its first four fields, e.g.
                // AVATAR_SOUND:s:d:p1:p2:f:i becomes AVATAR_SOUND:s:d:p1, the key sendData stored;
                // a label with fewer than four fields gives null, which finds no entry.
                String keyLabel = LabelParser.getKeyLabel(label);
                List<String> dataList = mSendingList.get(keyLabel);
                if (dataList == null) {
                    Log.w(LOG_TAG, "onClosed: " + keyLabel + " is not managed as keyLabel.");
                    return;
                }
                // A peer id that is not in the list stops here, so a second close of the same peer
                // does not report again.
                if (!dataList.remove(dataConnection.getRemotePeerId())) {
                    Log.w(LOG_TAG, "onClosed: "  + dataConnection.getRemotePeerId() + " is not registered.");
                    return;
                }
                // Only the close that empties the list reports: with p1 and p2 pending, closing p1
                // leaves one entry and nothing fires, then closing p2 fires the listener; the
                // empty list stays in the map.
                if (dataList.isEmpty()) {
                    if (mEventListener != null) {
                        mEventListener.onSentDataArrived(label);
                    } else {
                        Log.w(LOG_TAG, "onClosed: mEventListener is null.");
                    }
                }
            }
        });
    }

    @Override
    public void onDisconnected(@NonNull DataConnection connection) {
        Log.d(LOG_TAG, "onDisconnected: remotePeerId=" + connection.getRemotePeerId());
    }

    @Override
    public void onError(final @NonNull BasePeerConnection basePeerConnection, @NonNull PeerError error) {
        Log.d(LOG_TAG, "onError: type=" + error.type + ", msg=" + error.message);
        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute onError task.");
                // Errors can arrive for any peer connection type; only DataConnection instances
                // are closed through the manager.
                if (basePeerConnection instanceof DataConnection) {
                    final DataConnection connection = (DataConnection) basePeerConnection;
                    mManager.closeDataConnection(connection);
                }
            }
        });
    }

    @Override
    public void onStatsReady(@NonNull BasePeerConnection basePeerConnection, @NonNull StatsReport[] reports) {
        Log.d(LOG_TAG, "onStatsReady");
    }

    void init() {
        Log.d(LOG_TAG, "init");
    }

    void reset() {
        Log.d(LOG_TAG, "reset");
    }

    void release() {
        Log.d(LOG_TAG, "release");
        // reset only logs, so this call changes no state.
        reset();
        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute release task.");
                mEventListener = null;
                for (List<String> dataList : mSendingList.values()) {
                    dataList.clear();
                }
                mSendingList.clear();
            }
        });
        mExecutor.release(false);
    }

    /**
     * Sends data to given {@link DataConnection}s.
     * @param keyLabel keyLabel used for checking sending state. If {@code null}, can't be checked.
     * @param dataConnections {@link DataConnection}s to send data.
     * @param data Data to be sent.
     * @return always {@code true}; sending is done asynchronously.
     */
    boolean sendData(final String keyLabel, final List<DataConnection> dataConnections, final Object data) {
        Log.d(LOG_TAG, "sendData: keyLabel="+keyLabel);
        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute sendData task.");
                // A fresh list per call holding only peers whose send returned true; a peer whose
                // send fails is closed at once and never tracked.
                List<String> sendingList = new ArrayList<>();
                for (DataConnection connection : dataConnections) {
                    if (connection.send(data)) {
                        Log.d(LOG_TAG, "sendData: label="+connection.getLabel());
                        mManager.addDataConnection(connection, DataConnectionSender.this);
                        sendingList.add(connection.getRemotePeerId());
                    } else {
                        Log.w(LOG_TAG, "sendData: send failed.("+connection.getRemotePeerId()+")");
                        connection.close();
                    }
                }
                // A null key skips tracking, so that batch never reports completion; a repeated
                // key replaces the earlier pending list.
                if (keyLabel != null) {
                    mSendingList.put(keyLabel, sendingList);
                }
            }
        });
        return true;
    }
}
