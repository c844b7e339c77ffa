/*
 * Keeps the Firebase listener nodes for one signaling client in string-keyed maps. There are
 * per-room join, direct-message, offline and preset entries, per-peer user and ICE server entries,
 * and per-room access-id, member and room-detail watchers. Callers get nodes through the
 * getOrCreate methods, which reuse a cached instance or build a new one wired to the shared auth
 * manager, signaling callbacks, peer-info listener and main-thread handler. The nested node
 * classes turn database snapshots into PeerUserInfo, room lists or signaling messages; signaling
 * callbacks are posted to the shared executor, while the peer-info listener is called directly
 * from the callback that produced the result. A UserNode's room list drives the room-level maps:
 * each update starts watchers for listed rooms and stops and drops rooms no longer listed. The
 * stop and clear methods detach listeners or empty the maps when a room or session ends.
 */
package com.velnenor.anytimetalk.core;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.OnDisconnect;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Container of firebase nodes
 */
class AnytimeTalkNodes {
    /**
     * Tag for every log line from this container. The nested nodes pass a sub tag that the log
     * helpers join to the message with '#', so JoinNode logging "onTimeout: ..." appears under
     * this tag as "JoinNode#onTimeout: ...".
     */
    private static final String LOG_TAG = "AnytimeTalkNodes";
    /**
     * Joins two ids into one cache key for the per-entry maps. For example, room "r1" with access
     * id "a2" is cached under "r1:a2".
     */
    private static final String KEY_SEPARATOR = ":";

    /**
     * Limit passed to startTimeoutMonitor for the join write in JoinNode: 30000 ms, that is 30
     * seconds. A timeout is reported as a signaling failure, the same as a write error.
     */
    private static final long FIREBASE_TIMEOUT_MS = 30000;

    /**
     * Firebase join node holdings.
     * Peer join information in a room
     */
    private final Map<String, JoinNode> mJoinNodeMap = new HashMap<>();

    /**
     * Firebase ice servers node holdings.
     * Firebase ice(Interactive Connectivity Establishment) servers
     * which are used for a connection of a peer in a room
     */
    private final Map<String, IceServersNode> mIceServersNodeMap = new HashMap<>();

    /**
     * Firebase direct node holdings.
     * Messages from a peer to a peer
     */
    private final Map<String, DirectNode> mDirectNodeMap = new HashMap<>();

    /**
     * Firebase offline node holdings.
     */
    private final Map<String, OfflineNode> mOfflineNodeMap = new HashMap<>();

    /**
     * Firebase user node holdings.
     */
    private final Map<String, UserNode> mUserNodeMap = new HashMap<>();

    /**
     * Firebase room_access_ids node holdings.
     */
    private final Map<String, RoomAccessIdsNode> mRoomAccessIdsNodeMap = new HashMap<>();

    /**
     * Firebase room_members node holdings.
     */
    private final Map<String, RoomMembersNode> mRoomMembersNodeMap = new HashMap<>();

    /**
     * Sub nodes of room which are held as set of nodes are on listener
     */
    private final Map<String, RoomSubNodes> mRoomSubNodesMap = new ConcurrentHashMap<>();

    /**
     * Firebase preset info node holdings.
     */
    private final Map<String, PresetInfoNode> mPresetInfoNodeMap = new HashMap<>();

    /**
     * Collaborators shared by the nodes this container builds, so those nodes report through the
     * same callbacks, auth manager and main-thread handler. The preset node is the exception and
     * gets its auth manager from its caller.
     */
    private final FirebaseAuthManager mFirebaseAuthManager;
    private final RTCClient.SignalingEvents mSignalingEvents;
    private final OnPeerUserInfoChangedListener mOnPeerUserInfoChangedListener;
    private final Handler mMainHandler;

    AnytimeTalkNodes(FirebaseAuthManager firebaseAuthManager, RTCClient.SignalingEvents signalingEvents,
            OnPeerUserInfoChangedListener onPeerUserInfoChangedListener, Handler mainHandler) {
        mFirebaseAuthManager = firebaseAuthManager;
        mSignalingEvents = signalingEvents;
        mOnPeerUserInfoChangedListener = onPeerUserInfoChangedListener;
        mMainHandler = mainHandler;
    }

    /**
     * Only empties the maps and calls nothing on the nodes. Any listener a node still holds stays
     * attached to the database. The stop methods below, by contrast, detach listeners before
     * dropping nodes.
     */
    void clearAll() {
        mJoinNodeMap.clear();
        mIceServersNodeMap.clear();
        mDirectNodeMap.clear();
        mOfflineNodeMap.clear();
        mUserNodeMap.clear();
        mRoomAccessIdsNodeMap.clear();
        mRoomMembersNodeMap.clear();
        mRoomSubNodesMap.clear();
        mPresetInfoNodeMap.clear();
    }

    /**
     * True from the moment UserNode's room-list sync or a direct getOrCreateRoomSubNodes call adds
     * a RoomSubNodes for this room. It becomes false once a stop or clear method removes that
     * entry.
     */
    boolean hasRoomSubNode(String roomId) {
        return mRoomSubNodesMap.containsKey(roomId);
    }

    /**
     * Cached under roomId and accessId only. A second call for the same pair returns the existing
     * node and ignores the peerId, canTalk and networkType given this time. Building a JoinNode
     * immediately writes the join entry and arms its disconnect handling, so the cache keeps that
     * setup to one per room and access id.
     */
    JoinNode getOrCreateJoinNode(String roomId, String peerId, String accessId,
            boolean canTalk, NetworkType networkType) {
        String key = roomId + KEY_SEPARATOR + accessId;
        if (mJoinNodeMap.containsKey(key)) {
            return mJoinNodeMap.get(key);
        }
        JoinNode joinNode = new JoinNode(roomId, peerId, accessId, canTalk, networkType,
                mMainHandler, mSignalingEvents, mOnPeerUserInfoChangedListener, mFirebaseAuthManager);
        mJoinNodeMap.put(key, joinNode);
        return joinNode;
    }

    /**
     * Cached per room and peer id, although the watched path depends only on the peer id. The same
     * peer in two rooms therefore gets two nodes over one ice_servers path.
     */
    @NonNull
    IceServersNode getOrCreateIceServersNode(@NonNull String roomId, @NonNull String peerId) {
        String key = roomId + KEY_SEPARATOR + peerId;
        if (mIceServersNodeMap.containsKey(key)) {
            return mIceServersNodeMap.get(key);
        }
        IceServersNode iceServersNode = new IceServersNode(roomId, peerId,
                mOnPeerUserInfoChangedListener);
        mIceServersNodeMap.put(key, iceServersNode);
        return iceServersNode;
    }

    /**
     * Returns the cached direct-message node for this room and access id, or builds one on first
     * use. The cache key covers the same pair that DirectNode.equals compares.
     */
    DirectNode getOrCreateDirectNode(String roomId, String accessId) {
        String key = roomId + KEY_SEPARATOR + accessId;
        if (mDirectNodeMap.containsKey(key)) {
            return mDirectNodeMap.get(key);
        }
        DirectNode directNode = new DirectNode(roomId, accessId,
                mSignalingEvents, mFirebaseAuthManager);
        mDirectNodeMap.put(key, directNode);
        return directNode;
    }

    /**
     * Same caching rule as the direct node. The offline node is keyed by room and access id, and
     * its equals and hashCode use that same pair.
     */
    OfflineNode getOrCreateOfflineNode(String roomId, String accessId) {
        String key = roomId + KEY_SEPARATOR + accessId;
        if (mOfflineNodeMap.containsKey(key)) {
            return mOfflineNodeMap.get(key);
        }
        OfflineNode offlineNode = new OfflineNode(roomId, accessId,
                mSignalingEvents, mFirebaseAuthManager);
        mOfflineNodeMap.put(key, offlineNode);
        return offlineNode;
    }

    /**
     * User nodes are keyed by peer id alone. The container passes itself in so the node's
     * room-list updates can reach the room-level maps.
     */
    UserNode getOrCreateUserNode(String peerId) {
        if (mUserNodeMap.containsKey(peerId)) {
            return mUserNodeMap.get(peerId);
        }
        UserNode userNode = new UserNode(this, peerId, mFirebaseAuthManager, mSignalingEvents,
                mOnPeerUserInfoChangedListener);
        mUserNodeMap.put(peerId, userNode);
        return userNode;
    }

