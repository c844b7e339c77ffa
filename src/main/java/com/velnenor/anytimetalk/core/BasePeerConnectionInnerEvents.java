/*
 * Package-internal callbacks through which a connection hands its local SDP, ICE candidates,
 * gathering changes and closing to the code that owns it, annotated as worker-thread calls.
 */
package com.velnenor.anytimetalk.core;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

@WorkerThread
interface BasePeerConnectionInnerEvents {

    void onDataChannelOpened(@NonNull DataConnection dataConnection);

    /**
     * Called from the executor once the underlying connection has been closed and disposed, and
     * only for the first close call.
     */
    void onClosedActively(@NonNull BasePeerConnection basePeerConnection);

    /**
     * Receives the customized SDP once it has been applied as the local description.
     */
    void onLocalDescription(@NonNull BasePeerConnection basePeerConnection, @NonNull SessionDescription sdp);

    void onIceCandidate(@NonNull BasePeerConnection basePeerConnection, @NonNull IceCandidate iceCandidate);

    void onIceCandidatesRemoved(@NonNull BasePeerConnection basePeerConnection, @NonNull IceCandidate[] iceCandidates);

    void onIceGatheringStateChange(@NonNull BasePeerConnection basePeerConnection, @NonNull PeerConnection.IceGatheringState iceGatheringState);

    void onIceConnectionStateChange(@NonNull BasePeerConnection basePeerConnection, @NonNull PeerConnection.IceConnectionState iceConnectionState);

}
