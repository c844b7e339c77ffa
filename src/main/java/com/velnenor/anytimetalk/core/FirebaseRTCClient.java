/*
 * Carries WebRTC signaling and room management over Firebase Realtime Database. It signs the user
 * in through FirebaseAuthManager, keeps room, member, access-ID and preset records in the
 * database, and exchanges offer, answer, candidate, end and custom messages by pushing JSON under
 * the remote peer's direct path, keyed by access ID. Room, message and sign-out operations are
 * posted to one shared executor, where the *Internal methods run and block on Firebase completions
 * through latches bounded by FIREBASE_TIMEOUT_MS. Listeners built by AnytimeTalkNodes report
 * database changes to mOnUserInfoChangedListener, which updates PeerUserInfoContainer and forwards
 * events to SignalingEvents. Callers sign in first, then create or join a room and connect to it
 * before sending messages; disconnect, leave and sign-out undo those steps.
 */
package com.velnenor.anytimetalk.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.OnDisconnect;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.messaging.FirebaseMessaging;
import com.velnenor.anytimetalk.core.analytics.AnalyticsDataNetwork;
import com.velnenor.anytimetalk.core.analytics.AnalyticsFactory;
import com.velnenor.anytimetalk.core.analytics.AnalyticsFirebaseData;
import com.velnenor.anytimetalk.core.analytics.AnalyticsFirebaseDatabase;
import com.velnenor.anytimetalk.core.signalingmessage.AnswerMessage;
import com.velnenor.anytimetalk.core.signalingmessage.CandidateMessage;
import com.velnenor.anytimetalk.core.signalingmessage.CustomMessage;
import com.velnenor.anytimetalk.core.signalingmessage.EndMessage;
import com.velnenor.anytimetalk.core.signalingmessage.OfferMessage;
import com.velnenor.anytimetalk.core.signalingmessage.RemoveCandidatesMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * RTCClient implementation that uses Firebase Realtime Database
 * as a messaging transport for signaling.
 */
@SuppressWarnings("WeakerAccess")
class FirebaseRTCClient implements RTCClient {
    private static final String LOG_TAG = "FirebaseRTCClient";

    /**
     * FCM topic toggled by subscribeOfflineStateTopic and unsubscribeOfflineStateTopic; per-room
     * topics use the room ID itself, as in addMemberToRoom and leaveRoomInternal.
     */
    private static final String FCM_TOPIC_OFFLINE_STATE = "offline";
    /**
     * Prefix joined to a random UUID by generateAccessId, so an access ID is this prefix followed
     * by 36 UUID characters, 40 characters in all, none of which isValidFirebaseKey rejects.
     */
    private static final String ACCESS_ID_PREFIX = "AID_";

    /**
     * One day, 86,400,000 ms. connectToRoomInternal reuses a stored network token only while its
     * remaining time is above zero and below this span.
     */
    private static final long TOKEN_TTL_MS = 24L * 60L * 60L * 1000L; // in mSec
    /**
     * Half the TTL, 43,200,000 ms. sendRequestToken stores an expiry of now + TTL - buffer, i.e.
     * 12 hours ahead, so a new token is requested once half the day has passed.
     */
    private static final long TOKEN_TTL_BUFFER_MS = TOKEN_TTL_MS / 2L; // in mSec
    /**
     * 30,000 ms wait limit for the blocking Firebase reads, writes and transactions in this class;
     * a miss surfaces as a TimeoutException or as a false or null result, depending on the caller.
     */
    private static final long FIREBASE_TIMEOUT_MS = 30L * 1000L;
    /**
     * Default of the getRoomMaxMembers listener, returned when max_members is missing, denied or
     * failed; getRoomMaxMembersSync maps it to an UNKNOWN error and joinRoomInternal rejects it
     * through its <= 0 check.
     */
    private static final long ROOM_MAX_MEMBERS_INVALID = -1L;
    /**
     * Upper bound, in UTF-8 bytes, that isValidFirebaseKey accepts for a room or access ID.
     */
    private static final int FIREBASE_KEY_UTF8_MAX_BYTES = 768;

    /**
     * Executor shared by every instance of this class; volatile, so the instance built under the
     * lock in getExecutorService is visible to threads that read it without the lock.
     */
    private static volatile ExecutorService sExecutorService;

    /**
     * Main-looper handler passed to AnytimeTalkNodes and to each
     * FirebaseCompletionListenerWithTimeout as its timeout clock; destroyInternal drops its
     * pending callbacks.
     */
    private final Handler mMainHandler;
    private final RTCClient.SignalingEvents mSignalingEvents;
    private final Context mContext;

    /**
     * Owns the Firebase sign-in state; its sign-in and sign-out listeners feed onSignedIn and the
     * sign-out callbacks in this class.
     */
    private final FirebaseAuthManager mFirebaseAuthManager;

    /**
     * Factory and registry for the node wrappers: getOrCreate* calls hand out wrappers, and
     * stopMyNode drops their references from it again.
     */
    private final AnytimeTalkNodes mAnytimeTalkNodes;
    /**
     * Watches the database connection; started in the constructor and restarted once after
     * timed-out waits through startValueEventListenerOnce.
     */
    private final AnytimeTalkNodes.InfoConnectedNode mInfoConnectedNode;
    /**
     * Read once at construction; getServerCurrentTimeMillis adds its offset to the local clock.
     */
    private final AnytimeTalkNodes.ServerTimeOffsetNode mServerTimeOffsetNode;

    // This variable can be changed not an original thread
    @Nullable
    private volatile String mMyPeerId;

    /**
     * Room used for outgoing direct and broadcast messages; set by connectToRoomInternal, cleared
     * by disconnectFromRoomInternal, and changed on the executor thread.
     */
    private String mConnectedRoomId;
    /**
     * Room that was connected before the last disconnect, kept so sendEnd can still address a peer
     * after mConnectedRoomId has been cleared.
     */
    private String mLastConnectedRoomId;
    /**
     * Rooms joined in this session. Copy-on-write because getters on caller threads test or
     * iterate it while executor tasks add and remove entries; addIfAbsent keeps entries unique.
     */
    private final CopyOnWriteArrayList<String> mJoinedRoomIdList = new CopyOnWriteArrayList<>();

    /**
     * Own user record, created in onSignedIn. checkSignedIn treats null as not signed in, and
     * getMyAccessId reads the room-to-access-ID entries from it.
     */
    private AnytimeTalkNodes.UserNode mMyUserNode;

    /**
     * Own presence entry in the connected room, replaced on each connectToRoomInternal and stopped
     * on disconnect, leave or sign-out.
     */
    @Nullable
    private AnytimeTalkNodes.JoinNode mMyJoinNode;

    /**
     * Own inbox for direct messages in the connected room; created when the connection may talk
     * and cleared of stale entries before its listener starts.
     */
    @Nullable
    private AnytimeTalkNodes.DirectNode mMyDirectNode;

    /**
     * Own offline-message path in the connected room, created, cleared and stopped in step with
     * mMyDirectNode.
     */
    @Nullable
    private AnytimeTalkNodes.OfflineNode mMyOfflineNode;

    /**
     * Listener for ICE servers written in answer to a token request; replaced by
     * startMyIceServersNodeListener.
     */
    @Nullable
    private AnytimeTalkNodes.IceServersNode mMyIceServersNode;

    /**
     * Keeps a per-room expiry date for the network traversal token, written by sendRequestToken
     * and read by connectToRoomInternal.
     */
    private final NwTokenExpireManager mTokenManager;

    /**
     * Cache keyed by peer ID and room ID holding access ID, display name, online state, network
     * type and flags, plus reserved access IDs; filled by the node listener callbacks and by the
     * join and create steps.
     */
    private final PeerUserInfoContainer mPeerUserInfoContainer = new PeerUserInfoContainer();

    /**
     * Set on the executor by prepareAnalytics; while null, the analytics store, take-out and
     * clean-up steps are skipped.
     */
    private AnalyticsFirebaseDatabase mAnalyticsFirebaseDatabase;

    /**
     * Completion listeners that only log the outcome, used for writes that nothing waits on.
     */
    private final FirebaseLoggingCompletionListener mLogSetValueCompletionListener =
            new FirebaseLoggingCompletionListener("setValue");
    private final FirebaseLoggingCompletionListener mLogRemoveValueCompletionListener =
            new FirebaseLoggingCompletionListener("removeValue");
    private final FirebaseLoggingCompletionListener mLogOnDisconnectCancelCompletionListener =
            new FirebaseLoggingCompletionListener("OnDisconnect-cancel");

    /**
     * Builds the auth manager, the node registry and the connection and time-offset watchers.
     * mOnUserInfoChangedListener is a field initializer, so it is already assigned when it is
     * handed to AnytimeTalkNodes here.
     */
    FirebaseRTCClient(@NonNull Context context,
                      @NonNull RTCClient.SignalingEvents events) {
        mContext = context;
        mSignalingEvents = events;
        mMainHandler = new Handler(Looper.getMainLooper());

        // Sign-in changes reported by the auth manager outside any explicit request; both outcomes
        // are moved onto the shared executor so they run there alongside the queued room work.
        FirebaseAuthManager.FirebaseSignInListener firebaseEvents = new FirebaseAuthManager.FirebaseSignInListener() {
            @Override
            public void onFirebaseSignedIn(@Nullable String uid, @Nullable final PeerError error) {
                if (uid != null) {
                    getExecutorService().execute(new Runnable() {
                        @Override
                        public void run() {
                            // No per-call events exist here, so onSignedIn reports through
                            // SignalingEvents alone.
                            onSignedIn(uid, null);
                        }
                    });
                } else if (error != null) {
                    getExecutorService().execute(new Runnable() {
                        @Override
                        public void run() {
                            mSignalingEvents.onSignalingError(error);
                        }
                    });
                }
            }
        };
        mFirebaseAuthManager = new FirebaseAuthManager(mContext, firebaseEvents);
        mAnytimeTalkNodes = new AnytimeTalkNodes(mFirebaseAuthManager, mSignalingEvents, mOnUserInfoChangedListener, mMainHandler);
        mInfoConnectedNode = mAnytimeTalkNodes.createInfoConnectedNode();
        // Connection state is watched continuously, while the server time offset is read a single
        // time.
        mInfoConnectedNode.startValueEventListener();

        mServerTimeOffsetNode = mAnytimeTalkNodes.createServerTimeOffsetNode();
        mServerTimeOffsetNode.startValueEventListenerOnce();

        mTokenManager = new NwTokenExpireManager(mContext);
    }

    /**
     * Asks the auth manager for the current sign-in, with the listener run on the shared executor.
     * A uid goes through onSignedIn; no uid and no error means not signed in and is reported as
     * onSignedIn with a null ID; an error goes to events.
     */
    @Override
    public void getSignInSync(@NonNull final PeerSignInEvents events) {
        LogCore.d(LOG_TAG, "getSignInSync");
        FirebaseAuthManager.FirebaseSignInListener listener = new FirebaseAuthManager.FirebaseSignInListener() {
            @Override
            public void onFirebaseSignedIn(@Nullable String uid, @Nullable final PeerError error) {
                if (uid != null) {
                    FirebaseRTCClient.this.onSignedIn(uid, events);
                } else if (error == null) {
                    LogCore.d(LOG_TAG, "Not signed-in yet");
                    mSignalingEvents.onSignedIn(null, events);
                } else {
                    LogCore.d(LOG_TAG, "Not signed-in with error");
                    performPeerError(events, error);
                }
            }
        };
        mFirebaseAuthManager.getSignInSync(getExecutorService(), listener);
    }