    /**
     * Callers hold a node, not its key, so the method first finds which of the five per-entry maps
     * contains an equal node, checking the type together with containsValue. It then scans that
     * map for the matching key. Both checks use the equals defined on ids, so an equal but
     * distinct instance also matches. Room-level nodes are not handled here; a node in none of the
     * five maps returns without a log line.
     */
    void removeNodeReference(FirebaseParentNode parentNode) {
        Map<String, ? extends FirebaseParentNode> map = null;
        if (parentNode instanceof JoinNode && mJoinNodeMap.containsValue(parentNode)) {
            map = mJoinNodeMap;
        } else if (parentNode instanceof IceServersNode &&
                mIceServersNodeMap.containsValue(parentNode)) {
            map = mIceServersNodeMap;
        } else if (parentNode instanceof DirectNode && mDirectNodeMap.containsValue(parentNode)) {
            map = mDirectNodeMap;
        } else if (parentNode instanceof OfflineNode && mOfflineNodeMap.containsValue(parentNode)) {
            map = mOfflineNodeMap;
        } else if (parentNode instanceof UserNode && mUserNodeMap.containsValue(parentNode)) {
            map = mUserNodeMap;
        }

        if (map != null) {
            String matchedKey = null;
            // The scan stops at the first equal value. If two keys ever held equal nodes, only the
            // first one found is removed.
            for (Map.Entry<String, ? extends FirebaseParentNode> node : map.entrySet()) {
                if (parentNode.equals(node.getValue())) {
                    matchedKey = node.getKey();
                    break;
                }
            }

            if (matchedKey != null) {
                map.remove(matchedKey);
                LogCore.d(LOG_TAG, "removed reference of " + parentNode);
                return;
            }

            LogCore.d(LOG_TAG, "could not remove reference of " + parentNode);
        }
    }

    /**
     * A new .info/connected watcher is made on every call and is not cached, so the caller keeps
     * the reference and controls its listener.
     */
    InfoConnectedNode createInfoConnectedNode() {
        return new InfoConnectedNode(mSignalingEvents);
    }

    /**
     * Like the connection watcher, a new offset watcher is returned on each call and never stored
     * in any map.
     */
    ServerTimeOffsetNode createServerTimeOffsetNode() {
        return new ServerTimeOffsetNode();
    }

    /**
     * Builds and caches the node when absent but does not start it. UserNode's room-list sync
     * calls startChildEventListener right after obtaining it.
     */
    @NonNull
    RoomAccessIdsNode getOrCreateRoomAccessIdsNode(@NonNull String roomId) {
        RoomAccessIdsNode node = getRoomAccessIdsNode(roomId);
        if (node == null) {
            node = new RoomAccessIdsNode(roomId, mOnPeerUserInfoChangedListener);
            mRoomAccessIdsNodeMap.put(roomId, node);
        }
        return node;
    }

    @Nullable
    private RoomAccessIdsNode getRoomAccessIdsNode(@NonNull String roomId) {
        return mRoomAccessIdsNodeMap.get(roomId);
    }

    /**
     * myAccessId is used only when the node is first built. A node already cached for the room
     * keeps the access id it was created with, even if a later call passes another.
     */
    @NonNull
    RoomMembersNode getOrCreateRoomMembersNode(@NonNull String roomId, @NonNull String myAccessId) {
        RoomMembersNode node = getRoomMembersNode(roomId);
        if (node == null) {
            node = new RoomMembersNode(roomId, myAccessId, mFirebaseAuthManager, mMainHandler,
                    mOnPeerUserInfoChangedListener);
            mRoomMembersNodeMap.put(roomId, node);
        }
        return node;
    }

    @Nullable
    private RoomMembersNode getRoomMembersNode(@NonNull String roomId) {
        return mRoomMembersNodeMap.get(roomId);
    }

    /**
     * New room-detail nodes are stored but not started. The caller must call startListener before
     * the getters return anything but their defaults.
     */
    @NonNull
    RoomSubNodes getOrCreateRoomSubNodes(@NonNull String roomId) {
        RoomSubNodes node = getRoomSubNodes(roomId);
        if (node == null) {
            node = new RoomSubNodes(roomId, mSignalingEvents);
            mRoomSubNodesMap.put(roomId, node);
        }
        return node;
    }

    @Nullable
    private RoomSubNodes getRoomSubNodes(@NonNull String roomId) {
        return mRoomSubNodesMap.get(roomId);
    }

    /**
     * Unlike the other room-level factories, this one takes the auth manager as an argument
     * instead of using the container's field. A cached node keeps whichever manager it was built
     * with.
     */
    @NonNull
    PresetInfoNode getOrCreatePresetInfoNode(@NonNull String roomId,
            @NonNull FirebaseAuthManager firebaseAuthManager) {
        PresetInfoNode node = getPresetInfoNode(roomId);
        if (node == null) {
            node = new PresetInfoNode(roomId, mSignalingEvents, firebaseAuthManager);
            mPresetInfoNodeMap.put(roomId, node);
        }
        return node;
    }

    @Nullable
    private PresetInfoNode getPresetInfoNode(@NonNull String roomId) {
        return mPresetInfoNodeMap.get(roomId);
    }

    /**
     * Removes the node before stopping it, so the map no longer holds the node once its listener
     * is detached. An unknown room id does nothing.
     */
    void stopRoomAccessIdsNode(String roomId) {
        RoomAccessIdsNode node = mRoomAccessIdsNodeMap.remove(roomId);
        if (node != null) {
            node.stopChildEventListener();
        }
    }

    /**
     * Stops each held node while walking the values view, then clears the map in one step, because
     * the loop itself removes nothing.
     */
    void stopAllRoomAccessIdsNode() {
        Iterator<RoomAccessIdsNode> itr = mRoomAccessIdsNodeMap.values().iterator();
        while (itr.hasNext()) {
            RoomAccessIdsNode node = itr.next();
            node.stopChildEventListener();
        }
        mRoomAccessIdsNodeMap.clear();
    }

    /**
     * Same remove-then-stop order as for access-id nodes. A missing room is a no-op.
     */
    void stopRoomMembersNode(String roomId) {
        RoomMembersNode node = mRoomMembersNodeMap.remove(roomId);
        if (node != null) {
            node.stopChildEventListener();
        }
    }

    void stopAllRoomMembersNode() {
        Iterator<RoomMembersNode> itr = mRoomMembersNodeMap.values().iterator();
        while (itr.hasNext()) {
            RoomMembersNode node = itr.next();
            node.stopChildEventListener();
        }
        mRoomMembersNodeMap.clear();
    }

    /**
     * Works on the concurrent room-detail map. remove returns the node atomically, so only the
     * caller that removed it calls stopListener.
     */
    void stopRoomSubNodes(String roomId) {
        RoomSubNodes node = mRoomSubNodesMap.remove(roomId);
        if (node != null) {
            node.stopListener();
        }
    }

    /**
     * Stops the listeners of every held room-detail node, then empties the map. hasRoomSubNode
     * returns false for every room after this.
     */
    void stopAllRoomSubNodes() {
        Iterator<RoomSubNodes> itr = mRoomSubNodesMap.values().iterator();
        while (itr.hasNext()) {
            RoomSubNodes node = itr.next();
            node.stopListener();
        }
        mRoomSubNodesMap.clear();
    }

    void stopPresetInfoNode(String roomId) {
        PresetInfoNode node = mPresetInfoNodeMap.remove(roomId);
        if (node != null) {
            node.stopChildEventListener();
        }
    }

    void stopAllPresetInfoNode() {
        Iterator<PresetInfoNode> itr = mPresetInfoNodeMap.values().iterator();
        while (itr.hasNext()) {
            PresetInfoNode node = itr.next();
            node.stopChildEventListener();
        }
        mPresetInfoNodeMap.clear();
    }

    /**
     * The three log helpers prefix the message with the sub tag and '#' and log under LOG_TAG. For
     * example, subTag "UserNode" and msg "x" produce "UserNode#x".
     */
    private static void logdInner(@NonNull String subTag, String msg) {
        LogCore.d(LOG_TAG, subTag + "#" + msg);
    }

    private static void logwInner(@NonNull String subTag, String msg) {
        LogCore.w(LOG_TAG, subTag + "#" + msg);
    }

    private static void logeInner(@NonNull String subTag, String msg) {
        LogCore.e(LOG_TAG, subTag + "#" + msg);
    }

