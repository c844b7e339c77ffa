/*
 * Main event set for a peer. It combines the error, join, protect and sign-in callbacks with
 * incoming calls, data connections, messages, peer presence and removal, and the signaling-server
 * connection state. The WorkerThread annotation marks these callbacks as running off the main
 * thread, so UI work must be posted elsewhere.
 */
package com.velnenor.anytimetalk.core;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

@WorkerThread
public interface PeerEvents extends PeerErrorEvents, PeerJoinRoomEvents, PeerProtectRoomEvents, PeerSignInEvents {

    void onCallReceived(@NonNull MediaConnection call);

    void onDataConnectionConnected(@NonNull DataConnection dataConnection);

    void onExpiredAccessIdRemoved(@NonNull String userId, @NonNull String roomId, int errorCode);

    void onMessageReceived(@NonNull String peerId, @NonNull String message);

    void onPeerChanged(@NonNull String peerId, @NonNull String roomId, @NonNull PeerOnlineState peerOnlineState);

    void onPeerClosed();

    void onPeerDisconnected();

    void onPeerFound(@NonNull String peerId, @NonNull String roomId, @NonNull PeerOnlineState peerOnlineState);

    void onPeerRemoved(@NonNull String peerId, @NonNull String roomId);
    
    void onSignalingServerConnectionChanged(boolean connected);
}