    /**
     * Posts signInInternal so the token exchange and the room-list sync that follows block the
     * executor rather than the caller.
     */
    @Override
    public void signIn(@NonNull final String signIdToken, @Nullable final PeerSignInEvents events) {
        LogCore.d(LOG_TAG, "signIn");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                signInInternal(signIdToken, events);
            }
        });
    }

    /**
     * Posts createRoomInternal; maxRooms caps how many rooms this user may hold and maxMembers is
     * stored in the new room record.
     */
    @Override
    public void createRoom(@NonNull final String roomId,
                           @NonNull final String roomDisplayName,
                           final int maxMembers,
                           final int maxRooms,
                           @Nullable final PeerCreateRoomEvents events) {
        LogCore.d(LOG_TAG, "createRoom");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                createRoomInternal(roomId, roomDisplayName, maxMembers, maxRooms, events);
            }
        });
    }

    /**
     * Posts joinRoomInternal. A null accessId lets the join reuse the one recorded for the room on
     * the user node or generate a new one.
     */
    @Override
    public void joinRoom(@NonNull final String roomId,
                         @NonNull final String displayName,
                         @Nullable final String accessId,
                         final int maxRooms,
                         @Nullable final PeerJoinRoomEvents events) {
        LogCore.d(LOG_TAG, "joinRoom");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                joinRoomInternal(roomId, displayName, accessId, maxRooms, events);
            }
        });
    }

    /**
     * Posts protectRoomInternal, which writes true to the room's protect flag.
     */
    @Override
    public void protectRoom(@NonNull final String roomId,
                            @Nullable final PeerProtectRoomEvents events) {
        LogCore.d(LOG_TAG, "protectRoom");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                protectRoomInternal(roomId, events);
            }
        });
    }

    /**
     * Posts unprotectRoomInternal, the counterpart that writes false.
     */
    @Override
    public void unprotectRoom(@NonNull final String roomId,
                              @Nullable final PeerProtectRoomEvents events) {
        LogCore.d(LOG_TAG, "unprotectRoom");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                unprotectRoomInternal(roomId, events);
            }
        });
    }

    /**
     * Posts registerPresetInfoInternal for this client's own access ID in the room.
     */
    @Override
    public void registerPresetInfo(@NonNull final String roomId, @Nullable final PeerPresetInfoEvents events) {
        LogCore.d(LOG_TAG, "registerPresetInfo");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                registerPresetInfoInternal(roomId, events);
            }
        });
    }

    /**
     * Posts getPresetInfoInternal to look up the preset ID of another peer in the room.
     */
    @Override
    public void getPresetInfo(@NonNull final String roomId, @NonNull final String peerId, @NonNull final PeerPresetInfoEvents events) {
        LogCore.d(LOG_TAG, "getPresetInfo");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                getPresetInfoInternal(roomId, peerId, events);
            }
        });
    }

    /**
     * Posts connectToRoomInternal, which sets up this client's signaling paths in the room and
     * reports ICE servers through onConnectedToRoom.
     */
    @Override
    public void connectToRoom(@NonNull final String roomId, @NonNull final RTCClient.RoomConnectionParameters connectionParameters) {
        LogCore.d(LOG_TAG, "connectToRoom");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                connectToRoomInternal(roomId, connectionParameters);
            }
        });
    }

    /**
     * Posts sendOfflineMessageInternal; failures before the write are only logged.
     */
    @Override
    public void sendOfflineMessage(@NonNull final String roomId, @NonNull final String offlineMessage) {
        LogCore.d(LOG_TAG, "sendOfflineMessage");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                sendOfflineMessageInternal(roomId, offlineMessage);
            }
        });
    }

    /**
     * Posts getOfflineMessageInternal, which searches the rooms on the user record for the given
     * message key.
     */
    @Override
    public void getOfflineMessage(@NonNull final String offlineMessageKey, @NonNull final PeerGetOfflineMessageEvents events) {
        LogCore.d(LOG_TAG, "getOfflineMessage");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                getOfflineMessageInternal(offlineMessageKey, events);
            }
        });
    }

    /**
     * Wraps the local SDP text with this client's access ID in the connected room and sends it to
     * the remote peer's direct path. Failures before the write reach peerConnection as
     * SIGNALING_FAILED.
     */
    @Override
    public void sendOfferSdp(@NonNull final String remotePeerId,
                             @NonNull final String connectionType,
                             @Nullable final String label,
                             @NonNull final SessionDescription sdp,
                             @NonNull final BasePeerConnection peerConnection) {
        LogCore.d(LOG_TAG, "sendOfferSdp");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                if (!checkSignedIn()) {
                    return;
                }
                String myAccessId = getMyAccessIdInConnectedRoom();
                if (myAccessId == null) {
                    LogCore.e(LOG_TAG, "My access ID cannot be gotten, cancel sendOfferSdp");
                    performSignalingFailedError(peerConnection, "offer: My access ID is lost");
                    return;
                }

                OfferMessage offer = new OfferMessage(myAccessId, connectionType, label, sdp.description);
                sendDirectMessage(remotePeerId, offer, peerConnection);
            }
        });
    }

    /**
     * Same flow as sendOfferSdp, carrying an AnswerMessage.
     */
    @Override
    public void sendAnswerSdp(@NonNull final String remotePeerId,
                              @NonNull final String connectionType,
                              @Nullable final String label,
                              @NonNull final SessionDescription sdp,
                              @NonNull final BasePeerConnection peerConnection) {
        LogCore.d(LOG_TAG, "sendAnswerSdp");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                if (!checkSignedIn()) {
                    return;
                }
                String myAccessId = getMyAccessIdInConnectedRoom();
                if (myAccessId == null) {
                    LogCore.e(LOG_TAG, "My access ID cannot be gotten, cancel sendAnswerSdp");
                    performSignalingFailedError(peerConnection, "answer: My access ID is lost");
                    return;
                }

                AnswerMessage answer = new AnswerMessage(myAccessId, connectionType, label, sdp.description);
                sendDirectMessage(remotePeerId, answer, peerConnection);
            }
        });
    }

    /**
     * Sends one local ICE candidate through the same sign-in, access-ID and remote-state checks as
     * the SDP messages.
     */
    @Override
    public void sendLocalIceCandidate(@NonNull final String remotePeerId,
                                      final String label,
                                      @NonNull final IceCandidate candidate,
                                      @NonNull final BasePeerConnection peerConnection) {
        LogCore.d(LOG_TAG, "sendLocalIceCandidate");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                if (!checkSignedIn()) {
                    return;
                }
                String myAccessId = getMyAccessIdInConnectedRoom();
                if (myAccessId == null) {
                    LogCore.e(LOG_TAG, "My access ID cannot be gotten, cancel sendLocalIceCandidate");
                    performSignalingFailedError(peerConnection, "candidate: My access ID is lost");
                    return;
                }

                CandidateMessage candidateMessage = new CandidateMessage(myAccessId, label, candidate);
                sendDirectMessage(remotePeerId, candidateMessage, peerConnection);
            }
        });
    }

    /**
     * Sends the candidates the local side has withdrawn as a single RemoveCandidatesMessage.
     */
    @Override
    public void sendLocalIceCandidateRemovals(@NonNull final String remotePeerId,
                                              final String label,
                                              @NonNull final IceCandidate[] candidates,
                                              @NonNull final BasePeerConnection peerConnection) {
        LogCore.d(LOG_TAG, "sendLocalIceCandidateRemovals");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                if (!checkSignedIn()) {
                    return;
                }
                String myAccessId = getMyAccessIdInConnectedRoom();
                if (myAccessId == null) {
                    LogCore.e(LOG_TAG, "My access ID cannot be gotten, cancel sendLocalIceCandidateRemovals");
                    performSignalingFailedError(peerConnection, "remove-candidates: My access ID is lost");
                    return;
                }

                RemoveCandidatesMessage removeCandidatesMessage = new RemoveCandidatesMessage(myAccessId, label, candidates);
                sendDirectMessage(remotePeerId, removeCandidatesMessage, peerConnection);
            }
        });
    }

    /**
     * Posts disconnectFromRoomInternal, which tears down this client's signaling paths in the room
     * but keeps its membership.
     */
    @Override
    public void disconnectFromRoom(@NonNull final String roomId) {
        LogCore.d(LOG_TAG, "disconnectFromRoom");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                disconnectFromRoomInternal(roomId);
            }
        });
    }

    /**
     * Posts leaveRoomInternal; a null roomId leaves every room in the joined list.
     */
    @Override
    public void leaveRoom(@Nullable final String roomId, @Nullable final PeerLeftRoomEvents events) {
        LogCore.d(LOG_TAG, "leaveRoom");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                leaveRoomInternal(roomId, events);
            }
        });
    }

    /**
     * Posts the full sign-out, which removes this user's data from each room on the server before
     * signing out of Firebase.
     */
    @Override
    public void signOut(@Nullable final PeerSignOutEvents events) {
        LogCore.d(LOG_TAG, "signOut");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                signOutInternal(events);
            }
        });
    }

    /**
     * Posts the quick sign-out that stops listeners without waiting on the database;
     * networkAvailable lets it refuse while own signaling nodes still exist.
     */
    @Override
    public void signOutSimply(@Nullable final PeerSignOutEvents events, final boolean networkAvailable) {
        LogCore.d(LOG_TAG, "signOutSimply");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                signOutSimplyInternal(events, networkAvailable);
            }
        });
    }

    /**
     * Posts a token refresh on the auth manager.
     */
    @Override
    public void refreshToken() {
        LogCore.d(LOG_TAG, "refreshToken");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                refreshTokenInternal();
            }
        });
    }

    /**
     * Posts destroyInternal; the shared executor itself is not shut down by it.
     */
    @Override
    public void destroy() {
        LogCore.d(LOG_TAG, "destroy");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                destroyInternal();
            }
        });
    }

    /**
     * Runs on the caller thread; FirebaseMessaging carries out the subscription asynchronously.
     */
    @Override
    public void subscribeOfflineStateTopic() {
        LogCore.d(LOG_TAG, "subscribeOfflineStateTopic");
        FirebaseMessaging.getInstance().subscribeToTopic(FCM_TOPIC_OFFLINE_STATE);
    }

    @Override
    public void unsubscribeOfflineStateTopic() {
        LogCore.d(LOG_TAG, "unsubscribeOfflineStateTopic");
        FirebaseMessaging.getInstance().unsubscribeFromTopic(FCM_TOPIC_OFFLINE_STATE);
    }

    /**
     * Empty for rooms not joined in this session; otherwise the cached peer IDs of the room with
     * this client's own ID removed from the returned list.
     */
    @Override
    @NonNull
    public List<String> getAllRemotePeerIds(@NonNull String roomId) {
        if (!mJoinedRoomIdList.contains(roomId)) {
            return Collections.emptyList();
        }
        List<String> peerIdList = mPeerUserInfoContainer.getPeerIdListByRoomId(roomId);
        peerIdList.remove(mMyPeerId);
        return peerIdList;
    }

    /**
     * Copies the room IDs held by the user node into a new list the caller may change; empty when
     * not signed in.
     */
    @Override
    @NonNull
    public List<String> getMyRooms() {
        List<String> myRooms = new ArrayList<>();
        if (mMyUserNode != null) {
            myRooms.addAll(mMyUserNode.getRoomIds());
        }
        return myRooms;
    }

    /**
     * hasRoomSubNode is checked first so a query about an uncached room does not go through
     * getOrCreateRoomSubNodes for it.
     */
    @Override
    public boolean isRoomProtected(@NonNull String roomId) {
        return mAnytimeTalkNodes.hasRoomSubNode(roomId)
                && mAnytimeTalkNodes.getOrCreateRoomSubNodes(roomId).isProtected();
    }

    /**
     * Null for rooms whose sub-nodes are not cached; otherwise the room name they hold.
     */
    @Override
    @Nullable
    public String getRoomName(@NonNull String roomId) {
        if (!mAnytimeTalkNodes.hasRoomSubNode(roomId)) {
            return null;
        }
        return mAnytimeTalkNodes.getOrCreateRoomSubNodes(roomId).getRoomName();
    }

    /**
     * Null when the room is not joined in this session or the peer has no cached entry.
     */
    @Override
    @Nullable
    public String getDisplayName(@NonNull String roomId, @NonNull String peerId) {
        if (!mJoinedRoomIdList.contains(roomId)) {
            LogCore.d(LOG_TAG, "getDisplayName: could not find joined room");
            return null;
        }
        PeerUserInfo peerUserInfo = mPeerUserInfoContainer.getPeerUserInfo(peerId, roomId);
        if (peerUserInfo == null) {
            LogCore.d(LOG_TAG, "getDisplayName: : could not find user info");
            return null;
        }
        return peerUserInfo.displayName;
    }

    /**
     * Null for a room not joined or an unknown peer; otherwise the state last copied from the
     * peer's join entry.
     */
    @Override
    @Nullable
    public PeerOnlineState getOnlineState(@NonNull String roomId, @NonNull String peerId) {
        if (!mJoinedRoomIdList.contains(roomId)) {
            LogCore.d(LOG_TAG, "getOnlineState: could not find joined room");
            return null;
        }

        // NOTE: Every peer is regarded as OFFLINE while no join node exists.
        if (mMyJoinNode == null) {
            LogCore.d(LOG_TAG, "not join: regard " + peerId + " in " + roomId + " as OFFLINE");
            return PeerOnlineState.OFFLINE;
        }

        PeerUserInfo peerUserInfo = mPeerUserInfoContainer.getPeerUserInfo(peerId, roomId);
        if (peerUserInfo == null) {
            return null;
        }
        return peerUserInfo.onlineState;
    }

    /**
     * Reads the network type last copied from the peer's join entry in onPeerUserJoined.
     */
    @Override
    @Nullable
    public NetworkType getNetworkType(@NonNull String roomId, @NonNull String peerId) {
        if (!mJoinedRoomIdList.contains(roomId)) {
            LogCore.d(LOG_TAG, "getNetworkType: could not find joined room");
            return null;
        }
        PeerUserInfo peerUserInfo = mPeerUserInfoContainer.getPeerUserInfo(peerId, roomId);
        if (peerUserInfo == null) {
            LogCore.d(LOG_TAG, "getNetworkType: : could not find user info");
            return null;
        }

        return peerUserInfo.networkType;
    }

    /**
     * Unlike the other senders, falls back to the last connected room, so an end message can still
     * go out after disconnectFromRoom. An offline or unknown remote cancels quietly with a log
     * line, and the message goes straight to sendDirectMessageBody, so the ONLINE_TALK check in
     * sendDirectMessage does not apply.
     */
    @Override
    public void sendEnd(@NonNull final String remotePeerId,
                         @NonNull final String connectionType,
                         @Nullable final String label,
                         @NonNull final BasePeerConnection peerConnection) {
        LogCore.d(LOG_TAG, "sendEnd");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                if (!checkSignedIn()) {
                    return;
                }

                String roomId = getConnectedRoomId();
                if (roomId == null) {
                    roomId = getLastConnectedRoomId();
                    if (roomId == null) {
                        LogCore.e(LOG_TAG, "Any room ID has not existed, cancel sendEnd");
                        performSignalingFailedError(peerConnection, "end: has not connected any rooms");
                        return;
                    }
                }

                String myAccessId = getMyAccessId(roomId);
                if (myAccessId == null) {
                    LogCore.e(LOG_TAG, "My access ID cannot be gotten, cancel sendEnd");
                    performSignalingFailedError(peerConnection, "end: My access ID is lost");
                    return;
                }
                PeerUserInfo remotePeerUserInfo =
                        mPeerUserInfoContainer.getPeerUserInfo(remotePeerId, roomId);
                if (remotePeerUserInfo == null
                        || remotePeerUserInfo.onlineState == PeerOnlineState.OFFLINE) {
                    LogCore.w(LOG_TAG, "The remote peer becomes offline, cancel sendEnd");
                    return;
                }
                if (remotePeerUserInfo.accessId == null) {
                    LogCore.w(LOG_TAG, "Access ID of the remote peer cannot be gotten, cancel sendEnd");
                    performSignalingFailedError(peerConnection, "end: Access ID is lost");
                    return;
                }

                EndMessage endMessage = new EndMessage(myAccessId, connectionType, label);
                sendDirectMessageBody(roomId, remotePeerUserInfo.accessId, endMessage, peerConnection);
            }
        });
    }

    /**
     * Passes a null connection, so any failure is reported through
     * SignalingEvents.onSignalingError by performSignalingFailedError.
     */
    @Override
    public void sendCustomMessage(@NonNull final String remotePeerId, @NonNull final String jsonString) {
        LogCore.d(LOG_TAG, "sendCustomMessage");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                if (!checkSignedIn()) {
                    return;
                }
                String myAccessId = getMyAccessIdInConnectedRoom();
                if (myAccessId == null) {
                    LogCore.e(LOG_TAG, "My access ID cannot be gotten, cancel sendCustomMessage");
                    performSignalingFailedError(null, "custom: My access ID is lost");
                    return;
                }

                CustomMessage customMessage = new CustomMessage(myAccessId, jsonString);
                sendDirectMessage(remotePeerId, customMessage, null);
            }
        });
    }

    /**
     * Sends one custom payload to each online peer of the connected room that has a known access
     * ID.
     */
    @Override
    public void sendCustomBroadcastMessage(@NonNull final String jsonString) {
        LogCore.d(LOG_TAG, "sendCustomBroadcastMessage");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                if (!checkSignedIn()) {
                    return;
                }
                String myAccessId = getMyAccessIdInConnectedRoom();
                if (myAccessId == null) {
                    LogCore.e(LOG_TAG, "My access ID cannot be gotten, cancel sendCustomBroadcastMessage");
                    performSignalingFailedError(null, "custom: My access ID is lost");
                    return;
                }

                CustomMessage customMessage = new CustomMessage(myAccessId, jsonString);
                sendBroadcastMessage(customMessage);
            }
        });
    }

    /**
     * Room IDs become database keys, so they follow the key rules in isValidFirebaseKey; access
     * IDs below use the same rules.
     */
    @Override
    public boolean isValidRoomIdString(String str) {
        return isValidFirebaseKey(str);
    }

    @Override
    public boolean isValidAccessIdString(String str) {
        return isValidFirebaseKey(str);
    }

    /**
     * True when the peer's cached join entry carries the disconnected flag; false for rooms not
     * joined or unknown peers.
     */
    @Override
    public boolean isDisconnected(@NonNull String roomId, @NonNull String peerId) {
        if (!mJoinedRoomIdList.contains(roomId)) {
            return false;
        }

        PeerUserInfo peerUserInfo = mPeerUserInfoContainer.getPeerUserInfo(peerId, roomId);
        return peerUserInfo != null && peerUserInfo.disconnected;
    }

    /**
     * Assigned on the executor, so tasks queued after this call see the analytics store.
     */
    @Override
    public void prepareAnalytics(@NonNull final AnalyticsFactory analyticsFactory) {
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                mAnalyticsFirebaseDatabase = analyticsFactory
                        .createAnalyticsFirebaseDatabase(FirebaseModels.getAnalyticsReference());
            }
        });
    }

    /**
     * Stops at the sign-in check, and silently when not connected or analytics is not prepared;
     * otherwise stores the local network data under the connected room and this client's access
     * ID.
     */
    @Override
    public void storeNetworkInformation(@NonNull final AnalyticsDataNetwork analyticsDataNetworkLocal) {
        LogCore.d(LOG_TAG, "storeNetworkInformation");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                if (!checkSignedIn()) {
                    return;
                }

                String roomId = getConnectedRoomId();
                if (roomId == null) {
                    return;
                }

                if (mAnalyticsFirebaseDatabase == null) {
                    return;
                }

                AnalyticsFirebaseData analyticsFirebaseData = new AnalyticsFirebaseData();
                analyticsDataNetworkLocal.putTo(analyticsFirebaseData);
                mAnalyticsFirebaseDatabase.storeData(analyticsFirebaseData, roomId, getMyAccessId(roomId));
            }
        });
    }

    /**
     * Sets the remote peer's cached access ID on the target object before the asynchronous read;
     * the callback fills the object only when stored data comes back.
     */
    @Override
    public void takeOutNetworkInformation(@NonNull final String remotePeerId, @NonNull final AnalyticsDataNetwork analyticsDataNetworkRemote) {
        LogCore.d(LOG_TAG, "takeOutNetworkInformation");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                if (!checkSignedIn()) {
                    return;
                }

                String roomId = getConnectedRoomId();
                if (roomId == null) {
                    return;
                }

                if (mAnalyticsFirebaseDatabase == null) {
                    return;
                }

                final String accessId = getAccessId(roomId, remotePeerId);
                analyticsDataNetworkRemote.setAccessId(accessId);
                AnalyticsFirebaseDatabase.GetDataCallback callback = new AnalyticsFirebaseDatabase.GetDataCallback() {
                    @Override
                    public void onGetDataResult(@Nullable AnalyticsFirebaseData analyticsFirebaseData) {
                        if (analyticsFirebaseData != null) {
                            analyticsDataNetworkRemote.restoreFrom(analyticsFirebaseData);
                        }
                    }
                };
                mAnalyticsFirebaseDatabase.takeOutData(callback, roomId, accessId);
            }
        });
    }

    /**
     * Resolves an access ID to a peer ID within the connected room; null when not connected.
     */
    @Override
    @Nullable
    public String getRemotePeerId(@NonNull String accessId) {
        String roomId = getConnectedRoomId();
        if (roomId == null) {
            return null;
        }
        return mPeerUserInfoContainer.getPeerIdByAccessId(accessId, roomId);
    }

    /**
     * Null before sign-in or when the user node has no entry for the room.
     */
    @Override
    @Nullable
    public String getMyAccessId(@NonNull String roomId) {
        return mMyUserNode == null ? null : mMyUserNode.getAccessId(roomId);
    }

    /**
     * Cache lookup without a server read; getAccessIdSync can fall back to the server.
     */
    @Override
    @Nullable
    public String getAccessId(@NonNull String roomId, @NonNull String peerId) {
        PeerUserInfo peerUserInfo = mPeerUserInfoContainer.getPeerUserInfo(peerId, roomId);
        if (peerUserInfo == null) {
            return null;
        }
        return peerUserInfo.accessId;
    }

    /**
     * Blocks the calling thread for up to FIREBASE_TIMEOUT_MS reading the room's access_ids map,
     * whose keys are access IDs and whose values are peer IDs. With useContainer the cache is
     * tried first. Timeouts and interrupts return null instead of throwing. Example: map {AID_a:
     * uid1, AID_b: ""} with peerId uid1 yields AID_a, which is also stored in the cache.
     */
    @Override
    @Nullable
    public String getAccessIdSync(@NonNull String roomId, @NonNull String peerId, boolean useContainer) {
        if (useContainer) {
            String accessId = getAccessId(roomId, peerId);
            if (accessId != null) {
                return accessId;
            }
        }
        FirebaseSecureValueEventListener<String> listener =
                new FirebaseSecureValueEventListener<String>(true, null) {
                    private static final String LOG_SUB_TAG = "getAccessIdSync";
                    @Override
                    protected void onSuccess(DataSnapshot dataSnapshot) {
                        Map<String, String> accessIds = FirebaseModels.getValueAsStringMap(dataSnapshot);
                        if (accessIds != null && accessIds.containsValue(peerId)) {
                            for (Map.Entry<String, String> entry : accessIds.entrySet()) {
                                if (peerId.equals(entry.getValue())) {
                                    String accessId = entry.getKey();
                                    // A null from createIfAbsent is treated as an existing entry,
                                    // which is then fetched; the same pattern recurs wherever the
                                    // cache is filled.
                                    PeerUserInfo peerUserInfo = mPeerUserInfoContainer.createIfAbsent(peerId, roomId);
                                    if (peerUserInfo == null) {
                                        peerUserInfo = mPeerUserInfoContainer.getPeerUserInfo(peerId, roomId);
                                    }
                                    if (peerUserInfo != null) {
                                        peerUserInfo.accessId = accessId;
                                    }
                                    // Only a match sets the value; otherwise the listener's null
                                    // default is returned.
                                    setValue(accessId);
                                    return;
                                }
                            }
                        } else {
                            if (accessIds == null) {
                                logwInner(LOG_SUB_TAG, "Leave room error: " + roomId + " (value null)");
                            } else {
                                logwInner(LOG_SUB_TAG, "Leave room error: " + roomId + " does not contains peer id");
                            }
                        }
                    }

                    @Override
                    protected void onPermissionDenied(DatabaseError error) {
                        logwInner(LOG_SUB_TAG, "Leave room error: " + roomId + " : " + error);
                    }

                    @Override
                    protected void onError(DatabaseError error) {
                        logwInner(LOG_SUB_TAG, "Leave room error: " + roomId + " : " + error);
                        handleTokenError(error);
                    }
                };

        FirebaseModels.getRoomAccessIdsReference(roomId).addListenerForSingleValueEvent(listener);
        try {
            return listener.getValueSync(FIREBASE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | TimeoutException e) {
            LogCore.w(LOG_TAG, "failed to get access id.", e);
            return null;
        }
    }

    /**
     * Posts reserveAccessIdInternal, which adds a new unclaimed access ID to the room.
     */
    @Override
    public void reserveAccessId(@NonNull final String roomId, @NonNull final PeerAccessIdReserveEvents events) {
        LogCore.d(LOG_TAG, "reserveAccessId");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                reserveAccessIdInternal(roomId, events);
            }
        });
    }

    /**
     * Removes the ID only when getReservedAccessIds lists it, which requires this client to own
     * the room; events.onAccessIdRemoved is called in both branches.
     */
    @Override
    public void removeReservedAccessId(@NonNull final String roomId, @NonNull final String accessId, @NonNull final PeerAccessIdReserveEvents events) {
        LogCore.d(LOG_TAG, "removeReservedAccessId: " + accessId + " from " + roomId);
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                List<String> addedAccessIds = getReservedAccessIds(roomId);
                if (null != addedAccessIds && 0 != addedAccessIds.size() && addedAccessIds.contains(accessId)) {
                    // true lets the transaction remove an entry already bound to another user.
                    removeAccessIdFromRoom(roomId, accessId, true);
                } else {
                    LogCore.d(LOG_TAG, "reserved accessId not found");
                }
                events.onAccessIdRemoved(roomId, accessId);
            }
        });
    }

    /**
     * Non-owners get an empty list; owners get the reserved IDs cached from access_ids entries
     * whose user is empty.
     */
    @Override
    public List<String> getReservedAccessIds(@NonNull String roomId) {
        LogCore.d(LOG_TAG, "getReservedAccessIds");
        if (!isRoomOwner(roomId, mMyPeerId)) {
            // not room owner. empty result
            return new ArrayList<>();
        }
        return mPeerUserInfoContainer.getReservedAccessIds(roomId);
    }

    /**
     * Removes a peer from a room, allowed for oneself or, as room owner, for others. Steps run in
     * this order: signaling paths, preset info, member entry, then the access ID with owner
     * rights. A preset-info failure is logged and skipped.
     */
    @Override
    public void removePeerUser(@NonNull final String roomId, @NonNull final String peerId) {
        LogCore.d(LOG_TAG, "removePeerUser");
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                final String accessId = getAccessIdSync(roomId, peerId, true);
                if (accessId == null) {
                    LogCore.d(LOG_TAG, "target user not found in room");
                    return;
                }

                // The self and owner cases fall through to the removal steps; any other caller
                // stops here.
                if (peerId.equals(mMyPeerId)) {
                    // self
                } else if (isRoomOwner(roomId, mMyPeerId)) {
                    // someone(not owner)
                } else {
                    LogCore.d(LOG_TAG, "only room owner can remove other peer user from room");
                    return;
                }

                // With null events, removeSignalData does not stop at the first failure and tries
                // each signal type.
                removeSignalData(roomId, null, accessId);
                try {
                    unregisterWithPresetInfo(roomId, accessId);
                } catch (TimeoutException | InterruptedException e) {
                    LogCore.w(LOG_TAG, "error", e);
                    // NOTE: skip unregister PresetInfo failed
                }
                removeMemberFromRoom(roomId, accessId);
                removeAccessIdFromRoom(roomId, accessId, true);
            }
        });
    }

    /**
     * Builds a custom-scheme invite URI with no access ID or expiry; when events is given the
     * callback is delivered on the executor.
     */
    @Override
    public void createRoomInvitationUri(@NonNull String authority, @NonNull String key, @NonNull String roomId,
                                        @Nullable PeerGenerateUriEvents events) {
        LogCore.d(LOG_TAG, "createRoomInvitationUri");

        final Uri sourceUri = createLinkEncoded("anytimetalk", authority, key, roomId, null, null);
        LogCore.d(LOG_TAG, "Uri: " + sourceUri.toString());
        if (events != null) {
            final PeerGenerateUriEvents finalEvents = events;
            getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    finalEvents.onUriCreated(sourceUri);
                }
            });
        }
    }

    /**
     * Builds the https invite URI with access ID and expiry, then requests one short dynamic link
     * per target package, or one for this app when the list is null. onUriCreated fires once
     * resultMap holds a link per package, so an empty list never fires it and a repeated package
     * leaves the map smaller than the list size.
     */
    @Override
    public void createDynamicLinkUri(@NonNull String domain, @NonNull String key, @NonNull String roomId,
                                     @NonNull String accessId, @Nullable final List<String> targetPackageList,
                                     @NonNull String expires, @Nullable final PeerGenerateUriEvents events) {
        LogCore.d(LOG_TAG, "createDynamicLinkUri");

        if (!isGooglePlayServicesAvailable()) {
            performPeerError(events, PeerError.ErrorType.GOOGLE_PLAY_SERVICES_ERROR,
                    "Google Play Services is not available");
            return;
        }

        final Uri sourceUri = createLinkEncoded("https", "com.velnenor.feature.anytimetalk",
                key, roomId, accessId, expires);
        LogCore.d(LOG_TAG, "source uri: " + sourceUri.toString());

        // Shared by the per-package callbacks to collect short links by package name.
        final HashMap<String, Uri> resultMap = new HashMap<>();
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                if (targetPackageList != null) {
                    for (String targetPkg : targetPackageList) {
                        createShortDynamicLink(domain, sourceUri, events, targetPkg, resultMap, targetPackageList.size());
                    }
                }
                else {
                    createShortDynamicLink(domain, sourceUri, events, mContext.getPackageName(), resultMap, 1);
                }
            }
        });
    }

    private Uri createLinkEncoded(@NonNull String scheme, @NonNull String authority,
                                  @NonNull String key, @NonNull String roomId,
                                  @Nullable String accessId, @Nullable String expires) {
        Uri.Builder sourceUri = new Uri.Builder();
        sourceUri.scheme(scheme);
        sourceUri.authority(authority);
        sourceUri.appendQueryParameter("action", "invite");
        sourceUri.appendQueryParameter("key", key);
        sourceUri.appendQueryParameter("group_id", roomId);
        sourceUri.appendQueryParameter("api_version",
                String.valueOf(InvitationUri.getApiVersion(mContext)));
        if (expires != null) {
            sourceUri.appendQueryParameter("expires", expires);
        }
        if (accessId != null) {
            sourceUri.appendQueryParameter("access_id", accessId);
        }

        return sourceUri.build();
    }


    /**
     * Builds a dynamic link whose Android part targets one package and whose iOS part carries a
     * store fallback, extends its long form with extra parameters and asks Firebase to shorten
     * that long link. The outcome lands in resultMap or as a CREATE_LINK_FAILED error.
     */
    private void createShortDynamicLink(@NonNull String domain, @NonNull Uri sourceUri, @Nullable final PeerGenerateUriEvents events,
                                        @NonNull final String targetPackage, final HashMap<String, Uri> resultMap,
                                        final int targetPackageListSize) {

        final Uri fallbackUri = Uri.parse("https://play.google.com/store/apps/details?id=com.velnenor.hostapp.xea20");

        DynamicLink.AndroidParameters androidParams = new DynamicLink.AndroidParameters.Builder(targetPackage).build();
        DynamicLink.IosParameters iosParams = new DynamicLink.IosParameters.Builder("com.velnenor.ios.hostapp.xea20")
                .setFallbackUrl(fallbackUri).build();
        DynamicLink.Builder dynamicLinkBuilder = FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(sourceUri)
                .setDynamicLinkDomain(domain)
                .setAndroidParameters(androidParams)
                .setIosParameters(iosParams);

        DynamicLink dynamicLink = dynamicLinkBuilder.buildDynamicLink();
        // The long link is read from the built dynamic link and extended, then set back on the
        // builder before the short link is requested.
        Uri longLinkUri = addManualParams(dynamicLink.getUri());

        LogCore.d(LOG_TAG, "Long link: " + longLinkUri.toString());
        dynamicLinkBuilder.setLongLink(longLinkUri).setDynamicLinkDomain(domain);

        dynamicLinkBuilder.buildShortDynamicLink()
                .addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
                    @Override
                    public void onSuccess(ShortDynamicLink shortDynamicLink) {
                        LogCore.d(LOG_TAG, "createDynamicLink:onSuccess");
                        // A success without a short link is reported as a failure.
                        final Uri shortUri = (shortDynamicLink != null) ? shortDynamicLink.getShortLink() : null;
                        if (shortUri != null) {
                            LogCore.d(LOG_TAG, "short link uri: " + shortUri.toString());
                            if (events != null) {
                                resultMap.put(targetPackage, shortUri);
                                // Compared with the number of target packages so the callback
                                // fires after the last link arrives.
                                if (resultMap.size() == targetPackageListSize) {
                                    events.onUriCreated(resultMap);
                                }
                            }
                        } else {
                            LogCore.d(LOG_TAG, "failed to create short dynamic link");
                            if (events != null) {
                                PeerError error = new PeerError(PeerError.ErrorType.CREATE_LINK_FAILED,
                                        "failed to create short dynamic link");
                                performPeerError(events, error);
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        String message = "createDynamicLink:onFailure: " + e.getMessage();
                        LogCore.d(LOG_TAG, message);
                        // One failing package reports an error while others may still complete
                        // into resultMap.
                        performPeerError(events, new PeerError(PeerError.ErrorType.CREATE_LINK_FAILED, message));
                    }
                });
    }

    /**
     * Manually appends the EFR and OFL params to the link.
     */
    private Uri addManualParams( Uri uri) {
        // Appends efr=1 and ofl=<store page> joined with '&', so they extend the query string
        // already on the built link.
        String url = uri.toString();
        StringBuilder stringBuilder = new StringBuilder(url);
        stringBuilder.append("&").append("efr").append("=").append("1")
                .append("&").append("ofl").append("=")
                .append("https://play.google.com/store/apps/details?id=com.velnenor.hostapp.xea20");
        uri = Uri.parse(stringBuilder.toString());
        return uri;
    }

    /**
     * Resolves the dynamic link carried by an intent and passes it on only while its expires
     * parameter is later than server time. A missing or unparsable expires reads as 0 and counts
     * as expired.
     */
    @Override
    public void getDeepLinkUri(@NonNull Intent intent, @NonNull final PeerFindUriEvents events) {
        LogCore.d(LOG_TAG, "getDeepLinkUri");

        if (!isGooglePlayServicesAvailable()) {
            performPeerError(events, PeerError.ErrorType.GOOGLE_PLAY_SERVICES_ERROR,
                    "Google Play Services is not available");
            return;
        }

        FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
                .addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        LogCore.d(LOG_TAG, "getDeepLinkUri:onSuccess");
                        if (pendingDynamicLinkData == null) {
                            LogCore.d(LOG_TAG, "deep link uri not found");
                            PeerError error = new PeerError(PeerError.ErrorType.CREATE_LINK_FAILED,
                                    "deep link uri not found");
                            performPeerError(events, error);
                            return;
                        }
                        Uri deepLinkUri = pendingDynamicLinkData.getLink();
                        if (deepLinkUri != null) {
                            LogCore.d(LOG_TAG, "deep link uri: " + deepLinkUri.toString());
                            long expires = getExpiresFrom(deepLinkUri);
                            // Strict comparison: with expires 5000, a server time of 4999 passes
                            // and 5000 is already expired.
                            if (getServerCurrentTimeMillis() < expires) {
                                events.onUriFound(deepLinkUri);
                            } else {
                                if (LogCore.isDebugLogEnable()) {
                                    Date date = new Date(expires);
                                    LogCore.d(LOG_TAG, "deep link uri expired: " + date);
                                }
                                PeerError error = new PeerError(PeerError.ErrorType.LINK_EXPIRED,
                                        "deep link uri expired");
                                performPeerError(events, error);
                            }
                        } else {
                            LogCore.d(LOG_TAG, "could not get deep link uri from intent");
                            PeerError error = new PeerError(PeerError.ErrorType.CREATE_LINK_FAILED,
                                    "could not get deep link uri from intent");
                            performPeerError(events, error);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        String message = "getDeepLinkUri:onFailure: " + e.getMessage();
                        LogCore.d(LOG_TAG, message);
                        PeerError error = new PeerError(PeerError.ErrorType.CREATE_LINK_FAILED, message);
                        performPeerError(events, error);
                    }
                });
    }

    /**
     * Returns 0 for a missing or non-numeric value, which getDeepLinkUri treats as expired.
     */
    private long getExpiresFrom(@NonNull Uri uri) {
        String expiresString = uri.getQueryParameter("expires");
        if (expiresString != null) {
            try {
                return Long.parseLong(expiresString);
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        return 0L;
    }

    /**
     * Checks each part of an https invite URI and keeps going after a failure so each bad field is
     * logged; any failure returns INVALID_FORMAT. expires must parse as a long and access_id must
     * be a valid key, so both are required. The API version is judged only when the format passes.
     */
    @Override
    @NonNull
    public PeerError.ErrorType isValidUri(@NonNull Uri uri, @NonNull String key) {
        LogCore.d(LOG_TAG, "isValidUri");
        PeerError.ErrorType errorType = PeerError.ErrorType.NO_ERROR;

        String scheme = uri.getScheme();
        if (!"https".equals(scheme)) {
            LogCore.d(LOG_TAG, "invalid scheme: " + scheme);
            errorType = PeerError.ErrorType.INVALID_FORMAT;
        }
        String host = uri.getHost();
        if (!"com.velnenor.feature.anytimetalk".equals(host)) {
            LogCore.d(LOG_TAG, "invalid host: " + host);
            errorType = PeerError.ErrorType.INVALID_FORMAT;
        }
        String actionString = uri.getQueryParameter("action");
        if (!"invite".equals(actionString)) {
            LogCore.d(LOG_TAG, "invalid action: " + actionString);
            errorType = PeerError.ErrorType.INVALID_FORMAT;
        }
        String keyString = uri.getQueryParameter("key");
        if (!key.equals(keyString)) {
            LogCore.d(LOG_TAG, "invalid key: " + keyString);
            errorType = PeerError.ErrorType.INVALID_FORMAT;
        }
        String roomIdString = uri.getQueryParameter("group_id");
        if (!isValidRoomIdString(roomIdString)) {
            LogCore.d(LOG_TAG, "invalid group_id: " + roomIdString);
            errorType = PeerError.ErrorType.INVALID_FORMAT;
        }
        String expiresString = uri.getQueryParameter("expires");
        try {
            // Long.parseLong(null) throws NumberFormatException, so a missing expires fails here
            // too.
            Long.parseLong(expiresString);
        } catch (NumberFormatException e) {
            LogCore.d(LOG_TAG, "invalid expires: " + expiresString);
            errorType = PeerError.ErrorType.INVALID_FORMAT;
        }
        String accessIdString = uri.getQueryParameter("access_id");
        if (!isValidAccessIdString(accessIdString)) {
            LogCore.d(LOG_TAG, "invalid access_id: " + accessIdString);
            errorType = PeerError.ErrorType.INVALID_FORMAT;
        }

        if (errorType != PeerError.ErrorType.NO_ERROR) {
            return errorType;
        }

        String apiVersionString = uri.getQueryParameter("api_version");
        if (!InvitationUri.isSupportedVersion(mContext, apiVersionString)) {
            LogCore.d(LOG_TAG, "invalid api_version: " + apiVersionString);
            errorType = PeerError.ErrorType.UNSUPPORTED_API_VERSION;
        }
        return errorType;
    }

    /**
     * Leaves a room named by an invite URI: after validation it links the room to this user again
     * and claims the URI's access ID in access_ids, so leaveRoomInternal finds an access ID to
     * remove. Failures after the user link roll back through tryRemoveRoomOnError.
     */
    @Override
    public void leaveRoom(@NonNull Uri uri, String key, @Nullable final PeerLeftRoomEvents events) {
        LogCore.d(LOG_TAG, "leaveRoom");

        PeerError.ErrorType errorType = isValidUri(uri, key);
        if (errorType != PeerError.ErrorType.NO_ERROR) {
            String message = "invalid uri: " + uri.toString();
            performPeerError(events, new PeerError(PeerError.ErrorType.LEAVE_FAILED, message));
            return;
        }

        final String roomId = getRoomIdFrom(uri);
        final String accessId = getAccessIdFrom(uri);
        // isValidUri already rejects null IDs; this guard returns without any callback.
        if (roomId == null || accessId == null) {
            return;
        }

        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!addRoomToUser(roomId, accessId)) {
                        performPeerError(events, PeerError.ErrorType.LEAVE_FAILED, "join room error to leave");
                        return;
                    }
                    // 5 is passed as the member cap: the transaction aborts with
                    // ROOM_MEMBER_OVER_LIMIT when access_ids already has five or more entries and
                    // this ID is not among them.
                    PeerError.ErrorType accessIdResult = addAccessIdToRoom(roomId, accessId, 5L);
                    if (accessIdResult != PeerError.ErrorType.NO_ERROR) {
                        performPeerError(events, accessIdResult, "Join room error");
                        tryRemoveRoomOnError(roomId);
                        return;
                    }
                } catch (InterruptedException | TimeoutException e) {
                    String errorMsg = "join room error: " + e.getMessage();
                    LogCore.d(LOG_TAG, "failed to leave room: " +  errorMsg);
                    performPeerError(events, PeerError.ErrorType.LEAVE_FAILED, errorMsg);
                    tryRemoveRoomOnError(roomId);
                    return;
                }

                leaveRoomInternal(roomId, events);
            }
        });
    }

    @Override
    @Nullable
    public String getAccessIdFrom(@NonNull Uri uri) {
        return uri.getQueryParameter("access_id");
    }

    @Override
    @Nullable
    public String getRoomIdFrom(@NonNull Uri uri) {
        return uri.getQueryParameter("group_id");
    }

    /**
     * Compares with the owner cached in the room sub-nodes; false when those are not cached, for
     * example before the room has been listened to.
     */
    @Override
    public boolean isRoomOwner(@NonNull String roomId, @NonNull String peerId) {
        if (!mAnytimeTalkNodes.hasRoomSubNode(roomId)) {
            return false;
        }
        return peerId.equals(mAnytimeTalkNodes.getOrCreateRoomSubNodes(roomId).getOwner());
    }

    /**
     * Despite its name, returns at once; the value or an UNKNOWN error arrives through events from
     * the executor.
     */
    @Override
    public void getRoomMaxMembersSync(@NonNull final String roomId, @NonNull final PeerRoomMaxMembersEvents events) {
        LogCore.d(LOG_TAG, "getRoomMaxMembersSync");

        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    long maxMembers = getRoomMaxMembers(roomId);
                    if (maxMembers == ROOM_MAX_MEMBERS_INVALID) {
                        performPeerError(events, PeerError.ErrorType.UNKNOWN,
                                "Failed to get room max members");
                    } else {
                        // Narrowed from the stored long to int.
                        events.onPeerRoomMaxMembers((int) maxMembers);
                    }
                } catch (InterruptedException | TimeoutException e) {
                    performPeerError(events, PeerError.ErrorType.UNKNOWN,
                            "Failed to get room max members");
                }
            }
        });
    }

    /**
     * Example: a local clock of 1,000,000 and an offset of -250 give 999,750.
     */
    @Override
    public long getServerCurrentTimeMillis() {
        return System.currentTimeMillis() + mServerTimeOffsetNode.getServerTimeOffset();
    }

    /**
     * An error from the auth manager wins over a uid; getting neither is reported as
     * SIGN_IN_UNEXPECTED.
     */
    private void signInInternal(@NonNull String signInToken, @Nullable final PeerSignInEvents events) {
        FirebaseAuthManager.FirebaseSignInListener firebaseEvents = new FirebaseAuthManager.FirebaseSignInListener() {
            @Override
            public void onFirebaseSignedIn(@Nullable String uid, @Nullable PeerError error) {
                if (error != null) {
                    performPeerError(events, error);
                } else if (uid != null) {
                    onSignedIn(uid, events);
                } else {
                    performPeerError(events, PeerError.ErrorType.SIGN_IN_UNEXPECTED,
                            "unexpected logic error");
                }
            }
        };

        mFirebaseAuthManager.signIn(signInToken, getExecutorService(), firebaseEvents);
    }

    // Execute on internal thread
    private void createRoomInternal(@NonNull String roomId, @NonNull String roomDisplayName,
                                    int maxMembers, int maxRooms,
                                    @Nullable PeerCreateRoomEvents events) {
        // Creates a room in order: sign-in check, room limit against the server's room list,
        // existence probe, then the room write. A timeout also restarts the connection watcher
        // once. Room listeners are not started here.
        LogCore.d(LOG_TAG, "createRoomInternal start");
        if (!checkSignedIn(events)) {
            return;
        }
        try {
            List<String> myRooms = getMyRoomsSync();
            // Example: holding three rooms with maxRooms 3 fails for a new room ID but passes when
            // the ID is one of the three.
            if (myRooms.size() >= maxRooms && !myRooms.contains(roomId)) {
                performPeerError(events, PeerError.ErrorType.ROOM_OVER_LIMIT,
                        "Rooms reach the limit");
                return;
            }

            if (checkRoomExists(roomId)) {
                LogCore.d(LOG_TAG, "Room " + roomId + " already exists");
                performPeerError(events, PeerError.ErrorType.ROOM_ALREADY_EXISTS,
                        "Room " + roomId + " already exists");
                return;
            }

            if (createNewRoom(roomId, roomDisplayName, maxMembers)) {
                // NOTE: Don't listen room nodes now. They will be listened after join a room.
                if (events != null) {
                    events.onPeerReady(roomId);
                }
            } else {
                performPeerError(events, PeerError.ErrorType.CREATE_ROOM_FAILED,
                        "Failed to create room: " + roomId);
            }

        } catch (InterruptedException e) {
            performPeerError(events, PeerError.ErrorType.CREATE_ROOM_FAILED,
                    "createRoom interrupted");
        } catch (TimeoutException e) {
            performPeerError(events, PeerError.ErrorType.CREATE_ROOM_FAILED,
                    "createRoom timeout");
            mInfoConnectedNode.startValueEventListenerOnce();
        } finally {
            LogCore.d(LOG_TAG, "createRoomInternal end");
        }
    }

    /**
     * Probes a room ID by writing an empty string to temp_rooms/<roomId> under this user's record.
     * A successful write removes the probe and yields true, which createRoomInternal reports as an
     * existing room; a permission denial is logged as not existing and leaves the result unset;
     * other errors also check for token failure.
     */
    @WorkerThread
    private boolean checkRoomExists(String roomId) throws InterruptedException, TimeoutException {
        // NOTE: If room name already exists, set value will be failed with permission denied
        DatabaseReference tempRef = FirebaseModels.getUserReference(mMyPeerId)
                .child("temp_rooms")
                .child(roomId);
        final DatabaseReference ref = tempRef;
        final OnDisconnect onDisconnect = tempRef.onDisconnect();
        FirebaseSecureCompletionListener listener =
                new FirebaseSecureCompletionListener(true) {
                    private static final String LOG_SUB_TAG = "checkRoomExists";
                    @Override
                    protected void onSuccess(DatabaseReference completedRef) {
                        // Once the write is accepted, the probe entry is deleted and its
                        // disconnect hook cancelled.
                        ref.removeValue(mLogRemoveValueCompletionListener);
                        onDisconnect.cancel(mLogOnDisconnectCancelCompletionListener);
                        setResult(true);
                    }

                    @Override
                    protected void onPermissionDenied(DatabaseError error, DatabaseReference completedRef) {
                        logdInner(LOG_SUB_TAG, "Not exist yet: " + roomId);
                        onDisconnect.cancel(mLogOnDisconnectCancelCompletionListener);
                    }

                    @Override
                    protected void onError(DatabaseError error, DatabaseReference completedRef) {
                        logwInner(LOG_SUB_TAG, "Error at checkRoomExists: " + roomId + " : " + error);
                        onDisconnect.cancel(mLogOnDisconnectCancelCompletionListener);
                        handleTokenError(error);
                    }
                };

        // Registered before the write, so the server deletes the probe entry if the connection
        // drops before the cleanup in onSuccess runs.
        onDisconnect.removeValue();
        ref.setValue("", listener);

        return listener.getResultSync(FIREBASE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Generates a fresh access ID, links it to this user without waiting, caches it, and writes
     * the whole room record in one setValue: protect false, name, max_members, owner, access_ids
     * {id: peer} and members {id: ""}. A failed or timed-out write deletes the room and the user
     * link; exceptions are rethrown after that.
     */
    @WorkerThread
    private boolean createNewRoom(@NonNull String roomId, @NonNull String roomDisplayName, int maxMembers)
            throws InterruptedException, TimeoutException {

        String accessId = generateAccessId();
        mMyUserNode.addRoom(roomId, accessId, mLogSetValueCompletionListener);
        PeerUserInfo peerUserInfo = mPeerUserInfoContainer.createIfAbsent(mMyPeerId, roomId);
        if (peerUserInfo == null) {
            peerUserInfo = mPeerUserInfoContainer.getPeerUserInfo(mMyPeerId, roomId);
        }
        if (peerUserInfo != null) {
            peerUserInfo.accessId = accessId;
        }

        Map<String, String> accessIds = new HashMap<>();
        accessIds.put(accessId, mMyPeerId);

        Map<String, String> members = new HashMap<>();
        members.put(accessId, "");

        Map<String, Object> initialData = new HashMap<>();
        initialData.put("protect", false);
        initialData.put("room_name", roomDisplayName);
        initialData.put("max_members", maxMembers);
        initialData.put("owner", mMyPeerId);
        initialData.put("access_ids", accessIds);
        initialData.put("members", members);

        DatabaseReference roomRef = FirebaseModels.getRoomReference(roomId);
        SimpleSyncCompletionListener listener = new SimpleSyncCompletionListener(false, "createNewRoom", roomId);
        roomRef.setValue(initialData, listener);

        boolean succeeded;
        try {
            succeeded = listener.getResultSync(FIREBASE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | TimeoutException e) {
            tryRemoveRoomOnError(roomRef, roomId);
            throw e;
        }
        if (!succeeded) {
            tryRemoveRoomOnError(roomRef, roomId);
        }
        return succeeded;
    }

    // Execute on internal thread
    private void joinRoomInternal(@NonNull String roomId, @NonNull String displayName,
                                  @Nullable String accessId, int maxRooms,
                                  @Nullable PeerJoinRoomEvents events) {
        // Joins in order: sign-in check, room limit, membership check, then either a fast path for
        // an existing member or the full join of user link, member cap, access-ID claim and member
        // write. The full path reports success later from the callback in addMemberToRoom.
        LogCore.d(LOG_TAG, "joinRoomInternal start");
        if (!checkSignedIn(events)) {
            return;
        }
        try {
            List<String> myRooms = getMyRoomsSync();
            if (myRooms.size() >= maxRooms && !myRooms.contains(roomId)) {
                performPeerError(events, PeerError.ErrorType.ROOM_OVER_LIMIT,
                        "Rooms reach the limit");
                return;
            }

            // Without an explicit ID, the one recorded for this room on the user node is reused.
            if (accessId == null) {
                accessId = getMyAccessId(roomId);
            }
            // An existing member entry with the same display name skips the write steps; anything
            // else, including a reserved slot, takes the full join.
            if (accessId == null || !checkRoomMembersContain(roomId, accessId, displayName)) {
                if (accessId == null) {
                    accessId = generateAccessId();
                }
                if (!addRoomToUser(roomId, accessId)) {
                    performPeerError(events, PeerError.ErrorType.JOIN_FAILED, "Join room error");
                    return;
                }
                try {
                    long maxMembers = getRoomMaxMembers(roomId);
                    // Catches both the -1 sentinel for a missing value and a stored cap of zero.
                    if (maxMembers <= 0) {
                        performPeerError(events, PeerError.ErrorType.JOIN_FAILED, "Join room error");
                        tryRemoveRoomOnError(roomId);
                        return;
                    }

                    PeerError.ErrorType accessIdResult = addAccessIdToRoom(roomId, accessId, maxMembers);
                    if (accessIdResult != PeerError.ErrorType.NO_ERROR) {
                        String message = accessIdResult == PeerError.ErrorType.ROOM_MEMBER_OVER_LIMIT ?
                                "Join room error: member limits" :
                                "Join room error";
                        performPeerError(events, accessIdResult, message);
                        tryRemoveRoomOnError(roomId);
                        return;
                    }
                } catch (InterruptedException | TimeoutException e) {
                    tryRemoveRoomOnError(roomId);
                    // Cleanup runs before the exception reaches the outer timeout and interrupt
                    // handlers.
                    throw e;
                }

                // NOTE: Room nodes are listened after the member has been added
                addMemberToRoom(roomId, accessId, displayName, events);
                LogCore.d(LOG_TAG, "joinRoomInternal end (wait callback)");

            } else {
                // Already a member: marks the room joined and starts listening without rewriting
                // any record. Access IDs are listened before members, as onPeerUserAdded drops
                // member events whose access ID is not yet mapped to a peer.
                mJoinedRoomIdList.addIfAbsent(roomId);

                mAnytimeTalkNodes.getOrCreateRoomAccessIdsNode(roomId).startChildEventListener();

                mAnytimeTalkNodes.getOrCreateRoomMembersNode(roomId, accessId).startChildEventListener();
                mAnytimeTalkNodes.getOrCreateRoomSubNodes(roomId).startListener();
                mAnytimeTalkNodes.getOrCreatePresetInfoNode(roomId, mFirebaseAuthManager).startChildEventListener();
                if (events != null) {
                    mSignalingEvents.onJoinedToRoom(roomId, events);
                }
            }
        } catch (InterruptedException e) {
            performPeerError(events, PeerError.ErrorType.JOIN_FAILED, "joinRoom interrupted");
            LogCore.d(LOG_TAG, "joinRoomInternal end");
        } catch (TimeoutException e) {
            performPeerError(events, PeerError.ErrorType.JOIN_FAILED, "joinRoom timeout");
            mInfoConnectedNode.startValueEventListenerOnce();
            LogCore.d(LOG_TAG, "joinRoomInternal end");
        }
    }

    /**
     * Reads members/<accessId> once. True only when the entry is a child map whose user name
     * equals displayName; a map without a name or a plain value marks a slot reserved by the
     * owner, and a permission denial means not joined yet, both leaving the default false.
     */
    @WorkerThread
    private boolean checkRoomMembersContain(@NonNull String roomId, @NonNull String accessId,
                                            @NonNull final String displayName)
            throws InterruptedException, TimeoutException {

        FirebaseSecureValueEventListener<Boolean> listener =
                new FirebaseSecureValueEventListener<Boolean>(true, false) {
                    private static final String LOG_SUB_TAG = "checkRoomMembersContain";
                    @Override
                    protected void onSuccess(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.hasChildren()) {
                            FirebaseModels.RoomMember roomMember = FirebaseModels.RoomMember.create(dataSnapshot);
                            if (roomMember != null) {
                                if (displayName.equals(roomMember.userName)) {
                                    logdInner(LOG_SUB_TAG, "joined already");
                                    setValue(true);
                                } else if (roomMember.userName == null) {
                                    logdInner(LOG_SUB_TAG, "reserved join by owner");
                                } else {
                                    logdInner(LOG_SUB_TAG, "joined already(?) but user name is different : " + dataSnapshot);
                                }
                            } else {
                                logwInner(LOG_SUB_TAG, "reserved join but unexpected value : " + dataSnapshot);
                            }
                        } else if (dataSnapshot.getValue() != null) {
                            logdInner(LOG_SUB_TAG, "reserved join by owner");
                        } else {
                            logwInner(LOG_SUB_TAG, "not joined but why can read?");
                        }
                    }

                    @Override
                    protected void onPermissionDenied(DatabaseError error) {
                        logdInner(LOG_SUB_TAG, "not joined yet");
                    }

                    @Override
                    protected void onError(DatabaseError error) {
                        logwInner(LOG_SUB_TAG, "Join room error: " + roomId + " : " + error);
                        handleTokenError(error);
                    }
                };

        FirebaseModels.getRoomMembersReference(roomId).child(accessId).addListenerForSingleValueEvent(listener);

        return listener.getValueSync(FIREBASE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Adds the room with this access ID to the user record and caches the ID, then waits for the
     * write. A timeout or interrupt also deletes the room node and user link before rethrowing; a
     * plain failure returns false.
     */
    @WorkerThread
    private boolean addRoomToUser(String roomId, String accessId)
            throws InterruptedException, TimeoutException {
        SimpleSyncCompletionListener userCompletionListener =
                new SimpleSyncCompletionListener(false, "addRoomToUser", roomId);
        mMyUserNode.addRoom(roomId, accessId, userCompletionListener);
        PeerUserInfo peerUserInfo = mPeerUserInfoContainer.createIfAbsent(mMyPeerId, roomId);
        if (peerUserInfo == null) {
            peerUserInfo = mPeerUserInfoContainer.getPeerUserInfo(mMyPeerId, roomId);
        }
        if (peerUserInfo != null) {
            peerUserInfo.accessId = accessId;
        }
        try {
            return userCompletionListener.getResultSync(FIREBASE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | TimeoutException e) {
            tryRemoveRoomOnError(roomId);
            throw e;
        }
    }

    /**
     * Reads rooms/<id>/max_members once as a Long; absence, denial or error leave the -1 default.
     */
    @WorkerThread
    private long getRoomMaxMembers(String roomId) throws InterruptedException, TimeoutException {
        FirebaseSecureValueEventListener<Long> listener =
                new FirebaseSecureValueEventListener<Long>(true, ROOM_MAX_MEMBERS_INVALID) {
                    private static final String LOG_SUB_TAG = "getRoomMaxMembers";
                    @Override
                    protected void onSuccess(DataSnapshot dataSnapshot) {
                        Long maxMembers = FirebaseModels.getValue(dataSnapshot, Long.class);
                        if (maxMembers != null) {
                            setValue(maxMembers);
                        } else {
                            logwInner(LOG_SUB_TAG, "error: " + roomId + " (value null)");
                        }
                    }

                    @Override
                    protected void onPermissionDenied(DatabaseError error) {
                        logwInner(LOG_SUB_TAG, "error: " + roomId + " : " + error);
                    }

                    @Override
                    protected void onError(DatabaseError error) {
                        logwInner(LOG_SUB_TAG, "error: " + roomId + " : " + error);
                        handleTokenError(error);
                    }
                };

        FirebaseModels.getRoomReference(roomId)
                .child("max_members")
                .addListenerForSingleValueEvent(listener);

        return listener.getValueSync(FIREBASE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Claims myAccessId in the room's access_ids map by transaction and blocks for the outcome.
     * The latch starts at JOIN_FAILED and becomes NO_ERROR only when the committed snapshot maps
     * the ID to this peer, or ROOM_MEMBER_OVER_LIMIT on a cap abort.
     */
    private PeerError.ErrorType addAccessIdToRoom(String roomId, final String myAccessId, final long maxMembers)
            throws InterruptedException, TimeoutException {
        final CountDownLatchWithValue<PeerError.ErrorType> countDownLatchWithResult =
                new CountDownLatchWithValue<>(1, PeerError.ErrorType.JOIN_FAILED);
        Transaction.Handler accessIdHandler = new Transaction.Handler() {
            private static final String LOG_SUB_TAG = "addAccessIdToRoom";
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                logdInner(LOG_SUB_TAG, "doTransaction: " + mutableData);

                // Reserved entries count toward the cap. Example: maxMembers 3 with {a: u1, b: u2,
                // c: ""} leaves no slot for a new ID d, while claiming c still works. Firebase may
                // run this body more than once against fresher data, so a value set here can be
                // replaced in onComplete.
                long accessIdCount = mutableData.getChildrenCount();
                MutableData accessIdValue = mutableData.child(myAccessId);
                Object existValue = accessIdValue.getValue();
                if (existValue == null) {
                    if (accessIdCount >= maxMembers) {
                        logwInner(LOG_SUB_TAG, "abort: access ids reach the limit");
                        countDownLatchWithResult.setValue(PeerError.ErrorType.ROOM_MEMBER_OVER_LIMIT);
                        return Transaction.abort();
                    }
                    logdInner(LOG_SUB_TAG, "add my uid");
                    accessIdValue.setValue(mMyPeerId);
                } else if (existValue instanceof String) {
                    if (existValue.equals("")) {
                        logdInner(LOG_SUB_TAG, "update with my uid");
                        accessIdValue.setValue(mMyPeerId);
                    } else if (existValue.equals(mMyPeerId)) {
                        logdInner(LOG_SUB_TAG, "skip: my uid was set already");
                    } else {
                        logwInner(LOG_SUB_TAG, "abort: other uid was set already");
                        return Transaction.abort();
                    }
                } else {
                    // NOTE: ignore this case
                    logwInner(LOG_SUB_TAG, "abort: unexpected value was set");
                    return Transaction.abort();
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot dataSnapshot) {
                if (error != null) {
                    logwInner(LOG_SUB_TAG, "Join room error: " + roomId + " : " + error);
                    handleTokenError(error);
                } else if (!committed) {
                    // NOTE: ignore this case
                    logwInner(LOG_SUB_TAG, "Join room error: " + roomId + " (commit failed) : " + dataSnapshot);
                } else {
                    // Success is judged from the committed data, not from what doTransaction
                    // wrote.
                    DataSnapshot accessIdNode = dataSnapshot.child(myAccessId);
                    String memberId = FirebaseModels.getValue(accessIdNode, String.class);
                    if (memberId != null && memberId.equals(mMyPeerId)) {
                        countDownLatchWithResult.setValue(PeerError.ErrorType.NO_ERROR);
                    } else {
                        // NOTE: ignore this case
                        logwInner(LOG_SUB_TAG, "Join room error: " + roomId + " (committed but not exists) : " + dataSnapshot);
                    }
                }
                // Counted down on each path of onComplete, so the waiting thread wakes even on
                // error.
                countDownLatchWithResult.countDown();
            }
        };
        FirebaseModels.getRoomAccessIdsReference(roomId).runTransaction(accessIdHandler);
        return countDownLatchWithResult.getValueSync(FIREBASE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Writes this user's member entry asynchronously with a timeout monitor on the main handler.
     * Success continues on the executor; an error rolls back the access ID and room link and
     * reports JOIN_FAILED; a timeout only logs, so events gets no callback from that path.
     */
    @WorkerThread
    private void addMemberToRoom(@NonNull final String roomId, @NonNull final String accessId,
                                 @NonNull final String displayName, @Nullable final PeerJoinRoomEvents events) {
        FirebaseModels.RoomMember roomMember = new FirebaseModels.RoomMember(displayName);
        Map<String, Object> initialData = roomMember.toMap();

        FirebaseCompletionListenerWithTimeout listener =
                new FirebaseCompletionListenerWithTimeout(mMainHandler, "setValue") {
                    private static final String LOG_SUB_TAG = "addMemberToRoom";
                    @Override
                    protected void onSuccess() {
                        getExecutorService().execute(new Runnable() {
                            @Override
                            public void run() {
                                // Marks the room joined, stamps last_join_time with the server
                                // clock and starts the room listeners, access IDs first.
                                mJoinedRoomIdList.addIfAbsent(roomId);

                                FirebaseModels.getRoomReference(roomId)
                                        .child("last_join_time")
                                        .setValue(ServerValue.TIMESTAMP, mLogSetValueCompletionListener);

                                mAnytimeTalkNodes.getOrCreateRoomAccessIdsNode(roomId).startChildEventListener();

                                mAnytimeTalkNodes.getOrCreateRoomMembersNode(roomId, accessId)
                                        .startChildEventListener();
                                mAnytimeTalkNodes.getOrCreateRoomSubNodes(roomId).startListener();
                                mAnytimeTalkNodes.getOrCreatePresetInfoNode(roomId, mFirebaseAuthManager).startChildEventListener();

                                if (events != null) {
                                    // The room's FCM topic is subscribed and the join reported
                                    // only for a request that passed events.
                                    FirebaseMessaging.getInstance().subscribeToTopic(roomId);
                                    mSignalingEvents.onJoinedToRoom(roomId, events);
                                }
                            }
                        });
                    }

                    @Override
                    protected void onError(@NonNull DatabaseError error) {
                        logwInner(LOG_SUB_TAG, "Join room error: " + roomId + " : " + error);
                        handleTokenError(error);

                        getExecutorService().execute(new Runnable() {
                            @Override
                            public void run() {
                                // false keeps access-ID entries that are bound to other users.
                                removeAccessIdFromRoom(roomId, accessId, false);
                                tryRemoveRoomOnError(roomId, accessId);
                            }
                        });

                        performPeerError(events, PeerError.ErrorType.JOIN_FAILED, "Join room error");
                    }

                    @Override
                    protected void onTimeout() {
                        logwInner(LOG_SUB_TAG, "Join room timeout: " + roomId);
                    }
                };

        FirebaseModels.getRoomMembersReference(roomId)
                .child(accessId)
                .setValue(initialData, listener.startTimeoutMonitor(FIREBASE_TIMEOUT_MS));
    }

    /**
     * Writes protect=true and waits. Permission errors are not tolerated here, so a denial becomes
     * PROTECT_FAILED like any other failure.
     */
    private void protectRoomInternal(@NonNull String roomId, @Nullable PeerProtectRoomEvents events) {
        if (!checkSignedIn(events)) {
            return;
        }

        SimpleSyncCompletionListener listener = new SimpleSyncCompletionListener(false, "protectRoom", roomId);
        FirebaseModels.getRoomReference(roomId)
                .child("protect")
                .setValue(true, listener);
        boolean succeeded;
        try {
            succeeded = listener.getResultSync(FIREBASE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            performPeerError(events, PeerError.ErrorType.PROTECT_FAILED, "protect room interrupted");
            return;
        } catch (TimeoutException e) {
            performPeerError(events, PeerError.ErrorType.PROTECT_FAILED, "protect room timeout");
            mInfoConnectedNode.startValueEventListenerOnce();
            return;
        }
        if (succeeded) {
            if (events != null) {
                events.onProtected(roomId);
            }
        } else {
            performPeerError(events, PeerError.ErrorType.PROTECT_FAILED, "protect room failed");
        }
    }

    /**
     * Mirror of protectRoomInternal that writes false.
     */
    private void unprotectRoomInternal(@NonNull String roomId, @Nullable PeerProtectRoomEvents events) {
        if (!checkSignedIn(events)) {
            return;
        }

        SimpleSyncCompletionListener listener = new SimpleSyncCompletionListener(false, "unprotectRoom", roomId);
        FirebaseModels.getRoomReference(roomId)
                .child("protect")
                .setValue(false, listener);
        boolean succeeded;
        try {
            succeeded = listener.getResultSync(FIREBASE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            performPeerError(events, PeerError.ErrorType.UNPROTECT_FAILED, "unprotect room interrupted");
            return;
        } catch (TimeoutException e) {
            performPeerError(events, PeerError.ErrorType.UNPROTECT_FAILED, "unprotect room timeout");
            mInfoConnectedNode.startValueEventListenerOnce();
            return;
        }
        if (succeeded) {
            if (events != null) {
                events.onUnprotected(roomId);
            }
        } else {
            performPeerError(events, PeerError.ErrorType.UNPROTECT_FAILED, "unprotect room failed");
        }
    }

    /**
     * Returns without a callback when no access ID is known for the room. A cached preset ID is
     * answered directly; otherwise a transaction registers one.
     */
    private void registerPresetInfoInternal(@NonNull String roomId, @Nullable PeerPresetInfoEvents events) {
        if (!checkSignedIn(events)) {
            return;
        }

        String accessId = getMyAccessId(roomId);
        if (accessId == null) {
            LogCore.d(LOG_TAG, "could not register PresetInfo. accessId not found.");
            return;
        }

        Integer cachedPresetId = getPresetInfoFromCache(roomId, accessId);
        if (cachedPresetId != null) {
            LogCore.d(LOG_TAG, "Return cached preset id: " + cachedPresetId);
            if (events != null) {
                events.onPeerPresetInfo(roomId, accessId, cachedPresetId);
            }
            return;
        }

        try {
            ResultOrError<Integer> result = registerWithPresetInfo(roomId, accessId);
            // A result, an error, or neither; neither maps to a logic-error callback.
            if (result != null && result.result != null) {
                if (events != null) {
                    events.onPeerPresetInfo(roomId, accessId, result.result);
                }
            } else if (result != null && result.peerError != null) {
                performPeerError(events, result.peerError);
            } else {
                performPeerError(events, PeerError.ErrorType.PRESET_INFO_FAILED,
                        "Register preset info: logic error");
            }
        } catch (InterruptedException e) {
            performPeerError(events, PeerError.ErrorType.PRESET_INFO_FAILED, "registerPresetInfo interrupted");
        } catch (TimeoutException e) {
            performPeerError(events, PeerError.ErrorType.PRESET_INFO_FAILED, "registerPresetInfo timeout");
            mInfoConnectedNode.startValueEventListenerOnce();
        }
    }

    /**
     * Cached preset ID for the access ID, or null; the node comes from getOrCreatePresetInfoNode.
     */
    private Integer getPresetInfoFromCache(String roomId, String accessId) {
        return mAnytimeTalkNodes.getOrCreatePresetInfoNode(roomId, mFirebaseAuthManager)
                .getPresetInfoId(roomId, accessId);
    }

    /**
     * Adds this access ID to the room's preset_info map by transaction: an empty map gets a first
     * value, an existing map gets a free value unless an entry for the ID is already there.
     * onComplete reads the preset ID back from the committed snapshot. The latch default is null.
     */
    @WorkerThread
    private ResultOrError<Integer> registerWithPresetInfo(@NonNull String roomId,
                                                          @NonNull final String accessId)
            throws InterruptedException, TimeoutException {

        final CountDownLatchWithValue<ResultOrError<Integer>> latch =
                new CountDownLatchWithValue<>(1, null);
        Transaction.Handler presetInfoHandler = new Transaction.Handler() {
            private static final String LOG_SUB_TAG = "registerWithPresetInfo";
            @SuppressWarnings("unchecked")
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                logdInner(LOG_SUB_TAG, "doTransaction: " + mutableData);

                Map<String, Object> presetInfoMap = FirebaseModels.getValueAsMap(mutableData);
                if (presetInfoMap == null) {
                    presetInfoMap = new HashMap<>();
                    FirebaseModels.PresetInfo.putNewFirstValueTo(presetInfoMap, accessId);
                } else {
                    FirebaseModels.PresetInfo registeredInfo =
                            FirebaseModels.PresetInfo.find(presetInfoMap, accessId, true);
                    if (registeredInfo == null) {
                        FirebaseModels.PresetInfo.putNewFreeValueTo(presetInfoMap, accessId);
                    } else {
                        LogCore.d(LOG_SUB_TAG, "already registered preset info: " + registeredInfo);
                    }
                }

                // The whole map is written back even when nothing changed, so the transaction
                // commits in both cases.
                mutableData.setValue(presetInfoMap);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot dataSnapshot) {
                ResultOrError<Integer> result = new ResultOrError<>();
                if (error != null) {
                    String message = "Register preset info error: " + roomId + " : " + error;
                    logwInner(LOG_SUB_TAG, message);
                    result.peerError = new PeerError(PeerError.ErrorType.PRESET_INFO_FAILED, message);
                } else if (!committed) {
                    // NOTE: ignore this case
                    final String message = "Register preset info error: " + roomId + " (not committed)";
                    logwInner(LOG_SUB_TAG, message);
                    result.peerError = new PeerError(PeerError.ErrorType.PRESET_INFO_FAILED, message);
                } else {
                    final FirebaseModels.PresetInfo presetInfo =
                            FirebaseModels.PresetInfo.find(dataSnapshot, accessId);
                    if (presetInfo == null) {
                        String message = "Register preset info error: " + roomId +
                                " (unexpected data) : " + dataSnapshot;
                        logwInner(LOG_SUB_TAG, message);
                        result.peerError = new PeerError(PeerError.ErrorType.PRESET_INFO_FAILED, message);
                    } else {
                        logdInner(LOG_SUB_TAG, "Succeeded to register preset info");
                        result.result = presetInfo.presetId;
                    }
                }
                latch.setValue(result);
                latch.countDown();
            }
        };
        FirebaseModels.getPresetInfoReference(roomId).runTransaction(presetInfoHandler);
        return latch.getValueSync(FIREBASE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Uses the peer's cached access ID, then the preset cache, then starts the preset listener and
     * reads the server once.
     */
    private void getPresetInfoInternal(@NonNull String roomId, @NonNull String peerId,
                                       @NonNull PeerPresetInfoEvents events) {
        String accessId = getAccessId(roomId, peerId);
        if (accessId == null) {
            performPeerError(events, PeerError.ErrorType.PRESET_INFO_FAILED,
                    "getPresetInfo: not found");
            return;
        }

        Integer cachedPresetId = getPresetInfoFromCache(roomId, accessId);
        if (cachedPresetId != null) {
            LogCore.d(LOG_TAG, "Return cached preset id: " + cachedPresetId);
            events.onPeerPresetInfo(roomId, peerId, cachedPresetId);
            return;
        }

        mAnytimeTalkNodes.getOrCreatePresetInfoNode(roomId, mFirebaseAuthManager).startChildEventListener();

        Integer presetId;
        try {
            presetId = getPresetIdSync(roomId, accessId);
        } catch (InterruptedException e) {
            performPeerError(events, PeerError.ErrorType.PRESET_INFO_FAILED, "getPresetInfo interrupted");
            return;
        } catch (TimeoutException e) {
            performPeerError(events, PeerError.ErrorType.PRESET_INFO_FAILED, "getPresetInfo timeout");
            mInfoConnectedNode.startValueEventListenerOnce();
            return;
        }
        LogCore.d(LOG_TAG, "Return preset id: " + presetId);
        // presetId is null when the peer has no entry and is passed on as is.
        events.onPeerPresetInfo(roomId, peerId, presetId);
    }

    /**
     * Reads the room's preset_info once and returns the preset ID found for the access ID; null
     * when missing, denied or failed.
     */
    @WorkerThread
    private Integer getPresetIdSync(@NonNull String roomId, @NonNull final String accessId)
            throws InterruptedException, TimeoutException {

        FirebaseSecureValueEventListener<Integer> listener =
                new FirebaseSecureValueEventListener<Integer>(true, null) {
                    private static final String LOG_SUB_TAG = "getPresetIdSync";
                    @Override
                    protected void onSuccess(DataSnapshot dataSnapshot) {
                        final FirebaseModels.PresetInfo presetInfo =
                                FirebaseModels.PresetInfo.find(dataSnapshot, accessId);
                        if (presetInfo == null) {
                            logdInner(LOG_SUB_TAG, "preset info is not found: " + roomId + " : " + dataSnapshot);
                            setValue(null);
                        } else {
                            setValue(presetInfo.presetId);
                        }
                    }

                    @Override
                    protected void onPermissionDenied(DatabaseError error) {
                        logwInner(LOG_SUB_TAG, "Get preset info error: " + roomId + " : " + error);
                    }

                    @Override
                    protected void onError(DatabaseError error) {
                        logwInner(LOG_SUB_TAG, "Get preset info error: " + roomId + " : " + error);
                        handleTokenError(error);
                    }
                };

        FirebaseModels.getPresetInfoReference(roomId).addListenerForSingleValueEvent(listener);
        return listener.getValueSync(FIREBASE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    // Execute on internal thread
    @WorkerThread
    private void connectToRoomInternal(@NonNull final String roomId,
                                       @NonNull final RTCClient.RoomConnectionParameters connectionParameters) {
        // Sets up the room for signaling: own direct and offline paths when talking is allowed,
        // room listeners, ICE server token handling, the join entry, and the ICE server list
        // reported through onConnectedToRoom. Returns silently when no access ID is known for the
        // room.
        if (!checkSignedIn()) {
            return;
        }

        String accessId = getMyAccessId(roomId);
        if (accessId == null) {
            LogCore.w(LOG_TAG, "access id is not found");
            return;
        }

        if (connectionParameters.canTalk) {
            // NOTE: Stop the direct node of a previously connected room before creating a new one.
            if (mMyDirectNode != null && !roomId.equals(mConnectedRoomId)) {
                // mConnectedRoomId still names the previous room here, since it is updated further
                // down; the old node is stopped without deleting its data.
                stopMyNode(mMyDirectNode, false, null);
            }
            mMyDirectNode = mAnytimeTalkNodes.getOrCreateDirectNode(roomId, accessId);
            // Clears messages left in the inbox before its listener starts further down.
            mMyDirectNode.remove(mLogRemoveValueCompletionListener);

            // NOTE: Stop the offline node of a previously connected room before creating a new one.
            if (mMyOfflineNode != null && !roomId.equals(mConnectedRoomId)) {
                stopMyNode(mMyOfflineNode, false, null);
            }
            mMyOfflineNode = mAnytimeTalkNodes.getOrCreateOfflineNode(roomId, accessId);
            mMyOfflineNode.remove(mLogRemoveValueCompletionListener);
        } else {
            // Without talk permission both paths are stopped and their data deleted.
            stopMyNode(mMyDirectNode, true, null);
            stopMyNode(mMyOfflineNode, true, null);
        }

        mAnytimeTalkNodes.getOrCreateRoomAccessIdsNode(roomId).startChildEventListener();

        mAnytimeTalkNodes.getOrCreateRoomMembersNode(roomId, accessId).startChildEventListener();
        mAnytimeTalkNodes.getOrCreateRoomSubNodes(roomId).startListener();
        mAnytimeTalkNodes.getOrCreatePresetInfoNode(roomId, mFirebaseAuthManager).startChildEventListener();

        if (IceUtils.isTurnSupportedCountry(mContext)) {
            LogCore.d(LOG_TAG, "TURN supported. Listen IceServersNode.");
            long serverCurrentTime = getServerCurrentTimeMillis();
            // Example: sendRequestToken stored now + 12 h; one hour later the remainder is 11 h,
            // inside (0, 24 h), so the token is reused. After 12 h, or with a stored 0 after a
            // failed request, the remainder is not positive and a new request is sent.
            long tokenExpireDate = mTokenManager.getExpiryDate(roomId) - serverCurrentTime;
            if (tokenExpireDate > 0 && tokenExpireDate < TOKEN_TTL_MS) {
                LogCore.d(LOG_TAG, "Reuse existing nw token");
                startMyIceServersNodeListener(roomId, false);
            } else {
                LogCore.d(LOG_TAG, "Send nw token request");
                startMyIceServersNodeListener(roomId, true);
                sendRequestToken(roomId, serverCurrentTime);
            }
        }

        // Set before the join node is created, so senders posted after this task address this
        // room.
        mConnectedRoomId = roomId;

        // The previous join node is stopped without deleting its data before the new one replaces
        // it.
        stopMyNode(mMyJoinNode, false, null);

        mMyJoinNode = mAnytimeTalkNodes.getOrCreateJoinNode(roomId, mMyPeerId, accessId,
                connectionParameters.canTalk, connectionParameters.networkType);
        mMyJoinNode.startChildEventListener();
        mMyJoinNode.refreshJoin();

        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        if (connectionParameters.iceServers != null) {
            iceServers.addAll(connectionParameters.iceServers);
        }

        // Makes sure both default ICE servers appear: the loop stops as soon as both are seen.
        // Example: a caller list holding only the primary gets just the secondary appended.
        boolean isPrimaryMissing = true;
        boolean isSecondaryMissing = true;
        for (PeerConnection.IceServer server : iceServers) {
            if (server.uri.equals(RTCClient.ICE_SERVER_PRIMARY.uri)) {
                isPrimaryMissing = false;
                if (!isSecondaryMissing) {
                    break;
                }
            } else if (server.uri.equals(RTCClient.ICE_SERVER_SECONDARY.uri)) {
                isSecondaryMissing = false;
                if (!isPrimaryMissing) {
                    break;
                }
            }
        }

        if (isPrimaryMissing) {
            iceServers.add(RTCClient.ICE_SERVER_PRIMARY);
        }
        if (isSecondaryMissing) {
            iceServers.add(RTCClient.ICE_SERVER_SECONDARY);
        }

        if (connectionParameters.canTalk) {
            // NOTE: Listening of DirectNode and OfflineNode starts after the TURN setup.
            if (mMyDirectNode != null) {
                mMyDirectNode.startChildEventListener();
            }
            if (mMyOfflineNode != null) {
                mMyOfflineNode.startChildEventListener();
            }
        }

        // Stamps the room with the server time of this connection.
        FirebaseModels.getRoomReference(roomId)
                .child("last_join_time")
                .setValue(ServerValue.TIMESTAMP, mLogSetValueCompletionListener);

        LogCore.d(LOG_TAG, "ICE servers result");
        for (PeerConnection.IceServer iceServer : iceServers) {
            LogCore.d(LOG_TAG, "ICE server uri: " + iceServer.uri);
        }

        final SignalingParameters params = new SignalingParameters();
        params.iceServers = iceServers;
        params.turnOverTcpOnly = connectionParameters.turnOverTcpOnly;
        params.iceTransportsType = connectionParameters.iceTransportsType;
        mSignalingEvents.onConnectedToRoom(roomId, params);
    }

    // Execute on internal thread
    private void disconnectFromRoomInternal(@NonNull String roomId) {
        // For join, direct and offline, the held node is stopped and deleted when this is the
        // connected room; otherwise the data is deleted by path using this client's access ID. The
        // room is then remembered as last connected and onDisconnectedFromRoom is called.
        String accessId = getMyAccessId(roomId);
        LogCore.d(LOG_TAG, "disconnectFromRoomInternal roomId: " + roomId + " myAccessId: " + accessId);

        // remove my join node.
        if (roomId.equals(mConnectedRoomId) && mMyJoinNode != null) {
            stopMyNode(mMyJoinNode, true, null);
        } else if (accessId != null) {
            FirebaseModels.getJoinReference(roomId).child(accessId).removeValue(mLogRemoveValueCompletionListener);
        }

        // remove my request_token node.
        removeRequestTokenNode();

        if (mMyIceServersNode != null) {
            // Stopped, but its data is kept.
            stopMyNode(mMyIceServersNode, false, null);
        }

        if (roomId.equals(mConnectedRoomId) && mMyDirectNode != null) {
            stopMyNode(mMyDirectNode, true, null);
        } else if (accessId != null) {
            FirebaseModels.getDirectReference(roomId, accessId).removeValue(mLogRemoveValueCompletionListener);
        }

        if (roomId.equals(mConnectedRoomId) && mMyOfflineNode != null) {
            stopMyNode(mMyOfflineNode, true, null);
        } else if (accessId != null) {
            FirebaseModels.getOfflineReference(roomId, accessId).removeValue(mLogRemoveValueCompletionListener);
        }

        if (roomId.equals(mConnectedRoomId)) {
            if (mConnectedRoomId != null) {
                // Remembered for sendEnd after the connected room is cleared.
                mLastConnectedRoomId = mConnectedRoomId;
            }
            mConnectedRoomId = null;
        }

        mSignalingEvents.onDisconnectedFromRoom(roomId);
    }

    private void leaveRoomInternal(@Nullable final String leaveRoomId, @Nullable final PeerLeftRoomEvents events) {
        // Leaves one room, or every joined room when leaveRoomId is null. Order: drop from the
        // joined list, delete signaling data, delete ICE server data, stop listeners, clear the
        // cache, clean analytics, unregister preset info, remove this user from the room, then
        // notify. A failing step reports through events and ends the leave early.
        LogCore.d(LOG_TAG, "leaveRoomInternal start: roomId: " + leaveRoomId);
        if (!checkSignedIn(events)) {
            return;
        }

        String accessId = null;
        if (leaveRoomId != null) {
            accessId = getMyAccessId(leaveRoomId);
            // Removed from the joined list before removeMeFromRoom runs, so that method does not
            // report member, access-ID or room removal failures for this room.
            mJoinedRoomIdList.remove(leaveRoomId);
        }
        LogCore.d(LOG_TAG, "leaveRoomInternal get accessId from roomId: " + accessId);

        if (!removeSignalData(leaveRoomId, events, accessId)) {
            return;
        }
        if (mMyIceServersNode != null) {
            // Deletes the ICE server data while the node object stays in place.
            mMyIceServersNode.remove(mLogRemoveValueCompletionListener);
        }

        if (leaveRoomId == null) {
            mAnytimeTalkNodes.stopAllPresetInfoNode();
            mAnytimeTalkNodes.stopAllRoomMembersNode();
            mAnytimeTalkNodes.stopAllRoomSubNodes();
            mAnytimeTalkNodes.stopAllRoomAccessIdsNode();

            mPeerUserInfoContainer.clearAll();

            // The joined list is still full here, so removeMeFromRoom reports its removal failures
            // and the loop stops at the first one.
            for (String roomId : mJoinedRoomIdList) {
                String remoteAccessId = getMyAccessId(roomId);
                if (remoteAccessId == null) {
                    continue;
                }
                if (mAnalyticsFirebaseDatabase != null) {
                    mAnalyticsFirebaseDatabase.cleanData(roomId, remoteAccessId);
                }

                if (!unregisterWithPresetInfoOnLeaveRoom(roomId, remoteAccessId, events)) {
                    LogCore.w(LOG_TAG, "leave room " + roomId + " failed on unregister preset info");
                    return;
                }

                if (!removeMeFromRoom(remoteAccessId, roomId, events)) {
                    LogCore.w(LOG_TAG, "leave room " + roomId + " failed");
                    return;
                }
            }

            // Copied before clearing so the callback receives the rooms that were left.
            ArrayList<String> leftRoomIdList = new ArrayList<>(mJoinedRoomIdList);
            mJoinedRoomIdList.clear();
            mSignalingEvents.onLeftFromRooms(leftRoomIdList, events);
        } else {
            mAnytimeTalkNodes.stopPresetInfoNode(leaveRoomId);
            mAnytimeTalkNodes.stopRoomMembersNode(leaveRoomId);
            mAnytimeTalkNodes.stopRoomSubNodes(leaveRoomId);
            mAnytimeTalkNodes.stopRoomAccessIdsNode(leaveRoomId);

            mPeerUserInfoContainer.clearRoom(leaveRoomId);

            if (accessId != null) {
                mTokenManager.removeExpiryDates(leaveRoomId);
                if (mAnalyticsFirebaseDatabase != null) {
                    mAnalyticsFirebaseDatabase.cleanData(leaveRoomId, accessId);
                }

                if (!unregisterWithPresetInfoOnLeaveRoom(leaveRoomId, accessId, events)) {
                    LogCore.w(LOG_TAG, "leave room " + leaveRoomId + " failed on unregister preset info");
                    return;
                }

                if (!removeMeFromRoom(accessId, leaveRoomId, events)) {
                    LogCore.w(LOG_TAG, "leave room " + leaveRoomId + " failed");
                    return;
                }
            }
            FirebaseMessaging.getInstance().unsubscribeFromTopic(leaveRoomId);
            mSignalingEvents.onLeftFromRoom(leaveRoomId, events);
        }
        LogCore.d(LOG_TAG, "leaveRoomInternal end");
    }

    /**
     * Deletes this client's join, direct and offline data one type after another. With events
     * present the loop stops at the first failure; without, it tries each type and returns the
     * last result.
     */
    private boolean removeSignalData(@Nullable final String leaveRoomId, @Nullable final PeerLeftRoomEvents events,
                                     @Nullable final String accessId) {

        final String roomLabel = leaveRoomId != null ? leaveRoomId : "(all)";

        FirebaseModels.SignalMessageType[] typeList = FirebaseModels.SignalMessageType.values();
        boolean succeeded = false;
        String tag = null;
        FirebaseParentNode signalNode = null;
        DatabaseReference signalRef = null;
        for (FirebaseModels.SignalMessageType type : typeList) {
            switch (type) {
                case JOIN:
                    tag = "removeJoin";
                    signalNode = mMyJoinNode;
                    // A path is built only when both room and access ID are known; otherwise the
                    // inner method works on the held node.
                    if (leaveRoomId != null && accessId != null) {
                        signalRef = FirebaseModels.getJoinReference(leaveRoomId).child(accessId);
                    } else {
                        signalRef = null;
                    }
                    break;
                case DIRECT:
                    tag = "removeDirect";
                    signalNode = mMyDirectNode;
                    if (leaveRoomId != null && accessId != null) {
                        signalRef = FirebaseModels.getDirectReference(leaveRoomId, accessId);
                    } else {
                        signalRef = null;
                    }
                    break;
                case OFFLINE:
                    tag = "removeOfflineMessage";
                    signalNode = mMyOfflineNode;
                    if (leaveRoomId != null && accessId != null) {
                        signalRef = FirebaseModels.getOfflineReference(leaveRoomId, accessId);
                    } else {
                        signalRef = null;
                    }
                    break;
            }

            succeeded = removeSignalData(tag, roomLabel, signalRef, signalNode, leaveRoomId,
                    accessId, events);
            if (events != null && !succeeded) {
                break;
            }
        }
        return succeeded;
    }

    // NOTE: When leaveRoomId is null, the node itself is stopped and removed.
    private boolean removeSignalData(@NonNull String tag, @NonNull String roomLabel,
                                     @Nullable DatabaseReference ref, @Nullable FirebaseParentNode parentNode,
                                     @Nullable String leaveRoomId, @Nullable String accessId,
                                     @Nullable PeerLeftRoomEvents events) {

        // Two modes: for a room other than the connected one, or an access ID other than this
        // client's, the data at ref is deleted and waited for, with errors reported; otherwise the
        // held node is stopped and deleted without waiting and true is returned. Example:
        // removePeerUser on another peer takes the first mode with that peer's paths.
        SimpleSyncCompletionListener listener = new SimpleSyncCompletionListener(true, tag, roomLabel);
        if (leaveRoomId != null && !isMyAccessId(leaveRoomId, accessId)) {
            if (ref != null) {
                ref.removeValue(listener);
                try {
                    if (!listener.getResultSync(FIREBASE_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                        performPeerError(events, PeerError.ErrorType.LEAVE_FAILED, "failed to " + tag);
                        return false;
                    }
                } catch (InterruptedException e) {
                    performPeerError(events, PeerError.ErrorType.LEAVE_FAILED, "interrupted in " + tag);
                    return false;
                } catch (TimeoutException e) {
                    performPeerError(events, PeerError.ErrorType.LEAVE_FAILED, "timeout in " + tag);
                    mInfoConnectedNode.startValueEventListenerOnce();
                    return false;
                }
            }
        } else {
            stopMyNode(parentNode, true, listener);
        }
        return true;
    }

    /**
     * True only for the connected room when accessId equals this client's ID there.
     */
    private boolean isMyAccessId(@NonNull String roomId, @Nullable String accessId) {
        String myAccessId = getMyAccessId(roomId);
        return roomId.equals(mConnectedRoomId)
                && myAccessId != null
                && myAccessId.equals(accessId);
    }

    /**
     * Reads this peer's access ID from the server again to confirm the room still maps it to this
     * user before removing the member and access-ID entries. It then tries to delete the whole
     * room node and unlink the room from the user record. Member, access-ID and room failures
     * count only while the room is in the joined list; the unlink must succeed.
     */
    private boolean removeMeFromRoom(String accessId, String leaveRoomId,
                                     PeerLeftRoomEvents events) {

        final String roomAccessId;
        if (mMyPeerId != null) {
            roomAccessId = getAccessIdSync(leaveRoomId, mMyPeerId, false);
        } else {
            roomAccessId = null;
            LogCore.e(LOG_TAG, "removeMeFromRoom: logic error");
        }

        if (roomAccessId != null && roomAccessId.equals(accessId)) {
            if (!removeMemberFromRoom(leaveRoomId, accessId) && mJoinedRoomIdList.contains(leaveRoomId)) {
                // NOTE: Should report if some users is in that room
                performPeerError(events, PeerError.ErrorType.LEAVE_FAILED,
                        "failed to remove member from room");
                return false;
            }

            // With roomOwner false, an entry bound to another user aborts rather than being
            // removed.
            if (!removeAccessIdFromRoom(leaveRoomId, accessId, false) && mJoinedRoomIdList.contains(leaveRoomId)) {
                // NOTE: Should report if some users is in that room
                performPeerError(events, PeerError.ErrorType.LEAVE_FAILED,
                        "failed to remove access from room");
                return false;
            }
        } else if (roomAccessId == null){
            LogCore.w(LOG_TAG, "removeMeFromRoom: access id does not exist on room, skip");
        } else {
            LogCore.w(LOG_TAG, "removeMeFromRoom: access id is used by other user, skip");
        }

        // removeRoom counts a denied delete as success, so this attempt does not hold up leaving.
        if (!removeRoom(leaveRoomId) && mJoinedRoomIdList.contains(leaveRoomId)) {
            // NOTE: Should report if some users is in that room
            performPeerError(events, PeerError.ErrorType.LEAVE_FAILED,
                    "failed to remove room");
            return false;
        }

        SimpleSyncCompletionListener listener =
                new SimpleSyncCompletionListener(false, "leaveRoom_removeUserRoom", leaveRoomId);
        // Unlinking the room from the user record must succeed whether or not the room is still in
        // the joined list.
        mMyUserNode.removeRoom(leaveRoomId, listener);
        try {
            if (!listener.getResultSync(FIREBASE_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                performPeerError(events, PeerError.ErrorType.LEAVE_FAILED,
                        "failed to remove user's room");
                return false;
            }
        } catch (InterruptedException e) {
            performPeerError(events, PeerError.ErrorType.LEAVE_FAILED,
                    "leave room interrupted in removing user's room");
            return false;
        } catch (TimeoutException e) {
            performPeerError(events, PeerError.ErrorType.LEAVE_FAILED,
                    "leave room timeout in removing user's room");
            mInfoConnectedNode.startValueEventListenerOnce();
            return false;
        }
        return true;
    }

    /**
     * Deletes members/<accessId> and waits; a permission denial counts as success, while timeout
     * or interrupt give false.
     */
    @WorkerThread
    private boolean removeMemberFromRoom(String roomId, String accessId) {
        SimpleSyncCompletionListener listener =
                new SimpleSyncCompletionListener(true, "removeMemberFromRoom");
        FirebaseModels.getRoomMembersReference(roomId).child(accessId).removeValue(listener);
        try {
            return listener.getResultSync(FIREBASE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            LogCore.d(LOG_TAG, "interrupted");
        } catch (TimeoutException e) {
            LogCore.d(LOG_TAG, "timeout");
            mInfoConnectedNode.startValueEventListenerOnce();
        }
        return false;
    }

    /**
     * Removes accessId from the room's access_ids map by transaction: a reserved slot or this
     * user's entry is removed, another user's only when roomOwner is true, and values of
     * unexpected type are removed too. A permission denial also counts as success. Returns false
     * on abort, other errors, timeout or interrupt.
     */
    @WorkerThread
    private boolean removeAccessIdFromRoom(final String roomId, final String accessId, final boolean roomOwner) {
        final CountDownLatchWithValue<Boolean> latch = new CountDownLatchWithValue<>(1, false);
        Transaction.Handler accessIdHandler = new Transaction.Handler() {
            private static final String LOG_SUB_TAG = "removeAccessIdFromRoom";
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                logdInner(LOG_SUB_TAG, "doTransaction: " + mutableData);

                MutableData accessIdValue = mutableData.child(accessId);
                Object existValue = accessIdValue.getValue();
                if (existValue == null) {
                    logdInner(LOG_SUB_TAG, "skip: access id was removed already");
                } else if (existValue instanceof String) {
                    if (existValue.equals("")) {
                        logdInner(LOG_SUB_TAG, "remove reserved access id");
                        accessIdValue.setValue(null);
                    } else if (existValue.equals(mMyPeerId)) {
                        logdInner(LOG_SUB_TAG, "remove my access id");
                        accessIdValue.setValue(null);
                    } else if (roomOwner) {
                        logdInner(LOG_SUB_TAG, "remove guest's access id as owner");
                        accessIdValue.setValue(null);
                    } else {
                        logwInner(LOG_SUB_TAG, "abort: other uid was set");
                        return Transaction.abort();
                    }
                } else {
                    // NOTE: ignore this case
                    logwInner(LOG_SUB_TAG, "remove but unexpected value was set");
                    accessIdValue.setValue(null);
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot dataSnapshot) {
                if (error != null) {
                    if (error.getCode() == DatabaseError.PERMISSION_DENIED) {
                        logdInner(LOG_SUB_TAG, "Remove access id error: " + roomId + ":" + accessId + " : " + error);
                        latch.setValue(true);
                    } else {
                        // NOTE: ignore this case
                        logwInner(LOG_SUB_TAG, "Remove access id error: " + roomId + ":" + accessId + " : " + error);
                        handleTokenError(error);
                    }
                } else if (!committed) {
                    // NOTE: ignore this case
                    logwInner(LOG_SUB_TAG, "Remove access id error: " + roomId + ":" + accessId + " (commit failed)");
                } else {
                    latch.setValue(true);
                }
                latch.countDown();
            }
        };
        FirebaseModels.getRoomAccessIdsReference(roomId).runTransaction(accessIdHandler);
        try {
            return latch.getValueSync(FIREBASE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            LogCore.d(LOG_TAG, "interrupted");
        } catch (TimeoutException e) {
            LogCore.d(LOG_TAG, "timeout");
            mInfoConnectedNode.startValueEventListenerOnce();
        }
        return false;
    }

    /**
     * Deletes the whole room node and waits; a permission denial counts as success.
     */
    @WorkerThread
    private boolean removeRoom(String roomId) {
        SimpleSyncCompletionListener listener = new SimpleSyncCompletionListener(true, "removeRoom");
        FirebaseModels.getRoomReference(roomId).removeValue(listener);
        try {
            return listener.getResultSync(FIREBASE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            LogCore.d(LOG_TAG, "interrupted");
        } catch (TimeoutException e) {
            LogCore.d(LOG_TAG, "timeout");
            mInfoConnectedNode.startValueEventListenerOnce();
        }
        return false;
    }

    /**
     * Adapts unregisterWithPresetInfo for leaving: a false result or an exception becomes a
     * LEAVE_FAILED error on events.
     */
    @WorkerThread
    private boolean unregisterWithPresetInfoOnLeaveRoom(@NonNull String roomId, @NonNull String myAccessId,
                                                        @Nullable PeerLeftRoomEvents events) {
        try {
            boolean isOk = unregisterWithPresetInfo(roomId, myAccessId);
            if (!isOk) {
                performPeerError(events, PeerError.ErrorType.LEAVE_FAILED, "leave room error");
            }
            return isOk;
        } catch (TimeoutException e) {
            LogCore.w(LOG_TAG, "unregisterWithPresetInfo timeout");
            performPeerError(events, PeerError.ErrorType.LEAVE_FAILED, "leave room timeout");
        } catch (InterruptedException e) {
            LogCore.w(LOG_TAG, "unregisterWithPresetInfo interrupted");
            performPeerError(events, PeerError.ErrorType.LEAVE_FAILED, "leave room interrupted");
        }
        return false;
    }

    /**
     * Removes this access ID from the room's preset_info map by transaction. Succeeds when the
     * committed map is empty or lacks the ID, or when the write is denied; other errors and an
     * uncommitted transaction fail.
     */
    @WorkerThread
    private boolean unregisterWithPresetInfo(@NonNull String roomId, final @NonNull String accessId)
            throws InterruptedException, TimeoutException {
        final CountDownLatchWithValue<Boolean> latch = new CountDownLatchWithValue<>(1, false);
        Transaction.Handler accessIdHandler = new Transaction.Handler() {
            private static final String LOG_SUB_TAG = "unregisterWithPresetInfo";
            @SuppressWarnings("unchecked")
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                logdInner(LOG_SUB_TAG, "doTransaction: " + mutableData);
                Map<String, Object> presetInfoMap = FirebaseModels.getValueAsMap(mutableData);
                // A missing map is committed unchanged.
                if (presetInfoMap != null) {
                    FirebaseModels.PresetInfo.removeValueFrom(presetInfoMap, accessId);

                    mutableData.setValue(presetInfoMap);
                }

                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot dataSnapshot) {
                boolean succeeded = false;
                if (error != null) {
                    // NOTE: ignore this case
                    if (error.getCode() == DatabaseError.PERMISSION_DENIED) {
                        logwInner(LOG_SUB_TAG, "Unregister preset info error: " + roomId +
                                " (permission denied, room member was removed already?)");
                        succeeded = true;
                    } else {
                        logwInner(LOG_SUB_TAG, "Unregister preset info error: " + roomId + " : " + error);
                    }
                } else if (!committed) {
                    // NOTE: ignore this case
                    String message = "Unregister preset info error: " + roomId + " (commit failed)";
                    logwInner(LOG_SUB_TAG, message);
                } else {
                    // Example: committed {} or a map holding only other access IDs gives true; a
                    // map still holding this ID gives false.
                    succeeded = !dataSnapshot.exists()
                            || dataSnapshot.getChildrenCount() == 0
                            || null == FirebaseModels.PresetInfo.find(dataSnapshot, accessId);
                }
                latch.setValue(succeeded);
                latch.countDown();
            }
        };

        FirebaseModels.getPresetInfoReference(roomId).runTransaction(accessIdHandler);
        return latch.getValueSync(FIREBASE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Full sign-out: checks auth state, deletes own join, direct and offline data waiting on each,
     * stops listeners, clears the cache, then for each room on the server cleans analytics,
     * unregisters preset info, removes this user and unsubscribes the topic, and finally deletes
     * the user record before signing out. A failed step returns with SIGN_OUT_FAILED before the
     * Firebase sign-out is requested.
     */
    private void signOutInternal(@Nullable final PeerSignOutEvents events) {
        LogCore.d(LOG_TAG, "signOutInternal start");
        try {
            final FirebaseAuthManager.State authState = getFirebaseAuthStateSync();
            // A null state or SIGN_EXPIRED stops the sign-out before any database change.
            if (authState == null) {
                performPeerError(events, PeerError.ErrorType.SIGN_OUT_FAILED, "sign out error");
                return;
            } else if (authState == FirebaseAuthManager.State.SIGN_EXPIRED) {
                performPeerError(events, PeerError.ErrorType.SIGN_OUT_NEED_SIGN_IN, "sign out needs to reauthenticate");
                return;
            }
            SimpleSyncCompletionListener listener;
            boolean succeeded;
            if (mMyJoinNode != null) {
                listener = new SimpleSyncCompletionListener(true, "signOut_removeJoin", mConnectedRoomId);
                stopMyNode(mMyJoinNode, true, listener);
                LogCore.d(LOG_TAG, "removeJoin: sync start");
                succeeded = listener.getResultSync(FIREBASE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                LogCore.d(LOG_TAG, "removeJoin: sync end");
                if (!succeeded) {
                    performPeerError(events, PeerError.ErrorType.SIGN_OUT_FAILED, "sign out error");
                    return;
                }
            }
            if (mMyDirectNode != null) {
                listener = new SimpleSyncCompletionListener(true, "signOut_removeDirect", mConnectedRoomId);
                stopMyNode(mMyDirectNode, true, listener);
                LogCore.d(LOG_TAG, "removeDirect: sync start");
                succeeded = listener.getResultSync(FIREBASE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                LogCore.d(LOG_TAG, "removeDirect: sync end");
                if (!succeeded) {
                    performPeerError(events, PeerError.ErrorType.SIGN_OUT_FAILED, "sign out error");
                    return;
                }
            }
            if (mMyOfflineNode != null) {
                listener = new SimpleSyncCompletionListener(true, "signOut_removeOffline", mConnectedRoomId);
                stopMyNode(mMyOfflineNode, true, listener);
                LogCore.d(LOG_TAG, "removeOffline: sync start");
                succeeded = listener.getResultSync(FIREBASE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                LogCore.d(LOG_TAG, "removeOffline: sync end");
                if (!succeeded) {
                    performPeerError(events, PeerError.ErrorType.SIGN_OUT_FAILED, "sign out error");
                    return;
                }
            }

            mAnytimeTalkNodes.stopAllPresetInfoNode();
            mAnytimeTalkNodes.stopAllRoomMembersNode();
            mAnytimeTalkNodes.stopAllRoomSubNodes();
            mAnytimeTalkNodes.stopAllRoomAccessIdsNode();

            mPeerUserInfoContainer.clearAll();

            if (mMyPeerId != null) {
                LogCore.d(LOG_TAG, "getMyRoomsSync: sync start");
                List<String> rooms = getMyRoomsSync();
                LogCore.d(LOG_TAG, "getMyRoomsSync: sync end");
                for (String roomId : rooms) {
                    String accessId = getMyAccessId(roomId);
                    if (accessId == null) {
                        continue;
                    }
                    if (mAnalyticsFirebaseDatabase != null) {
                        mAnalyticsFirebaseDatabase.cleanData(roomId, accessId);
                    }

                    LogCore.d(LOG_TAG, "unregisterWithPresetInfo " + roomId + ": sync start");
                    boolean isOk = unregisterWithPresetInfo(roomId, accessId);
                    LogCore.d(LOG_TAG, "unregisterWithPresetInfo " + roomId + ": sync end");
                    if (!isOk) {
                        performPeerError(events, PeerError.ErrorType.SIGN_OUT_FAILED, "sign out error");
                        return;
                    }

                    LogCore.d(LOG_TAG, "removeMeFromRoomOnSignOut " + roomId + ": sync start");
                    isOk = removeMeFromRoomOnSignOut(accessId, roomId);
                    LogCore.d(LOG_TAG, "removeMeFromRoomOnSignOut " + roomId + ": sync end");
                    if (!isOk) {
                        performPeerError(events, PeerError.ErrorType.SIGN_OUT_FAILED, "sign out error");
                        return;
                    }

                    FirebaseMessaging.getInstance().unsubscribeFromTopic(roomId);
                }
            }

            if (mMyUserNode != null || mMyPeerId != null) {
                listener = new SimpleSyncCompletionListener(false, "signOut_removeUser");
                // stopMyNode returns false when no user node exists, in which case the user path
                // is deleted directly with the same listener.
                if (!stopMyNode(mMyUserNode, true, listener)) {
                    FirebaseModels.getUserReference(mMyPeerId).removeValue(listener);
                }
                LogCore.d(LOG_TAG, "removeUser: sync start");
                succeeded = listener.getResultSync(FIREBASE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                LogCore.d(LOG_TAG, "removeUser: sync end");
                if (!succeeded) {
                    performPeerError(events, PeerError.ErrorType.SIGN_OUT_FAILED, "sign out error");
                    return;
                }
            }
        } catch (InterruptedException e) {
            performPeerError(events, PeerError.ErrorType.SIGN_OUT_FAILED, "sign out interrupted");
            return;
        } catch (TimeoutException e) {
            performPeerError(events, PeerError.ErrorType.SIGN_OUT_FAILED, "sign out timeout");
            mInfoConnectedNode.startValueEventListenerOnce();
            return;
        }

        // mMyPeerId is cleared only after Firebase confirms the sign-out.
        FirebaseAuthManager.FirebaseSignOutListener firebaseEvents =
                new FirebaseAuthManager.FirebaseSignOutListener() {
                    @Override
                    public void onFirebaseSignedOut(@Nullable PeerError error) {
                        if (error == null) {
                            mMyPeerId = null;
                            if (events != null) {
                                events.onPeerSignedOut();
                            }
                        } else {
                            performPeerError(events, error);
                        }
                    }
                };

        mFirebaseAuthManager.signOut(getExecutorService(), firebaseEvents);

        // Runs right after the sign-out request is issued, before its callback arrives.
        mAnytimeTalkNodes.clearAll();

        LogCore.d(LOG_TAG, "signOutInternal end");
    }

    @Nullable
    @WorkerThread
    private FirebaseAuthManager.State getFirebaseAuthStateSync() throws InterruptedException, TimeoutException {
        // Blocks for up to FIREBASE_TIMEOUT_MS for the state the auth manager reports, which may
        // be null.
        final CountDownLatchWithValue<FirebaseAuthManager.State> latch = new CountDownLatchWithValue<>(1, null);
        FirebaseAuthManager.GetStateListener listener = new FirebaseAuthManager.GetStateListener() {
            @Override
            public void onGetFirebaseAuthState(@Nullable FirebaseAuthManager.State state) {
                latch.setValue(state);
                latch.countDown();
            }
        };
        mFirebaseAuthManager.getStateSync(null, listener);
        return latch.getValueSync(FIREBASE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Reads the keys of this user's rooms record once from the server. A denial, error or missing
     * record yields an empty immutable list.
     */
    @WorkerThread
    private List<String> getMyRoomsSync() throws InterruptedException, TimeoutException {
        FirebaseSecureValueEventListener<List<String>> listener =
                new FirebaseSecureValueEventListener<List<String>>(true, null) {
                    private static final String LOG_SUB_TAG = "getMyRoomsSync";
                    @Override
                    protected void onSuccess(DataSnapshot dataSnapshot) {
                        List<String> myRooms = new ArrayList<>((int) dataSnapshot.getChildrenCount());
                        for (DataSnapshot room : dataSnapshot.getChildren()) {
                            myRooms.add(room.getKey());
                        }
                        setValue(myRooms);
                    }

                    @Override
                    protected void onPermissionDenied(DatabaseError error) {
                        logwInner(LOG_SUB_TAG, "Get user rooms error: " + error);
                    }

                    @Override
                    protected void onError(DatabaseError error) {
                        logwInner(LOG_SUB_TAG, "Get user rooms error: " + error);
                        handleTokenError(error);
                    }
                };

        FirebaseModels.getUserReference(mMyPeerId)
                .child("rooms")
                .addListenerForSingleValueEvent(listener);

        List<String> myRooms = listener.getValueSync(FIREBASE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        if (myRooms == null) {
            myRooms = Collections.emptyList();
        }
        return myRooms;
    }

    /**
     * Sign-out variant of removeMeFromRoom: each failing step returns false regardless of the
     * joined list, and waits may throw to the handlers in signOutInternal.
     */
    private boolean removeMeFromRoomOnSignOut(String accessId, String leaveRoomId)
            throws InterruptedException, TimeoutException {

        final String roomAccessId;
        if (mMyPeerId != null) {
            roomAccessId = getAccessIdSync(leaveRoomId, mMyPeerId, false);
        } else {
            roomAccessId = null;
            LogCore.e(LOG_TAG, "removeMeFromRoomOnSignOut: logic error");
        }

        if (roomAccessId != null && roomAccessId.equals(accessId)) {
            if (!removeMemberFromRoom(leaveRoomId, accessId)) {
                return false;
            }

            if (!removeAccessIdFromRoom(leaveRoomId, accessId, false)) {
                return false;
            }
        } else if (roomAccessId == null){
            LogCore.w(LOG_TAG, "removeMeFromRoomOnSignOut: access id does not exist on room, skip");
        } else {
            LogCore.w(LOG_TAG, "removeMeFromRoomOnSignOut: access id is used by other user, skip");
        }

        if (!removeRoom(leaveRoomId)) {
            return false;
        }

        if (mMyUserNode != null) {
            SimpleSyncCompletionListener listener =
                    new SimpleSyncCompletionListener(false, "signOut_removeUserRoom", leaveRoomId);
            mMyUserNode.removeRoom(leaveRoomId, listener);
            if (!listener.getResultSync(FIREBASE_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Quick sign-out without waits: refuses when offline while own join, direct or offline nodes
     * exist, otherwise stops and deletes them without waiting, stops listeners, clears the cache,
     * stops the user node keeping its data, then signs out.
     */
    private void signOutSimplyInternal(@Nullable final PeerSignOutEvents events, boolean isNetworkAvaliable) {
        LogCore.d(LOG_TAG, "signOutSimplyInternal start");
        if (!isNetworkAvaliable && (mMyJoinNode != null || mMyDirectNode != null || mMyOfflineNode != null)) {
            performPeerError(events, PeerError.ErrorType.NETWORK_UNAVAILABLE, "Network is unavailable");
            return;
        }

        stopMyNode(mMyJoinNode, true, null);
        stopMyNode(mMyDirectNode, true, null);
        stopMyNode(mMyOfflineNode, true, null);

        mAnytimeTalkNodes.stopAllPresetInfoNode();
        mAnytimeTalkNodes.stopAllRoomMembersNode();
        mAnytimeTalkNodes.stopAllRoomSubNodes();
        mAnytimeTalkNodes.stopAllRoomAccessIdsNode();

        mPeerUserInfoContainer.clearAll();

        stopMyNode(mMyUserNode, false, null);

        FirebaseAuthManager.FirebaseSignOutListener firebaseEvents =
                new FirebaseAuthManager.FirebaseSignOutListener() {
                    @Override
                    public void onFirebaseSignedOut(@Nullable PeerError error) {
                        if (error == null) {
                            mMyPeerId = null;
                            if (events != null) {
                                events.onPeerSignedOut();
                            }
                        } else {
                            performPeerError(events, error);
                        }
                    }
                };
        mFirebaseAuthManager.signOutSimply(getExecutorService(), firebaseEvents);
        LogCore.d(LOG_TAG, "signOutSimplyInternal end");
    }

    private void refreshTokenInternal() {
        mFirebaseAuthManager.refreshToken();
    }

    /**
     * Adds accessId with an empty value to access_ids, the marker that addAccessIdToRoom and
     * onPeerAccessIdUpdated treat as reserved. The outcome is delivered on the thread Firebase
     * runs transaction completions on, not on the executor.
     */
    private void reserveAccessIdInternal(@NonNull final String roomId, @NonNull final PeerAccessIdReserveEvents events) {
        // In case of access Id to add.
        final String accessId = generateAccessId();
        LogCore.d(LOG_TAG, "generated accessId: " + accessId);
        Transaction.Handler accessIdHandler = new Transaction.Handler() {
            private static final String LOG_SUB_TAG = "reserveAccessIdInternal";
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                logdInner(LOG_SUB_TAG, "doTransaction: " + mutableData);
                mutableData.child(accessId).setValue("");
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError error, boolean committed, DataSnapshot dataSnapshot) {
                if (error != null) {
                    logwInner(LOG_SUB_TAG, "Reserve access id error: " + roomId + " : " + error);
                    PeerError peerError = new PeerError(PeerError.ErrorType.RESERVE_FAILED, "failed to reserve access id");
                    performPeerError(events, peerError);
                } else if (!committed) {
                    logwInner(LOG_SUB_TAG, "Reserve access id error: " + roomId + " (commit failed) : " + dataSnapshot);
                    PeerError peerError = new PeerError(PeerError.ErrorType.RESERVE_FAILED, "failed to reserve access id");
                    performPeerError(events, peerError);
                } else {
                    events.onAccessIdReserved(roomId, accessId);
                }
            }
        };
        FirebaseModels.getRoomAccessIdsReference(roomId).runTransaction(accessIdHandler);
    }

    // Execute on internal thread
    private void destroyInternal() {
        // Cancels pending main-handler work such as timeout monitors, stops own nodes without
        // deleting their data, stops listeners, releases the auth manager and the connection
        // watcher, then reports destruction.
        mMainHandler.removeCallbacksAndMessages(null);
        stopMyNode(mMyJoinNode, false, null);
        stopMyNode(mMyIceServersNode, false, null);
        stopMyNode(mMyDirectNode, false, null);
        stopMyNode(mMyOfflineNode, false, null);

        mAnytimeTalkNodes.stopAllPresetInfoNode();
        mAnytimeTalkNodes.stopAllRoomMembersNode();
        mAnytimeTalkNodes.stopAllRoomSubNodes();
        mAnytimeTalkNodes.stopAllRoomAccessIdsNode();

        mPeerUserInfoContainer.clearAll();

        stopMyNode(mMyUserNode, false, null);

        mAnytimeTalkNodes.clearAll();
        mFirebaseAuthManager.destroy();
        mInfoConnectedNode.stopValueEventListener();
        mSignalingEvents.onRTCClientDestroyed();
    }

    /* package */ static ExecutorService getExecutorService() {
        // Creates the shared executor on first use, and again if the previous one was shut down.
        // The second check inside the lock keeps concurrent first callers from building two.
        if (sExecutorService == null || sExecutorService.isShutdown()) {
            synchronized (FirebaseRTCClient.class) {
                if (sExecutorService == null || sExecutorService.isShutdown()) {
                    sExecutorService = ExecutorUtils.newSingleThreadExecutor(
                            "AnytimeTalkCoreFirebaseThread");
                }
            }
        }
        return sExecutorService;
    }

    @Nullable
    private String getConnectedRoomId() {
        return mConnectedRoomId;
    }

    @Nullable
    private String getLastConnectedRoomId() {
        return mLastConnectedRoomId;
    }

    // NOTE: Must be executed on internal thread.
    private void sendDirectMessage(@NonNull String remotePeerId, @NonNull SignalingMessage msg, @Nullable BasePeerConnection peerConnection) {
        // Checks before sending: a connected room, a cached remote entry that is not OFFLINE,
        // ONLINE_TALK when the connection is a MediaConnection, and a known remote access ID. Each
        // failure goes to the connection, or to SignalingEvents when there is none.
        String roomId = getConnectedRoomId();
        if (roomId == null) {
            LogCore.w(LOG_TAG, "Connected Room ID was lost, cancel sendDirectMessage: \"" + msg.getType() + "\"");
            final String type = msg.getType();
            performSignalingFailedError(peerConnection, type + ": not connect any rooms");
            return;
        }

        PeerUserInfo remotePeerUserInfo = mPeerUserInfoContainer.getPeerUserInfo(remotePeerId, roomId);
        if (remotePeerUserInfo == null || remotePeerUserInfo.onlineState == PeerOnlineState.OFFLINE) {
            LogCore.w(LOG_TAG, "The remote peer is not online, cancel sendDirectMessage: \"" + msg.getType() + "\"");
            final String type = msg.getType();
            performSignalingFailedError(peerConnection, type + ": remote peer is not online");
            return;
        } else if (peerConnection instanceof MediaConnection &&
                remotePeerUserInfo.onlineState != PeerOnlineState.ONLINE_TALK) {

            LogCore.w(LOG_TAG, "The remote peer is not online talk, cancel sendDirectMessage: \"" + msg.getType() + "\"");
            final String type = msg.getType();
            performSignalingFailedError(peerConnection, type + ": remote peer is not online talk");
            return;
        }

        if (remotePeerUserInfo.accessId == null) {
            LogCore.w(LOG_TAG, "Access ID of the remote peer cannot be gotten, cancel sendDirectMessage: \"" + msg.getType() + "\"");
            final String type = msg.getType();
            performSignalingFailedError(peerConnection, type + ": Access ID of the remote peer cannot be gotten");
            return;
        }
        sendDirectMessageBody(roomId, remotePeerUserInfo.accessId, msg, peerConnection);
    }

    /**
     * Serializes the message to JSON text and pushes it, with the sender's access ID, under the
     * remote's direct path. push() gives each message its own child key, so messages do not
     * overwrite each other. Denied writes are ignored; other errors and timeouts become
     * SIGNALING_FAILED.
     */
    private void sendDirectMessageBody(@NonNull String roomId, @NonNull String remoteAccessId, @NonNull final SignalingMessage msg,
                                       @Nullable final BasePeerConnection peerConnection) {
        final String messageBody;
        try {
            messageBody = msg.serializeJson(new JSONObject()).toString();
        } catch (JSONException e) {
            LogCore.e(LOG_TAG, "Failed to sendDirectMessage: \"" + msg.getType() + "\" " + e.toString());
            final String type = msg.getType();
            performSignalingFailedError(peerConnection, type + ": json error");
            return;
        }

        DatabaseReference ref = FirebaseModels.getDirectReference(roomId, remoteAccessId).push();
        FirebaseModels.DirectMessage directMessage =
                new FirebaseModels.DirectMessage(msg.getAccessId(), messageBody);

        FirebaseCompletionListenerWithTimeout listener =
                new FirebaseCompletionListenerWithTimeout(mMainHandler, "setValue") {
                    @Override
                    protected void onError(@NonNull DatabaseError error) {
                        if (error.getCode() == DatabaseError.PERMISSION_DENIED) {
                            // NOTE: permission denied is ignored.
                            return;
                        }
                        final String type = msg.getType();
                        performSignalingFailedError(peerConnection, type + ": server error");
                    }

                    @Override
                    protected void onTimeout() {
                        final String type = msg.getType();
                        performSignalingFailedError(peerConnection, type + ": timeout");
                    }
                };

        ref.setValue(directMessage.toMap(), listener.startTimeoutMonitor(FIREBASE_TIMEOUT_MS));
    }

    // NOTE: Must be executed on internal thread.
    private void sendBroadcastMessage(@NonNull SignalingMessage msg) {
        // Broadcasts within the connected room; when not connected it only logs.
        String roomId = getConnectedRoomId();
        if (roomId == null) {
            LogCore.w(LOG_TAG, "Connected Room ID was lost, cancel sendBroadcastMessage: \"" + msg.getType() + "\"");
            return;
        }
        sendBroadcastMessage(roomId, msg);
    }

    /**
     * Serializes once and pushes the same map to each remote in the room, skipping this client,
     * offline peers and peers without an access ID. No ONLINE_TALK check applies, and failures go
     * to SignalingEvents.
     */
    private void sendBroadcastMessage(@NonNull String roomId, @NonNull SignalingMessage msg) {
        String messageBody;
        try {
            messageBody = msg.serializeJson(new JSONObject()).toString();
        } catch (JSONException e) {
            LogCore.e(LOG_TAG, "Failed to sendBroadcastMessage: \"" + msg.getType() + "\" " + e.toString());
            return;
        }

        FirebaseModels.DirectMessage directMessage =
                new FirebaseModels.DirectMessage(msg.getAccessId(), messageBody);
        Map<String, Object> messageMap = directMessage.toMap();

        List<String> remotePeerIdList = mPeerUserInfoContainer.getPeerIdListByRoomId(roomId);
        for (String remotePeerId : remotePeerIdList) {
            if (remotePeerId.equals(mMyPeerId)) {
                continue;
            }

            PeerUserInfo remotePeerUserInfo = mPeerUserInfoContainer.getPeerUserInfo(remotePeerId, roomId);
            if (remotePeerUserInfo == null || remotePeerUserInfo.onlineState == PeerOnlineState.OFFLINE) {
                LogCore.w(LOG_TAG, "The remote peer is not online, cancel sendBroadcastMessage: \"" + msg.getType() + "\"");
                continue;
            }

            if (remotePeerUserInfo.accessId == null) {
                LogCore.w(LOG_TAG, "Access ID of the remote peer cannot be gotten, cancel sendBroadcastMessage: \"" + msg.getType() + "\"");
                continue;
            }

            DatabaseReference ref = FirebaseModels.getDirectReference(roomId, remotePeerUserInfo.accessId).push();
            FirebaseCompletionListenerWithTimeout listener =
                    new FirebaseCompletionListenerWithTimeout(mMainHandler, "setValue") {
                        @Override
                        protected void onError(@NonNull DatabaseError error) {
                            if (error.getCode() == DatabaseError.PERMISSION_DENIED) {
                                // NOTE: permission denied is ignored.
                                return;
                            }
                            performSignalingError(PeerError.ErrorType.SIGNALING_FAILED,
                                    msg.getType() + ": server error");
                        }

                        @Override
                        protected void onTimeout() {
                            performSignalingError(PeerError.ErrorType.SIGNALING_FAILED,
                                    msg.getType() + ": timeout");
                        }
                    };
            ref.setValue(messageMap, listener.startTimeoutMonitor(FIREBASE_TIMEOUT_MS));
        }
    }

    /**
     * Looks up this client's own cache entry for the room, keyed by mMyPeerId; if it is not
     * OFFLINE and has an access ID, the message is written under that access ID's offline path
     * with the entry's display name and registered time as sender fields.
     */
    private void sendOfflineMessageInternal(@NonNull String roomId, @NonNull String message) {
        PeerUserInfo remotePeerUserInfo = mPeerUserInfoContainer.getPeerUserInfo(mMyPeerId, roomId);
        if (remotePeerUserInfo == null || remotePeerUserInfo.onlineState == PeerOnlineState.OFFLINE) {
            LogCore.w(LOG_TAG, "The peer is offline, cancel sendOfflineMessage: \"" + message + "\"");
            return;
        }

        if (remotePeerUserInfo.accessId == null) {
            LogCore.w(LOG_TAG, "Access ID of the peer cannot be gotten, cancel sendOfflineMessage: \"" + message + "\"");
            return;
        }
        sendOfflineMessageBody(roomId, remotePeerUserInfo.accessId, message, remotePeerUserInfo.displayName, String.valueOf(remotePeerUserInfo.registeredTime));
    }

    /**
     * Pushes one offline message record under its own child key; denied writes are ignored, other
     * errors and timeouts report SIGNALING_FAILED with the message text.
     */
    private void sendOfflineMessageBody(@NonNull String roomId, @NonNull String remoteAccessId,
                                        @NonNull String message, @NonNull String senderName, @NonNull String senderJoinTime) {
        DatabaseReference ref = FirebaseModels.getOfflineReference(roomId, remoteAccessId).push();

        FirebaseModels.OfflineMessage offlineMessage =
                new FirebaseModels.OfflineMessage(remoteAccessId, message, senderName, senderJoinTime);

        FirebaseCompletionListenerWithTimeout listener =
                new FirebaseCompletionListenerWithTimeout(mMainHandler, "setValue") {
                    @Override
                    protected void onError(@NonNull DatabaseError error) {
                        if (error.getCode() == DatabaseError.PERMISSION_DENIED) {
                            // NOTE: permission denied is ignored.
                            return;
                        }
                        performSignalingError(PeerError.ErrorType.SIGNALING_FAILED,
                                message + ": server error");
                    }

                    @Override
                    protected void onTimeout() {
                        performSignalingError(PeerError.ErrorType.SIGNALING_FAILED,
                                message + ": timeout");
                    }
                };

        ref.setValue(offlineMessage.toMap(), listener.startTimeoutMonitor(FIREBASE_TIMEOUT_MS));
    }

    /**
     * Searches each room on the user record and each cached peer of that room, reading
     * offline/<accessId>/<key> one at a time; the first body found is returned. Each read can take
     * up to FIREBASE_TIMEOUT_MS, so two rooms with three peers may wait up to 180 s. Nothing found
     * is a SERVER_ERROR.
     */
    private void getOfflineMessageInternal(@NonNull final String offlineMessageKey, @NonNull final PeerGetOfflineMessageEvents events) {
        try {
            // NOTE: Only the first message found is used
            List<String> roomIdList = getMyRooms();
            String messageBody;
            for (String roomId : roomIdList) {
                List<String> remotePeerIdList = mPeerUserInfoContainer.getPeerIdListByRoomId(roomId);
                for (String remotePeerId : remotePeerIdList) {
                    PeerUserInfo remotePeerUserInfo = mPeerUserInfoContainer.getPeerUserInfo(remotePeerId, roomId);
                    if (remotePeerUserInfo == null || remotePeerUserInfo.accessId == null) {
                        continue;
                    }
                    messageBody = getOfflineMessageSync(roomId, remotePeerUserInfo.accessId, offlineMessageKey);
                    if (messageBody != null) {
                        events.onPeerGetOfflineMessage(messageBody);
                        return;
                    }
                }
            }

            performPeerError(events, PeerError.ErrorType.SERVER_ERROR, "offline message failed");

        } catch (InterruptedException | TimeoutException e) {
            performPeerError(events, PeerError.ErrorType.SERVER_ERROR, "offline message failed: " + e.toString());
        }
    }

    /**
     * Reads one offline message and returns its body; null when absent, malformed, denied or
     * failed.
     */
    @WorkerThread
    private String getOfflineMessageSync(@NonNull String roomId, @NonNull String accessId,
                                         @NonNull String offlineMessageKey)
            throws InterruptedException, TimeoutException {

        DatabaseReference ref = FirebaseModels.getOfflineReference(roomId, accessId).child(offlineMessageKey);
        FirebaseSecureValueEventListener<String> listener =
                new FirebaseSecureValueEventListener<String>(true, null) {
                    private static final String LOG_SUB_TAG = "getOfflineMessageSync";
                    @Override
                    protected void onSuccess(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            FirebaseModels.OfflineMessage offlineMessage = FirebaseModels.OfflineMessage.create(dataSnapshot);
                            if (offlineMessage != null) {
                                logdInner(LOG_SUB_TAG, "Get offline message: " + roomId + "/" + accessId + " : " + offlineMessage.body);
                                setValue(offlineMessage.body);
                            } else {
                                logwInner(LOG_SUB_TAG, "Get offline message error: " + roomId + "/" + accessId + " : (invalid message data)");
                            }
                        } else {
                            logdInner(LOG_SUB_TAG, "Not exist offline message: " + roomId + "/" + accessId);
                        }
                    }

                    @Override
                    protected void onPermissionDenied(DatabaseError error) {
                        logwInner(LOG_SUB_TAG, "Get offline message error: " + roomId + "/" + accessId + " : " + error);
                    }

                    @Override
                    protected void onError(DatabaseError error) {
                        logwInner(LOG_SUB_TAG, "Get offline message error: " + roomId + "/" + accessId + " : " + error);
                        handleTokenError(error);
                    }
                };

        ref.addListenerForSingleValueEvent(listener);
        return listener.getValueSync(FIREBASE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Writes the current server time to this user's request_token, after recording the room's
     * expiry as now + 12 h. The node is deleted again once the write completes; on error or
     * timeout the expiry is reset to 0, so the next connect requests a token again.
     */
    private void sendRequestToken(final String roomId, long currentTime) {
        String myPeerId = mMyPeerId;
        DatabaseReference ref = FirebaseModels.getNwTraversalInfoReference(myPeerId)
                .child("request_token");
        mTokenManager.setExpiryDate(roomId, currentTime + TOKEN_TTL_MS - TOKEN_TTL_BUFFER_MS);

        FirebaseCompletionListenerWithTimeout listener =
                new FirebaseCompletionListenerWithTimeout(mMainHandler, "setValue") {
                    @Override
                    protected void onSuccess() {
                        removeRequestTokenNode();
                    }

                    @Override
                    protected void onError(@NonNull DatabaseError error) {
                        removeRequestTokenNode();
                        mTokenManager.setExpiryDate(roomId, 0L);
                    }

                    @Override
                    protected void onTimeout() {
                        removeRequestTokenNode();
                        mTokenManager.setExpiryDate(roomId, 0L);
                    }
                };
        ref.setValue(currentTime, listener.startTimeoutMonitor(FIREBASE_TIMEOUT_MS));
    }

    /**
     * Replaces the ICE servers listener for this user and room, stopping the previous one without
     * deleting its data.
     */
    private void startMyIceServersNodeListener(String roomId, boolean willSendRequest) {
        if (mMyIceServersNode != null) {
            stopMyNode(mMyIceServersNode, false, null);
        }
        // NOTE: Clear old ice_servers before a new token request is sent.
        if (willSendRequest) {
            FirebaseModels.getNwTraversalInfoReference(mMyPeerId).child("ice_servers")
                    .removeValue(mLogRemoveValueCompletionListener);
        }
        mMyIceServersNode = mAnytimeTalkNodes.getOrCreateIceServersNode(roomId, mMyPeerId);
        mMyIceServersNode.startChildEventListener();
    }

    /**
     * Skipped when signed out, since the path is built from the peer ID.
     */
    private void removeRequestTokenNode() {
        if (mMyPeerId != null) {
            FirebaseModels.getNwTraversalInfoReference(mMyPeerId).child("request_token")
                    .removeValue(mLogRemoveValueCompletionListener);
        }
   }

    // NOTE: Must be executed on internal thread.
    private boolean checkSignedIn() {
        // Signed in means both a peer ID and a user node exist; a failure is reported through
        // SignalingEvents.
        if (mMyPeerId == null || mMyUserNode == null) {
            LogCore.e(LOG_TAG, "Not signed in");
            performSignalingError(PeerError.ErrorType.NOT_SIGN_IN,
                    "Not signed in");
            return false;
        }
        return true;
    }

    // NOTE: Must be executed on internal thread.
    private boolean checkSignedIn(PeerErrorEvents events) {
        // Same test, with the error sent to the caller's events instead.
        if (mMyPeerId == null || mMyUserNode == null) {
            LogCore.e(LOG_TAG, "Not signed in");
            performPeerError(events, PeerError.ErrorType.NOT_SIGN_IN,
                    "Not signed in");
            return false;
        }
        return true;
    }

    /**
     * Expired or invalid tokens notify the auth manager and raise SIGN_IN_INVALID_TOKEN through
     * SignalingEvents; returns whether that happened.
     */
    @SuppressWarnings("UnusedReturnValue")
    private boolean handleTokenError(DatabaseError error) {
        int code = error.getCode();
        if (code == DatabaseError.EXPIRED_TOKEN || code == DatabaseError.INVALID_TOKEN) {
            mFirebaseAuthManager.notifyAuthTokenError();
            performSignalingError(PeerError.ErrorType.SIGN_IN_INVALID_TOKEN, error.getMessage());
            return true;
        }
        return false;
    }

    /**
     * With the same peer ID as before nothing is rebuilt: events are answered after a room-list
     * sync, or at once when the user node is missing. A new peer ID clears stored token expiry
     * dates, replaces and listens to the user node, then syncs the room list before reporting.
     */
    @WorkerThread
    private void onSignedIn(String peerId, @Nullable PeerSignInEvents events) {
        LogCore.d(LOG_TAG, "onSignedIn: " + peerId);
        if (mMyPeerId != null && mMyPeerId.equals(peerId)) {
            LogCore.d(LOG_TAG, "skip because my peer id does not change");
            if (events != null) {
                if (mMyUserNode != null) {
                    performOnSignedInAfterSyncRoomList(events);
                } else {
                    // NOTE: Case when sign-out needs reauthenticate.
                    LogCore.w(LOG_TAG, "UserNode should not be null except that sign-out needs reauthenticate");
                    mSignalingEvents.onSignedIn(mMyPeerId, events);
                }
            }
            return;
        }

        mMyPeerId = peerId;
        mTokenManager.removeAllExpiryDates();

        stopMyNode(mMyUserNode, false, null);
        mMyUserNode = mAnytimeTalkNodes.getOrCreateUserNode(mMyPeerId);
        mMyUserNode.startChildEventListener();
        performOnSignedInAfterSyncRoomList(events);
    }

    /**
     * Waits up to FIREBASE_TIMEOUT_MS for the user node's room list to load; timeout and interrupt
     * only log, and onSignedIn is reported in each case.
     */
    @WorkerThread
    private void performOnSignedInAfterSyncRoomList(@Nullable PeerSignInEvents events) {
        LogCore.d(LOG_TAG, "performOnSignedInAfterSyncRoomList");
        final CountDownLatch latch = new CountDownLatch(1);
        LogCore.d(LOG_TAG, "syncRoomList start");
        mMyUserNode.syncRoomList(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                latch.countDown();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                latch.countDown();
            }
        });
        try {
            if (latch.await(FIREBASE_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                LogCore.d(LOG_TAG, "syncRoomList end");
            } else {
                LogCore.w(LOG_TAG, "performOnSignedInAfterSyncRoomList timeout");
            }
        } catch (InterruptedException e) {
            LogCore.w(LOG_TAG, "performOnSignedInAfterSyncRoomList interrupted");
        }
        mSignalingEvents.onSignedIn(mMyPeerId, events);
    }

    /**
     * Posted to the executor, so error callbacks run on the same thread as the other signaling
     * callbacks.
     */
    private void performSignalingError(final PeerError.ErrorType errorType, final String message) {
        LogCore.d(LOG_TAG, "performSignalingError: " + errorType + " : " + message);
        final PeerError signalingError = new PeerError(errorType, message);
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                mSignalingEvents.onSignalingError(signalingError);
            }
        });
    }

    // events can be null
    private void performPeerError(@Nullable PeerErrorEvents events, final PeerError.ErrorType errorType, final String message) {
        // With null events the error is logged and dropped.
        LogCore.d(LOG_TAG, "performPeerError: " + errorType + " : " + message + " to " + events);
        if (events == null) {
            return;
        }
        final PeerError peerError = new PeerError(errorType, message);
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                events.onPeerError(peerError);
            }
        });
    }

    // events can be null
    private void performPeerError(@Nullable PeerErrorEvents events, final PeerError peerError) {
        // Same as the overload above, for a PeerError already built.
        LogCore.d(LOG_TAG, "performPeerError: " + peerError.type + " : " + peerError.message + " to " + events);
        if (events == null) {
            return;
        }
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                events.onPeerError(peerError);
            }
        });
    }

    /**
     * Errors tied to a connection go to that connection; otherwise to SignalingEvents.
     */
    private void performSignalingFailedError(@Nullable BasePeerConnection peerConnection, final String message) {
        if (peerConnection != null) {
            peerConnection.performPeerError(new PeerError(PeerError.ErrorType.SIGNALING_FAILED, message));
        } else {
            performSignalingError(PeerError.ErrorType.SIGNALING_FAILED, message);
        }
    }

    /**
     * Log helpers that join a sub-tag and a message with '#', e.g. getRoomMaxMembers#error: r1
     * (value null).
     */
    private void logdInner(String tag, String message) {
        LogCore.d(LOG_TAG, tag + "#" + message);
    }

    private void logwInner(String tag, String message) {
        LogCore.w(LOG_TAG, tag + "#" + message);
    }

    private void logeInner(String tag, String message) {
        LogCore.e(LOG_TAG, tag + "#" + message);
    }

    /**
     * Rollback without waiting: deletes the room node and the user's link to it.
     */
    private void tryRemoveRoomOnError(String roomId) {
        FirebaseModels.getRoomReference(roomId).removeValue(mLogRemoveValueCompletionListener);
        mMyUserNode.removeRoom(roomId, mLogRemoveValueCompletionListener);
    }

    /**
     * Without a user node, the link is deleted by path under users/<accessId>/rooms/<roomId>, as
     * written.
     */
    private void tryRemoveRoomOnError(String roomId, String accessId) {
        FirebaseModels.getRoomReference(roomId).removeValue(mLogRemoveValueCompletionListener);
        if (mMyUserNode != null)
            mMyUserNode.removeRoom(roomId, mLogRemoveValueCompletionListener);
        else
            FirebaseModels.getUserReference(accessId).child("rooms").child(roomId).removeValue(mLogRemoveValueCompletionListener);
    }

    /**
     * Variant that deletes through a room reference already in hand.
     */
    private void tryRemoveRoomOnError(DatabaseReference reference, String roomId) {
        reference.removeValue(mLogRemoveValueCompletionListener);
        mMyUserNode.removeRoom(roomId, mLogRemoveValueCompletionListener);
    }

    /**
     * Runs onRemoteFound on the executor with the peer's state and whether it is a newcomer.
     */
    private void performOnRemoteFound(final String roomId, final String peerId,
                                      final PeerOnlineState onlineState, final boolean isNewcomer) {
        final RTCClient.RemotePeerParameters params = new RTCClient.RemotePeerParameters();
        params.peerId = peerId;
        params.onlineState = onlineState;
        params.newcomer = isNewcomer;
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                mSignalingEvents.onRemoteFound(roomId, params);
            }
        });
    }

    /**
     * Forwards a change of the remote's disconnected flag on the executor.
     */
    private void performOnRemoteDisconnectedChanged(final String roomId, final String peerId,
                                                    final boolean disconnected) {
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                mSignalingEvents.onRemoteDisconnectedChanged(roomId, peerId, disconnected);
            }
        });
    }

    /**
     * Forwards an access_ids change on the executor; peerId is null for a reserved entry.
     */
    private void performOnAccessIdUpdated(@NonNull final String roomId, @Nullable final String peerId,
                                          @NonNull final String accessId, final boolean removed) {
        getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                mSignalingEvents.onAccessIdUpdated(roomId, peerId, accessId, removed);
            }
        });
    }

    // This is a listener that will monitor the state of PeerUser.
    private final AnytimeTalkNodes.OnPeerUserInfoChangedListener mOnUserInfoChangedListener
            = new AnytimeTalkNodes.OnPeerUserInfoChangedListener() {
        // Receives callbacks from the node listeners built by AnytimeTalkNodes. It updates cached
        // PeerUserInfo objects in place and forwards changes to SignalingEvents, in many cases
        // through the executor.
        private static final String LOG_SUB_TAG = "PeerUserInfoChanged";

        @Override
        public void onPeerUserAdded(@NonNull final String roomId, @NonNull final PeerUserInfo incomingPeerUserInfo, boolean isNewComerEvent) {
            LogCore.d(LOG_TAG, "onPeerUserAdded");

            // NOTE: Try to convert AccessId to PeerId. If succeed, copy displayName and
            //       registeredTime to the current user info. If failed, do nothing.
            final String peerId = mPeerUserInfoContainer.getPeerIdByAccessId(incomingPeerUserInfo.accessId, roomId);
            // Member events are keyed by access ID; when access_ids has not yet bound the ID to a
            // peer, the event is dropped.
            if (peerId == null) {
                logwInner(LOG_SUB_TAG, "Access ID has not bound Peer ID");
                return;
            }
            PeerUserInfo peerUserInfo = mPeerUserInfoContainer.createIfAbsent(peerId, roomId);
            if (peerUserInfo == null) {
                peerUserInfo = mPeerUserInfoContainer.getPeerUserInfo(peerId, roomId);
            }
            if (peerUserInfo != null) {
                if (incomingPeerUserInfo.displayName != null) {
                    peerUserInfo.displayName = incomingPeerUserInfo.displayName;
                }
                // Zero means no time came with the event, so the cached time is kept.
                if (incomingPeerUserInfo.registeredTime > 0L) {
                    peerUserInfo.registeredTime = incomingPeerUserInfo.registeredTime;
                }
            }
            if (isNewComerEvent) {
                // NOTE: When the access id is my own, mark the room as joined.
                //       In the other case, call onRemoteFound normally.
                if (incomingPeerUserInfo.accessId.equals(getMyAccessId(roomId))) {
                    getExecutorService().execute(new Runnable() {
                        @Override
                        public void run() {
                            mJoinedRoomIdList.addIfAbsent(roomId);
                            mSignalingEvents.onJoinedToRoom(roomId, null);
                        }
                    });
                } else {
                    PeerOnlineState onlineState = PeerOnlineState.OFFLINE;
                    if (peerUserInfo != null) {
                        onlineState = peerUserInfo.onlineState;
                    } else {
                        logeInner(LOG_SUB_TAG, "PeerUserInfoContainer logic error");
                    }

                    performOnRemoteFound(roomId, peerId, onlineState, true);
                }
            }
        }

        // Receives the full list of access IDs now in the room; a cached online peer whose access
        // ID is missing from it is handled as removed. Example: online a1 and a2 with list [a1]
        // marks a2 OFFLINE.
        @Override
        public void onPeerUserInfoChanged(@NonNull String roomId,
                                          @NonNull List<String> addedAccessIdList) {

            List<String> peerIdList = mPeerUserInfoContainer.getPeerIdListByRoomId(roomId);
            for (String peerId : peerIdList) {
                PeerUserInfo peerUserInfo = mPeerUserInfoContainer.getPeerUserInfo(peerId, roomId);
                if (peerUserInfo == null || peerUserInfo.accessId == null
                        || peerUserInfo.onlineState == PeerOnlineState.OFFLINE) {
                    continue;
                }
                if (!addedAccessIdList.contains(peerUserInfo.accessId)) {
                    // NOTE: this is an access id that has disappeared already
                    onPeerUserRemoved(roomId, peerUserInfo);
                }
            }
        }

        // Applies a join entry: own entries carry their peer ID, remote ones are mapped through
        // the access ID. A change of this client's network type is reported synchronously. For
        // remotes, onRemoteFound fires for a newcomer or a changed online state, and a separate
        // callback for a changed disconnected flag; isNewcomer is cleared afterwards.
        @Override
        public void onPeerUserJoined(@NonNull String roomId, @NonNull PeerUserInfo item) {
            String accessId = item.accessId;
            String peerId;

            LogCore.d(LOG_TAG, "onPeerUserJoined");
            if (accessId.equals(getMyAccessId(roomId))) {
                peerId = item.peerId;
            } else {
                peerId = mPeerUserInfoContainer.getPeerIdByAccessId(accessId, roomId);
            }

            if (peerId == null) {
                logwInner(LOG_SUB_TAG, "logic error: peer id should be gotten by access id");
                return;
            }

            PeerUserInfo peerUserInfo = mPeerUserInfoContainer.getPeerUserInfo(peerId, roomId);
            if (peerUserInfo == null) {
                logwInner(LOG_SUB_TAG, "logic error: PeerUserInfo should be gotten");
                return;
            }

            // Old values kept for change detection after the fields are overwritten below.
            PeerOnlineState backupOnlineState = peerUserInfo.onlineState;
            boolean backupDisconnected = peerUserInfo.disconnected;

            if (peerId.equals(mMyPeerId) && peerUserInfo.networkType != item.networkType) {
                LogCore.d(LOG_TAG, "NetworkStateChanged:= " + peerUserInfo.networkType + " -> " + item.networkType);
                LogCore.d(LOG_TAG, "onNetworkStateChanged:= " + item.networkType);
                mSignalingEvents.onNetworkStateChanged(item.networkType);
            }

            peerUserInfo.onlineState = item.onlineState;
            peerUserInfo.joinTime = item.joinTime;
            peerUserInfo.networkType = item.networkType;
            peerUserInfo.disconnected = item.disconnected;

            if (!peerId.equals(mMyPeerId)) {
                if (peerUserInfo.isNewcomer || backupOnlineState != peerUserInfo.onlineState) {
                    performOnRemoteFound(roomId, peerId, peerUserInfo.onlineState, false);
                }
                if (backupDisconnected != peerUserInfo.disconnected) {
                    performOnRemoteDisconnectedChanged(roomId, peerId, peerUserInfo.disconnected);
                }
            }

            peerUserInfo.isNewcomer = false;
        }

        // Member entry gone: clears name and registered time, keeps the online state, and reports
        // onRemoteLeft on the executor.
        @Override
        public void onPeerUserLeft(@NonNull String roomId, @NonNull String accessId) {
            final String peerId = mPeerUserInfoContainer.getPeerIdByAccessId(accessId, roomId);
            if (peerId == null) {
                logwInner(LOG_SUB_TAG, "Access ID is not bound to Peer ID");
                return;
            }

            PeerUserInfo peerUserInfo = mPeerUserInfoContainer.getPeerUserInfo(peerId, roomId);
            if (peerUserInfo != null) {
                peerUserInfo.displayName = null;
                peerUserInfo.registeredTime = 0;
            }

            final String finalRoomId = roomId;
            getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    mSignalingEvents.onRemoteLeft(finalRoomId, peerId);
                }
            });
        }

        // Join entry gone: resets the peer to OFFLINE with no network type; for remote peers
        // OFFLINE is reported through onRemoteFound.
        @Override
        public void onPeerUserRemoved(@NonNull String roomId, @NonNull PeerUserInfo item) {
            LogCore.d(LOG_TAG, "onPeerUserRemoved");

            String accessId = item.accessId;
            String peerId;

            if (accessId.equals(getMyAccessId(roomId))) {
                peerId = item.peerId;
            } else {
                peerId = mPeerUserInfoContainer.getPeerIdByAccessId(accessId, roomId);
            }
            if (peerId == null) {
                logwInner(LOG_SUB_TAG, "logic error: peer id should be gotten by access id");
                return;
            }

            PeerUserInfo peerUserInfo = mPeerUserInfoContainer.getPeerUserInfo(peerId, roomId);
            if (peerUserInfo == null) {
                logwInner(LOG_SUB_TAG, "logic error: PeerUserInfo should be gotten");
                return;
            }
            peerUserInfo.onlineState = PeerOnlineState.OFFLINE;
            peerUserInfo.joinTime = 0;
            peerUserInfo.networkType = null;
            peerUserInfo.disconnected = false;

            if (!peerId.equals(mMyPeerId)) {
                performOnRemoteFound(roomId, peerId, PeerOnlineState.OFFLINE, false);
            }
        }

        // Own user record changed for a room: caches the access ID; empty IDs are ignored and
        // displayName is not used.
        @Override
        public void onUserRoomUpdated(@NonNull String roomId, @NonNull String displayName, @NonNull final String accessId) {
            if (!TextUtils.isEmpty(accessId)) {
                PeerUserInfo peerUserInfo = mPeerUserInfoContainer.createIfAbsent(mMyPeerId, roomId);
                if (peerUserInfo == null) {
                    peerUserInfo = mPeerUserInfoContainer.getPeerUserInfo(mMyPeerId, roomId);
                }
                if (peerUserInfo != null) {
                    peerUserInfo.accessId = accessId;
                }
            }
        }

        // access_ids change. Removal with a user drops that peer's entry; without one it detaches
        // the ID from whichever peer held it; both clear any reservation. Addition with a user
        // binds the ID and clears its reservation; with an empty user it records a reservation.
        // The change is then forwarded.
        @Override
        public void onPeerAccessIdUpdated(@NonNull final String roomId, @Nullable final String userId,
                                          @NonNull final String accessId, boolean isRemove) {

            if (isRemove) {
                if (!TextUtils.isEmpty(userId)) {
                    mPeerUserInfoContainer.removePeerFromRoom(userId, roomId);
                } else {
                    String peerId = mPeerUserInfoContainer.getPeerIdByAccessId(accessId, roomId);
                    if (peerId != null) {
                        PeerUserInfo peerUserInfo = mPeerUserInfoContainer.getPeerUserInfo(peerId, roomId);
                        if (peerUserInfo != null) {
                            peerUserInfo.accessId = null;
                        }
                    }
                }
                mPeerUserInfoContainer.removeReservedAccessId(accessId, roomId);
            } else {
                if (!TextUtils.isEmpty(userId)) {
                    PeerUserInfo peerUserInfo = mPeerUserInfoContainer.createIfAbsent(userId, roomId);
                    if (peerUserInfo == null) {
                        peerUserInfo = mPeerUserInfoContainer.getPeerUserInfo(userId, roomId);
                    }
                    if (peerUserInfo != null) {
                        peerUserInfo.accessId = accessId;
                    }

                    mPeerUserInfoContainer.removeReservedAccessId(accessId, roomId);
                } else {
                    mPeerUserInfoContainer.addReservedAccessId(accessId, roomId);
                    LogCore.d(LOG_SUB_TAG, "accessId reserve completed.");
                }
            }
            performOnAccessIdUpdated(roomId, userId, accessId, isRemove);
        }

        // Forwarded only while connected, with null credentials turned into empty strings.
        @Override
        public void onIceServerAdded(@NonNull final FirebaseModels.IceServer iceServer) {
            getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    logdInner(LOG_SUB_TAG, "onIceServerAdded");
                    String username = iceServer.getUsername() != null ? iceServer.getUsername() : "";
                    String password = iceServer.getPassword() != null ? iceServer.getPassword() : "";
                    String curRoomId = getConnectedRoomId();
                    if (curRoomId != null) {
                        mSignalingEvents.onIceServerAdded(curRoomId,
                                new PeerConnection.IceServer(iceServer.getUri(), username, password));
                    }
                }
            });
        }

        // Clears the room's cache on the executor. When the error concerns this client's access ID
        // and its type is REMOVED_FROM_ROOM, it is reported and the room is left without events.
        @Override
        public void onError(@NonNull final String roomId, @NonNull final String accessId, @NonNull final PeerError.ErrorType errorType, @NonNull final String message) {
            getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    logdInner(LOG_SUB_TAG, message);
                    mPeerUserInfoContainer.clearRoom(roomId);
                }
            });

            // Read from the user node, which the cache clear does not touch.
            String myAccessId = getMyAccessId(roomId);
            logdInner(LOG_SUB_TAG, "onError: accessId=" + accessId + " current myAccessId=" + myAccessId);

            // NOTE: Situation that this device is removed by owner from the room.
            if (accessId.equals(myAccessId) && errorType == PeerError.ErrorType.REMOVED_FROM_ROOM) {
                final PeerError peerError = new PeerError(errorType, message);
                getExecutorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        mSignalingEvents.onSignalingError(peerError);
                    }
                });
                leaveRoom(roomId, null);
            }
        }
    };


    /**
     * Rejects null or empty strings, any of . $ # [ ] /, ASCII control characters 0x00-0x1F and
     * 0x7F, and values over 768 UTF-8 bytes. Example: room-1 passes and a.b fails; 256 three-byte
     * characters make 768 bytes and pass, 257 make 771 and fail.
     */
    private static boolean isValidFirebaseKey(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        Pattern pattern = Pattern.compile("[\\.$#\\[\\]/\\x00-\\x1f\\x7f]");
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            return false;
        }
        if (str.getBytes(StandardCharsets.UTF_8).length > FIREBASE_KEY_UTF8_MAX_BYTES) {
            return false;
        }
        return true;
    }

    /**
     * Stops a node's listener, optionally deletes its data with the given or the logging listener,
     * and drops its reference from the registry. Returns false for a null node. The field holding
     * the node keeps its value.
     */
    private boolean stopMyNode(FirebaseParentNode targetNode, boolean needRemoveValue,
                               DatabaseReference.CompletionListener removeValueCompletionListener) {
        if (targetNode == null) {
            return false;
        }
        targetNode.stopChildEventListener();
        if (needRemoveValue) {
            if (removeValueCompletionListener == null) {
                removeValueCompletionListener = mLogRemoveValueCompletionListener;
            }
            targetNode.remove(removeValueCompletionListener);
        }
        mAnytimeTalkNodes.removeNodeReference(targetNode);
        return true;
    }

    private String generateAccessId() {
        // UUID text holds only hex digits and hyphens, so the result passes isValidFirebaseKey.
        StringBuilder sb = new StringBuilder();
        sb.append(ACCESS_ID_PREFIX).append(UUID.randomUUID().toString());
        return sb.toString();
    }

    /**
     * Checked before the dynamic-link calls; an unavailable status is logged with its error text.
     */
    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int statusCode = availability.isGooglePlayServicesAvailable(mContext);
        if (statusCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            LogCore.w(LOG_TAG, "Google Play Services is not available: " +
                    availability.getErrorString(statusCode));
            return false;
        }
    }

    /**
     * Null when not connected or when no access ID is recorded for the connected room.
     */
    @Nullable
    private String getMyAccessIdInConnectedRoom() {
        String connectedRoomId = getConnectedRoomId();
        if (connectedRoomId == null) {
            LogCore.d(LOG_TAG, "Any room ID does not exist");
            return null;
        }
        return getMyAccessId(connectedRoomId);
    }

    /**
     * Completion listener whose result becomes true on success, or on a permission denial when
     * isAllowPermissionError is set; other errors are logged and checked for token failure.
     * getResultSync on it blocks for the outcome.
     */
    private class SimpleSyncCompletionListener extends FirebaseSecureCompletionListener {
        private final boolean mIsAllowPermissionError;
        private final String mLogSubTag;
        private final String mLogExtra;

        SimpleSyncCompletionListener(boolean isAllowPermissionError, String logSubTag) {
            this(isAllowPermissionError, logSubTag, null);
        }

        SimpleSyncCompletionListener(boolean isAllowPermissionError, String logSubTag, String logExtra) {
            super(true);
            mIsAllowPermissionError = isAllowPermissionError;
            mLogSubTag = logSubTag;
            mLogExtra = logExtra;
        }

        @Override
        protected void onSuccess(DatabaseReference ref) {
            setResult(true);
        }

        @Override
        protected void onPermissionDenied(DatabaseError error, DatabaseReference ref) {
            if (mIsAllowPermissionError) {
                logdInner(mLogSubTag, "onPermissionDenied: " + error);
                setResult(true);
            } else {
                if (mLogExtra == null) {
                    logwInner(mLogSubTag, "onPermissionDenied: " + error);
                } else {
                    logwInner(mLogSubTag, "onPermissionDenied: " + mLogExtra + " : " + error);
                }
            }
        }

        @Override
        protected void onError(DatabaseError error, DatabaseReference ref) {
            if (mLogExtra == null) {
                logwInner(mLogSubTag, "onError: " + error);
            } else {
                logwInner(mLogSubTag, "onError: " + mLogExtra + " : " + error);
            }
            handleTokenError(error);
        }
    }

    /**
     * Holds either a result or an error from a transaction callback; both stay null when neither
     * was set.
     */
    private static class ResultOrError<T> {
        T result = null;
        PeerError peerError = null;
    }

    /**
     * CountDownLatch carrying a value: callbacks set the value and then count down, and
     * getValueSync waits, throwing TimeoutException on expiry. Without setValue the constructor's
     * default is returned, e.g. (1, false) yields false.
     */
    private static class CountDownLatchWithValue<T> extends CountDownLatch {
        /**
         * volatile, so a value written on the callback thread is visible to the waiting thread.
         */
        private volatile T mValue;

        CountDownLatchWithValue(int count, T value) {
            super(count);
            mValue = value;
        }

        void setValue(T value) {
            mValue = value;
        }

        T getValue() {
            return mValue;
        }

        T getValueSync(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
            if (!await(timeout, unit)) {
                throw new TimeoutException();
            }
            return getValue();
        }
    }
}
