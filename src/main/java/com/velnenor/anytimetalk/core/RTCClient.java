package com.velnenor.anytimetalk.core;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.support.annotation.WorkerThread;

import com.velnenor.anytimetalk.core.analytics.AnalyticsDataNetwork;
import com.velnenor.anytimetalk.core.analytics.AnalyticsFactory;

import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * RTCClientのInterface.
 */
public interface RTCClient {

    /**
     * Default STUN servers. STUN only reports the public address, so these entries carry no
     * credentials. Further STUN/TURN entries can be reported per room through onIceServerAdded.
     */
    String ICE_SERVER_PRIMARY_URI = "stun:global.stun.twilio.com:3478";
    String ICE_SERVER_SECONDARY_URI = "stun:stun.l.google.com:19302";

    /**
     * Built once when the interface is initialised. Interface fields are implicitly public static
     * final, so every client shares these two instances.
     */
    PeerConnection.IceServer ICE_SERVER_PRIMARY =
            new PeerConnection.IceServer(ICE_SERVER_PRIMARY_URI);
    PeerConnection.IceServer ICE_SERVER_SECONDARY =
            new PeerConnection.IceServer(ICE_SERVER_SECONDARY_URI);

    /**
     * Asynchronous interface to event callbacks methods.
     */
    @WorkerThread
    interface SignalingEvents {

        /**
         * Callback invoked when the RTCClient is disconnected (from application level).
         */
        void onRTCClientDestroyed();

        /**
         * Callback fired once the sign in is done.
         *
         * @param connectionId connection id.
         * @param peerSignInEvents Callback methods.
         */
        void onSignedIn(@Nullable String connectionId, @Nullable PeerSignInEvents
                peerSignInEvents);

        /**
         * Callback fired once the createRoom/joinRoom is done.
         *
         * @param roomId room id.
         * @param isOwner the mine user created the roomId fired true.
         */
        void onAppearedOnRoom(@NonNull String roomId, boolean isOwner);

        /**
         * Callback fired once connected to the room.
         *
         * @param roomId A room id connected.
         * @param params A parameters assigned.
         */
        void onConnectedToRoom(@NonNull String roomId, @NonNull SignalingParameters params);

        /**
         * Callback fired once disconnected from the room.
         *
         * @param roomId A room id disconnected.
         */
        void onDisconnectedFromRoom(@NonNull String roomId);

        /**
         * Callback fired once the joined to the target room.
         *
         * @param roomId A room id connected.
         * @param peerJoinRoomEvents Callback methods.
         */
        void onJoinedToRoom(@NonNull String roomId, @Nullable PeerJoinRoomEvents peerJoinRoomEvents);

        /**
         * Callback fired once remote SDP is received.
         *
         * @param roomId room id.
         * @param peerId Target peer Id.
         * @param accessId Access Id.
         * @param sdp Received remote SDP offer/answer.
         */
        void onRemoteDescription(@NonNull String roomId, @NonNull String peerId,
                                 @Nullable String accessId, @NonNull SessionDescription sdp);

        /**
         * Callback fired receive ICE candidate Information.
         *
         * @param roomId room id.
         * @param peerId Target peer Id.
         * @param iceCandidate Remote IceCandidate.
         */
        void onRemoteIceCandidate(@NonNull String roomId, String peerId,
                                  @NonNull IceCandidate iceCandidate);

        /**
         * Callback fired that received a group ice candidate remove messages.
         *
         * @param roomId room id.
         * @param peerId Target peer Id.
         * @param candidates Target IceCandidate[].
         */
        void onRemoteIceCandidatesRemoved(@NonNull String roomId, String peerId,
                                          @NonNull IceCandidate[] candidates);

        /**
         * Callback fired once channel is closed.
         *
         * @param roomId room id.
         * @param peerId Target peer Id.
         * @param accessId AccessId.
         */
        void onRemoteEnded(@NonNull String roomId, @NonNull String peerId, @Nullable String
                accessId);

        /**
         * Callback fired once accessId is updated.
         *
         * @param roomId A room id connected.
         * @param peerId PeerId.
         * @param accessId AccessId.
         * @param isMyAccessId The local room member updated the access id fired true.
         */
        void onAccessIdUpdated(@NonNull String roomId,
                               @Nullable String peerId, @NonNull String accessId,
                               boolean isMyAccessId);

