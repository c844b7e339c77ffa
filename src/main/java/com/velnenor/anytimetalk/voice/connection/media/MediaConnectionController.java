/*
 * Sends each media connection event to one of two handlers, chosen by whether this side initiated
 * the connection: connections it initiated go to mSender, and connections a remote peer initiated
 * go to mReceiver. All three objects share one MediaConnectionManager, which holds the connection
 * list. The sender and the receiver report talk events back through two inner listener classes,
 * which pass them to the outward MediaConnectionEventListener. After release() clears that
 * listener, late events are only logged. The expected call order is constructor, then init(), with
 * reset() or release() at the end.
 */
package com.velnenor.anytimetalk.voice.connection.media;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.core.BasePeerConnection;
import com.velnenor.anytimetalk.core.MediaConnection;
import com.velnenor.anytimetalk.core.MediaConnectionEvents;
import com.velnenor.anytimetalk.core.PeerError;
import com.velnenor.anytimetalk.voice.connection.ConnectionEventListener;
import com.velnenor.anytimetalk.voice.util.Log;

import java.util.List;

import org.webrtc.MediaStream;
import org.webrtc.StatsReport;

public class MediaConnectionController implements MediaConnectionEvents {

    private static final String LOG_TAG = MediaConnectionController.class.getSimpleName();

    /**
     * Handles every event for connections where isInitiator() is true, and also owns the talking
     * and calling sounds.
     */
    private MediaConnectionSender mSender;
    /**
     * Handles every event for connections that the remote peer initiated.
     */
    private MediaConnectionReceiver mReceiver;
    /**
     * The same instance is passed to mSender and mReceiver, so all three see one list of
     * connections and opened peer IDs.
     */
    private MediaConnectionManager mManager;
    /**
     * Set to null by release(). The inner listeners copy it into a local variable before checking
     * it, so a release on another thread between the check and the call cannot cause a
     * NullPointerException.
     */
    private MediaConnectionEventListener mEventListener;

    /**
     * Outward callbacks. onTalkStarted and onTalkStopped come from the receiver side with the
     * remote peer's ID. onMyTalkStarted, onMyTalkStopped and onTalkError come from the sender
     * side.
     */
    public interface MediaConnectionEventListener {
        void onTalkStarted(@NonNull String peerId);

        void onTalkStopped(@NonNull String peerId);

        void onMyTalkStarted();

        void onMyTalkStopped();

        void onTalkError(@NonNull ConnectionEventListener.TalkErrorType errorType, @Nullable String errorMessage);
    }

    /**
     * Stream add and remove events are only logged here; the talk state is driven by onOpened and
     * onClosed.
     */
    @Override
    public void onAddStream(@NonNull MediaStream mediaStream) {
        Log.d(LOG_TAG, "onAddStream");
    }

    @Override
    public void onRemoveStream(@NonNull MediaStream mediaStream) {
        Log.d(LOG_TAG, "onRemoveStream");
    }

    @Override
    public void onOpened(@NonNull MediaConnection mediaConnection) {
        Log.d(LOG_TAG, "onOpened: remotePeerId=" + mediaConnection.getRemotePeerId());
        // isInitiator() is the only routing key. The same split is used in onClosed,
        // onDisconnected and onError, so a connection's events always reach the same handler.
        if (mediaConnection.isInitiator()) {
            mSender.onOpened(mediaConnection);
        } else {
            mReceiver.onOpened(mediaConnection);
        }
    }

    @Override
    public void onClosed(@NonNull MediaConnection mediaConnection) {
        Log.d(LOG_TAG, "onClosed: remotePeerId=" + mediaConnection.getRemotePeerId());
        if (mediaConnection.isInitiator()) {
            mSender.onClosed(mediaConnection);
        } else {
            mReceiver.onClosed(mediaConnection);
        }
    }

    @Override
    public void onDisconnected(@NonNull MediaConnection mediaConnection) {
        Log.d(LOG_TAG, "onDisconnected: remotePeerId=" + mediaConnection.getRemotePeerId());
        if (mediaConnection.isInitiator()) {
            mSender.onDisconnected(mediaConnection);
        } else {
            mReceiver.onDisconnected(mediaConnection);
        }
    }

    @Override
    public void onError(@NonNull BasePeerConnection basePeerConnection, @NonNull PeerError peerError) {
        Log.d(LOG_TAG, "onError: remotePeerId=" + basePeerConnection.getRemotePeerId() + ", peerError=" + peerError.type + ":" + peerError.message);
        if (basePeerConnection.isInitiator()) {
            mSender.onError(basePeerConnection, peerError);
        } else {
            mReceiver.onError(basePeerConnection, peerError);
        }
    }

    /**
     * Statistics are logged with the peer ID only; the reports themselves are not read.
     */
    @Override
    public void onStatsReady(@NonNull BasePeerConnection basePeerConnection, @NonNull StatsReport[] statsReports) {
        Log.d(LOG_TAG, "onStatsReady: remotePeerId=" + basePeerConnection.getRemotePeerId());
    }

    public MediaConnectionController(@NonNull Context context, @NonNull MediaConnectionEventListener eventListener) {
        Log.d(LOG_TAG, "MediaConnectionController");
        mEventListener = eventListener;

        // The manager must exist before the sender and receiver are built, because both keep a
        // reference to it.
        mManager = new MediaConnectionManager();

        mSender = new MediaConnectionSender(context, mManager, new SenderEventListenerImpl());
        mReceiver = new MediaConnectionReceiver(mManager, new ReceiverEventListenerImpl());
    }

