/*
 * Handles connections that a remote peer initiated. Each callback is logged on the calling thread,
 * and its work is queued to a single-thread executor. An opened connection reports onTalkStarted
 * with the remote peer ID. A closed connection is closed, removed from the shared manager and
 * reported once with onTalkStopped. An error only closes the connection. release() queues the
 * clearing of the listener and then releases the executor.
 */
package com.velnenor.anytimetalk.voice.connection.media;

import android.support.annotation.NonNull;

import com.velnenor.anytimetalk.core.BasePeerConnection;
import com.velnenor.anytimetalk.core.MediaConnection;
import com.velnenor.anytimetalk.core.MediaConnectionEvents;
import com.velnenor.anytimetalk.core.PeerError;
import com.velnenor.anytimetalk.voice.util.Log;
import com.velnenor.anytimetalk.voice.util.SingleThreadScheduledExecutor;

import org.webrtc.MediaStream;
import org.webrtc.StatsReport;

public class MediaConnectionReceiver implements MediaConnectionEvents {

    private static final String LOG_TAG = MediaConnectionReceiver.class.getSimpleName();
    private static final String EXECUTOR_NAME = LOG_TAG + "_executor";

    /**
     * Shared with the controller and the sender, which add and track the same connections.
     */
    private final MediaConnectionManager mManager;
    /**
     * Listener calls and closes run on this executor instead of on the thread that delivered the
     * event.
     */
    private final SingleThreadScheduledExecutor mExecutor;
    /**
     * Not final, because the release task sets it to null on the executor thread; the queued tasks
     * check it before each call.
     */
    private ReceiverEventListener mEventListener;

    interface ReceiverEventListener {
        void onTalkStarted(@NonNull String remotePeerId);

        void onTalkStopped(@NonNull String remotePeerId);
    }

    @Override
    public void onAddStream(@NonNull MediaStream mediaStream) {
        Log.d(LOG_TAG, "onAddStream");
    }

    @Override
    public void onRemoveStream(@NonNull MediaStream mediaStream) {
        Log.d(LOG_TAG, "onRemoveStream");
    }

    @Override
    public void onOpened(@NonNull final MediaConnection mediaConnection) {
        Log.d(LOG_TAG, "onOpened: remotePeerId=" + mediaConnection.getRemotePeerId());
        // The manager is not changed here; the connection stays as the controller added it.
        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute onOpened task");
                if (mEventListener != null) {
                    mEventListener.onTalkStarted(mediaConnection.getRemotePeerId());
                } else {
                    Log.w(LOG_TAG, "onOpened: mEventListener is null.");
                }
            }
        });
    }

    @Override
    public void onClosed(@NonNull final MediaConnection mediaConnection) {
        Log.d(LOG_TAG, "onClosed: remotePeerId=" + mediaConnection.getRemotePeerId());
        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute onClosed task");
                // The connection is closed before it is removed. The removal result decides
                // whether a stop is reported, so a second onClosed for the same connection finds
                // it already gone and only logs.
                mediaConnection.close();
                if (mManager.removeMediaConnection(mediaConnection)) {
                    if (mEventListener != null) {
                        mEventListener.onTalkStopped(mediaConnection.getRemotePeerId());
                    } else {
                        Log.w(LOG_TAG, "onClosed: mEventListener is null.");
                    }
                } else {
                    Log.d(LOG_TAG, "onClosed: already notify close about this connection.");
                }
            }
        });
    }

    /**
     * Only logged; the connection is closed and removed only through onClosed or onError.
     */
    @Override
    public void onDisconnected(@NonNull MediaConnection mediaConnection) {
        Log.d(LOG_TAG, "onDisconnected: remotePeerId=" + mediaConnection.getRemotePeerId());
    }

    @Override
    public void onError(@NonNull final BasePeerConnection basePeerConnection, @NonNull PeerError peerError) {
        Log.d(LOG_TAG, "onError: remotePeerId=" + basePeerConnection.getRemotePeerId() + ", peerError=" + peerError.type + ":" + peerError.message);
        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute onError task");
                // The error is only logged; the task just closes the connection.
                basePeerConnection.close();
            }
        });
    }

    @Override
    public void onStatsReady(@NonNull BasePeerConnection basePeerConnection, @NonNull StatsReport[] statsReports) {
        Log.d(LOG_TAG, "onStatsReady: remotePeerId=" + basePeerConnection.getRemotePeerId());
    }

    MediaConnectionReceiver(@NonNull MediaConnectionManager mediaConnectionManager, @NonNull ReceiverEventListener receiverEventListener) {
        mManager = mediaConnectionManager;
        mExecutor = new SingleThreadScheduledExecutor(EXECUTOR_NAME);
        mEventListener = receiverEventListener;
    }

    /**
     * No state of its own to prepare; the connection list lives in the manager.
     */
    void init() {
        Log.d(LOG_TAG, "init");
    }

    void reset() {
        Log.d(LOG_TAG, "reset");
    }

    void release() {
        Log.d(LOG_TAG, "release");
        reset();
        // The listener is cleared by a queued task rather than here, so it is cleared behind any
        // tasks already waiting on the executor.
        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute release task");
                mEventListener = null;
            }
        });
        mExecutor.release(false);
    }
}