        /**
         * Callback fired once the disconnected state of a remote peer is changed.
         *
         * @param roomId A room id connected.
         * @param peerId PeerId.
         * @param isDisconnected distinguish disconnect/connect.
         */
        void onRemoteDisconnectedChanged(@NonNull String roomId, @NonNull String peerId,
                                         boolean isDisconnected);

        /**
         * Callback fired once remote Peer detected.
         *
         * @param remotePeerParameters remote parameters, Target peerId
         */
        void onRemoteFound(@NonNull String roomId, @NonNull RemotePeerParameters remotePeerParameters);

        /**
         * Callback fired once remote Peer left.
         *
         * @param roomId room id.
         * @param peerId Target peerId.
         */
        void onRemoteLeft(@NonNull String roomId, @NonNull String peerId);

        /**
         * Callback fired once signaling error.
         *
         * @param error Error detail.
         */
        void onSignalingError(@NonNull PeerError error);

        /**
         * Callback fired once left from the room.
         *
         */
        void onLeftFromRoom(@NonNull String roomId, @Nullable PeerLeftRoomEvents peerLeftRoomEvents);

        /**
         * Callback fired once left from the rooms.
         *
         */
        void onLeftFromRooms(@NonNull List<String> roomId, @Nullable PeerLeftRoomEvents
                peerLeftRoomEvents);

        /**
         * Callback fired once signaling server connection state changed.
         *
         * @param connected Indicate whether signaling server connection is completed.
         */
        void onSignalingServerConnectionChanged(boolean connected);

        /**
         * Callback fired once ICE server information is updated(STUN/TURN).
         *
         * @param roomId room id of current connected peer-connection
         * @param iceServer IceServer received from signaling server
         */
        void onIceServerAdded(@NonNull String roomId, @NonNull PeerConnection.IceServer iceServer);

        /**
         * Callback fired room-id list is updated
         *
         * @param roomIds room-id list
         */
        void onUserRoomListUpdated(@NonNull List<String> roomIds);

        /**
         * Callback fired custom message is arrived
         *
         * @param from sender accessId
         * @param message custom message
         */
        void onCustomMessage(@NonNull String from, @NonNull String message);

        /**
         * Callback fired room is protected
         *
         * @param roomId room-id which is protected
         */
        void onRoomProtected(@NonNull String roomId);

        /**
         * Callback fired room is unprotected
         *
         * @param roomId room-id which is unprotected
         */
        void onRoomUnprotected(@NonNull String roomId);

        /**
         * Callback fired while receiving network type
         */
        void onNetworkStateChanged(NetworkType networkType);
    }

    /**
     * Creates a room with the given type and peer limit. peerCreateRoomEvents is nullable, so
     * implementations must check it before calling back.
     */
    void createRoom(@NonNull String roomName, @NonNull String displayName, int roomType,
                    int maxPeers, @Nullable PeerCreateRoomEvents peerCreateRoomEvents);

    /**
     * Server(Room creator)<br/>
     * Call this method after signing in to the server.
     *
     * @param accessId accessId.
     * @param peerSignInEvents Callback methods.
     */
    void signIn(@NonNull String accessId, @Nullable PeerSignInEvents peerSignInEvents);

    /**
     * Server(Room creator)<br/>
     * Call this method after created a room to the server.
     *
     * @param accessId accessId.
     * @param roomId room id.
     */
    void createRoomInvitationUri(@NonNull String accessId, @NonNull String roomId,
                                 @NonNull String password, @Nullable PeerGenerateUriEvents peerGenerateUriEvents);

    /**
     * Server(Room creator)<br/>
     * Call this method after created a room to the server.
     *
     * @param domain DynamicLink domain.
     * @param key key put in the link.
     * @param roomId room id.
     * @param accessId accessId reserved for the invited user.
     * @param targetPackageList packages to make a link for.
     * @param expires expiry time of the link.
     */
    void createDynamicLinkUri(@NonNull String domain, @NonNull String key, @NonNull String roomId,
                              @NonNull String accessId, @Nullable List<String> targetPackageList,
                              @NonNull String expires, @Nullable PeerGenerateUriEvents peerGenerateUriEvents);

    /**
     * Server(Room creator)<br/>
     * Call this method after created a room or disconnected to the server.
     *
     * @param peerSignOutEvents Callback methods.
     */
    void signOut(@Nullable PeerSignOutEvents peerSignOutEvents);