    public void init() {
        Log.d(LOG_TAG, "init");
        // The manager is initialised first, so both of its lists are empty before the handlers
        // initialise.
        mManager.init();
        mSender.init();
        mReceiver.init();
    }

    /**
     * Closes every tracked connection through the manager, then lets each handler reset its own
     * state.
     */
    public void reset() {
        Log.d(LOG_TAG, "reset");
        if (mManager != null) {
            mManager.reset();
        }
        if (mSender != null) {
            mSender.reset();
        }
        if (mReceiver != null) {
            mReceiver.reset();
        }
    }

    public void release() {
        Log.d(LOG_TAG, "release");
        // The listener is cleared before the connections are closed, so any talk callback arriving
        // after this point is logged instead of delivered.
        mEventListener = null;
        if (mManager != null) {
            mManager.release();
        }
        if (mSender != null) {
            mSender.release();
        }
        if (mReceiver != null) {
            mReceiver.release();
        }
    }

    public void setEnableTalkingSound(boolean enable) {
        Log.d(LOG_TAG, "setEnableTalkingSound");
        // Only the sender plays sounds, so the receiver is not told.
        mSender.setEnableTalkingSound(enable);
    }

    /**
     * Initiator connections are reported as myPeerId and received ones as the remote ID; see
     * MediaConnectionManager.getPeerIdList.
     */
    public List<String> getPeerIdList(String myPeerId) {
        return mManager.getPeerIdList(myPeerId);
    }

    /**
     * Returns false for null or for a connection already in the manager. This controller is set as
     * the connection's event handler only when the add succeeds, so a duplicate add does not
     * rebind its events.
     */
    public boolean addMediaConnection(MediaConnection mediaConnection) {
        if (mediaConnection != null) {
            if (mManager.addMediaConnection(mediaConnection)) {
                mediaConnection.setEvents(this);
                return true;
            }
        } else {
            Log.w(LOG_TAG, "addMediaConnection: mediaConnection is null");
        }
        return false;
    }

    public void closeInitiatorMediaConnections() {
        // The connections are taken out of the manager first and closed afterwards, so none of
        // them is still in the list while it closes. The manager also clears its opened peer IDs
        // here.
        List<MediaConnection> removeInitiatorMediaConnections = mManager.removeInitiatorMediaConnections();
        for (MediaConnection mediaConnection : removeInitiatorMediaConnections) {
            mediaConnection.close();
        }
        mSender.stopCallingSound();
    }

    /**
     * Unlike closeInitiatorMediaConnections, this leaves the closed connections in the manager's
     * list. The sender is asked to report an error only when at least one connection was closed.
     */
    public void closeInitiatorAndNotOpenedMediaConnections() {
        List<MediaConnection> initiatorAndNotOpenedMediaConnections = mManager.getInitiatorAndNotOpenedMediaConnections();
        for (MediaConnection mediaConnection : initiatorAndNotOpenedMediaConnections) {
            mediaConnection.close();
        }
        if (!initiatorAndNotOpenedMediaConnections.isEmpty()) {
            mSender.notifyTalkError(initiatorAndNotOpenedMediaConnections);
        }
    }

    /**
     * Passes straight to the manager; see its comment for the true and false cases.
     */
    public boolean initiatorConnectionExistAndNotContain(String remotePeerId) {
        return mManager.initiatorConnectionExistAndNotContain(remotePeerId);
    }

    /**
     * Forwards the sender's callbacks to the outward listener, or logs them once release() has
     * cleared it.
     */
    private class SenderEventListenerImpl implements MediaConnectionSender.SenderEventListener {

        private final String LOG_TAG = SenderEventListenerImpl.class.getSimpleName();

        @Override
        public void onMyTalkStarted() {
            MediaConnectionEventListener eventListener = mEventListener;
            if (eventListener != null) {
                eventListener.onMyTalkStarted();
            } else {
                Log.w(LOG_TAG, "onMyTalkStarted: mEventListener is null.");
            }
        }

        @Override
        public void onMyTalkStopped() {
            MediaConnectionEventListener eventListener = mEventListener;
            if (eventListener != null) {
                eventListener.onMyTalkStopped();
            } else {
                Log.w(LOG_TAG, "onMyTalkStopped: mEventListener is null.");
            }
        }

        @Override
        public void onTalkError(@NonNull ConnectionEventListener.TalkErrorType talkErrorType, @Nullable String peerName) {
            MediaConnectionEventListener eventListener = mEventListener;
            if (eventListener != null) {
                eventListener.onTalkError(talkErrorType, peerName);
            } else {
                Log.w(LOG_TAG, "onTalkError: mEventListener is null.");
            }
        }
    }

    /**
     * Forwards the receiver's start and stop callbacks, with the remote peer ID, to the outward
     * listener.
     */
    private class ReceiverEventListenerImpl implements MediaConnectionReceiver.ReceiverEventListener {

        private final String LOG_TAG = ReceiverEventListenerImpl.class.getSimpleName();

        @Override
        public void onTalkStarted(@NonNull String remotePeerId) {
            MediaConnectionEventListener eventListener = mEventListener;
            if (eventListener != null) {
                eventListener.onTalkStarted(remotePeerId);
            } else {
                Log.w(LOG_TAG, "onTalkStarted: mEventListener is null.");
            }
        }

        @Override
        public void onTalkStopped(@NonNull String remotePeerId) {
            MediaConnectionEventListener eventListener = mEventListener;
            if (eventListener != null) {
                eventListener.onTalkStopped(remotePeerId);
            } else {
                Log.w(LOG_TAG, "onTalkStopped: mEventListener is null.");
            }
        }
    }
}
