/*
 * Keeps the local user's online state per room and, for remote peers, a timer per peer and room
 * that marks the peer OFFLINE if it stays disconnected. startDisconnectedMonitor schedules a
 * Disconnected task on the shared executor. If cancelDisconnectedMonitor does not remove it within
 * MONITORING_DISCONNECTED_MS, run sets its flag and notifies the events listener, and
 * getRemoteOnlineState then answers OFFLINE instead of asking RTCClient. Both maps are concurrent,
 * and each Disconnected guards its own future and flag with its monitor. adjustByCurrentRoomList
 * and destroy drop state for rooms that are gone.
 */
package com.velnenor.anytimetalk.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class PeerOnlineStateManager {
    private static final String LOG_TAG = PeerOnlineStateManager.class.getSimpleName();

    private final ScheduledExecutorService mExecutor;
    private final RTCClient mRTCClient;
    private final PeerOnlineStateManagerEvents mPeerOnlineStateManagerEvents;

    /**
     * Room id to the local user's state; a room with no entry reads as OFFLINE through
     * getMyOnlineState.
     */
    private final ConcurrentHashMap<String, PeerOnlineState> mMyOnlineStateMap = new ConcurrentHashMap<>();
    /**
     * One Disconnected per peer and room; an entry lives from a start until a cancel, a room
     * pruning or destroy removes it.
     */
    private ConcurrentHashMap<PeerRoomPair, Disconnected> mDisconnectedMap = new ConcurrentHashMap<>();

    /**
     * Delay before an unanswered disconnect counts as OFFLINE, here 15 seconds.
     */
    private static final int MONITORING_DISCONNECTED_MS = 15000;

    PeerOnlineStateManager(@NonNull RTCClient rtcClient, @NonNull ScheduledExecutorService executor,
            @NonNull PeerOnlineStateManagerEvents events) {
        mRTCClient = rtcClient;
        mExecutor = executor;
        mPeerOnlineStateManagerEvents = events;
    }

    @NonNull
    PeerOnlineState getMyOnlineState(@NonNull String roomId) {
        PeerOnlineState state = mMyOnlineStateMap.get(roomId);
        return (state != null) ? state : PeerOnlineState.OFFLINE;
    }

    @Nullable
    PeerOnlineState getRemoteOnlineState(@NonNull String roomId, @NonNull String peerId) {
        PeerRoomPair peerRoomPair = new PeerRoomPair(peerId, roomId);
        Disconnected disconnected = mDisconnectedMap.get(peerRoomPair);
        // Only an expired monitor overrides RTCClient; while a monitor is still pending, the state
        // comes from RTCClient as usual.
        if (disconnected != null && disconnected.isDisconnected()) {
            LogCore.d(LOG_TAG, "regard disconnected " + peerId + " in " + roomId + " as OFFLINE");
            return PeerOnlineState.OFFLINE;
        } else {
            return mRTCClient.getOnlineState(roomId, peerId);
        }
    }

    @Nullable
    PeerOnlineState setMyOnlineState(@NonNull String roomId, @NonNull PeerOnlineState onlineState) {
        // Returns the previous state for the room, or null when the room had no entry yet.
        return mMyOnlineStateMap.put(roomId, onlineState);
    }

    @NonNull
    PeerOnlineState initMyOnlineStateIfAbsent(@NonNull String roomId) {
        PeerOnlineState initial = PeerOnlineState.OFFLINE;
        // putIfAbsent keeps an existing state and returns null only when OFFLINE was just stored,
        // so the result is always the state now in the map.
        PeerOnlineState real = mMyOnlineStateMap.putIfAbsent(roomId, initial);
        return (real != null) ? real : initial;
    }

    /**
     * Forces every other room to OFFLINE and lists only those that were not OFFLINE before, e.g.
     * current room C, room A in a non-OFFLINE state and room B OFFLINE give [A].
     */
    @NonNull
    List<String> setMyOnlineStateOfflineOnOtherRooms(@NonNull String roomId) {
        List<String> ret = new ArrayList<>();

        for (Map.Entry<String, PeerOnlineState> entry: mMyOnlineStateMap.entrySet()) {
            String entryRoomId = entry.getKey();
            if (!roomId.equals(entryRoomId)) {
                // setValue on a ConcurrentHashMap entry writes through to the map and returns the
                // value it replaced.
                PeerOnlineState before = entry.setValue(PeerOnlineState.OFFLINE);
                if (before != PeerOnlineState.OFFLINE) {
                    ret.add(entryRoomId);
                }
            }
        }

        return ret;
    }

    @Nullable
    String getFirstOnlineRoomId() {
        // ConcurrentHashMap has no defined iteration order, so with several non-OFFLINE rooms any
        // one of them may be returned.
        for (Map.Entry<String, PeerOnlineState> entry: mMyOnlineStateMap.entrySet()) {
            if (entry.getValue() != PeerOnlineState.OFFLINE) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Removes own state for rooms not in roomIdList, and cancels and drops every monitor whose
     * room is not listed; removing through the iterators is allowed on concurrent maps.
     */
    void adjustByCurrentRoomList(@NonNull List<String> roomIdList) {
        Iterator<String> it = mMyOnlineStateMap.keySet().iterator();
        while (it.hasNext()) {
            String roomId = it.next();
            if (!roomIdList.contains(roomId)) {
                it.remove();
            }
        }

        Iterator<Disconnected> it2 = mDisconnectedMap.values().iterator();
        while (it2.hasNext()) {
            Disconnected disconnected = it2.next();
            String roomId = disconnected.getPeerRoomPair().roomId;
            if (!roomIdList.contains(roomId)) {
                // Cancelling clears mFuture, so a run that has not yet taken the lock returns
                // without notifying.
                disconnected.cancelMonitor();
                it2.remove();
            }
        }
    }

    void startDisconnectedMonitor(@NonNull String roomId, @NonNull String peerId) {
        LogCore.d(LOG_TAG, "startDisconnectedMonitor: " + peerId + " in " + roomId);

        PeerRoomPair peerRoomPair = new PeerRoomPair(peerId, roomId);
        // putIfAbsent makes concurrent starts share one Disconnected. On null the new instance was
        // stored, so it is read back; if a concurrent cancel already removed it, nothing is started.
        Disconnected disconnected = mDisconnectedMap.putIfAbsent(peerRoomPair, new Disconnected(peerRoomPair));
        if (disconnected == null) {
            disconnected = mDisconnectedMap.get(peerRoomPair);
            if (disconnected == null) {
                return;
            }
        }
        disconnected.startMonitorIfNeeded();
    }

    void cancelDisconnectedMonitor(@NonNull String roomId, @NonNull String peerId) {
        LogCore.d(LOG_TAG, "cancelDisconnectedMonitor: " + peerId + " in " + roomId);

        PeerRoomPair peerRoomPair = new PeerRoomPair(peerId, roomId);
        // Removing first means a later start builds a fresh Disconnected instead of reusing this
        // one.
        Disconnected disconnected = mDisconnectedMap.remove(peerRoomPair);
        if (disconnected != null) {
            disconnected.cancelMonitor();
        }
    }

    /**
     * Cancels each pending timer before clearing, so timers that have not run yet return without
     * notifying.
     */
    void destroy() {
        for (Disconnected disconnected: mDisconnectedMap.values()) {
            disconnected.cancelMonitor();
        }
        mDisconnectedMap.clear();
        mMyOnlineStateMap.clear();
    }

    interface PeerOnlineStateManagerEvents {
        void onExpiredDisconnectedMonitor(@NonNull String roomId, @NonNull String peerId);
    }

    /**
     * Timer for one peer and room: mFuture is non-null while a run is scheduled, and mDisconnected
     * is true from expiry until cancelMonitor.
     */
    private class Disconnected implements Runnable {
        private final PeerRoomPair mPeerRoomPair;
        private ScheduledFuture<?> mFuture;
        private boolean mDisconnected;

        Disconnected(PeerRoomPair peerRoomPair) {
            mPeerRoomPair = peerRoomPair;
        }

        /**
         * Does nothing when already expired or already scheduled, so repeated starts never restart
         * the 15-second window.
         */
        synchronized void startMonitorIfNeeded() {
            if (mDisconnected) {
                LogCore.d(LOG_TAG, "regarded as OFFLINE already");
                return;
            }

            if (mFuture != null) {
                LogCore.d(LOG_TAG, "monitor is running");
                return;
            }

            mFuture = mExecutor.schedule(this, MONITORING_DISCONNECTED_MS, TimeUnit.MILLISECONDS);
        }

        synchronized void cancelMonitor() {
            if (mFuture != null) {
                // cancel(false) lets a run that already started go on; clearing mFuture makes such
                // a run return at its null check.
                mFuture.cancel(false);
                mFuture = null;
            }
            // With the flag reset, getRemoteOnlineState falls back to RTCClient again.
            mDisconnected = false;
        }

        synchronized boolean isDisconnected() {
            return mDisconnected;
        }

        PeerRoomPair getPeerRoomPair() {
            return mPeerRoomPair;
        }

        @Override
        public void run() {
            // Flag and future change under the lock; the listener is called only after the lock is
            // released.
            synchronized (this) {
                if (mFuture == null) {
                    // already canceled
                    return;
                }
                mDisconnected = true;
                mFuture = null;
            }

            LogCore.d(LOG_TAG, "monitor expired: regard disconnected " + mPeerRoomPair.peerId + " in " + mPeerRoomPair.roomId + " as OFFLINE");
            mPeerOnlineStateManagerEvents.onExpiredDisconnectedMonitor(mPeerRoomPair.roomId, mPeerRoomPair.peerId);
        }
    }
}