    /**
     * Server(Room joiner)<br/>
     * Get DeepLink URI and continue processing.
     *
     * @param intent get intent from activity
     * @param peerFindUriEvents Callback methods.
     */
    void getDeepLinkUri(@NonNull Intent intent, @NonNull PeerFindUriEvents peerFindUriEvents);

    /**
     * The parameter has no nullness annotation, so callers may pass null and implementations
     * should not dereference it unchecked.
     */
    boolean isValidRoomIdString(String roomIdString);

    /**
     * Same nullness rule as isValidRoomIdString.
     */
    boolean isValidAccessIdString(String accessIdStringInput);

    /**
     * Server(Room joiner)<br/>
     * Join the specific room.
     *
     * @param accessId       accessId.
     * @param displayName    this client's accessId.
     * @param roomId         specify room-id from URI by Activity.
     * @param maxPeers       maxPeers.
     * @param peerJoinRoomEvents Callback methods.
     */
    void joinRoom(@NonNull String accessId, @NonNull String displayName, @Nullable String roomId,
                  int maxPeers, @Nullable PeerJoinRoomEvents peerJoinRoomEvents);

    /**
     * Authentication<br/>
     * For refresh token parsing.
     */
    void refreshToken();

    /**
     * Server<br/>
     * Force leave from room(include local).
     */
    void leaveRoom(@NonNull Uri uri, String displayName, @Nullable PeerLeftRoomEvents peerLeftRoomEvents);

    /**
     * Server(Room joiner)<br/>
     * Leave specify room recorded in this class.
     */
    void leaveRoom(@Nullable String roomId, @Nullable PeerLeftRoomEvents peerLeftRoomEvents);

    /**
     * Server(Room joiner)<br/>
     * Disconnect operation in Server-ID mode.
     *
     * @param localRoomId localRoomId.
     */
    void disconnectFromRoom(@NonNull String localRoomId);

    /**
     * Server(Room joiner)<br/>
     * Connect to the room: go online in it with these parameters.
     *
     * @param roomId A room id to connect.
     * @param connectionParameters Parameters of this connection.
     */
    void connectToRoom(@NonNull String roomId, @NonNull RoomConnectionParameters connectionParameters);

    /**
     * Server(Room joiner)<br/>
     * Disconnect operation in Server-ID mode.
     *
     * @param remoteAccessId  Target AccessId.
     * @param remoteRoomId    RoomId.
     */
    void removePeerUser(@NonNull String remoteAccessId, @NonNull String remoteRoomId);

    /**
     * Server(Room creator)<br/>
     * According to AccessId.offer.toSdp
     *
     * @param localAccessId  local accessId.
     * @param remoteAccessId   Accessid of connecting destination.
     * @param remoteRoomId     RoomId of connecting destination.
     * @param sdp connect SessionDescription.
     * @param sendableObject peerConnection that sends this method.
     */
    void sendOfferSdp(@NonNull String localAccessId, @NonNull String remoteAccessId,
                      @Nullable String remoteRoomId, @NonNull SessionDescription sdp,
                      @NonNull BasePeerConnection sendableObject);

    /**
     * Server(Room creator)<br/>
     * According to AccessId.answer.toSdp
     *
     * @param localAccessId local accessId.
     * @param remoteAccessId   Accessid of connecting destination.
     * @param remoteRoomId Roomid of connecting destination.
     * @param sdp connect SessionDescription.
     * @param sendableObject peerConnection that sends this method.
     */
    void sendAnswerSdp(@NonNull String localAccessId, @NonNull String remoteAccessId, @Nullable
            String remoteRoomId, @NonNull SessionDescription sdp,
                       @NonNull BasePeerConnection sendableObject);

    /**
     * Server(Room creator)<br/>
     * According to AccessId.end.toSdp
     *
     * @param localAccessId local accessId.
     * @param remoteAccessId   Accessid of connecting destination.
     * @param remoteRoomId Roomid of connecting destination.
     * @param sendableObject peerConnection that sends this method.
     */
    void sendEnd(@NonNull String localAccessId, @NonNull String remoteAccessId, @Nullable String remoteRoomId,
                 @NonNull BasePeerConnection sendableObject);