    /**
     * Notifies an invalid sign-in token when the error is a token error.
     */
    private static void notifyAuthTokenError(@NonNull DatabaseError databaseError,
            @NonNull FirebaseAuthManager firebaseAuthManager,
            @NonNull final RTCClient.SignalingEvents signalingEvents) {
        // Only EXPIRED_TOKEN and INVALID_TOKEN lead to any action; every other cancel code returns
        // without effect.
        int errorCode = databaseError.getCode();
        if (errorCode == DatabaseError.EXPIRED_TOKEN
                || errorCode == DatabaseError.INVALID_TOKEN) {
            // The auth manager is told first, on the calling thread. The SIGN_IN_INVALID_TOKEN
            // error carrying the database message is then posted to the shared executor, so the
            // signaling callback runs there rather than inside the database callback.
            firebaseAuthManager.notifyAuthTokenError();

            final PeerError peerError = new PeerError(
                    PeerError.ErrorType.SIGN_IN_INVALID_TOKEN,
                    databaseError.getMessage());
            final Executor executor = FirebaseRTCClient.getExecutorService();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    signalingEvents.onSignalingError(peerError);
                }
            });
        }
    }

    /**
     * Tracks Firebase's .info/serverTimeOffset in milliseconds. Server time can be estimated as
     * local time plus this value; for example, local 10000 ms with an offset of 1500 gives 11500
     * ms.
     */
    static class ServerTimeOffsetNode extends FirebaseUnitNode {

        // Server time offset value: server - local (ms)
        private volatile long mServerTimeOffset = 0; //ms

        ServerTimeOffsetNode() {
            super(FirebaseUtil.getDatabaseInstance().getReference(".info/serverTimeOffset"));
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            super.onDataChange(dataSnapshot);
            // A null reading keeps the previous offset, so until the first value arrives the
            // getter returns 0.
            Long serverTimeOffset = FirebaseModels.getValue(dataSnapshot, Long.class);
            if (serverTimeOffset != null) {
                mServerTimeOffset = serverTimeOffset;
            }
        }

        /**
         * Safe to call from any thread in the visibility sense: the field is volatile, so a reader
         * sees the last value written by onDataChange.
         */
        long getServerTimeOffset() {
            return mServerTimeOffset;
        }
    }

    /**
     * The connection state monitor node of Firebase.
     */
    static class InfoConnectedNode extends FirebaseUnitNode {

        /**
         * Starts as null, so the first non-null reading always differs and is reported. After
         * that, only a switch between true and false posts a callback.
         */
        private volatile Boolean mInfoConnected;
        private final RTCClient.SignalingEvents mSignalingEvents;

        /**
         * Monitor the online status of Firebase server
         * @param signalingEvents callback interface for signaling events
         */
        InfoConnectedNode(RTCClient.SignalingEvents signalingEvents) {
            // Watches the client-side .info/connected flag, which the Firebase library maintains
            // for the current connection to the database server.
            super(FirebaseUtil.getDatabaseInstance().getReference(".info/connected"));
            mSignalingEvents = signalingEvents;
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            super.onDataChange(dataSnapshot);
            // A null reading leaves the cached state and posts nothing.
            Boolean connected = FirebaseModels.getValue(dataSnapshot, Boolean.class);
            if (connected != null) {
                if (!connected.equals(mInfoConnected)) {
                    mInfoConnected = connected;
                    final Boolean newConnected = connected;
                    final Executor executor = FirebaseRTCClient.getExecutorService();
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The value is captured when the task is posted, so each posted task
                            // reports its own transition.
                            mSignalingEvents.onSignalingServerConnectionChanged(newConnected);
                        }
                    });
                }
            }
        }
    }


    /**
     * Watches the preset info children of one room and keeps an accessId-to-presetId table for it.
     * Added and changed children upsert an entry, removed children delete one, and token errors on
     * cancel are reported like notifyAuthTokenError does.
     */
    static class PresetInfoNode extends FirebaseParentNode {
        private static final String LOG_SUB_TAG = "PresetInfoNode";

        private final String mRoomId;
        private final RTCClient.SignalingEvents mSignalingEvents;
        private final FirebaseAuthManager mFirebaseAuthManager;

        // mPresetInfoMap: {roomId: {accessId: presetId }}
        private final ConcurrentHashMap<String, ConcurrentHashMap<String, Integer>> mPresetInfoMap = new ConcurrentHashMap<>();

        /**
         * The per-room table is created here, before any child event, so the update and remove
         * helpers can find it. The outer map only ever gets this node's own room id as a key.
         */
        PresetInfoNode(@NonNull String roomId,
                       @NonNull RTCClient.SignalingEvents signalingEvents,
                       @NonNull FirebaseAuthManager firebaseAuthManager) {
            super(FirebaseModels.getPresetInfoReference(roomId));
            mRoomId = roomId;
            mSignalingEvents = signalingEvents;
            mFirebaseAuthManager = firebaseAuthManager;

            // Add new item at creation of the node
            mPresetInfoMap.putIfAbsent(roomId, new ConcurrentHashMap<String, Integer>());
        }

        @Override
        public void onChildAdded(DataSnapshot snapshot, @Nullable String previousChild) {
            super.onChildAdded(snapshot, previousChild);
            updatePresetInfoMap(snapshot);
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, @Nullable String previousChild) {
            super.onChildChanged(snapshot, previousChild);
            // A change reuses the add path, so the new presetId simply overwrites the one stored
            // for that access id.
            updatePresetInfoMap(snapshot);
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
            super.onChildRemoved(snapshot);
            // Removal parses the removed child's content to learn which access id to drop, rather
            // than using the snapshot key.
            removeFromPresetInfoMap(snapshot);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            super.onCancelled(databaseError);

            // Same rule as notifyAuthTokenError: only expired or invalid tokens reach the auth
            // manager and the signaling error; other cancel codes pass only through super.
            int errorCode = databaseError.getCode();
            if (errorCode == DatabaseError.EXPIRED_TOKEN
                    || errorCode == DatabaseError.INVALID_TOKEN) {
                mFirebaseAuthManager.notifyAuthTokenError();

                final PeerError peerError = new PeerError(
                        PeerError.ErrorType.SIGN_IN_INVALID_TOKEN,
                        databaseError.getMessage());
                final Executor executor = FirebaseRTCClient.getExecutorService();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        mSignalingEvents.onSignalingError(peerError);
                    }
                });
            }
        }

        /**
         * Get PresetId from accessId when accessId is exists
         * @param roomId a roomId which the specified accessId belongs to
         * @param accessId an accessId of the preset
         * @return a presetId of the specified accessId
         */
        Integer getPresetInfoId(@NonNull String roomId, @NonNull String accessId) {
            // Returns null both when roomId is not this node's room and when the access id has no
            // preset recorded yet.
            ConcurrentHashMap<String, Integer> presetInfo = mPresetInfoMap.get(roomId);
            if (presetInfo == null) return null;
            return presetInfo.get(accessId);
        }


        private void updatePresetInfoMap(@NonNull DataSnapshot snapshot) {
            // The table is created in the constructor and never removed, so the null branch only
            // logs.
            ConcurrentHashMap<String, Integer> presetInfoForRoom = mPresetInfoMap.get(mRoomId);
            if (presetInfoForRoom == null) {
                logeInner(LOG_SUB_TAG, "mPresetInfoMap logic error");
                return;
            }
            // A snapshot that PresetInfo.create cannot parse is logged and ignored, so any older
            // entry for that access id stays in place.
            FirebaseModels.PresetInfo presetInfo = FirebaseModels.PresetInfo.create(snapshot);
            if (presetInfo != null) {
                logdInner(LOG_SUB_TAG, "preset info: " + presetInfo);
                presetInfoForRoom.put(presetInfo.accessId, presetInfo.presetId);
            } else {
                logwInner(LOG_SUB_TAG, "Unexpected preset info: " + snapshot);
            }
        }

        private void removeFromPresetInfoMap(@NonNull DataSnapshot snapshot) {
            ConcurrentHashMap<String, Integer> presetInfoForRoom = mPresetInfoMap.get(mRoomId);
            if (presetInfoForRoom == null) {
                logeInner(LOG_SUB_TAG, "mPresetInfoMap logic error");
                return;
            }
            // If the removed snapshot does not parse, the entry for that access id stays in the
            // table.
            FirebaseModels.PresetInfo presetInfo = FirebaseModels.PresetInfo.create(snapshot);
            if (presetInfo != null) {
                logdInner(LOG_SUB_TAG, "remove preset info: " + presetInfo);
                presetInfoForRoom.remove(presetInfo.accessId);
            } else {
                logwInner(LOG_SUB_TAG, "Unexpected preset info: " + snapshot);
            }
        }
    }

    /**
     * Groups four value watchers under one room path (room_name, protect, last_join_time and
     * owner) and caches their latest values for the getters. Only protect readings are pushed to
     * the signaling callbacks.
     */
    static class RoomSubNodes extends FirebaseNode {
        private static final String LOG_SUB_TAG = "RoomSubNodes";

        private final String mRoomId;
        private final RTCClient.SignalingEvents mSignalingEvents;

        /**
         * Each cached value keeps its last non-null reading, since null snapshot values are
         * ignored. When a watcher is cancelled, it resets its value to the default set here and
         * detaches itself.
         */
        private final FirebaseUnitNode mRoomNameNode;
        private String mRoomName = null;
        private final FirebaseUnitNode mProtectNode;
        private boolean mIsProtected = false;
        private final FirebaseUnitNode mLastJoinTimeNode;
        private long mLastJoinTime = 0;
        private final FirebaseUnitNode mOwnerNode;
        private String mOwner = null;

        RoomSubNodes(@NonNull String roomId,
                     @NonNull RTCClient.SignalingEvents signalingEvents) {
            super(FirebaseModels.getRoomReference(roomId));

            mRoomId = roomId;
            mSignalingEvents = signalingEvents;

            mRoomNameNode = new FirebaseUnitNode(mReference.child("room_name")) {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    super.onDataChange(dataSnapshot);
                    String roomName = FirebaseModels.getValue(dataSnapshot, String.class);
                    if (roomName == null) {
                        return;
                    }
                    mRoomName = roomName;
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    super.onCancelled(databaseError);
                    mRoomName = null;
                    stopValueEventListener();
                }
            };

            // Besides caching the flag, each non-null reading posts onRoomProtected or
            // onRoomUnprotected for this room.
            mProtectNode = new FirebaseUnitNode(mReference.child("protect")) {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    super.onDataChange(dataSnapshot);
                    final Boolean protect = FirebaseModels.getValue(dataSnapshot, Boolean.class);
                    if (protect == null) {
                        return;
                    }
                    // Every non-null reading is posted, even one equal to the previous value.
                    // InfoConnectedNode, by contrast, posts only changes.
                    mIsProtected = protect;

                    final Executor executor = FirebaseRTCClient.getExecutorService();
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // protect is a final local captured by the task, so the task reports
                            // the value read in this callback, not whatever the field holds when
                            // it runs.
                            if (protect) {
                                mSignalingEvents.onRoomProtected(mRoomId);
                            } else {
                                mSignalingEvents.onRoomUnprotected(mRoomId);
                            }
                        }
                    });
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    super.onCancelled(databaseError);
                    mIsProtected = false;
                    stopValueEventListener();
                }
            };

            // Caches the room's last join time; it falls back to 0 when absent or after a cancel.
            mLastJoinTimeNode = new FirebaseUnitNode(mReference.child("last_join_time")) {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    super.onDataChange(dataSnapshot);
                    Long lastJoinTime = FirebaseModels.getValue(dataSnapshot, Long.class);
                    if (lastJoinTime == null) {
                        return;
                    }
                    mLastJoinTime = lastJoinTime;
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    super.onCancelled(databaseError);
                    mLastJoinTime = 0;
                    stopValueEventListener();
                }
            };

            mOwnerNode = new FirebaseUnitNode(mReference.child("owner")) {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    super.onDataChange(dataSnapshot);
                    String owner = FirebaseModels.getValue(dataSnapshot, String.class);
                    if (owner == null) {
                        return;
                    }
                    mOwner = owner;
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    super.onCancelled(databaseError);
                    mOwner = null;
                    stopValueEventListener();
                }
            };
        }

        /**
         * UserNode's room-list sync calls this for every listed room on each update, including
         * rooms that are already held and started.
         */
        void startListener() {
            logdInner(LOG_SUB_TAG, "startListener");
            mRoomNameNode.startValueEventListener();
            mProtectNode.startValueEventListener();
            mLastJoinTimeNode.startValueEventListener();
            mOwnerNode.startValueEventListener();
        }

        /**
         * Values read so far remain in the fields after stopping. Only a cancel resets them to
         * their defaults.
         */
        void stopListener() {
            mRoomNameNode.stopValueEventListener();
            mProtectNode.stopValueEventListener();
            mLastJoinTimeNode.stopValueEventListener();
            mOwnerNode.stopValueEventListener();
            logdInner(LOG_SUB_TAG, "stopListener");
        }

        String getRoomName() {
            return mRoomName;
        }

        boolean isProtected() {
            return mIsProtected;
        }

        long getLastJoinTime() {
            return mLastJoinTime;
        }

        String getOwner() {
            return mOwner;
        }
    }

    /**
     * Watches room_members of one room and forwards each member as PeerUserInfo. On a
     * permission-denied cancel it stops and schedules a single read after RETRY_DELAY_MS to tell a
     * removed room apart from a signed-out user.
     */
    static class RoomMembersNode extends FirebaseParentNode {
        private static final String LOG_SUB_TAG = "RoomMembersNode";

        /**
         * 1000 * 3 = 3000 ms between the denied cancel and the one-shot retry read.
         */
        private static final int RETRY_DELAY_MS = 1000 * 3; // 3 sec.

        private final String mRoomId;
        private final String mMyAccessId;
        private final FirebaseAuthManager mFirebaseAuthManager;
        private final Handler mMainHandler; // Main thread handler
        private final OnPeerUserInfoChangedListener mOnPeerUserInfoChangedListener;

        RoomMembersNode(@NonNull String roomId, @NonNull String myAccessId,
                @NonNull FirebaseAuthManager firebaseAuthManager,
                @NonNull Handler mainHandler,
                @NonNull OnPeerUserInfoChangedListener onPeerUserInfoChangedListener) {
            super(FirebaseModels.getRoomMembersReference(roomId));
            mRoomId = roomId;
            mMyAccessId = myAccessId;
            mFirebaseAuthManager = firebaseAuthManager;
            mMainHandler = mainHandler;
            mOnPeerUserInfoChangedListener = onPeerUserInfoChangedListener;
        }

        /**
         * Newly added members ask the listener for fresh user info (needNewUserInfo true); changes
         * to an existing member pass false.
         */
        @Override
        public void onChildAdded(DataSnapshot snapshot, @Nullable String previousChild) {
            super.onChildAdded(snapshot, previousChild);
            updateRoomMember(snapshot, true);
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, @Nullable String previousChild) {
            super.onChildChanged(snapshot, previousChild);
            updateRoomMember(snapshot, false);
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
            super.onChildRemoved(snapshot);

            // The key of a room_members child is the member's access id, which is the only value
            // the listener gets when a member leaves.
            String accessId = snapshot.getKey();
            mOnPeerUserInfoChangedListener.onPeerUserLeft(mRoomId, accessId);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            super.onCancelled(databaseError);
            // The child listener is detached first, so this node receives no further member
            // events. The retry below is a single read and does not restart the listener.
            stopChildEventListener();

            int errorCode = databaseError.getCode();
            if (errorCode == DatabaseError.PERMISSION_DENIED) {
                logdInner(LOG_SUB_TAG, "Detected permission denied, retry once again");
                mMainHandler.postDelayed(new RetryTask(), RETRY_DELAY_MS);

            } else {
                // Any other error code is reported as UNKNOWN with the node's own access id, and
                // no retry is made.
                PeerError.ErrorType type = PeerError.ErrorType.UNKNOWN;
                mOnPeerUserInfoChangedListener.onError(mRoomId, mMyAccessId, type,
                        "Cancel room members watch unexpectedly");
            }
        }

        /**
         * The access id comes from the snapshot key and is always set. When the value does not
         * parse or has no user name, the listener still gets the info, with display name and
         * registered time left at PeerUserInfo defaults.
         */
        private void updateRoomMember(DataSnapshot snapshot, boolean needNewUserInfo) {
            PeerUserInfo peerUserInfo = new PeerUserInfo();
            peerUserInfo.accessId = snapshot.getKey();

            FirebaseModels.RoomMember member = FirebaseModels.RoomMember.create(snapshot);
            if (member == null || member.userName == null) {
                logwInner(LOG_SUB_TAG, "Unexpected member value");
            } else {
                peerUserInfo.displayName = member.userName;
                peerUserInfo.registeredTime = member.time;
            }

            mOnPeerUserInfoChangedListener.onPeerUserAdded(mRoomId, peerUserInfo, needNewUserInfo);
        }

        /**
         * Posted on the main thread handler to read the room members once again.
         */
        private class RetryTask implements Runnable {
            private static final String LOG_SUB_TAG = "RoomMembersNode#RetryTask";
            /**
             * Error reported when the retry read is still denied while signed in, or fails for
             * another reason.
             */
            private final PeerError.ErrorType errorType =
                    PeerError.ErrorType.REMOVED_FROM_ROOM;

            @Override
            public void run() {
                // The single read is sorted into success, permission denied or another error.
                // Success only logs, so the member listener is not restarted.
                FirebaseSecureValueEventListener listener =
                        new FirebaseSecureValueEventListener<Void>(false, null) {
                    @Override
                    protected void onSuccess(DataSnapshot dataSnapshot) {
                        logdInner(LOG_SUB_TAG, "onSuccess: " + dataSnapshot);
                    }

                    @Override
                    protected void onPermissionDenied(DatabaseError databaseError) {
                        logdInner(LOG_SUB_TAG, "onPermissionDenied: " + databaseError);

                        FirebaseAuthManager.GetStateListener stateListener =
                                new FirebaseAuthManager.GetStateListener() {
                            @Override
                            public void onGetFirebaseAuthState(@Nullable FirebaseAuthManager.State state) {
                                PeerError.ErrorType localType = errorType;
                                String message = "could not access to room. room may be removed";

                                // A signed-out state turns the failure into SERVER_ERROR with a
                                // token message. Any other state, including null, keeps
                                // REMOVED_FROM_ROOM.
                                if (FirebaseAuthManager.State.SIGNED_OUT.equals(state)) {
                                    localType = PeerError.ErrorType.SERVER_ERROR;
                                    message = "could not access to room. token might expire";
                                }

                                mOnPeerUserInfoChangedListener.onError(mRoomId, mMyAccessId,
                                        localType, message);
                            }
                        };
                        mFirebaseAuthManager.getStateSync(null, stateListener);
                    }

                    @Override
                    protected void onError(DatabaseError databaseError) {
                        logwInner(LOG_SUB_TAG, "onError: " + databaseError);
                        // Errors other than permission denied skip the auth check and report
                        // REMOVED_FROM_ROOM directly.
                        mOnPeerUserInfoChangedListener.onError(mRoomId, mMyAccessId,
                                errorType, "could not access to room. room may be removed");
                    }
                };

                // Reads the same room_members path once; the listener above handles the outcome.
                mReference.addListenerForSingleValueEvent(listener);
            }
        }
    }

    /**
     * Watches room_access_ids of a room, whose children map an access-id key to a peer-id value.
     * Each add, change or removal is reported through onPeerAccessIdUpdated.
     */
    static class RoomAccessIdsNode extends FirebaseParentNode {
        private final String mRoomId;
        private final OnPeerUserInfoChangedListener mOnPeerUserInfoChangedListener;

        RoomAccessIdsNode(@NonNull String roomId,
                @NonNull OnPeerUserInfoChangedListener onPeerUserInfoChangedListener) {
            super(FirebaseModels.getRoomAccessIdsReference(roomId));
            mRoomId = roomId;
            mOnPeerUserInfoChangedListener = onPeerUserInfoChangedListener;
        }

        @Override
        public void onChildAdded(DataSnapshot snapshot, @Nullable String previousChild) {
            super.onChildAdded(snapshot, previousChild);
            // Adds and changes share one path with isRemove false, so the listener sees the latest
            // peer id for the access id either way.
            updatePeerUserInfo(snapshot);
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, @Nullable String previousChild) {
            super.onChildChanged(snapshot, previousChild);
            updatePeerUserInfo(snapshot);
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
            super.onChildRemoved(snapshot);
            String accessId = snapshot.getKey();
            // A removed-child snapshot from Firebase still carries the old value, so the listener
            // learns which peer id went away, along with isRemove true.
            String peerId = FirebaseModels.getValue(snapshot, String.class);
            mOnPeerUserInfoChangedListener.onPeerAccessIdUpdated(mRoomId, peerId, accessId, true);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            super.onCancelled(databaseError);
            // Stopped on any cancel, with no retry and no error report. The node stays in the
            // container's map until its room leaves the user's room list.
            stopChildEventListener();
        }

        private void updatePeerUserInfo(DataSnapshot snapshot) {
            String accessId = snapshot.getKey();
            String peerId = FirebaseModels.getValue(snapshot, String.class); //Nullable
            mOnPeerUserInfoChangedListener.onPeerAccessIdUpdated(mRoomId, peerId, accessId, false);
        }
    }

    /**
     * Watches one peer's user entry and uses only its rooms child, a map of room id to the access
     * id this peer uses there. Each update replaces the local room map and notifies the peer-info
     * listener once per room. Then, on the executor, it syncs the container's access-id, member
     * and room-detail nodes to the new room set and reports the room ids.
     */
    static class UserNode extends FirebaseParentNode {
        private static final String LOG_SUB_TAG = "UserNode";

        /**
         * Back-reference to the container, so room-list updates can create, start, stop and drop
         * room-level nodes in its maps.
         */
        final AnytimeTalkNodes mAnytimeTalkNodes;
        private final String mPeerId;
        private final FirebaseAuthManager mFirebaseAuthManager;
        private final RTCClient.SignalingEvents mSignalingEvents;
        private final OnPeerUserInfoChangedListener mOnPeerUserInfoChangedListener;
        /**
         * Although the map is concurrent, clear followed by putAll and the copies taken of it all
         * run under mRoomAccessIdMapLock. Readers therefore never see a half-replaced list.
         */
        private final ConcurrentHashMap<String, String> mRoomAccessIdMap =
                new ConcurrentHashMap<>();
        private final Object mRoomAccessIdMapLock = new Object();
        /**
         * Set on the first room-list update or removal and never reset here, so it tells whether
         * the list has been read at least once.
         */
        private volatile boolean mRoomListUpdated;

        UserNode(@NonNull AnytimeTalkNodes anytimeTalkNodes,
                @NonNull String peerId,
                @NonNull FirebaseAuthManager firebaseAuthManager,
                @NonNull RTCClient.SignalingEvents signalingEvents,
                @NonNull OnPeerUserInfoChangedListener onPeerUserInfoChangedListener) {
            super(FirebaseModels.getUserReference(peerId));
            mAnytimeTalkNodes = anytimeTalkNodes;
            mPeerId = peerId;
            mFirebaseAuthManager = firebaseAuthManager;
            mSignalingEvents = signalingEvents;
            mOnPeerUserInfoChangedListener = onPeerUserInfoChangedListener;
        }

        /**
         * Equality and hash use only the peer id, matching the container's key for user nodes, so
         * removeNodeReference finds the entry even through a distinct instance.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof UserNode)) {
                return false;
            }
            UserNode anotherNode = (UserNode) obj;
            return mPeerId.equals(anotherNode.mPeerId);
        }

        @Override
        public int hashCode() {
            return mPeerId.hashCode();
        }

        @Override
        public void onChildAdded(DataSnapshot snapshot, @Nullable String previousChild) {
            super.onChildAdded(snapshot, previousChild);
            // Only the rooms child matters; other children of the user entry are ignored.
            if ("rooms".equals(snapshot.getKey())) {
                updateRoomList(snapshot);
            }
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, @Nullable String previousChild) {
            super.onChildChanged(snapshot, previousChild);
            if ("rooms".equals(snapshot.getKey())) {
                updateRoomList(snapshot);
            }
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
            super.onChildRemoved(snapshot);
            if ("rooms".equals(snapshot.getKey())) {
                // When the whole rooms child disappears, the list is emptied, and the executor
                // sync then stops every room-level node this user held.
                clearRoomList();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            super.onCancelled(databaseError);
            // Only token errors lead to action, through notifyAuthTokenError; other cancels are
            // handled by super alone.
            notifyAuthTokenError(databaseError, mFirebaseAuthManager, mSignalingEvents);
        }

        void addRoom(@NonNull String roomId, @NonNull String accessId,
                @Nullable final DatabaseReference.CompletionListener listener) {
            // Writes accessId under rooms/roomId. While this node listens, the change comes back
            // through its own child callbacks and rebuilds the local list.
            mReference.child("rooms").child(roomId).setValue(accessId, listener);
        }

        void removeRoom(@NonNull String roomId,
                @Nullable final DatabaseReference.CompletionListener listener) {
            // Deletes a single room entry. Removing the last one may surface as a removal of the
            // rooms child, which goes through clearRoomList.
            mReference.child("rooms").child(roomId).removeValue(listener);
        }

        /**
         * Reads the room list once and updates the held room list.
         * @param valueEventListener a listener which catches event of the specified path once
         */
        void syncRoomList(final ValueEventListener valueEventListener) {
            // The single read targets the rooms child itself, so updateRoomList gets a snapshot
            // shaped like the one from onChildAdded. The local list is updated before the caller's
            // listener runs, and on cancel it is left unchanged.
            final DatabaseReference databaseReference = mReference.child("rooms");
            ValueEventListener listener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    logdInner(LOG_SUB_TAG, "syncRoomList onDataChange: "
                            + databaseReference + " -> " + dataSnapshot.getValue());
                    updateRoomList(dataSnapshot);
                    valueEventListener.onDataChange(dataSnapshot);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    logwInner(LOG_SUB_TAG, "syncRoomList onCancelled: "
                            + databaseReference + " : " + databaseError);
                    valueEventListener.onCancelled(databaseError);
                }
            };

            databaseReference.addListenerForSingleValueEvent(listener);
        }

        boolean wasRoomListUpdated() {
            return mRoomListUpdated;
        }

        /**
         * Returns a copy taken under the lock, so callers may keep or change it without affecting
         * the node.
         */
        List<String> getRoomIds() {
            synchronized (mRoomAccessIdMapLock) {
                return new ArrayList<>(mRoomAccessIdMap.keySet());
            }
        }

        /**
         * Returns null when the peer is not in that room according to the last list read.
         */
        String getAccessId(@NonNull String roomId) {
            synchronized (mRoomAccessIdMapLock) {
                return mRoomAccessIdMap.get(roomId);
            }
        }

        /**
         * A missing snapshot and an unparseable value both end with an empty room map; the second
         * case also logs. For example, rooms {r1: a1, r2: a2} replaces the map, calls
         * onUserRoomUpdated twice, then schedules the node sync for r1 and r2.
         */
        private void updateRoomList(DataSnapshot snapshot) {
            Map<String, String> roomAccessIdMap = null;
            if (snapshot.exists()) {
                roomAccessIdMap = FirebaseModels.getValueAsStringMap(snapshot);
                if (roomAccessIdMap == null) {
                    logwInner(LOG_SUB_TAG, "Unexpected rooms value: " + snapshot);
                }
            }

            synchronized (mRoomAccessIdMapLock) {
                mRoomAccessIdMap.clear();
                if (roomAccessIdMap != null) {
                    mRoomAccessIdMap.putAll(roomAccessIdMap);
                }
            }

            // Set after the map is replaced, so a reader that sees true also finds the new map.
            mRoomListUpdated = true;

            // onUserRoomUpdated runs on the calling thread for each room before the node sync,
            // which is deferred to the executor.
            if (roomAccessIdMap != null) {
                for (Map.Entry<String, String> entry : roomAccessIdMap.entrySet()) {
                    String roomId = entry.getKey();
                    String accessId = entry.getValue();
                    mOnPeerUserInfoChangedListener.onUserRoomUpdated(roomId, mPeerId, accessId);
                }
            }

            final Executor executor = FirebaseRTCClient.getExecutorService();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The task rereads the map under the lock instead of reusing roomAccessIdMap,
                    // so when several updates queue up, each task works from the list current at
                    // the moment it runs.
                    Map<String, String> accessIdMap = new ConcurrentHashMap<>();
                    List<String> roomIds;
                    synchronized (mRoomAccessIdMapLock) {
                        roomIds = new ArrayList<>(mRoomAccessIdMap.keySet());
                        accessIdMap.putAll(mRoomAccessIdMap);
                    }

                    // Access-id, member and room-detail nodes are synced in that order, and only
                    // afterwards is the new room list reported to the signaling callbacks.
                    updateRoomAccessIdsNodeMap(roomIds);
                    updateRoomMembersNodeMap(accessIdMap);
                    updateRoomSubNodesMap(roomIds);

                    mSignalingEvents.onUserRoomListUpdated(roomIds);
                }
            });
        }

        /**
         * Same follow-up as updateRoomList with an empty list, but without any onUserRoomUpdated
         * calls, so the executor task ends up stopping and dropping every held room-level node.
         */
        private void clearRoomList() {
            synchronized (mRoomAccessIdMapLock) {
                mRoomAccessIdMap.clear();
            }

            mRoomListUpdated = true;

            final Executor executor = FirebaseRTCClient.getExecutorService();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> accessIdMap = new ConcurrentHashMap<>();
                    List<String> roomIds;
                    synchronized (mRoomAccessIdMapLock) {
                        roomIds = new ArrayList<>(mRoomAccessIdMap.keySet());
                        accessIdMap.putAll(mRoomAccessIdMap);
                    }

                    updateRoomAccessIdsNodeMap(roomIds);
                    updateRoomMembersNodeMap(accessIdMap);
                    updateRoomSubNodesMap(roomIds);

                    mSignalingEvents.onUserRoomListUpdated(roomIds);
                }
            });
        }

        /**
         * existingRoomIds becomes the held rooms that are no longer listed. For example, held {A,
         * B} and listed [B, C] leave [A]: B and C are fetched or created and started, and A is
         * removed and stopped.
         */
        private void updateRoomAccessIdsNodeMap(@NonNull List<String> roomIds) {
            List<String> existingRoomIds = new ArrayList<>(
                    mAnytimeTalkNodes.mRoomAccessIdsNodeMap.keySet());
            existingRoomIds.removeAll(roomIds);

            // Create node if absent and start listening
            for (String roomId : roomIds) {
                RoomAccessIdsNode node = mAnytimeTalkNodes.getOrCreateRoomAccessIdsNode(roomId);
                node.startChildEventListener();
            }

            // Remove node and stop listening absent nodes
            for (String roomId : existingRoomIds) {
                RoomAccessIdsNode node = mAnytimeTalkNodes.mRoomAccessIdsNodeMap.remove(roomId);
                if (node != null) {
                    node.stopChildEventListener();
                }
            }
        }

        /**
         * accessIdMap supplies the peer's own access id for each room whose member node has to be
         * created. A node already held keeps its original access id.
         */
        private void updateRoomMembersNodeMap(@NonNull Map<String, String> accessIdMap) {
            List<String> roomIds = new ArrayList<>(accessIdMap.keySet());
            List<String> existingRoomIds = new ArrayList<>(
                    mAnytimeTalkNodes.mRoomMembersNodeMap.keySet());
            existingRoomIds.removeAll(roomIds);

            // Create node if absent and start listening
            for (String roomId : roomIds) {
                RoomMembersNode node = mAnytimeTalkNodes.getOrCreateRoomMembersNode(roomId,
                        accessIdMap.get(roomId));
                node.startChildEventListener();
            }

            // Remove node and stop listening absent nodes
            for (String roomId : existingRoomIds) {
                // Dropped rooms are removed from the container before their listener stops, the
                // same order as stopRoomMembersNode.
                RoomMembersNode node = mAnytimeTalkNodes.mRoomMembersNodeMap.remove(roomId);
                if (node != null) {
                    node.stopChildEventListener();
                }
            }
        }

        /**
         * Same diff as for access-id nodes, applied to the concurrent room-detail map and using
         * startListener and stopListener.
         */
        private void updateRoomSubNodesMap(@NonNull List<String> roomIds) {
            List<String> existingRoomIds = new ArrayList<>(
                    mAnytimeTalkNodes.mRoomSubNodesMap.keySet());
            existingRoomIds.removeAll(roomIds);

            // Create node if absent and start listening
            for (String roomId : roomIds) {
                RoomSubNodes node = mAnytimeTalkNodes.getOrCreateRoomSubNodes(roomId);
                node.startListener();
            }

            // Remove node and stop listening absent nodes
            for (String roomId : existingRoomIds) {
                RoomSubNodes node = mAnytimeTalkNodes.mRoomSubNodesMap.remove(roomId);
                if (node != null) {
                    node.stopListener();
                }
            }
        }
    }

    /**
     * Per-room, per-access-id offline entry. It adds only id-based equality and token-error
     * handling to FirebaseParentNode.
     */
    static class OfflineNode extends FirebaseParentNode {
        private final String mRoomId;
        private final String mAccessId;
        private final RTCClient.SignalingEvents mSignalingEvents;
        private final FirebaseAuthManager mFirebaseAuthManager;

        OfflineNode(String roomId, String accessId,
                RTCClient.SignalingEvents signalingEvents, FirebaseAuthManager firebaseAuthManager) {
            super(FirebaseModels.getOfflineReference(roomId, accessId));
            mRoomId = roomId;
            mAccessId = accessId;
            mSignalingEvents = signalingEvents;
            mFirebaseAuthManager = firebaseAuthManager;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof OfflineNode)) {
                return false;
            }
            OfflineNode anotherNode = (OfflineNode) obj;
            return mRoomId.equals(anotherNode.mRoomId) && mAccessId.equals(anotherNode.mAccessId);
        }

        /**
         * The hash is 31 times the room hash plus the access-id hash; with hashes 2 and 5 this
         * gives 67. It agrees with equals, which compares both ids.
         */
        @Override
        public int hashCode() {
            return 31 * mRoomId.hashCode() + mAccessId.hashCode();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            super.onCancelled(databaseError);
            AnytimeTalkNodes.notifyAuthTokenError(databaseError, mFirebaseAuthManager, mSignalingEvents);
        }
    }

    /**
     * Receives direct messages addressed to one access id in a room. Each added child is parsed
     * into a SignalingMessage and handled on the executor.
     */
    static class DirectNode extends FirebaseParentNode {
        private static final String LOG_SUB_TAG = "DirectNode";
        private final String mRoomId;
        private final String mAccessId;
        private final RTCClient.SignalingEvents mSignalingEvents;
        private final FirebaseAuthManager mFirebaseAuthManager;

        DirectNode(String roomId, String accessId,
                RTCClient.SignalingEvents signalingEvents, FirebaseAuthManager firebaseAuthManager) {
            super(FirebaseModels.getDirectReference(roomId, accessId));
            mRoomId = roomId;
            mAccessId = accessId;
            mSignalingEvents = signalingEvents;
            mFirebaseAuthManager = firebaseAuthManager;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof DirectNode)) {
                return false;
            }
            DirectNode anotherNode = (DirectNode) obj;
            return mRoomId.equals(anotherNode.mRoomId) && mAccessId.equals(anotherNode.mAccessId);
        }

        @Override
        public int hashCode() {
            return 31 * mRoomId.hashCode() + mAccessId.hashCode();
        }

        @Override
        public void onChildAdded(DataSnapshot snapshot, @Nullable String previousChild) {
            super.onChildAdded(snapshot, previousChild);
            // Only added children are processed. A child that does not parse as a DirectMessage is
            // logged and skipped.
            FirebaseModels.DirectMessage dm = FirebaseModels.DirectMessage.create(
                    snapshot, FirebaseModels.DirectMessage.class);
            if (dm == null) {
                logdInner(LOG_SUB_TAG, "Unexpected direct message value: " + snapshot);
                return;
            }
            try {
                // The body is a JSON string that is deserialized together with the sender id. A
                // JSONException drops just this message, with an error log.
                final SignalingMessage msg = SignalingMessage.deserializeJson(dm.from, new JSONObject(dm.body));
                final Executor executor = FirebaseRTCClient.getExecutorService();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        msg.handleSignalingEvents(mSignalingEvents);
                    }
                });
            } catch (JSONException e) {
                logeInner(LOG_SUB_TAG, "Failed to onChildAdded: " + e.toString());
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            super.onCancelled(databaseError);
            AnytimeTalkNodes.notifyAuthTokenError(databaseError, mFirebaseAuthManager, mSignalingEvents);
        }
    }

    /**
     * Watches ice_servers under the peer's network traversal info and passes each added child to
     * onIceServerAdded. Changes and removals are not acted on here, and a cancel is only logged.
     */
    static class IceServersNode extends FirebaseParentNode {
        private static final String LOG_SUB_TAG = "IceServersNode";
        private final String mRoomId;
        private final String mPeerId;
        private final OnPeerUserInfoChangedListener mOnPeerUserInfoChangedListener;

        IceServersNode(@NonNull String roomId, @NonNull String peerId,
                @NonNull OnPeerUserInfoChangedListener onPeerUserInfoChangedListener) {
            super(FirebaseModels.getNwTraversalInfoReference(peerId).child("ice_servers"));
            mRoomId = roomId;
            mPeerId = peerId;
            mOnPeerUserInfoChangedListener = onPeerUserInfoChangedListener;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof IceServersNode)) {
                return false;
            }
            IceServersNode anotherNode = (IceServersNode) obj;
            // Equality uses room and peer id, matching the container's key for these nodes.
            return mRoomId.equals(anotherNode.mRoomId) && mPeerId.equals(anotherNode.mPeerId);
        }

        @Override
        public int hashCode() {
            return 31 * mRoomId.hashCode() + mPeerId.hashCode();
        }

        @Override
        public void onChildAdded(DataSnapshot snapshot, @Nullable String previousChild) {
            super.onChildAdded(snapshot, previousChild);
            logdInner(LOG_SUB_TAG, "onChildAdded");
            FirebaseModels.IceServer iceServer = FirebaseModels.IceServer.create(snapshot);
            mOnPeerUserInfoChangedListener.onIceServerAdded(iceServer);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            super.onCancelled(databaseError);
            logdInner(LOG_SUB_TAG, "onCancelled: " + databaseError);
        }
    }

    /**
     * Represents this client's presence in one room's join list. Creating it writes the client's
     * own join entry, watches that entry's disconnected flag and arms an OnDisconnect that sets
     * the flag, while the child callbacks report every peer's join entry. remove undoes these
     * steps.
     */
    static class JoinNode extends FirebaseParentNode {
        private static final String LOG_SUB_TAG = "JoinNode";

        /**
         * Completion listeners that only log the outcome of the internal writes. Each is reused
         * for every call of its kind.
         */
        private final FirebaseLoggingCompletionListener mLogRemoveValueCompletionListener =
                new FirebaseLoggingCompletionListener("removeValue");
        private final FirebaseLoggingCompletionListener mLogOnDisconnectSetValueCompletionListener =
                new FirebaseLoggingCompletionListener("OnDisconnect-setValue");
        private final FirebaseLoggingCompletionListener mLogOnDisconnectCancelCompletionListener =
                new FirebaseLoggingCompletionListener("OnDisconnect-cancel");

        private final String mRoomId;
        private final String mMyPeerId;
        private final String mMyAccessId;
        private final Handler mMainHandler;
        private final RTCClient.SignalingEvents mSignalingEvents;
        private final OnPeerUserInfoChangedListener mOnPeerUserInfoChangedListener;
        private final FirebaseAuthManager mFirebaseAuthManager;

        // Following nodes can be used from both listener and executor thread
        private final DatabaseReference mMyReference;
        /**
         * The "disconnected" child of the client's own join entry. The server sets it to true on
         * connection loss through the OnDisconnect registered below.
         */
        private final DatabaseReference mMyReferenceDisconnected;
        /**
         * Kept so that it can be cancelled before a new one is registered, and on remove.
         */
        private OnDisconnect mMyReferenceDisconnectedOnDisconnect;
        private MyReferenceDisconnectedListener mMyReferenceDisconnectedListener;

        JoinNode(String roomId, String peerId, String accessId, final boolean canTalk,
                NetworkType networkType, final Handler mainHandler,
                final RTCClient.SignalingEvents signalingEvents,
                OnPeerUserInfoChangedListener onPeerUserInfoChangedListener,
                FirebaseAuthManager firebaseAuthManager) {
            super(FirebaseModels.getJoinReference(roomId));
            mRoomId = roomId;
            mMyPeerId = peerId;
            mMyAccessId = accessId;
            mMainHandler = mainHandler;
            mSignalingEvents = signalingEvents;
            mOnPeerUserInfoChangedListener = onPeerUserInfoChangedListener;
            mFirebaseAuthManager = firebaseAuthManager;

            // Register my join information on the room
            mMyReference = mReference.child(mMyAccessId);
            // The timeout monitor is started before setValue. onSuccess posts onAppearedOnRoom
            // with canTalk, while both an error and a 30 s timeout post SIGNALING_FAILED with the
            // same message.
            final DatabaseReference.CompletionListener completionListener =
                    new FirebaseCompletionListenerWithTimeout(mainHandler, "setValue") {
                        @Override
                        protected void onSuccess() {
                            final Executor executor = FirebaseRTCClient.getExecutorService();
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    mSignalingEvents.onAppearedOnRoom(mRoomId, canTalk);
                                }
                            });
                        }

                        @Override
                        protected void onError(@NonNull DatabaseError databaseError) {
                            final String message = "set online server error";
                            logdInner(LOG_SUB_TAG, "onError: " + message);
                            final PeerError peerError = new PeerError(
                                    PeerError.ErrorType.SIGNALING_FAILED,
                                    message);
                            final Executor executor = FirebaseRTCClient.getExecutorService();
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    mSignalingEvents.onSignalingError(peerError);
                                }
                            });
                        }

                        @Override
                        protected void onTimeout() {
                            final String message = "set online server error";
                            logdInner(LOG_SUB_TAG, "onTimeout: " + message);
                            final PeerError peerError = new PeerError(
                                    PeerError.ErrorType.SIGNALING_FAILED,
                                    message);
                            final Executor executor = FirebaseRTCClient.getExecutorService();
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    mSignalingEvents.onSignalingError(peerError);
                                }
                            });
                        }
                    }.startTimeoutMonitor(FIREBASE_TIMEOUT_MS);
            // The join value is built from canTalk and the network type. setValue replaces the
            // whole own entry, so any disconnected flag left over from before is dropped with it.
            FirebaseModels.Join myJoin = new FirebaseModels.Join(canTalk, networkType);
            mMyReference.setValue(myJoin.toMap(), completionListener);

            // Listen own disconnected state and retrieve disconnected information after a
            // network recovery
            mMyReferenceDisconnected = mMyReference.child("disconnected");
            // Each time the flag is seen present, the listener removes it and re-arms the
            // OnDisconnect, so a flag set during an outage is cleared once the client is back
            // online.
            startMyReferenceDisconnectedListener();

            // Register the disconnected flag to be set on disconnection
            registerOnDisconnectForDisconnected();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof JoinNode)) {
                return false;
            }
            JoinNode anotherNode = (JoinNode) obj;
            // Equality uses room and own access id, the same pair that forms this node's cache key
            // in the container.
            return mRoomId.equals(anotherNode.mRoomId) && mMyAccessId.equals(anotherNode.mMyAccessId);
        }

        @Override
        public int hashCode() {
            return 31 * mRoomId.hashCode() + mMyAccessId.hashCode();
        }

        /**
         * Added and changed children both go through updateJoin, so the listener gets
         * onPeerUserJoined for new and updated entries alike, including the client's own entry.
         */
        @Override
        public void onChildAdded(DataSnapshot snapshot, @Nullable String previousChild) {
            super.onChildAdded(snapshot, previousChild);
            updateJoin(snapshot);
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
            super.onChildRemoved(snapshot);
            updateRemovedJoin(snapshot.getKey());
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, @Nullable String previousChild) {
            super.onChildChanged(snapshot, previousChild);
            updateJoin(snapshot);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            super.onCancelled(databaseError);
            AnytimeTalkNodes.notifyAuthTokenError(databaseError, mFirebaseAuthManager, mSignalingEvents);
        }

        /**
         * The flag listener is detached and the OnDisconnect cancelled before the entry is
         * deleted, so the pending action cannot later recreate a disconnected child under the
         * deleted entry.
         */
        @Override
        void remove(@Nullable final DatabaseReference.CompletionListener listener) {
            stopMyReferenceDisconnectedListener();
            // Cancel OnDisconnect action
            if (mMyReferenceDisconnectedOnDisconnect != null) {
                mMyReferenceDisconnectedOnDisconnect.cancel(mLogOnDisconnectCancelCompletionListener);
                mMyReferenceDisconnectedOnDisconnect = null;
            }
            // Remove my join information on the room
            mMyReference.removeValue(listener);
        }

        /**
         * Reads the whole join list once and notifies the joined access IDs.
         */
        void refreshJoin() {
            // Each child first goes through updateJoin; then the full list of keys goes to
            // onPeerUserInfoChanged, so the listener sees every current entry before the complete
            // set. An empty join list yields an empty list, and a failed read is only logged.
            ValueEventListener valueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    List<String> accessIds = new ArrayList<>((int) dataSnapshot.getChildrenCount());
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        updateJoin(snapshot);
                        accessIds.add(snapshot.getKey());
                    }
                    mOnPeerUserInfoChangedListener.onPeerUserInfoChanged(mRoomId, accessIds);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    logwInner(LOG_SUB_TAG, "refreshJoin error: " + databaseError);
                }
            };

            mReference.addListenerForSingleValueEvent(valueEventListener);
        }

        /**
         * Defaults are ONLINE_SILENT, join time 0 and UNKNOWN network. A parseable entry overrides
         * them, with capable raising the state to ONLINE_TALK. peerId is filled in only for the
         * client's own entry.
         */
        private void updateJoin(DataSnapshot snapshot) {
            PeerUserInfo peerUserInfo = new PeerUserInfo();
            peerUserInfo.accessId = snapshot.getKey();

            if (peerUserInfo.accessId.equals(mMyAccessId)) {
                peerUserInfo.peerId = mMyPeerId;
            }

            peerUserInfo.onlineState = PeerOnlineState.ONLINE_SILENT;
            peerUserInfo.joinTime = 0;
            peerUserInfo.networkType = NetworkType.UNKNOWN;

            FirebaseModels.Join join = FirebaseModels.Join.create(snapshot);
            if (join != null) {
                if (join.capable) {
                    peerUserInfo.onlineState = PeerOnlineState.ONLINE_TALK;
                }
                peerUserInfo.joinTime = join.time;
                peerUserInfo.networkType = join.networkType;
                peerUserInfo.disconnected = join.disconnected;

            } else {
                logwInner(LOG_SUB_TAG, "Unexpected join value: " + snapshot);
            }

            mOnPeerUserInfoChangedListener.onPeerUserJoined(mRoomId, peerUserInfo);
        }

        /**
         * At removal only the access id is known, plus the peer id when the removed entry is the
         * client's own.
         */
        private void updateRemovedJoin(String accessId) {
            PeerUserInfo peerUserInfo = new PeerUserInfo();
            peerUserInfo.accessId = accessId;

            if (peerUserInfo.accessId.equals(mMyAccessId)) {
                peerUserInfo.peerId = mMyPeerId;
            }

            mOnPeerUserInfoChangedListener.onPeerUserRemoved(mRoomId, peerUserInfo);
        }

        /**
         * Cancels a previously registered OnDisconnect action and registers a new one
         * which sets the disconnected flag to true.
         */
        private void registerOnDisconnectForDisconnected() {
            if (mMyReferenceDisconnectedOnDisconnect != null) {
                mMyReferenceDisconnectedOnDisconnect.cancel(mLogOnDisconnectCancelCompletionListener);
            }
            // Each call creates a fresh OnDisconnect on the flag path after cancelling the old
            // one, so this field holds a single pending action.
            mMyReferenceDisconnectedOnDisconnect = mMyReferenceDisconnected.onDisconnect();
            mMyReferenceDisconnectedOnDisconnect.setValue(true, mLogOnDisconnectSetValueCompletionListener);
        }

        /**
         * Starts watching the own disconnected flag if not yet started.
         */
        private void startMyReferenceDisconnectedListener() {
            // The null check keeps a second start from adding a duplicate listener.
            if (mMyReferenceDisconnectedListener == null) {
                mMyReferenceDisconnectedListener = new MyReferenceDisconnectedListener();
                mMyReferenceDisconnected.addValueEventListener(mMyReferenceDisconnectedListener);
            }
        }

        /**
         * Stops watching the own disconnected flag.
         * @see JoinNode#startMyReferenceDisconnectedListener()
         */
        private void stopMyReferenceDisconnectedListener() {
            // Clearing the field lets a later start attach a new listener.
            if (mMyReferenceDisconnectedListener != null) {
                mMyReferenceDisconnected.removeEventListener(mMyReferenceDisconnectedListener);
                mMyReferenceDisconnectedListener = null;
            }
        }

        /**
         * Watches the own disconnected flag.
         */
        private class MyReferenceDisconnectedListener implements ValueEventListener {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                logdInner(LOG_SUB_TAG, "disconnected listener onDataChange: " + snapshot);
                // A missing flag is ignored, including the state right after the remove below,
                // which keeps that remove from looping.
                if (snapshot.exists()) {
                    // Clear the flag and register the OnDisconnect action again
                    mMyReferenceDisconnected.removeValue(mLogRemoveValueCompletionListener);
                    registerOnDisconnectForDisconnected();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                logwInner(LOG_SUB_TAG, "disconnected listener onCancelled: " + databaseError);
                // Stopping is posted to the executor instead of being done inside this listener's
                // own callback.
                final Executor executor = FirebaseRTCClient.getExecutorService();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        stopMyReferenceDisconnectedListener();
                    }
                });
            }
        }
    }

    /**
     * Callbacks from the nodes to the owner of peer and room state. The nodes call them directly
     * from their database or handler callbacks, not through the executor.
     */
    interface OnPeerUserInfoChangedListener {
        /**
         * Called with the current joined access IDs after the join list is read again.
         * @param roomId          a target room.
         * @param joinedAccessIds current user access ID list.
         */
        void onPeerUserInfoChanged(@NonNull String roomId, @NonNull List<String> joinedAccessIds);

        /**
         * The callback method for room member, which is added at room joined or
         * newly created or updated.
         * @param roomId   a target room.
         * @param peerUserInfo joined user information.
         * @param needNewUserInfo flag which indicates whether new user information is needed.
         */
        void onPeerUserAdded(@NonNull String roomId, @NonNull PeerUserInfo peerUserInfo,
                boolean needNewUserInfo);

        /**
         * The callback method for new join state.
         * @param roomId   a target room.
         * @param peerUserInfo joined user information.
         */
        void onPeerUserJoined(@NonNull String roomId, @NonNull PeerUserInfo peerUserInfo);

        /**
         * The callback method for room member, which is removed at room leaved.
         * @param roomId   a target room.
         * @param accessId left accessId.
         */
        void onPeerUserLeft(@NonNull String roomId, @NonNull String accessId);

        /**
         * Called when a join entry of the room is removed.
         * @param roomId          a target room.
         * @param leftPeerUserInfo user information to leave.
         */
        void onPeerUserRemoved(@NonNull String roomId,
                @NonNull PeerUserInfo leftPeerUserInfo);

        /**
         * Notify user room update
         * @param roomId   a target room.
         * @param peerId   target peer ID.
         * @param accessId target access ID.
         */
        void onUserRoomUpdated(@NonNull String roomId, @NonNull String peerId,
                @NonNull String accessId);

        /**
         * update PeerId when room_access_ids was updated.
         * @param roomId   a target room.
         * @param peerId   new peer ID.
         * @param accessId new access ID.
         * @param isRemove update or remove flag.
         */
        void onPeerAccessIdUpdated(@NonNull String roomId, @Nullable String peerId,
                @NonNull String accessId, boolean isRemove);

        /**
         * Called when an ice server is added.
         * @param iceServer received ice server
         */
        void onIceServerAdded(@NonNull FirebaseModels.IceServer iceServer);

        /**
         * Notify error (e.g., cannot read room_members)
         * @param roomId       a target room.
         * @param accessId     target accessId.
         * @param errorType type of error.
         * @param description detail of error.
         */
        void onError(@NonNull String roomId, @NonNull String accessId,
                @NonNull PeerError.ErrorType errorType, @NonNull String description);
    }

}