    /**
     * Server(Room creator)<br/>
     * According to AccessId.localIceCandidate.toSdp
     *
     * @param localAccessId  local accessId.
     * @param remoteAccessId   Accessid of connecting destination.
     * @param iceCandidate candidate.
     * @param sendableObject peerConnection that sends this method.
     */
    void sendLocalIceCandidate(@NonNull String localAccessId, String remoteAccessId, @NonNull
            IceCandidate iceCandidate, @NonNull BasePeerConnection sendableObject);

    /**
     * Server(Room creator)<br/>
     * According to AccessId.removedIceCandidates.toSdp
     *
     * @param localAccessId  local accessId.
     * @param remoteAccessId   Accessid of connecting destination.
     * @param candidates candidates.
     * @param sendableObject peerConnection that sends this method.
     */
    void sendLocalIceCandidateRemovals(@NonNull String localAccessId, String remoteAccessId,
                                       @NonNull IceCandidate[] candidates,
                                       @NonNull BasePeerConnection sendableObject);

    /**
     * Server(Room creator)<br/>
     * According to AccessId.customMessage
     *
     * @param message A custom message
     * @param remoteAccessId   Accessid of connecting destination.
     */
    void sendCustomMessage(@NonNull String remoteAccessId, @NonNull String message);

    /**
     * Server(Room creator)<br/>
     * According to AccessId.customMessage
     *
     * @param message A custom message
     */
    void sendCustomBroadcastMessage(@NonNull String message);

    /**
     * Server(Room creator)<br/>
     * final String dynamicStartTopic
     *
     * @param to remote peerId
     * @param pd PatternData
     */
    void sendOfflineMessage(@NonNull String to, @NonNull String pd);

    /**
     * Server(Room creator)<br/>
     * final String subscribeOfflineStartTopic
     */
    void subscribeOfflineStateTopic();

    /**
     * Server(Room creator)<br/>
     * final String subscribeOfflineStartTopic
     */
    void unsubscribeOfflineStateTopic();

    /**
     * Server(Room creator)<br/>
     * final String dynamicResultTopic
     *
     * @param remoteId peerConnection that sends this method.
     * @param peerGetOfflineMessageEvents callback while message has arrived.
     */
    void getOfflineMessage(@NonNull String remoteId, @NonNull PeerGetOfflineMessageEvents
            peerGetOfflineMessageEvents);

    /**
     * Server(Room creator)<br/>
     * get ACCESS_ID
     *
     * @param sideAccessId remote accessId.
     * @param remoteRoomId room id.
     * @return String
     */
    @Nullable
    String getAccessId(@NonNull String sideAccessId, @NonNull String remoteRoomId);

    /**
     * get ACCESS_ID(Synchronized.For internal use only)
     *
     * @param sideAccessId remote accessId.
     * @param remoteRoomId room id.
     * @return Target AccessId.
     */
    @Nullable
    String getAccessIdSync(@NonNull String sideAccessId, @NonNull String remoteRoomId, boolean
            isRetry);

    /**
     * Never null; an empty list when the client is in no room.
     */
    @NonNull
    @Size(min = 0)
    List<String> getMyRooms();

    /**
     * Null when no access id can be read from the URI.
     */
    @Nullable
    String getAccessIdFrom(@NonNull Uri url);

    /**
     * Null when no room id can be read from the URI.
     */
    @Nullable
    String getRoomIdFrom(@NonNull Uri url);

    /**
     * Server(Room creator)<br/>
     * This is for presetFlag you can use
     *
     * @param remoteRoomId remote RoomId.
     * @param peerPresetInfoEvents Callback.
     */
    void getPresetInfo(@NonNull String localAccessId, @NonNull String remoteRoomId,
                       @NonNull PeerPresetInfoEvents peerPresetInfoEvents);

    /**
     * Server(Room creator)<br/>
     * This is for presetFlag you can use
     *
     * @param remoteRoomId his RoomId.
     * @param peerPresetInfoEvents Callback.
     */
    void registerPresetInfo(@NonNull String remoteRoomId, @Nullable PeerPresetInfoEvents
            peerPresetInfoEvents);

    /**
     * @param remoteRoomId    RoomId.
     * @param peerRoomMaxMembersEvents Callback.
     */
    void getRoomMaxMembersSync(@NonNull String remoteRoomId,
                               @NonNull PeerRoomMaxMembersEvents peerRoomMaxMembersEvents);

    /**
     * @param accessId your local accessId
     * @param peerAccessIdReserveEvents Callback.
     */
    void reserveAccessId(@NonNull String accessId, @NonNull PeerAccessIdReserveEvents
            peerAccessIdReserveEvents);

    /**
     * @param accessId your local reserved accessId
     * @param roomId room-id
     * @param peerAccessIdReserveEvents Callback.
     */
    void removeReservedAccessId(@NonNull String accessId, @NonNull String roomId, @NonNull
            PeerAccessIdReserveEvents peerAccessIdReserveEvents);

    /**
     * @param roomId room-id
     * @return reserved access-id
     */
    @Size(min = 0)
    List<String> getReservedAccessIds(@NonNull String roomId);

    /**
     * @param remoteRoomId remote(or local) room-id
     * @return remotePeerId(access-id)
     */
    @Nullable
    String getRemotePeerId(@NonNull String remoteRoomId);

    /**
     * @param peerId remote peer-id
     * @param roomId localRoomId
     * @return return peerId's accessId or null
     */
    @Nullable
    String getDisplayName(@NonNull String peerId, @NonNull String roomId);

    /**
     * Null when no access id is known for that local room.
     */
    @Nullable
    String getMyAccessId(@NonNull String localRoomId);

    /**
     * Never null; empty when the room has no remote peers.
     */
    @NonNull
    @Size(min = 0)
    List<String> getAllRemotePeerIds(@NonNull String roomId);

    /**
     * Reports the outcome as a PeerError.ErrorType instead of a boolean, so the caller can tell
     * which check failed. Never null.
     */
    @NonNull
    PeerError.ErrorType isValidUri(@NonNull Uri uri, @NonNull String remoteAccessId);

    boolean isRoomOwner(@NonNull String remoteAccessId, @NonNull String remoteRoomId);

    boolean isDisconnected(@NonNull String remoteAccessId, @NonNull String remoteRoomId);

    long getServerCurrentTimeMillis();

    void getSignInSync(@NonNull PeerSignInEvents peerSignInEvents);

    void signOutSimply(@Nullable PeerSignOutEvents peerSignOutEvents, boolean doneRelease);

    @Nullable
    String getRoomName(@NonNull String remoteRoomId);

    void destroy();

    void storeNetworkInformation(@NonNull AnalyticsDataNetwork analyticsDataNetwork);

    void takeOutNetworkInformation(@NonNull String remoteAccessId, @NonNull AnalyticsDataNetwork
            analyticsDataNetwork);

    void prepareAnalytics(@NonNull AnalyticsFactory analyticsFactory);

    void protectRoom(@NonNull String roomid, @Nullable PeerProtectRoomEvents
            peerProtectRoomEvents);

    void unprotectRoom(@NonNull String roomid, @Nullable PeerProtectRoomEvents
            peerProtectRoomEvents);

    boolean isRoomProtected(@NonNull String roomId);

    /**
     * May return null; callers must check before use. The same holds for getNetworkType.
     */
    @Nullable
    PeerOnlineState getOnlineState(@NonNull String accessId, @NonNull String roomId);

    @Nullable
    NetworkType getNetworkType(@NonNull String accessId, @NonNull String roomId);

    /**
     * Struct for joining to a room.
     */
    class RoomConnectionParameters {
        /**
         * Plain mutable holder with no constructor logic. Until assigned, iceServers,
         * iceTransportsType and networkType are null and both booleans are false.
         */
        public List<PeerConnection.IceServer> iceServers;
        public boolean turnOverTcpOnly;
        public PeerConnection.IceTransportsType iceTransportsType;
        public boolean canTalk;
        public NetworkType networkType;
    }

    /**
     * Payload of onRemoteFound. The same default rule applies: peerId and onlineState stay null
     * and newcomer stays false unless the sender sets them.
     */
    class RemotePeerParameters {
        public String peerId;
        public boolean newcomer;
        public PeerOnlineState onlineState;
    }

    /**
     * Struct holding the signaling parameters of RTC peer.
     */
    class SignalingParameters {
        /**
         * Passed to onConnectedToRoom. iceServers is null, not empty, unless the sender fills it.
         */
        public List<PeerConnection.IceServer> iceServers;
        public PeerConnection.IceTransportsType iceTransportsType;
        public boolean turnOverTcpOnly;
    }
}
