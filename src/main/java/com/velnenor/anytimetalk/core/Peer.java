/*
 * Acts as the public entry point of the talk library: every API call checks, in a fixed order,
 * that the peer is not destroyed, is signed in, has a valid room ID and a network, and then passes
 * the request to RTCClient. Signaling results come back through the RTCClient.SignalingEvents
 * callbacks, and WebRTC events come back through the BasePeerConnectionInnerEvents callbacks. Both
 * feed two connection maps (media and data) that are keyed by remote peer ID and label. A room
 * counts as connected only while mSignalingParametersMap holds an entry for it, and per-room
 * online state in PeerOnlineStateManager decides when rooms are connected to or disconnected from.
 * Errors are always delivered asynchronously on the single peer executor thread. The required call
 * order is: initialize before constructing, signIn before any room call, and joining a room before
 * connect or call.
 */
package com.velnenor.anytimetalk.core;

import static com.velnenor.anytimetalk.core.PeerOnlineState.OFFLINE;
import static com.velnenor.anytimetalk.core.PeerOnlineState.ONLINE_SILENT;
import static com.velnenor.anytimetalk.core.PeerOnlineState.ONLINE_TALK;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.util.Base64;

import com.velnenor.anytimetalk.core.RTCClient.RemotePeerParameters;
import com.velnenor.anytimetalk.core.RTCClient.RoomConnectionParameters;
import com.velnenor.anytimetalk.core.RTCClient.SignalingParameters;
import com.velnenor.anytimetalk.core.analytics.AnalyticsDataConnect;
import com.velnenor.anytimetalk.core.analytics.AnalyticsDataNetwork;
import com.velnenor.anytimetalk.core.analytics.AnalyticsEvent;
import com.velnenor.anytimetalk.core.analytics.AnalyticsFactory;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnection.IceServer;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;

/**
 * Peer API.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class Peer implements BasePeerConnectionInnerEvents,
        RTCClient.SignalingEvents {

    private static final String LOG_TAG = "Peer";

    // Constraint key names shared in the package; createPeerConnection adds the DTLS-SRTP key
    // agreement constraint, set to true, as an optional constraint on every PeerConnection it
    // builds.
    static final String CONSTRAINT_DTLS_SRTP_KEY_AGREEMENT = "DtlsSrtpKeyAgreement";
    static final String CONSTRAINT_OFFER_TO_RECEIVE_AUDIO = "OfferToReceiveAudio";
    static final String CONSTRAINT_OFFER_TO_RECEIVE_VIDEO = "OfferToReceiveVideo";
    static final String CONSTRAINT_RTP_DATA_CHANNELS = "RtpDataChannels";

    /**
     * The guest ID that indicates our Access ID.
     */
    public static final int GUEST_ID_OWNER = 0;

    /**
     * The guest ID that is lowest for invited other Peers.
     */
    public static final int GUEST_ID_START = 1;

    /**
     * The guest ID that indicates a missing state or an error.
     */
    public static final int GUEST_ID_INVALID = -1;

    // AES in CBC mode with PKCS5 padding, used by initCipher to decrypt encrypted ICE server
    // credentials; CBC needs a 16-byte IV, and AES accepts only 16-, 24- or 32-byte keys, so the
    // composed strings in initCipher must encode to those lengths.
    private static final String MODE = "AES/CBC/PKCS5Padding";
    private static final String ALGORITHM = "AES";
    // Candidate type string compared against the local and remote candidate types collected from
    // stats; if either side used a relay when an initiator media connection closes, the elapsed
    // talk time is added to the relay total.
    private static final String RELAY = "relay";

    private static int DEFAULT_VIDEO_WIDTH = 1280;
    private static int DEFAULT_VIDEO_HEIGHT = 720;
    private static int DEFAULT_VIDEO_FRAME_RATE = 30;

    // Opus presets, each a pair of average bitrate in bps and sampling rate in Hz, that
    // setAudioQuality chooses from by network type: narrowband is 6000/8000, wideband 8000/16000
    // and broadband 12000/24000.
    private static final int OPUS_BITRATE_NARROWBAND = 6000;
    private static final int OPUS_SAMPLING_RATE_NARROWBAND = 8000;
    private static final int OPUS_BITRATE_WIDEBAND = 8000;
    private static final int OPUS_SAMPLING_RATE_WIDEBAND = 16000;
    private static final int OPUS_BITRATE_BROADBAND = 12000;
    private static final int OPUS_SAMPLING_RATE_BROADBAND = 24000;

    private static final Charset CHARSET = Charset.forName("UTF-8");

    /**
     * In (milli sec)
     */
    private static final long MAX_MY_TALK_TIME = 10 * 60 * 1000L;

    // Process-wide media flags written once by initialize under the Peer.class lock and read by
    // createPeerConnectionFactory under the same lock; if initialize is never called, audio, video
    // and hardware acceleration all stay enabled.
    private static boolean sInitialized = false;
    private static boolean sUseAudio = true;
    private static boolean sUseVideo = true;
    private static boolean sUseVideoHwAcceleration = true;

    // The EGL context is cached weakly, while the EglBase that produces it is held strongly, so
    // getSharedEglBaseContext creates at most one EglBase per process and only fetches a new
    // context from it after the cached one has been collected.
    private static WeakReference<EglBase.Context> sSharedEglBaseContext = new WeakReference<>(null);
    private static EglBase sSharedEglBase;

    // Rooms whose join has been confirmed by onJoinedToRoom; entries are removed on leave. It
    // gates checkJoined and decides whether setOnlineState reconnects a room now or leaves that to
    // onJoinedToRoom. The copy-on-write list lets disconnect iterate over a snapshot while
    // callbacks on other threads add or remove rooms.
    private final CopyOnWriteArrayList<String> mJoinedRoomIdList =
            new CopyOnWriteArrayList<>();
    // Live connections per remote peer ID and label; entries are added in createMediaConnection
    // and createDataConnection, and removed on close, remote end, offline state or room loss.
    private final BasePeerConnectionMap<MediaConnection> mMediaConnectionMap =
            new BasePeerConnectionMap<>();
    private final BasePeerConnectionMap<DataConnection> mDataConnectionMap =
            new BasePeerConnectionMap<>();
    // Signaling parameters per room, stored by onConnectedToRoom; a key being present is what
    // makes a room "connected" for getConnectedRoomIds, network-type lookups and ICE server
    // selection, and an empty map makes isDisconnected return true.
    private final ConcurrentHashMap<String, SignalingParameters> mSignalingParametersMap =
            new ConcurrentHashMap<>();
    // Single peer thread: error callbacks, factory disposal, connection work and online-state
    // monitor timers all run here in the order they were submitted.
    private final ScheduledExecutorService mExecutor;
    // Passed to Navigator when a local stream is created; camera errors and freezes are turned
    // into CAMERA peer errors for mPeerEvents, and the other camera events are ignored.
    private final CameraVideoCapturer.CameraEventsHandler mCameraEventsHandler =
            new CameraVideoCapturer.CameraEventsHandler() {
                @Override
                public void onCameraError(String error) {
                    LogCore.e(LOG_TAG, "onCameraError: " + error);
                    performPeerError(new PeerError(PeerError.ErrorType.CAMERA, error));
                }

                @Override
                public void onCameraDisconnected() {

                }

                @Override
                public void onCameraFreezed(String error) {
                    LogCore.e(LOG_TAG, "onCameraFreezed: " + error);
                    performPeerError(new PeerError(PeerError.ErrorType.CAMERA, error));
                }

                @Override
                public void onCameraOpening(String cameraId) {

                }

                @Override
                public void onFirstFrameAvailable() {

                }

                @Override
                public void onCameraClosed() {

                }
            };
    // Measures how long joining a room takes: the start time is set when a room connection is
    // requested, the complete time is computed in onAppearedOnRoom, and both are reset on OFFLINE
    // or when all rooms are lost; the result is read when a media connection closes.
    private final TimeMeasurer mRoomInTime;
    final Context mContext;
    private final PeerEvents mPeerEvents;
    private final PeerConnectionFactory mPeerConnectionFactory;
    private final RTCClient mRTCClient;
    private final PeerOnlineStateManager mPeerOnlineStateManager;
    private final GuestIdManager mGuestIdManager;
    private final InviteAccessIdExpireManager mInviteAccessIdExpireManager;
    private final MyAccessIdManager mMyAccessIdManager;
    private final MyTalkTimeManager mMyTalkTimeManager;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final AnalyticsEvent mAnalyticsEvent;
    // One local network analytics object shared by all calls; it is refreshed with the current
    // access ID and network information before each outgoing offer and each new incoming media
    // call.
    private final AnalyticsDataNetwork mAnalyticsDataNetworkLocal;
    private final NetworkStateObserver mNetworkStateObserver;

    // Volatile because callbacks from RTCClient, WebRTC and the network observer read these fields
    // on other threads; methods copy mPeerOption into a local first so that one call uses a
    // single, consistent option.
    private volatile PeerOption mPeerOption;
    // Null means not signed in, which is what checkSignedIn tests; it is set in onSignedIn and
    // cleared by both sign-out methods.
    private volatile String mMyPeerId;
    private volatile boolean mIsDestroyed;
    private volatile boolean mSignalingServerConnected;
    // Receives network changes from both NetworkStateObserver and RTCClient; it is null until
    // setNetworkStateListener is called and again after destroy.
    private NetworkStateListener mNetworkStateListener;

    // Set only when hardware video acceleration is enabled; it is the shared EGL context given to
    // the factory for both encoding and decoding.
    private EglBase.Context mEglBaseContext;

    // Field creation order matters here: the executor and RTCClient must exist before
    // PeerOnlineStateManager, which takes both. mPeerEvents and mExecutor must be set before
    // checkPeerConnectionFactory, because a failed factory is reported through them.
    public Peer(@NonNull Context context, @NonNull PeerEvents events,
            @NonNull RTCClientFactory factory) {
        // Keeps the application context rather than the caller's context, so a Peer never holds on
        // to a shorter-lived component.
        mContext = context.getApplicationContext();
        LogUtils.initialize(mContext);
        AudioInterceptor.init(mContext);
        mPeerEvents = events;
        mExecutor = ExecutorUtils.newSingleThreadScheduledExecutor(
                "AnytimeTalkCorePeerThread");
        // Reads the static flags set by initialize, so initialize must run before this constructor
        // for those flags to apply; the result is null if WebRTC global initialization fails.
        mPeerConnectionFactory = createPeerConnectionFactory(mContext);
        mRTCClient = factory.createRTCClient(mContext, this);
        // When a disconnected-monitor timer expires, the remote peer is reported as OFFLINE in
        // that room, unless this Peer has been destroyed in the meantime.
        mPeerOnlineStateManager = new PeerOnlineStateManager(mRTCClient, mExecutor,
                new PeerOnlineStateManager.PeerOnlineStateManagerEvents() {
                    @Override
                    public void onExpiredDisconnectedMonitor(@NonNull String roomId,
                            @NonNull String remotePeerId) {
                        if (mIsDestroyed) {
                            LogCore.w(LOG_TAG, "Already destroyed");
                            return;
                        }
                        mPeerEvents.onPeerChanged(roomId, remotePeerId, OFFLINE);
                    }
                });
        mGuestIdManager = new GuestIdManager(mContext);
        mRoomInTime = new TimeMeasurer();
        mInviteAccessIdExpireManager = new InviteAccessIdExpireManager(mContext);
        mMyAccessIdManager = new MyAccessIdManager(mContext);
        mMyTalkTimeManager = new MyTalkTimeManager(mContext);
        // The result is ignored; if the factory is null, this only queues a WEBRTC_ERROR to
        // mPeerEvents, and every later connect, call or remote offer repeats the check and returns
        // early.
        checkPeerConnectionFactory();
        mNetworkStateObserver = new NetworkStateObserver(mContext);
        mNetworkStateObserver.setNetworkTypeListener(
                new NetworkStateObserver.NetworkConnectionStateListener() {
                    @Override
                    public void onNetworkTypeChanged(NetworkType networkType) {
                        LogCore.d(LOG_TAG, "onNetworkTypeChanged: " + networkType);
                        // Takes one snapshot of the option so that every room is reconnected with
                        // the same ICE settings, even if setPeerOption runs at the same time.
                        PeerOption peerOption = mPeerOption;
                        // Reconnects each connected room with the new network type, keeping its
                        // talk ability: ONLINE_TALK reconnects with canTalk true, ONLINE_SILENT
                        // with false, and OFFLINE rooms are skipped.
                        for (String roomId : getConnectedRoomIds()) {
                            PeerOnlineState onlineState = getMyOnlineState(roomId);
                            switch (onlineState) {
                                case ONLINE_TALK:
                                    mRTCClient.connectToRoom(roomId, createRoomConnectionParameters(
                                            peerOption, true, networkType));
                                    break;
                                case ONLINE_SILENT:
                                    mRTCClient.connectToRoom(roomId, createRoomConnectionParameters(
                                            peerOption, false, networkType));
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onNetworkConnected(NetworkType networkType) {
                        // On regaining a network, the signaling token is refreshed first and then
                        // the listener is told the new type.
                        mRTCClient.refreshToken();
                        if (mNetworkStateListener != null) {
                            mNetworkStateListener.onNetworkStateChanged(networkType);
                        }
                    }

                    @Override
                    public void onNetworkLost() {
                        if (mNetworkStateListener != null) {
                            // A null network type is how the listener learns that the network was
                            // lost.
                            mNetworkStateListener.onNetworkStateChanged(null);
                        }
                    }
                }
        );

        // RTCClient configures the analytics factory before the event logger and the local network
        // collector are created from it.
        AnalyticsFactory analyticsFactory = new AnalyticsFactory();
        mRTCClient.prepareAnalytics(analyticsFactory);
        mAnalyticsEvent = analyticsFactory.createAnalyticsEventLogger(mContext);
        mAnalyticsDataNetworkLocal = analyticsFactory.createAnalyticsDataNetwork(mContext);
        mNetworkStateListener = null;
    }

    // Only the first call has any effect; later calls return without changing the flags, even with
    // different arguments. Hardware acceleration is forced off when video is disabled, e.g.
    // initialize(true, false, true) stores false for acceleration.
    public static void initialize(boolean useAudio, boolean useVideo,
            boolean useVideoHwAcceleration) {
        synchronized (Peer.class) {
            if (sInitialized) {
                return;
            }
            sInitialized = true;
            sUseAudio = useAudio;
            sUseVideo = useVideo;
            if (useVideo) {
                sUseVideoHwAcceleration = useVideoHwAcceleration;
            } else {
                sUseVideoHwAcceleration = false;
            }
        }
    }

    /**
     * Updates the peer option.
     *
     * @param peerOption The peer option
     */
    public void setPeerOption(PeerOption peerOption) {
        // A null option is accepted and means defaults: getMaxRooms returns
        // PeerOption.MAX_ROOMS_DEFAULT, room connections get no ICE overrides, and setAudioQuality
        // picks audio quality dynamically. Any option with maxRooms above 1 throws.
        if (peerOption != null && peerOption.maxRooms > 1) {
            throw new IllegalArgumentException("Multiple rooms not supported yet");
        }
        mPeerOption = peerOption;
    }

    /**
     * Returns the current peer option.
     *
     * @return The current peer option
     */
    @Nullable
    public PeerOption getPeerOption() {
        return mPeerOption;
    }

    /**
     * Sets up the network state changes listener.
     *
     * @param listener Listener for network state changes
     */
    public void setNetworkStateListener(NetworkStateListener listener) {
        mNetworkStateListener = listener;
    }

    /**
     * Gets the peer ID issue by signaling server synchronously.
     *
     * @param events Callback for sign in events
     */
    public void getSignInSync(@NonNull PeerSignInEvents events) {
        // Only the destroyed check is applied here; unlike signIn, it does not require a network
        // first.
        if (checkIsDestroyed(events)) {
            return;
        }

        mRTCClient.getSignInSync(events);
    }

    /**
     * Sign in to signaling server with the peer ID.
     *
     * @param peerId Client specific peer ID
     * @param events Callback for sign in events
     */
    public void signIn(@NonNull String peerId, @Nullable PeerSignInEvents events) {
        if (checkIsDestroyed(events)) {
            return;
        } else if (!checkNetworkState(events)) {
            return;
        }

        mRTCClient.signIn(peerId, events);
    }

    /**
     * Creates a room with the given option.
     *
     * @param option Option for creating a room
     * @param events Callback for create room events
     */
    public void createRoom(@NonNull CreateRoomOption option, @Nullable PeerCreateRoomEvents events) {
        // Each check reports its own error to events asynchronously (when events is non-null) and
        // stops the call; the first failing check wins, in the order destroyed, signed in, room
        // ID, network.
        if (checkIsDestroyed(events)) {
            return;
        } else if (!checkSignedIn(events)) {
            return;
        } else if (!checkRoomId(option.roomId, events)) {
            return;
        } else if (!checkNetworkState(events)) {
            return;
        }

        // The member limit is checked only after the other checks pass, and it fails by throwing
        // synchronously instead of through events.
        if (option.maxMembers > CreateRoomOption.MAX_MEMBERS) {
            throw new IllegalArgumentException("Max members should be less than 99");
        }

        // The guest ID manager gets the new member limit before the server answers, so it is
        // updated even if room creation later fails.
        mGuestIdManager.setMaxMembers(option.maxMembers);
        mRTCClient.createRoom(option.roomId, option.roomName, option.maxMembers, getMaxRooms(),
                events);
    }

    /**
     * Joins the room of a given ID with the maximum number of rooms to join.
     *
     * @param option Option for joining a room
     * @param events Callback for join room events
     */
    public void joinRoom(@NonNull JoinRoomOption option, @Nullable PeerJoinRoomEvents events) {
        // A URI replaces roomId and accessId in the caller's option object before validation, so
        // values taken from the URI go through the same checks as explicit ones.
        if (option.uri != null) {
            option.roomId = mRTCClient.getRoomIdFrom(option.uri);
            option.accessId = mRTCClient.getAccessIdFrom(option.uri);
        }
        if (checkIsDestroyed(events)) {
            return;
        } else if (!checkSignedIn(events)) {
            return;
        } else if (!checkRoomId(option.roomId, events)) {
            return;
        } else if (!checkNetworkState(events)) {
            return;
        } else if (option.accessId != null && !checkAccessId(option.accessId, events)) {
            return;
        }

        // The wrapper lets a failed join remove the access ID stored locally for this room (see
        // PeerJoinRoomEventsWrapper).
        mRTCClient.joinRoom(option.roomId, option.displayName, option.accessId, getMaxRooms(),
                new PeerJoinRoomEventsWrapper(events, option.roomId, option.accessId));
    }

    /**
     * Leaves all the rooms that this client has joined.
     *
     * @param events Callback for left room events
     */
    public void leaveRooms(@Nullable PeerLeftRoomEvents events) {
        if (checkIsDestroyed(events)) {
            return;
        } else if (!checkSignedIn(events)) {
            return;
        } else if (!checkNetworkState(events)) {
            return;
        }

        // Passes null in place of a room ID to ask for every joined room to be left; there is no
        // room ID check because there is no single room to check.
        mRTCClient.leaveRoom(null, events);
    }

    /**
     * leaves the room with a given room ID.
     *
     * @param roomId The room ID to be left
     * @param events Callback for left room events
     */
    public void leaveRoom(@NonNull String roomId, @Nullable PeerLeftRoomEvents events) {
        if (checkIsDestroyed(events)) {
            return;
        } else if (!checkSignedIn(events)) {
            return;
        } else if (!checkRoomId(roomId, events)) {
            return;
        } else if (!checkNetworkState(events)) {
            return;
        }

        mRTCClient.leaveRoom(roomId, events);
    }

    /**
     * leaves the room with a given room URI.
     *
     * @param uri        The room URI
     * @param libVersion The library version
     * @param events     Callback for leave room events
     */
    public void leaveRoom(@NonNull Uri uri, @NonNull String libVersion,
            @Nullable PeerLeftRoomEvents events) {
        // There is no room ID check here because the room is identified by the URI and the library
        // version string.
        if (checkIsDestroyed(events)) {
            return;
        } else if (!checkSignedIn(events)) {
            return;
        } else if (!checkNetworkState(events)) {
            return;
        }

        mRTCClient.leaveRoom(uri, libVersion, events);
    }

    /**
     * Sets the given room a password room.
     *
     * @param roomId Room ID
     * @param events PeerProtectRoomEvents
     */
    public void protectRoom(@NonNull String roomId, @Nullable PeerProtectRoomEvents events) {
        if (checkIsDestroyed(events)) {
            return;
        } else if (!checkSignedIn(events)) {
            return;
        } else if (!checkRoomId(roomId, events)) {
            return;
        } else if (!checkNetworkState(events)) {
            return;
        }

        mRTCClient.protectRoom(roomId, events);
    }

    /**
     * Unsets the room from a password room.
     *
     * @param roomId Room ID
     * @param events PeerProtectRoomEvents
     */
    public void unprotectRoom(@NonNull String roomId, @Nullable PeerProtectRoomEvents events) {
        if (checkIsDestroyed(events)) {
            return;
        } else if (!checkSignedIn(events)) {
            return;
        } else if (!checkRoomId(roomId, events)) {
            return;
        } else if (!checkNetworkState(events)) {
            return;
        }

        mRTCClient.unprotectRoom(roomId, events);
    }

    /**
     * Checks if the members of this room have been determined.
     *
     * @param roomId Room ID
     *
     * @return true if the members of this room have been determined
     */
    public boolean isMembersDetermined(@NonNull String roomId) {
        // Failed checks report to mPeerEvents, because this synchronous query takes no callback.
        // The answer is whether RTCClient considers the room protected, so a protected room is one
        // whose members are determined.
        if (checkIsDestroyed(mPeerEvents)) {
            return false;
        } else if (!checkSignedIn(mPeerEvents)) {
            return false;
        } else if (!checkRoomId(roomId, mPeerEvents)) {
            return false;
        }

        return mRTCClient.isRoomProtected(roomId);
    }

    /**
     * Registers a preset information of the room.
     *
     * @param roomId Room ID
     * @param events Callback for preset info events
     */
    public void registerPresetInfo(@NonNull String roomId, @Nullable PeerPresetInfoEvents events) {
        if (checkIsDestroyed(events)) {
            return;
        } else if (!checkSignedIn(events)) {
            return;
        } else if (!checkRoomId(roomId, events)) {
            return;
        } else if (!checkNetworkState(events)) {
            return;
        }

        mRTCClient.registerPresetInfo(roomId, events);
    }

    /**
     * Gets the preset information of the room by name.
     *
     * @param roomId Room ID
     * @param name   Preset info name
     * @param events Callback for preset info events
     */
    public void getPresetInfo(@NonNull String roomId, @NonNull String name,
            @NonNull PeerPresetInfoEvents events) {
        if (checkIsDestroyed(events)) {
            return;
        } else if (!checkSignedIn(events)) {
            return;
        } else if (!checkRoomId(roomId, events)) {
            return;
        } else if (!checkNetworkState(events)) {
            return;
        }

        mRTCClient.getPresetInfo(roomId, name, events);
    }

    /**
     * Creates the Access ID for the given room.
     *
     * @param roomId Room ID
     * @param events Callback for access ID reserve events
     */
    public void requestAccessIdReserve(@NonNull String roomId,
            @NonNull PeerAccessIdReserveEvents events) {
        if (checkIsDestroyed(events)) {
            return;
        } else if (!checkSignedIn(events)) {
            return;
        } else if (!checkRoomId(roomId, events)) {
            return;
        } else if (!checkNetworkState(events)) {
            return;
        }

        // The wrapper has no requested guest ID, so if we own the room, GuestIdManager chooses the
        // next free guest ID for the new access ID.
        mRTCClient.reserveAccessId(roomId, new PeerAccessIdReserveEventsWrapper(events));
    }

    /**
     * Creates the Access ID for the given room.
     *
     * @param roomId  Room ID.
     * @param guestId Guest ID. It must be {@code >=} GUEST_ID_START
     * @param events  Callback for access ID reserve events
     */
    public void requestAccessIdReserve(@NonNull String roomId, int guestId,
            @NonNull PeerAccessIdReserveEvents events) {
        if (checkIsDestroyed(events)) {
            return;
        } else if (!checkSignedIn(events)) {
            return;
        } else if (!checkRoomId(roomId, events)) {
            return;
        } else if (!checkNetworkState(events)) {
            return;
        }

        // The guest ID is checked only after the common checks; zero (the owner's ID) and negative
        // values are rejected with INVALID_GUEST_ID.
        if (guestId < GUEST_ID_START) {
            performPeerError(events, new PeerError(PeerError.ErrorType.INVALID_GUEST_ID,
                    "Guest ID is invalid"));
            return;
        }

        mRTCClient.reserveAccessId(roomId, new PeerAccessIdReserveEventsWrapper(events, guestId));
    }

    /**
     * Removes the reserved Access ID of the room.
     *
     * @param roomId   Room ID
     * @param accessId Access ID
     * @param events   Callback for access ID reserve events
     */
    public void requestRemoveReservedAccessId(@NonNull String roomId, @NonNull String accessId,
            @NonNull PeerAccessIdReserveEvents events) {
        if (checkIsDestroyed(events)) {
            return;
        } else if (!checkSignedIn(events)) {
            return;
        } else if (!checkRoomId(roomId, events)) {
            return;
        } else if (!checkNetworkState(events)) {
            return;
        }

        mRTCClient.removeReservedAccessId(roomId, accessId,
                new PeerAccessIdReserveEventsWrapper(events));
    }

    /**
     * Returns all the reserved Access IDs of the room.
     *
     * @param roomId Room ID
     *
     * @return All the reserved Access IDs of the room
     */
    @NonNull
    @Size(min = 0)
    public List<String> getReservedAccessIds(@NonNull String roomId) {
        // Each failed check returns an empty list and also queues an error to mPeerEvents.
        if (checkIsDestroyed(mPeerEvents)) {
            return Collections.emptyList();
        } else if (!checkSignedIn(mPeerEvents)) {
            return Collections.emptyList();
        } else if (!checkRoomId(roomId, mPeerEvents)) {
            return Collections.emptyList();
        }

        return mRTCClient.getReservedAccessIds(roomId);
    }

    /**
     * Sets the room specified by a Room ID to the given online state.
     *
     * @param roomId      Room ID
     * @param onlineState Online state
     */
    public void setOnlineState(@NonNull String roomId, @NonNull PeerOnlineState onlineState) {
        // The state is recorded even when not signed in, so that it can take effect later;
        // connections are changed only when signed in at the time of the call.
        if (checkIsDestroyed(mPeerEvents)) {
            return;
        } else if (!checkRoomId(roomId, mPeerEvents)) {
            return;
        }

        LogCore.d(LOG_TAG, "setOnlineState: onlineState: " + onlineState);

        boolean isSignedIn = checkSignedIn(mPeerEvents);
        // Going online in one room forces the other rooms offline. The manager returns the rooms
        // whose state it changed; those already joined are disconnected now, while the others keep
        // the recorded OFFLINE state until they are joined.
        if (onlineState != OFFLINE) {
            List<String> roomsForUpdate =
                    mPeerOnlineStateManager.setMyOnlineStateOfflineOnOtherRooms(roomId);
            if (isSignedIn) {
                for (String roomIdForUpdate : roomsForUpdate) {
                    if (mJoinedRoomIdList.contains(roomIdForUpdate)) {
                        LogCore.d(LOG_TAG, "Update connection now: " + roomIdForUpdate + " " +
                                OFFLINE);
                        updateConnectionByOnlineState(roomIdForUpdate, OFFLINE);
                    } else {
                        LogCore.d(LOG_TAG, "Update connection after join: "
                                + roomIdForUpdate + " " + onlineState);
                    }
                }
            }
        }

        // setMyOnlineState returns the previous state; nothing else happens unless the state
        // really changed and we are signed in.
        PeerOnlineState oldOnlineState =
                mPeerOnlineStateManager.setMyOnlineState(roomId, onlineState);
        if (oldOnlineState != onlineState && isSignedIn) {
            // OFFLINE closes every media and data connection and subscribes to the offline-state
            // topic. ONLINE_TALK to ONLINE_SILENT closes media only, because silent rooms keep
            // data channels. Any other change, such as OFFLINE to ONLINE_SILENT or ONLINE_SILENT
            // to ONLINE_TALK, unsubscribes from the topic.
            if (onlineState == OFFLINE ||
                    (onlineState == PeerOnlineState.ONLINE_SILENT &&
                            oldOnlineState == ONLINE_TALK)) {
                /*
                 * MediaConnection only exist with talk enabled state,
                 * but DataConnection can always exist to send control messages
                 */
                LogCore.d(LOG_TAG, roomId + " changes to " + onlineState +
                        " : close all MediaConnection");
                mMediaConnectionMap.clearAllConnections();
                if (onlineState == OFFLINE) {
                    LogCore.d(LOG_TAG, roomId + " changes to " + onlineState +
                            " : close all DataConnection");
                    mDataConnectionMap.clearAllConnections();
                    mRTCClient.subscribeOfflineStateTopic();
                }
            } else {
                LogCore.d(LOG_TAG, roomId + " changes to " + onlineState +
                        " : close topic offline state");
                mRTCClient.unsubscribeOfflineStateTopic();
            }
            // Only joined rooms reconnect now; for a room that is not yet joined, onJoinedToRoom
            // later reads the recorded state and connects.
            if (mJoinedRoomIdList.contains(roomId)) {
                LogCore.d(LOG_TAG, "Update connection now: " + roomId + " " + onlineState);
                updateConnectionByOnlineState(roomId, onlineState);
            } else {
                LogCore.d(LOG_TAG, "Update connection after join: "
                        + roomId + " " + onlineState);
            }
            // Each time a room comes online, reserved access IDs whose invitation links have
            // expired by server time are removed.
            if (onlineState == ONLINE_TALK || onlineState == ONLINE_SILENT) {
                removeExpiredAccessIds(roomId);
            }
        }
    }

    /**
     * Updates connection by set online state.
     *
     * @param roomId      Room ID
     * @param onlineState Online state
     */
    private void updateConnectionByOnlineState(@NonNull String roomId,
            @NonNull PeerOnlineState onlineState) {
        // OFFLINE clears both room-in timestamps and disconnects. The two online states stamp the
        // start time and connect with canTalk set to true for ONLINE_TALK or false for
        // ONLINE_SILENT, using the network type current at that moment.
        PeerOption peerOption = mPeerOption;
        switch (onlineState) {
            case OFFLINE:
                mRoomInTime.resetStartTime();
                mRoomInTime.resetCompleteTime();
                mRTCClient.disconnectFromRoom(roomId);
                break;
            case ONLINE_TALK:
                mRoomInTime.setStartTimeToCurrent();
                mRTCClient.connectToRoom(roomId, createRoomConnectionParameters(peerOption,
                        true, mNetworkStateObserver.getCurrentType()));
                break;
            case ONLINE_SILENT:
                mRoomInTime.setStartTimeToCurrent();
                mRTCClient.connectToRoom(roomId, createRoomConnectionParameters(peerOption,
                        false, mNetworkStateObserver.getCurrentType()));
                break;
            default:
                LogCore.e(LOG_TAG, "Unknown argument: " + onlineState);
                break;
        }
    }

    /**
     * Returns online state of the specified room.
     *
     * @param roomId Room ID
     *
     * @return online state. {@code OFFLINE} if Peer is destroyed or the Room ID is invalid.
     */
    @NonNull
    public PeerOnlineState getMyOnlineState(@NonNull String roomId) {
        // Besides returning OFFLINE, a destroyed Peer or invalid room ID queues an error to
        // mPeerEvents, which also happens when internal callers such as getOnlineTalkRoomId use
        // this method.
        if (checkIsDestroyed(mPeerEvents)) {
            return OFFLINE;
        } else if (!checkRoomId(roomId, mPeerEvents)) {
            return OFFLINE;
        }

        return mPeerOnlineStateManager.getMyOnlineState(roomId);
    }

    /**
     * Returns the online state of the remote Peer specified by {@code peerId} in the specified room.
     *
     * @param roomId Room ID
     * @param peerId Peer ID of the remote Peer
     *
     * @return online state. If there is no remote Peer {@code null}.
     */
    @Nullable
    public PeerOnlineState getOnlineState(@NonNull String roomId, @NonNull String peerId) {
        if (checkIsDestroyed(mPeerEvents)) {
            return null;
        } else if (!checkRoomId(roomId, mPeerEvents)) {
            return null;
        }

        return mPeerOnlineStateManager.getRemoteOnlineState(roomId, peerId);
    }

    /**
     * connects to the Peer with a given Peer ID.
     *
     * @param peerId Peer ID
     *
     * @return DataConnection
     */
    @Nullable
    public DataConnection connect(@NonNull String peerId) {
        return connect(peerId, null);
    }

    /**
     * connects to the Peer with a given Peer ID and Connect Option.
     *
     * @param peerId  Peer ID
     * @param options Connect Option
     *
     * @return DataConnection
     */
    @Nullable
    public DataConnection connect(@NonNull String peerId, @Nullable ConnectOption options) {
        // The factory and join checks report to mPeerEvents, but a missing network only logs a
        // warning, so this returns null without any error callback in that case.
        if (!checkPeerConnectionFactory()) {
            return null;
        } else if (checkIsDestroyed(mPeerEvents)) {
            return null;
        } else if (!checkSignedIn(mPeerEvents)) {
            return null;
        } else if (!checkJoined()) {
            return null;
        } else if (!checkNetworkState()) {
            return null;
        }

        // A skippable connection is not created when both peers' network types are known and
        // IceUtils rates the pair as low speed; null is returned without an error.
        if (options != null && options.skippable) {
            NetworkType myNetworkType = getNetworkTypeInAnyRoom(mMyPeerId);
            NetworkType remoteNetworkType = getNetworkTypeInAnyRoom(peerId);
            if (myNetworkType != null && remoteNetworkType != null && IceUtils
                    .isLowSpeedNetworkConnection(myNetworkType, remoteNetworkType)) {
                LogCore.d(LOG_TAG, "Skipped to create DataConnection");
                return null;
            }
        }

        // A new connection is about to start, so any pending "treat as offline" monitor for this
        // peer is stopped in every connected room.
        cancelDisconnectedMonitorOfConnectedRoom(peerId);

        // The connection is registered in the data map before the offer starts, so that the answer
        // and ICE callbacks can find it by peer ID and label.
        DataConnection connection = createDataConnection(peerId);
        connection.offer(options);
        return connection;
    }

    /**
     * Calls the remote Peer specified by {@code peerId}. After receiving the call at the
     * remote Peer's side, Peers can perform video and/or audio transfer.
     *
     * @param peerId Peer ID of the remote Peer
     * @param stream Local video stream to be remote Peer
     *
     * @return MediaConnection
     */
    @Nullable
    public MediaConnection call(@NonNull String peerId, @Nullable MediaStream stream) {
        return call(peerId, stream, null);
    }

    /**
     * Calls the remote Peer specified by {@code peerId} with {@code callOptions}.
     * After receiving the call at the remote Peer's side, Peers can perform video and/or audio
     * transfer.
     *
     * @param peerId Peer ID of the remote Peer
     * @param stream Local video stream to be remote Peer
     * @param callOptions options for call
     *
     * @return MediaConnection
     */
    @Nullable
    public MediaConnection call(@NonNull String peerId, @Nullable MediaStream stream,
                                @Nullable CallOption callOptions) {
        LogCore.d(LOG_TAG, "call");
        if (!checkPeerConnectionFactory()) {
            return null;
        } else if (checkIsDestroyed(mPeerEvents)) {
            return null;
        } else if (!checkSignedIn(mPeerEvents)) {
            return null;
        } else if (!checkJoined()) {
            return null;
        } else if (!checkNetworkState()) {
            return null;
        } else if (!checkOnlineTalkState(peerId)) {
            LogCore.w(LOG_TAG, "Failed to call: online state of " + peerId +
                    " is not ONLINE_TALK");
            return null;
        }

        cancelDisconnectedMonitorOfConnectedRoom(peerId);

        MediaConnection connection = createMediaConnection(peerId);
        // The local stream is attached before offer, so the offer SDP describes the outgoing
        // media.
        if (stream != null) {
            connection.addStream(stream);
        }

        // With analytics enabled, the local network record is tagged with our access ID in the
        // room where we are talking and handed to RTCClient before the offer goes out, so the
        // remote side can receive it with the signaling.
        if (AnalyticsFactory.isAnyAnalyticsEnable()) {
            String roomId = getOnlineTalkRoomId();
            if (roomId != null) {
                String localUuid = mRTCClient.getMyAccessId(roomId);
                mAnalyticsDataNetworkLocal.setAccessId(localUuid);
                mAnalyticsDataNetworkLocal.collectNetworkInformation();
                mRTCClient.storeNetworkInformation(mAnalyticsDataNetworkLocal);
            }
        }
        connection.offer(callOptions);
        AnalyticsDataConnect analyticsDataConnect = connection.getAnalyticsDataConnect();
        // The peer-to-peer start time is stamped right after the offer is started; the initiator's
        // analytics later measure from this point.
        analyticsDataConnect.setP2pStartTimeToCurrent();
        return connection;
    }

    /**
     * Disconnects from all the joined rooms, but does not destroy the Peer object.
     */
    public void disconnect() {
        if (mIsDestroyed) {
            LogCore.w(LOG_TAG, "Already destroyed");
            return;
        }

        // The parameters are cleared before the rooms are disconnected, so that isDisconnected is
        // true at once and onRemoteDescription ignores offers that arrive during teardown. Joined
        // rooms and online states are kept, so rooms can be reconnected later.
        mSignalingParametersMap.clear();
        for (String roomId : mJoinedRoomIdList) {
            mRTCClient.disconnectFromRoom(roomId);
        }
    }

    public void destroy() {
        if (mIsDestroyed) {
            LogCore.w(LOG_TAG, "Already destroyed");
            return;
        }
        // disconnect runs before the destroyed flag is set, because disconnect returns early once
        // mIsDestroyed is true.
        disconnect();
        mIsDestroyed = true;
        mNetworkStateListener = null;
        mPeerOnlineStateManager.destroy();
        mMediaConnectionMap.clearAllConnections();
        mDataConnectionMap.clearAllConnections();

        if(mPeerConnectionFactory != null) {
            // Disposal is queued on the peer thread, so it runs after every task already submitted
            // there, such as pending error callbacks.
            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    mPeerConnectionFactory.dispose();
                }
            });
        }
        mRTCClient.destroy();
        mNetworkStateObserver.destroy();
    }

    /**
     * Sign out from signaling server. Any callback will be ignored.
     *
     * @deprecated Replaced to {@link #signOut(PeerSignOutEvents)}.
     */
    @Deprecated
    public void signOut() {
        signOut(null);
    }

    /**
     * Sign out from signaling server. Event result will return by callback.
     *
     * @param events Callback for sign out events
     */
    public void signOut(@Nullable PeerSignOutEvents events) {
        // Only the network is checked; sign-out clears all guest IDs, invitation expiry dates and
        // stored own access IDs, disconnects every room, and clears the peer ID, so every later
        // signed-in check fails with NOT_SIGN_IN.
        if (!checkNetworkState(events)) {
            return;
        }
        mGuestIdManager.removeAllGuestIds();
        mInviteAccessIdExpireManager.removeAllExpiryDates();
        mMyAccessIdManager.removeAllMyAccessIds();
        disconnect();
        mMyPeerId = null;
        mRTCClient.signOut(events);
    }

    /**
     * Sign out from signaling server without checking the network state first.
     *
     * @param events Callback for sign out events
     */
    public void signOutSimply(@Nullable PeerSignOutEvents events) {
        // Unlike signOut, this keeps guest IDs and expiry dates, does not stop when offline, and
        // tells RTCClient whether the network is available.
        mMyAccessIdManager.removeAllMyAccessIds();
        disconnect();
        mMyPeerId = null;
        mRTCClient.signOutSimply(events, checkNetworkState());

    }

    /**
     * Returns all Peer IDs in a given room.
     *
     * @param roomId Room ID
     *
     * @return A list of all Peer IDs
     */
    @NonNull
    @Size(min = 0)
    public List<String> listAllPeers(@NonNull String roomId) {
        if (checkIsDestroyed(mPeerEvents)) {
            return Collections.emptyList();
        } else if (!checkSignedIn(mPeerEvents)) {
            return Collections.emptyList();
        } else if (!checkRoomId(roomId, mPeerEvents)) {
            return Collections.emptyList();
        }

        return mRTCClient.getAllRemotePeerIds(roomId);
    }

    /**
     * Returns all Room IDs which this client has joined.
     *
     * @return All Room IDs which this client has joined
     */
    @NonNull
    @Size(min = 0)
    public List<String> getMyRooms() {
        if (checkIsDestroyed(mPeerEvents)) {
            return Collections.emptyList();
        } else if (!checkSignedIn(mPeerEvents)) {
            return Collections.emptyList();
        }

        return mRTCClient.getMyRooms();
    }

    /**
     * Returns the API version.
     *
     * @return the API version
     */
    public int getApiVersion() {
        return InvitationUri.getApiVersion(mContext);
    }

    /**
     * Returns whether no room connection is active.
     *
     * @return true if Peer is not connected to any room
     */
    public boolean isDisconnected() {
        // True when no room has signaling parameters, which is the case after disconnect, before
        // any onConnectedToRoom, or after every room has reported onDisconnectedFromRoom.
        return mSignalingParametersMap.isEmpty();
    }

    /**
     * Returns whether this Peer has been destroyed.
     *
     * @return true if Peer is destroyed
     */
    public boolean isDestroyed() {
        return mIsDestroyed;
    }

    /**
     * Returns the room name.
     *
     * @param roomId Room ID to be acquired its name
     *
     * @return the room name
     */
    @Nullable
    public String getRoomName(@NonNull String roomId) {
        if (checkIsDestroyed(mPeerEvents)) {
            return null;
        } else if (!checkRoomId(roomId, mPeerEvents)) {
            return null;
        }

        return mRTCClient.getRoomName(roomId);
    }

    /**
     * Returns the display name of a given Peer.
     *
     * @param roomId Room ID
     * @param peerId Peer ID
     *
     * @return the display name of the specified Peer
     */
    @Nullable
    public String getDisplayName(@NonNull String roomId, @NonNull String peerId) {
        if (checkIsDestroyed(mPeerEvents)) {
            return null;
        } else if (!checkRoomId(roomId, mPeerEvents)) {
            return null;
        }

        return mRTCClient.getDisplayName(roomId, peerId);
    }

    /**
     * sends a message to the given destination.
     *
     * @param message message string
     * @param roomId destination
     */
    public void sendMessage(@NonNull String roomId, @NonNull String message) {
        // There is no room ID or network check here; a failed join check is reported to
        // mPeerEvents.
        if (checkIsDestroyed(mPeerEvents)) {
            return;
        } else if (!checkSignedIn(mPeerEvents)) {
            return;
        } else if (!checkJoined()) {
            return;
        }

        mRTCClient.sendCustomMessage(roomId, message);
    }

    /**
     * Send a message to all Peers in all connected rooms
     * @param message message string
     */
    public void sendBroadcastMessage(@NonNull String message) {
        if (checkIsDestroyed(mPeerEvents)) {
            return;
        } else if (!checkSignedIn(mPeerEvents)) {
            return;
        } else if (!checkJoined()) {
            return;
        }

        mRTCClient.sendCustomBroadcastMessage(message);
    }

    /**
     * Validates the given Room ID.
     *
     * @param roomId Room ID to be parsed
     *
     * @return true if the given Room ID is valid
     */
    public boolean isValidRoomIdString(String roomId) {
        return mRTCClient.isValidRoomIdString(roomId);
    }

    /**
     * Returns true if a signaling server connection is active.
     *
     * @return true if a signaling server connection is active
     */
    public boolean isSignalingServerConnectionActive() {
        // Reflects the last value given to onSignalingServerConnectionChanged; it is false until
        // the first report.
        return mSignalingServerConnected;
    }

    /**
     * Removes the remote Peer with peerId from the given room.
     *
     * @param roomId       The room ID where from removing action started
     * @param remotePeerId The peer ID of remote Peer to be removed from the room
     */
    public void removePeerUser(@NonNull String roomId, @NonNull String remotePeerId) {
        // Only the destroyed and room ID checks apply; sign-in and network state are left to
        // RTCClient.
        if (checkIsDestroyed(mPeerEvents)) {
            return;
        } else if (!checkRoomId(roomId, mPeerEvents)) {
            return;
        }

        mRTCClient.removePeerUser(roomId, remotePeerId);
    }

    /**
     * sends an offline message to the given room.
     *
     * @param message message string
     * @param roomId Room ID which is destination
     */
    public void sendOfflineMessage(@NonNull String roomId, @NonNull String message) {
        if (checkIsDestroyed(mPeerEvents)) {
            return;
        } else if (!checkRoomId(roomId, mPeerEvents)) {
            return;
        }

        mRTCClient.sendOfflineMessage(roomId, message);
    }

    /**
     * Gets the offline messages of the given room.
     *
     * @param roomId Room ID which is destination
     * @param events Callback for offline message events
     */
    public void getOfflineMessage(@NonNull String roomId, @NonNull PeerGetOfflineMessageEvents events) {
        // The room ID is not validated here, unlike most room calls.
        if (checkIsDestroyed(events)) {
            return;
        } else if (!checkSignedIn(events)) {
            return;
        } else if (!checkNetworkState(events)) {
            return;
        }

        mRTCClient.getOfflineMessage(roomId, events);
    }

    /**
     * Creates a room invitation Uri for a specific room and Access ID.
     *
     * @param roomId   Room ID
     * @param roomName Room name
     * @param accessId Access ID of the Uri
     * @param events   Callback for generate Uri events
     */
    public void createRoomInvitationUri(@NonNull String roomId, @NonNull String roomName, @NonNull String accessId,
            @NonNull PeerGenerateUriEvents events) {
        // A failed join check reports NOT_JOIN to mPeerEvents, not to the events passed in.
        if (checkIsDestroyed(events)) {
            return;
        } else if (!checkSignedIn(events)) {
            return;
        } else if (!checkJoined()) {
            return;
        }

        mRTCClient.createRoomInvitationUri(roomId, roomName, accessId, events);
    }

    /**
     * Creates a dynamic link for a specific Room/Group ID.
     *
     * @param title       Title
     * @param description Description
     * @param roomId      Room ID
     * @param accessId    Access ID of the Uri
     * @param tags        Metadata tags (may be null)
     * @param validMillis Valid time period from the current server time
     * @param events      Callback for generate Uri events
     */
    public void createDynamicLinkUri(@NonNull String title, @NonNull String description, @NonNull String roomId,
            @NonNull String accessId, @Nullable List<String> tags, long validMillis,
            @NonNull PeerGenerateUriEvents events) {
        if (checkIsDestroyed(events)) {
            return;
        } else if (!checkSignedIn(events)) {
            return;
        } else if (!checkJoined()) {
            return;
        }

        // The expiry is based on server time so that it is comparable with the check in
        // removeExpiredAccessIds. For example, server time 1,000,000 plus validMillis 3,600,000
        // gives 4,600,000, which is sent as the string "4600000" and stored for the access ID once
        // the link is created.
        long expiryDate = mRTCClient.getServerCurrentTimeMillis() + validMillis;
        mRTCClient
                .createDynamicLinkUri(title, description, roomId, accessId, tags, String.valueOf(expiryDate),
                        new PeerGenerateUriEventsWrapper(events, roomId, accessId, expiryDate));
    }

    /**
     * Retrieves a Uri from an Intent object.
     *
     * @param intent Intent object on launching Activity using room invitation
     * @param events callback for find uri events
     */
    public void getDeepLinkUri(@NonNull Intent intent, @NonNull PeerFindUriEvents events) {
        if (checkIsDestroyed(events)) {
            return;
        }

        mRTCClient.getDeepLinkUri(intent, events);
    }

    /**
     * Validates Uri with given token.
     *
     * @param uri   Uri object
     * @param token Hash token
     *
     * @return the result of the validation
     */
    @NonNull
    public PeerError.ErrorType isValidUri(Uri uri, String token) {
        // This is a pure pass-through with no destroyed or sign-in checks.
        return mRTCClient.isValidUri(uri, token);
    }

    /**
     * Returns whether the specified Peer is the owner of the given room.
     *
     * @param roomId       Room ID
     * @param remotePeerId Peer ID of the remote Peer
     *
     * @return true if the specified Peer is the owner of the given room
     */
    public boolean isRoomOwner(String roomId, String remotePeerId) {
        // Because of checkJoined, calling this when no room is joined queues NOT_JOIN to
        // mPeerEvents; internal callers such as onRemoteFound and the access ID wrappers trigger
        // this too.
        if (checkIsDestroyed(mPeerEvents)) {
            return false;
        } else if (!checkSignedIn(mPeerEvents)) {
            return false;
        } else if (!checkJoined()) {
            return false;
        }

        return mRTCClient.isRoomOwner(roomId, remotePeerId);
    }

    /**
     * Returns guest ID of the remote Peer specified by {@code remotePeerId} in the {@code roomId}.
     * Returns {@code GUEST_ID_INVALID} if we are not a room owner or if there is no specified remote Peer.
     *
     * @param roomId       Room ID
     * @param remotePeerId Peer ID of remote Peer
     *
     * @return the guest ID
     */
    public int getGuestIdFromPeerId(@NonNull String roomId, @NonNull String remotePeerId) {
        // Only the room owner can resolve guest IDs; the remote peer's access ID is looked up in
        // the room and then mapped, and our own access ID maps to GUEST_ID_OWNER.
        if (!isRoomOwner(roomId, mMyPeerId)) {
            // We are not room owner
            return GUEST_ID_INVALID;
        }
        String accessId = mRTCClient.getAccessId(roomId, remotePeerId);
        if (accessId == null) {
            return GUEST_ID_INVALID;
        }

        return getGuestIdFromAccessId(roomId, accessId);
    }

    /**
     * Returns guest ID of an Access ID specified by {@code accessId} in the {@code roomId}.
     * Returns {@code GUEST_ID_INVALID} if we are not a room owner.
     *
     * @param roomId   Room ID
     * @param accessId Access ID
     *
     * @return the guest ID
     */
    public int getGuestIdFromReservedAccessId(@NonNull String roomId, @NonNull String accessId) {
        if (!isRoomOwner(roomId, mMyPeerId)) {
            // We are not room owner
            return GUEST_ID_INVALID;
        }

        return getGuestIdFromAccessId(roomId, accessId);
    }

    // API for PeerConnection callback.

    /**
     * Forwards to {@link RTCClient}.
     *
     * @param connection {@code BasePeerConnection} corresponding to created SDP.
     * @param sdp        SDP created.
     */
    @Override
    public void onLocalDescription(@NonNull BasePeerConnection connection,
            @NonNull SessionDescription sdp) {
        LogCore.d(LOG_TAG, "onLocalDescription: " + connection.getRemotePeerId());
        if (LogCore.isDebugLogEnable()) {
            LogCore.d(LOG_TAG, WebRTCUtils.convertSdpToReadableString(sdp));
        }

        if (mIsDestroyed) {
            LogCore.w(LOG_TAG, "Failed to onLocalDescription: Already destroyed");
            return;
        }

        // An offer is sent only for an initiator connection, and an answer only for a
        // non-initiator one; a description whose role does not match the connection is logged and
        // dropped.
        if (sdp.type == SessionDescription.Type.OFFER) {
            if (connection.isInitiator()) {
                mRTCClient.sendOfferSdp(connection.getRemotePeerId(), connection.getType(),
                        connection.getLabel(), sdp, connection);
            } else {
                LogCore.e(LOG_TAG,
                        "Failed to onLocalDescription: SDP is offer but connection is not "
                                + "initiator");
                return;
            }
        } else {
            if (!connection.isInitiator()) {
                mRTCClient.sendAnswerSdp(connection.getRemotePeerId(), connection.getType(),
                        connection.getLabel(), sdp, connection);
            } else {
                LogCore.e(LOG_TAG,
                        "Failed to onLocalDescription: SDP is answer but connection is initiator");
                return;
            }
        }
    }

    /**
     * Forwards to {@link RTCClient}.
     *
     * @param connection {@code BasePeerConnection} corresponding to created Ice candidate.
     * @param candidate  Ice candidate created.
     */
    @Override
    public void onIceCandidate(@NonNull BasePeerConnection connection,
            @NonNull IceCandidate candidate) {
        LogCore.d(LOG_TAG, "onIceCandidate: " + connection.getRemotePeerId());

        if (mIsDestroyed) {
            LogCore.w(LOG_TAG, "Failed to onIceCandidate: Already destroyed");
            return;
        }

        // On a low-speed pair, host candidates are not signaled, so that only non-host candidates
        // are negotiated; both network types must be known for this filter to apply.
        NetworkType myNetworkType = getNetworkTypeInAnyRoom(mMyPeerId);
        NetworkType remoteNetworkType = getNetworkTypeInAnyRoom(connection.getRemotePeerId());
        if (myNetworkType != null && remoteNetworkType != null
                && IceUtils.isLowSpeedNetworkConnection(myNetworkType, remoteNetworkType)) {
            IceCandidateParser.Candidate parsedCandidate = IceCandidateParser.parseToCandidate(
                    candidate);
            if (parsedCandidate != null && parsedCandidate.isHostCandidate()) {
                LogCore.d(LOG_TAG, "Remove IceCandidate(typ host) due to reduce network cost");
                return;
            }
        }

        // Analytics exist only for initiator media connections; the STUN connect time is recorded
        // once, at the first server-reflexive candidate, while its stored value is still 0.
        AnalyticsDataConnect analyticsDataConnect = getAnalyticsDataConnectFromConnection(
                connection);
        if (analyticsDataConnect != null && AnalyticsFactory.isAnyAnalyticsEnable()) {
            IceCandidateParser.Candidate parsedCandidate = IceCandidateParser.parseToCandidate(
                    candidate);
            if (parsedCandidate != null && parsedCandidate.isReflexiveCandidate() &&
                    analyticsDataConnect.getStunConnectTime() == 0L) {
                analyticsDataConnect.calcStunConnectTime();
            }
        }

        mRTCClient.sendLocalIceCandidate(connection.getRemotePeerId(),
                connection.getLabel(), candidate, connection);
    }

    @Override
    public void onIceConnectionStateChange(@NonNull BasePeerConnection connection,
            @NonNull PeerConnection.IceConnectionState newState) {
        String remotePeerId = connection.getRemotePeerId();
        LogCore.d(LOG_TAG, "onIceConnectionStateChange: " + remotePeerId);

        // If any media or data connection to this peer is CONNECTED or COMPLETED, monitors are
        // cancelled; otherwise a monitor starts in every connected room where RTCClient already
        // sees the peer as disconnected.
        if (areAnyConnectionsEstablished(remotePeerId)) {
            cancelDisconnectedMonitorOfConnectedRoom(remotePeerId);
        } else {
            for (String roomId : getConnectedRoomIds()) {
                if (mRTCClient.isDisconnected(roomId, remotePeerId)) {
                    mPeerOnlineStateManager.startDisconnectedMonitor(roomId, remotePeerId);
                }
            }
        }

        if (connection instanceof MediaConnection) {
            AnalyticsDataConnect analyticsDataConnect = getAnalyticsDataConnectFromConnection(
                    connection);
            if (analyticsDataConnect != null) {
                analyticsDataConnect.onIceConnectionStateChange(newState);
            }

            // CHECKING and CONNECTED query stats so that the candidate pair is known before close.
            // CLOSED sends the connect event, adding room-in time when it is positive, and counts
            // relay talk time when either candidate was a relay.
            switch (newState) {
                case CHECKING:
                case CONNECTED:
                    // Call only on initiator side.
                    if (connection.isInitiator()) {
                        invokeStatsForAnalytics((MediaConnection) connection);
                    }
                    break;
                case CLOSED:
                    // analyticsDataConnect is null for non-initiator connections, so the
                    // close-time reporting runs only on the side that placed the call.
                    if (analyticsDataConnect == null) {
                        break;
                    }

                    long inTime = mRoomInTime.getCompleteTime();
                    if (inTime > 0) {
                        analyticsDataConnect.setRoomInTime(inTime);
                    }

                    sendAnalyticsData(analyticsDataConnect, mAnalyticsDataNetworkLocal,
                            getAnalyticsDataNetworkRemoteFromConnection(connection));
                    if (RELAY.equals(analyticsDataConnect.getLocalCandidateType()) ||
                            RELAY.equals(analyticsDataConnect.getRemoteCandidateType())) {
                        addMyTalkTimeInRelay();
                    }
                    showToastForCandiateTypeForDebug(remotePeerId, analyticsDataConnect);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onIceGatheringStateChange(@NonNull BasePeerConnection connection,
            @NonNull PeerConnection.IceGatheringState newState) {
        LogCore.d(LOG_TAG, "onIceGatheringStateChange: " + connection.getRemotePeerId());
        // Stats are also collected while gathering and when gathering completes, so the candidate
        // types stay current on the initiator side.
        switch (newState) {
            case GATHERING:
            case COMPLETE:
                if (connection instanceof MediaConnection && connection.isInitiator()) {
                    invokeStatsForAnalytics((MediaConnection) connection);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Forwards to {@link RTCClient}.
     *
     * @param connection Connection whose candidates were removed.
     * @param candidates Array of IceCandidate objects.
     */
    @Override
    public void onIceCandidatesRemoved(@NonNull BasePeerConnection connection,
            @NonNull IceCandidate[] candidates) {
        LogCore.d(LOG_TAG, "onIceCandidatesRemoved: " + connection.getRemotePeerId());

        if (mIsDestroyed) {
            LogCore.w(LOG_TAG, "Failed to onIceCandidatesRemoved: Already destroyed");
            return;
        }

        mRTCClient.sendLocalIceCandidateRemovals(connection.getRemotePeerId(),
                connection.getLabel(), candidates, connection);
    }

    /**
     * Forwards to {@link RTCClient}.
     *
     * @param connection Connection that was closed.
     */
    @Override
    public void onClosedActively(@NonNull BasePeerConnection connection) {
        String remotePeerId = connection.getRemotePeerId();
        LogCore.d(LOG_TAG, "onClosedActively: " + remotePeerId
                + " isInitiator=" + connection.isInitiator()
                + " type=" + connection.getType()
                + " label=" + connection.getLabel());

        if (mIsDestroyed) {
            LogCore.w(LOG_TAG, "Failed to onClosedActively: Already destroyed");
            return;
        }

        // The remote side is told first, and then the connection is removed from its map before
        // the established check, so the closed connection no longer counts as established.
        mRTCClient.sendEnd(remotePeerId, connection.getType(), connection.getLabel(), connection);

        if (connection instanceof MediaConnection) {
            mMediaConnectionMap.removeConnection((MediaConnection) connection);
        } else if (connection instanceof DataConnection) {
            mDataConnectionMap.removeConnection((DataConnection) connection);
        }

        if (!areAnyConnectionsEstablished(remotePeerId)) {
            for (String roomId : getConnectedRoomIds()) {
                if (mRTCClient.isDisconnected(roomId, remotePeerId)) {
                    mPeerOnlineStateManager.startDisconnectedMonitor(roomId, remotePeerId);
                }
            }
        }
    }

    @Override
    public void onDataChannelOpened(@NonNull DataConnection connection) {
        LogCore.d(LOG_TAG, "onDataChannelOpened: " + connection.getRemotePeerId());
        mPeerEvents.onDataConnectionConnected(connection);
    }

    // API for RTCClient callback.

    @Override
    public void onSignedIn(@Nullable String peerId, @Nullable PeerSignInEvents events) {
        LogCore.d(LOG_TAG, "onSignedIn");
        // The peer ID is stored even if this Peer is already destroyed; the event then goes to the
        // per-call events if given, otherwise to mPeerEvents.
        mMyPeerId = peerId;

        if (mIsDestroyed) {
            LogCore.w(LOG_TAG, "Already destroyed");
            return;
        }
        if (events != null) {
            events.onPeerSignedIn(peerId);
        } else {
            mPeerEvents.onPeerSignedIn(peerId);
        }
    }

    @Override
    public void onJoinedToRoom(@NonNull String roomId, @Nullable PeerJoinRoomEvents events) {
        LogCore.d(LOG_TAG, "onJoinedToRoom");

        if (mIsDestroyed) {
            LogCore.w(LOG_TAG, "Already destroyed");
            return;
        }

        // addIfAbsent keeps the list free of duplicates when the same room is joined again.
        mJoinedRoomIdList.addIfAbsent(roomId);

        // If the state returned by the init call equals the state read after the join event and is
        // not OFFLINE, the room connects right away. For example, setOnlineState(room,
        // ONLINE_TALK) before the join makes both reads ONLINE_TALK, so the room connects with
        // canTalk true.
        PeerOnlineState prevOnlineState = mPeerOnlineStateManager.initMyOnlineStateIfAbsent(roomId);
        if (events != null) {
            events.onPeerJoined(roomId);
        } else {
            mPeerEvents.onPeerJoined(roomId);
        }
        PeerOnlineState currentOnlineState = mPeerOnlineStateManager.getMyOnlineState(roomId);
        if (prevOnlineState == currentOnlineState && currentOnlineState != OFFLINE) {
            mRoomInTime.setStartTimeToCurrent();
            mRTCClient.connectToRoom(roomId, createRoomConnectionParameters(mPeerOption,
                    currentOnlineState == ONLINE_TALK, mNetworkStateObserver.getCurrentType()));
        }

        // After joining, the room's member limit is fetched and applied to guest ID handling, but
        // only if we own the room; errors from this lookup are ignored.
        mRTCClient.getRoomMaxMembersSync(roomId, new PeerRoomMaxMembersEvents() {
            @Override
            public void onPeerRoomMaxMembers(int max) {
                if (isRoomOwner(roomId, mMyPeerId)) {
                    mGuestIdManager.setMaxMembers(max);
                }
            }

            @Override
            public void onPeerError(@NonNull PeerError error) {
                // Unused
            }
        });
    }

    @Override
    public void onLeftFromRoom(@NonNull String roomId, @Nullable PeerLeftRoomEvents events) {
        LogCore.d(LOG_TAG, "onLeftFromRoom");
        // Leaving drops the room's local bookkeeping (guest IDs, invitation expiry dates and our
        // stored access ID); this runs even after destroy, and the room's online state is not
        // touched here.
        mJoinedRoomIdList.remove(roomId);

        mGuestIdManager.removeGuestIdsFromRoom(roomId);
        mInviteAccessIdExpireManager.removeExpiryDatesFromRoom(roomId);
        LogCore.d(LOG_TAG, "Remove from local: room=" + roomId + ", accessId=" +
                        mMyAccessIdManager.getMyAccessId(roomId));
        mMyAccessIdManager.removeMyAccessId(roomId);

        if (events != null) {
            events.onPeerLeft(roomId);
        }
    }

    @Override
    public void onLeftFromRooms(@NonNull List<String> roomIds,
            @Nullable PeerLeftRoomEvents events) {
        LogCore.d(LOG_TAG, "onLeftFromRooms");

        // The same per-room cleanup as onLeftFromRoom, applied to each room in the list.
        mJoinedRoomIdList.removeAll(roomIds);

        for (String roomId : roomIds) {
            mGuestIdManager.removeGuestIdsFromRoom(roomId);
            mInviteAccessIdExpireManager.removeExpiryDatesFromRoom(roomId);
            LogCore.d(LOG_TAG, "Remove from local: room=" + roomId + ", accessId=" +
                    mMyAccessIdManager.getMyAccessId(roomId));
            mMyAccessIdManager.removeMyAccessId(roomId);
        }

        if (events != null) {
            events.onPeerLeft(roomIds);
        }
    }

    @Override
    public void onRoomProtected(@NonNull String roomId) {
        LogCore.d(LOG_TAG, "onRoomProtected");

        if (mIsDestroyed) {
            LogCore.w(LOG_TAG, "Already destroyed");
            return;
        }

        mPeerEvents.onProtected(roomId);
    }

    @Override
    public void onRoomUnprotected(@NonNull String roomId) {
        LogCore.d(LOG_TAG, "onRoomUnprotected");

        if (mIsDestroyed) {
            LogCore.w(LOG_TAG, "Already destroyed");
            return;
        }

        mPeerEvents.onUnprotected(roomId);
    }

    @Override
    public void onConnectedToRoom(@NonNull String roomId,
            @NonNull SignalingParameters params) {
        LogCore.d(LOG_TAG, "onConnectedToRoom");

        if (mIsDestroyed) {
            LogCore.w(LOG_TAG, "Already destroyed");
            return;
        }

        // From this point the room counts as connected, and its ICE servers become available to
        // createPeerConnection.
        mSignalingParametersMap.put(roomId, params);
    }

    @Override
    public void onDisconnectedFromRoom(@NonNull String roomId) {
        LogCore.d(LOG_TAG, "onDisconnectedFromRoom");

        // The entry is removed and the app notified even when this Peer is destroyed.
        mSignalingParametersMap.remove(roomId);

        mPeerEvents.onPeerDisconnected();
    }

    @Override
    public void onRemoteDescription(@NonNull String connectionId, @NonNull String type,
            @Nullable String label, @NonNull SessionDescription sdp) {
        LogCore.d(LOG_TAG, "onRemoteDescription: " + connectionId
                + " type=" + type + " label=" + label);
        if (LogCore.isDebugLogEnable()) {
            LogCore.d(LOG_TAG, WebRTCUtils.convertSdpToReadableString(sdp));
        }

        // Offers and answers are ignored without a factory, after destroy, or when no room is
        // connected (for example after disconnect).
        if (!checkPeerConnectionFactory()) {
            return;
        } else if (mIsDestroyed) {
            LogCore.w(LOG_TAG, "Already destroyed");
            return;
        } else if (isDisconnected()) {
            LogCore.w(LOG_TAG, "Already disconnected");
            return;
        }

        String remotePeerId = mRTCClient.getRemotePeerId(connectionId);
        if (remotePeerId == null) {
            LogCore.w(LOG_TAG, "No remotePeerId found");
            return;
        }

        MediaConnection mediaConnection;
        // An offer with no matching non-initiator connection is a new incoming call: it is created
        // and given the remote SDP, the app receives it through onCallReceived, and the app is
        // expected to answer. An offer for an existing connection only updates its remote
        // description.
        if ("media".equals(type)) {
            if (sdp.type == SessionDescription.Type.OFFER) {
                // Incoming Offer SDP means that we are not initiator
                mediaConnection = mMediaConnectionMap.getNotInitiatorConnection(remotePeerId, label);
                if (mediaConnection == null) {
                    cancelDisconnectedMonitorOfConnectedRoom(remotePeerId);
                    mediaConnection = createMediaConnection(remotePeerId);
                    initConnectionForAnswer(mediaConnection, label, sdp);
                    if (AnalyticsFactory.isAnyAnalyticsEnable()) {
                        String roomId = getOnlineTalkRoomId();
                        if (roomId != null) {
                            String localUuid = mRTCClient.getMyAccessId(roomId);

                            mAnalyticsDataNetworkLocal.setAccessId(localUuid);
                            mAnalyticsDataNetworkLocal.collectNetworkInformation();
                            mRTCClient.storeNetworkInformation(mAnalyticsDataNetworkLocal);
                        }
                    }
                    mPeerEvents.onCallReceived(mediaConnection);
                } else {
                    LogCore.d(LOG_TAG, "setRemoteDescription only");
                    mediaConnection.setRemoteDescription(sdp);
                }
            } else {
                // Answers are applied only to our initiator connection with the same label; that
                // connection is then looked up again so the remote network analytics can be
                // attached to it.
                setRemoteAnswerSdpToConnection(mMediaConnectionMap, remotePeerId, label, sdp);
                mediaConnection = mMediaConnectionMap.getInitiatorConnection(remotePeerId, label);
            }
            if (mediaConnection != null) {
                // Copies the network information the remote peer sent over signaling into the
                // connection's remote analytics record.
                mRTCClient.takeOutNetworkInformation(remotePeerId,
                        mediaConnection.getAnalyticsDataNetworkRemote());
            }
        } else if ("data".equals(type)) {
            if (sdp.type == SessionDescription.Type.OFFER) {
                // Incoming Offer SDP means that we are not initiator
                DataConnection connection = mDataConnectionMap
                        .getNotInitiatorConnection(remotePeerId, label);
                if (connection == null) {
                    cancelDisconnectedMonitorOfConnectedRoom(remotePeerId);
                    connection = createDataConnection(remotePeerId);
                    initConnectionForAnswer(connection, label, sdp);
                    // Unlike media, an incoming data offer is answered automatically, without
                    // asking the app.
                    connection.answer();
                } else {
                    LogCore.d(LOG_TAG, "setRemoteDescription only");
                    connection.setRemoteDescription(sdp);
                }
            } else {
                setRemoteAnswerSdpToConnection(mDataConnectionMap, remotePeerId, label, sdp);
            }
        } else {
            LogCore.e(LOG_TAG, "Unknown connection type: " + type);
        }
    }

    @Override
    public void onRemoteIceCandidate(@NonNull String connectionId, String label,
            @NonNull IceCandidate candidate) {
        LogCore.d(LOG_TAG, "onRemoteIceCandidate: " + connectionId);

        if (mIsDestroyed) {
            LogCore.w(LOG_TAG, "Already destroyed");
            return;
        }

        String remotePeerId = mRTCClient.getRemotePeerId(connectionId);
        if (remotePeerId == null) {
            LogCore.w(LOG_TAG, "No remotePeerId found");
            return;
        }

        // The signaling message carries no connection type, so the candidate is given to every
        // media and data connection matching this peer and label; initiator media connections also
        // refresh their stats.
        List<MediaConnection> mediaConnections = mMediaConnectionMap
                .getConnections(remotePeerId, label);
        if (mediaConnections != null && !mediaConnections.isEmpty()) {
            for (MediaConnection connection : mediaConnections) {
                connection.addIceCandidate(candidate);
                if (connection.isInitiator()) {
                    invokeStatsForAnalytics(connection);
                }
            }
        } else {
            LogCore.d(LOG_TAG, "MediaConnection does not exist");
        }

        List<DataConnection> dataConnections = mDataConnectionMap
                .getConnections(remotePeerId, label);
        if (dataConnections != null && !dataConnections.isEmpty()) {
            for (DataConnection connection : dataConnections) {
                connection.addIceCandidate(candidate);
            }
        } else {
            LogCore.d(LOG_TAG, "DataConnection does not exist");
        }
    }

    @Override
    public void onRemoteIceCandidatesRemoved(@NonNull String connectionId, String label,
            @NonNull IceCandidate[] candidates) {
        LogCore.d(LOG_TAG, "onRemoteIceCandidatesRemoved: " + connectionId);

        if (mIsDestroyed) {
            LogCore.w(LOG_TAG, "Already destroyed");
            return;
        }

        String remotePeerId = mRTCClient.getRemotePeerId(connectionId);
        if (remotePeerId == null) {
            LogCore.w(LOG_TAG, "No remotePeerId found");
            return;
        }

        // Removals are likewise applied to both maps, because the message does not say which
        // connection type they belong to.
        List<MediaConnection> mediaConnections = mMediaConnectionMap
                .getConnections(remotePeerId, label);
        if (mediaConnections != null && !mediaConnections.isEmpty()) {
            for (MediaConnection connection : mediaConnections) {
                connection.removeIceCandidates(candidates);
            }
        } else {
            LogCore.w(LOG_TAG, "MediaConnection does not exist");
        }
        List<DataConnection> dataConnection = mDataConnectionMap
                .getConnections(remotePeerId, label);
        if (dataConnection != null && !dataConnection.isEmpty()) {
            for (DataConnection connection : dataConnection) {
                connection.removeIceCandidates(candidates);
            }
        } else {
            LogCore.w(LOG_TAG, "DataConnection does not exist");
        }
    }

    @Override
    public void onRemoteEnded(@NonNull String connectionId, @NonNull String type,
            @Nullable String label) {
        LogCore.d(LOG_TAG, "onRemoteEnded: " + connectionId
                + " type=" + type + " label=" + label);
        if (mIsDestroyed) {
            LogCore.w(LOG_TAG, "Already destroyed");
            return;
        }

        String remotePeerId = mRTCClient.getRemotePeerId(connectionId);
        if (remotePeerId == null) {
            LogCore.w(LOG_TAG, "No remotePeerId found");
            return;
        }
        if ("media".equals(type)) {
            if (!closeAndRemoveConnections(mMediaConnectionMap, remotePeerId, label)) {
                LogCore.d(LOG_TAG, "MediaConnection does not exist");
            }
        } else if ("data".equals(type)) {
            if (!closeAndRemoveConnections(mDataConnectionMap, remotePeerId, label)) {
                LogCore.d(LOG_TAG, "DataConnection does not exist");
            }
        } else {
            LogCore.e(LOG_TAG, "Unknown connection type: " + type);
        }
    }

    // Each matching connection is closed and then removed; the return value is false when nothing
    // matched, so the caller can log that case.
    private static <T extends BasePeerConnection> boolean closeAndRemoveConnections(
            BasePeerConnectionMap<T> connectionMap, String remotePeerId, String label) {
        List<T> connections = connectionMap.getConnections(remotePeerId, label);
        if (connections != null && !connections.isEmpty()) {
            for (T connection : connections) {
                connection.close();
                connectionMap.removeConnection(connection);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onSignalingError(@NonNull PeerError error) {
        performPeerError(error);
    }

    @Override
    public void onRemoteFound(@NonNull String roomId, @NonNull RemotePeerParameters params) {
        String remotePeerId = params.peerId;
        PeerOnlineState onlineState = params.onlineState;

        LogCore.d(LOG_TAG, "onRemoteFound: roomId=" + roomId
                + " peerId=" + remotePeerId + " onlineState=" + onlineState);

        if (mIsDestroyed) {
            LogCore.w(LOG_TAG, "Already destroyed");
            return;
        }

        // A remote peer already reported OFFLINE needs no disconnected monitor, because the
        // monitor's only job is to report OFFLINE.
        if (onlineState == OFFLINE) {
            mPeerOnlineStateManager.cancelDisconnectedMonitor(roomId, remotePeerId);
        }

        // As owner, each remote peer's access ID gets a guest ID if it has none yet; a
        // GUEST_ID_INVALID result is only logged.
        if (isRoomOwner(roomId, mMyPeerId)) {
            String accessId = mRTCClient.getAccessId(roomId, remotePeerId);
            if (accessId != null) {
                if (mGuestIdManager.addGuestIdIfAbsent(roomId, accessId) == GUEST_ID_INVALID) {
                    LogCore.e(LOG_TAG, "Failed to reserve Guest ID");
                }
            }
        }

        // A newcomer is reported as found; a peer that is already known is reported as changed,
        // with its current state.
        if (params.newcomer) {
            mPeerEvents.onPeerFound(roomId, remotePeerId, onlineState);
        } else {
            mPeerEvents.onPeerChanged(roomId, remotePeerId, onlineState);
        }
    }

    @Override
    public void onRemoteLeft(@NonNull String roomId, @NonNull String remotePeerId) {
        LogCore.d(LOG_TAG, "onRemoteLeft: " + remotePeerId + " in " + roomId);
        if (mIsDestroyed) {
            LogCore.w(LOG_TAG, "Already destroyed");
            return;
        }

        mPeerEvents.onPeerRemoved(roomId, remotePeerId);
        // Only media connections are closed when a peer leaves; data connections to that peer stay
        // open.
        List<MediaConnection> connections = mMediaConnectionMap.getConnections(remotePeerId);
        if (connections != null) {
            for (MediaConnection connection : connections) {
                LogCore.d(LOG_TAG, "Close MediaConnection " + remotePeerId + " left");
                connection.close();
            }
        }
    }

    @Override
    public void onCustomMessage(@NonNull String connectionId, @NonNull String message) {
        LogCore.d(LOG_TAG, "onCustomMessage: " + connectionId + " " + message);
        if (mIsDestroyed) {
            LogCore.w(LOG_TAG, "Already destroyed");
            return;
        }

        // The message is delivered with the sender's peer ID; if the connection ID no longer maps
        // to a peer, the message is dropped.
        String peerId = mRTCClient.getRemotePeerId(connectionId);
        if (peerId == null) {
            LogCore.w(LOG_TAG, "No remotePeerId found");
            return;
        }

        mPeerEvents.onMessageReceived(peerId, message);
    }

    @Override
    public void onRTCClientDestroyed() {
        LogCore.d(LOG_TAG, "onRTCClientDestroyed");
        mPeerEvents.onPeerClosed();
    }

    @Override
    public void onAppearedOnRoom(@NonNull String roomId, boolean that) {
        LogCore.d(LOG_TAG, "onAppearedOnRoom");
        // Completes the room-in measurement that was started when the room connection was
        // requested.
        mRoomInTime.calcCompleteTime();
    }

    @Override
    public void onRemoteDisconnectedChanged(@NonNull String roomId, @NonNull String remotePeerId,
            boolean disconnected) {
        LogCore.d(LOG_TAG, "onRemoteDisconnected: " + remotePeerId + " in " + roomId + " : "
                + disconnected);
        // A peer that RTCClient reports as disconnected and that has no established P2P connection
        // gets a monitor. Otherwise the monitor is cancelled, and if that changes the state the
        // manager reports (for example from OFFLINE to ONLINE_TALK), the corrected non-null state
        // is sent to the app.
        if (disconnected && !areAnyConnectionsEstablished(remotePeerId)) {
            mPeerOnlineStateManager.startDisconnectedMonitor(roomId, remotePeerId);
        } else {
            PeerOnlineState onlineState = mPeerOnlineStateManager.getRemoteOnlineState(roomId, remotePeerId);
            mPeerOnlineStateManager.cancelDisconnectedMonitor(roomId, remotePeerId);
            PeerOnlineState newOnlineStateFromUserRoom = mPeerOnlineStateManager.getRemoteOnlineState(roomId, remotePeerId);

            // Only when online state is differ from currently kept state.
            if(onlineState != newOnlineStateFromUserRoom && newOnlineStateFromUserRoom != null) {
                LogCore.d(LOG_TAG, "stop regarding as OFFLINE : correct online state is "
                        + newOnlineStateFromUserRoom);
                mPeerEvents.onPeerChanged(roomId, remotePeerId, newOnlineStateFromUserRoom);
            }
        }
    }

    @Override
    public void onSignalingServerConnectionChanged(boolean isConnected) {
        LogCore.d(LOG_TAG, "onSignalingServerConnectionChanged: " + isConnected);
        // The flag is stored before the app is told, so a listener that queries
        // isSignalingServerConnectionActive sees the new value.
        mSignalingServerConnected = isConnected;
        mPeerEvents.onSignalingServerConnectionChanged(isConnected);
    }

    @Override
    public void onUserRoomListUpdated(@NonNull List<String> roomIds) {
        LogCore.d(LOG_TAG, "onUserRoomListUpdated: " + roomIds);

        // Online states are first aligned with the room list the server reports.
        mPeerOnlineStateManager.adjustByCurrentRoomList(roomIds);

        // When the server reports no rooms at all, every connection is given a SIGNALING_FAILED
        // error before the maps are cleared, so each connection's owner learns why it was dropped.
        if (roomIds.isEmpty()) {
            mRoomInTime.resetStartTime();
            mRoomInTime.resetCompleteTime();
            LogCore.d(LOG_TAG, "user rooms are lost : close all MediaConnection and DataConnection");

            List<MediaConnection> allMediaConnetion = mMediaConnectionMap.getAllConnections();
            for (MediaConnection connetion : allMediaConnetion) {
                PeerError error = new PeerError(PeerError.ErrorType.SIGNALING_FAILED,
                        "user rooms are lost");
                connetion.performPeerError(error);
            }

            List<DataConnection> allDataConnetion = mDataConnectionMap.getAllConnections();
            for (DataConnection connetion : allDataConnetion) {
                PeerError error = new PeerError(PeerError.ErrorType.SIGNALING_FAILED,
                        "user rooms are lost");
                connetion.performPeerError(error);
            }

            mMediaConnectionMap.clearAllConnections();
            mDataConnectionMap.clearAllConnections();
        } else {
            // For each room, the access ID saved on the device is compared with the one the
            // network reports. The first time, the network value is saved; later, any difference
            // (including a null network value) is reported as ABNORMAL_ROOM_CHANGE.
            for (String roomId : roomIds) {
                String accessIdOnLocal = mMyAccessIdManager.getMyAccessId(roomId);
                String accessIdOnNetwork = mRTCClient.getMyAccessId(roomId);

                if (accessIdOnLocal == null) {
                    if (accessIdOnNetwork != null) {
                        LogCore.d(LOG_TAG, "Save on local: room=" + roomId + ", accessId=" +
                                accessIdOnNetwork);
                        mMyAccessIdManager.putMyAccessId(roomId, accessIdOnNetwork);
                    }
                } else if (!accessIdOnLocal.equals(accessIdOnNetwork)) {
                    LogCore.d(LOG_TAG, "Detected abnormal room change: room=" + roomId +
                            ", on local accessId=" + accessIdOnLocal +
                            ", on network accessId=" + accessIdOnNetwork);
                    PeerError error = new PeerError(PeerError.ErrorType.ABNORMAL_ROOM_CHANGE,
                            "room data changed abnormally. same account may be used");
                    performPeerError(error);
                }
            }
        }
    }

    @Override
    public void onNetworkStateChanged(NetworkType networkType) {
        // Network changes from RTCClient take the same path as those from the observer.
        if (mNetworkStateListener != null) {
            mNetworkStateListener.onNetworkStateChanged(networkType);
        } else {
            LogCore.d(LOG_TAG, "mNetworkStateListener is null");
        }
    }

    @Override
    public void onAccessIdUpdated(@NonNull String roomId, @Nullable String remotePeerId,
            @NonNull String accessId, boolean removed) {
        LogCore.d(LOG_TAG, "onAccessIdUpdated: roomId=" + roomId
                + " peerId=" + remotePeerId + " accessId=" + accessId + " removed=" + removed);

        // Guest IDs are rebuilt only by the room owner, from the room's current reserved and
        // connected access IDs.
        if (isRoomOwner(roomId, mMyPeerId)) {
            refreshGuestIds(roomId);
        }
    }

    @Override
    public void onIceServerAdded(@NonNull String roomId, @NonNull IceServer server) {
        LogCore.d(LOG_TAG, "onIceServerAdded: " + server.uri);
        // The added server is appended to the stored parameters' own list, so only PeerConnections
        // created later use it; it is ignored for a room that is not connected.
        SignalingParameters parameters = mSignalingParametersMap.get(roomId);
        if (parameters != null) {
            parameters.iceServers.add(server);
        }
    }

    private RoomConnectionParameters createRoomConnectionParameters(PeerOption peerOption,
            boolean canTalk, NetworkType networkType) {
        RoomConnectionParameters roomConnectionParameters =
                new RoomConnectionParameters();
        roomConnectionParameters.canTalk = canTalk;

        // With no option set, the ICE server, TURN-over-TCP and transport type fields keep
        // RoomConnectionParameters' own defaults.
        if (peerOption != null) {
            roomConnectionParameters.iceServers = peerOption.iceServers;
            roomConnectionParameters.turnOverTcpOnly = peerOption.turnOverTcpOnly;
            roomConnectionParameters.iceTransportsType = peerOption.iceTransportsType;
        }

        roomConnectionParameters.networkType = networkType;
        return roomConnectionParameters;
    }

    private PeerConnectionFactory createPeerConnectionFactory(Context context) {
        boolean useAudio;
        boolean useVideo;
        boolean useVideoHwAcceleration;
        // The static flags are read under the same Peer.class lock that initialize uses, so the
        // three values form a consistent set.
        synchronized (Peer.class) {
            useAudio = sUseAudio;
            useVideo = sUseVideo;
            useVideoHwAcceleration = sUseVideoHwAcceleration;
        }
        if (!PeerConnectionFactory.initializeAndroidGlobals(context, useAudio, useVideo,
                useVideoHwAcceleration)) {
            LogCore.e(LOG_TAG, "Failed to PeerConnectionFactory.initializeAndroidGlobals");
            // A null factory is kept for the Peer's whole life; every later connection attempt
            // fails with WEBRTC_ERROR through checkPeerConnectionFactory.
            return null;
        }
        PeerConnectionFactory factory = new PeerConnectionFactory(null);
        if(useVideoHwAcceleration) {
            // The shared EGL context is used for both the encoder and the decoder.
            mEglBaseContext = getSharedEglBaseContext();
            factory.setVideoHwAccelerationOptions(mEglBaseContext, mEglBaseContext);
        }
        return factory;
    }

    MediaStream createLocalMediaStream(@NonNull MediaConstraintSettings settings) {
        if (!checkPeerConnectionFactory()) {
            return null;
        }
        return Navigator.createLocalMediaStream(mContext, mPeerConnectionFactory,
                mCameraEventsHandler,
                settings);
    }

    private MediaConnection createMediaConnection(String remotePeerId) {
        // Each media connection gets its own analytics objects; audio quality is fixed before the
        // PeerConnection is attached, and the connection is put in the map before any offer or
        // answer.
        AnalyticsFactory analyticsFactory = new AnalyticsFactory();
        MediaConnection connection = new MediaConnection(remotePeerId, this, mExecutor,
                analyticsFactory.createAnalyticsDataConnect(),
                analyticsFactory.createAnalyticsDataNetwork(mContext));
        setAudioQuality(connection);
        connection.setPeerConnection(createPeerConnection(connection.getPeerConnectionObserver(),
                remotePeerId));
        mMediaConnectionMap.addConnection(remotePeerId, connection);
        return connection;
    }

    private DataConnection createDataConnection(String remotePeerId) {
        DataConnection connection = new DataConnection(remotePeerId, this, mExecutor);
        connection.setPeerConnection(createPeerConnection(connection.getPeerConnectionObserver(),
                remotePeerId));
        mDataConnectionMap.addConnection(remotePeerId, connection);
        return connection;
    }

    // Use first SignalingParameters
    @NonNull
    private PeerConnection createPeerConnection(PeerConnection.Observer observer,
            String remotePeerId) {
        LogCore.d(LOG_TAG, "createPeerConnection");

        // Network types come from whichever connected room first reports one for each peer; a null
        // type means unknown and disables TURN below.
        NetworkType localNetworkType = getNetworkTypeInAnyRoom(mMyPeerId);
        NetworkType remoteNetworkType = getNetworkTypeInAnyRoom(remotePeerId);
        LogCore.d(LOG_TAG, "localNetworkType: " + localNetworkType);
        LogCore.d(LOG_TAG, "remoteNetworkType: " + remoteNetworkType);

        List<IceServer> iceServers = null;
        PeerConnection.IceTransportsType iceTransportsType = null;
        // ICE servers and transport type are taken from the first online room. If that room has no
        // parameters, the servers come from any connected room, with the transport type left null.
        // With no room at all, the list is empty and an error is logged.
        String firstOnlineRoomId = mPeerOnlineStateManager.getFirstOnlineRoomId();
        SignalingParameters params = firstOnlineRoomId != null ?
                mSignalingParametersMap.get(firstOnlineRoomId) : null;
        if (params != null) {
            // Try to use first SignalingParameters
            iceServers = params.iceServers;
            iceTransportsType = params.iceTransportsType;
        }
        if (iceServers == null) {
            // Retrieve from whichever exists on HashMap
            Enumeration<SignalingParameters> values = mSignalingParametersMap.elements();
            if (values.hasMoreElements()) {
                params = values.nextElement();
                iceServers = params.iceServers;
            } else {
                LogCore.e(LOG_TAG, "No SignalingParameters on connection");
                iceServers = Collections.emptyList();
            }
        }

        // Filters are applied in order. Credentials are decrypted first; a low-speed pair then
        // loses TURN over TCP. Unknown or unsupported network types remove every TURN server, and
        // a country check may remove TURN as well. For example, a local MOBILE_3G with an unknown
        // remote type leaves only non-TURN servers.
        iceServers = decryptIceServerIfNeeded(iceServers);
        if (localNetworkType != null && remoteNetworkType != null && IceUtils
                .isLowSpeedNetworkConnection(localNetworkType, remoteNetworkType)) {
            iceServers = removeTurnTcp(iceServers);
        }
        if (localNetworkType == null || remoteNetworkType == null) {
            LogCore.d(LOG_TAG, "Don't support turn with this network type.");
            iceServers = removeAllTurn(iceServers);
        } else if (!IceUtils.isTurnSupportedNetworkType(localNetworkType, remoteNetworkType)) {
            LogCore.d(LOG_TAG, "Don't support turn with this network type.");
            iceServers = removeAllTurn(iceServers);
        }

        iceServers = checkTurnSupported(iceServers);

        LogCore.d(LOG_TAG, "iceServer uris...");
        for (IceServer server : iceServers) {
            LogCore.d(LOG_TAG, "uri: " + server.uri);
        }

        PeerConnection.RTCConfiguration configuration = createRTCConfiguration(iceServers,
                iceTransportsType);

        // Every PeerConnection asks for DTLS-SRTP key agreement as an optional constraint.
        MediaConstraints constraints = new MediaConstraints();
        constraints.optional.add(new MediaConstraints.KeyValuePair(
                CONSTRAINT_DTLS_SRTP_KEY_AGREEMENT, String.valueOf(true)));
        return mPeerConnectionFactory.createPeerConnection(configuration, constraints, observer);
    }

    @NonNull
    private List<IceServer> removeTurnUdp(@NonNull List<IceServer> iceServers) {
        // Keeps every non-TURN server and only the TURN servers whose transport is TCP; a new list
        // is returned and the input is left unchanged.
        List<IceServer> expectedIceServers = new ArrayList<>();
        for (IceServer server : iceServers) {
            Uri uri = Uri.parse(server.uri);
            if (!IceUtils.isTurnUri(uri) || (IceUtils.isTurnUri(uri) && IceUtils.isTransportTcp(
                    uri))) {
                expectedIceServers.add(server);
            }
        }
        return expectedIceServers;
    }

    @NonNull
    List<IceServer> removeTurnTcp(@NonNull List<IceServer> iceServers) {
        // The mirror of removeTurnUdp: non-TURN servers and TURN servers not using TCP are kept,
        // so a turn URI with transport=tcp is dropped.
        List<IceServer> expectedIceServers = new ArrayList<>();
        for (IceServer server : iceServers) {
            Uri uri = Uri.parse(server.uri);
            if (!IceUtils.isTurnUri(uri) || (IceUtils.isTurnUri(uri) && !IceUtils.isTransportTcp(
                    uri))) {
                expectedIceServers.add(server);
            }
        }
        return expectedIceServers;
    }

    @NonNull
    List<IceServer> removeAllTurn(@NonNull List<IceServer> iceServers) {
        // Keeps only servers whose URI is not a TURN URI.
        List<IceServer> expectedIceServers = new ArrayList<>();
        for (IceServer server : iceServers) {
            Uri uri = Uri.parse(server.uri);
            if (!IceUtils.isTurnUri(uri)) {
                expectedIceServers.add(server);
            }
        }
        return expectedIceServers;
    }

    @NonNull
    private List<IceServer> checkTurnSupported(@NonNull List<IceServer> iceServers) {
        List<IceServer> expectedIceServers = new ArrayList<>();
        // The country check runs once per call; when it fails, every TURN URI is dropped and the
        // other servers are kept.
        boolean isTurnSupported = IceUtils.isTurnSupportedCountry(mContext);
        for (IceServer server : iceServers) {
            Uri uri = Uri.parse(server.uri);
            if (!IceUtils.isTurnUri(uri) || isTurnSupported) {
                expectedIceServers.add(server);
            }
        }
        return expectedIceServers;
    }

    private static PeerConnection.RTCConfiguration createRTCConfiguration(
            @NonNull List<IceServer> iceServers,
            @Nullable PeerConnection.IceTransportsType iceTransportsType) {
        // TCP candidates are disabled, all media is bundled on one transport, RTCP must be
        // multiplexed, gathering continues after the initial pass, and certificates use ECDSA; the
        // transport type changes only when one is given.
        PeerConnection.RTCConfiguration configuration = new PeerConnection.RTCConfiguration(
                iceServers);
        configuration.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        configuration.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        configuration.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        configuration.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy
                .GATHER_CONTINUALLY;
        configuration.keyType = PeerConnection.KeyType.ECDSA;

        if (iceTransportsType != null) {
            configuration.iceTransportsType = iceTransportsType;
        }

        return configuration;
    }

    private static void initConnectionForAnswer(BasePeerConnection connection, String label,
            SessionDescription sdp) {
        // The label is set before the remote SDP, so later signaling for this peer and label finds
        // this connection; a null label leaves the connection's own label in place.
        if (label != null) {
            connection.setLabel(label);
        }
        connection.setRemoteDescription(sdp);
    }

    private static void setRemoteAnswerSdpToConnection(BasePeerConnectionMap<?> connectionMap,
            String remotePeerId, String label, SessionDescription sdp) {
        // Answers go only to the initiator connection for this peer and label; an answer with no
        // such connection is ignored.
        BasePeerConnection initiatorConnection = connectionMap.getInitiatorConnection(remotePeerId,
                label);
        if (initiatorConnection != null) {
            initiatorConnection.setRemoteDescription(sdp);
        } else {
            LogCore.d(LOG_TAG, "ignore answer sdp because the connection is not valid");
        }
    }

    // Unlike the other checks, this returns true on failure. The PEER_INVALID error is queued
    // asynchronously only when a callback is given.
    private boolean checkIsDestroyed(PeerErrorEvents errorEvents) {
        if (mIsDestroyed) {
            LogCore.e(LOG_TAG, "Peer was destroyed already");
            if (errorEvents != null) {
                performPeerError(errorEvents, new PeerError(PeerError.ErrorType.PEER_INVALID,
                        "Peer was destroyed already"));
            }
            return true;
        }

        return false;
    }

    private boolean checkSignedIn(PeerErrorEvents errorEvents) {
        if (mMyPeerId == null) {
            LogCore.e(LOG_TAG, "Peer does not sign in");
            if (errorEvents != null) {
                performPeerError(errorEvents, new PeerError(PeerError.ErrorType.NOT_SIGN_IN,
                        "Peer does not sign in"));
            }
            return false;
        }

        return true;
    }

    // The join failure always goes to mPeerEvents, because callers of this check have no per-call
    // callback to give it.
    private boolean checkJoined() {
        if (mJoinedRoomIdList.isEmpty()) {
            LogCore.e(LOG_TAG, "Peer does not join");
            performPeerError(new PeerError(PeerError.ErrorType.NOT_JOIN, "Peer does not join"));
            return false;
        }

        return true;
    }

    private boolean checkPeerConnectionFactory() {
        if (mPeerConnectionFactory == null) {
            LogCore.e(LOG_TAG, "Peer failed to initialize factory");
            performPeerError(new PeerError(PeerError.ErrorType.WEBRTC_ERROR,
                    "Peer failed to initialize factory"));
            return false;
        }

        return true;
    }

    private boolean checkOnlineTalkState(@NonNull String remotePeerId) {
        // True only if the peer is ONLINE_TALK in some connected room; with no connected rooms, it
        // is always false.
        for (String roomId : getConnectedRoomIds()) {
            if (mPeerOnlineStateManager.getRemoteOnlineState(roomId, remotePeerId)
                    == ONLINE_TALK) {
                return true;
            }
        }
        return false;
    }

    private boolean checkRoomId(String roomId, PeerErrorEvents errorEvents) {
        if (mRTCClient.isValidRoomIdString(roomId)) {
            return true;
        }

        LogCore.e(LOG_TAG, "Invalid Room ID: " + roomId);
        if (errorEvents != null) {
            performPeerError(errorEvents, new PeerError(PeerError.ErrorType.INVALID_ROOM_ID,
                    "Invalid Room ID: " + roomId));
        }
        return false;
    }

    // Logs only; callers that need an error callback use the overload below.
    private boolean checkNetworkState() {
        boolean isNetworkAvailable = mNetworkStateObserver.isNetworkAvailable();
        if (!isNetworkAvailable) {
            LogCore.w(LOG_TAG, "Network is unavailable");
        }
        return isNetworkAvailable;
    }

    private boolean checkNetworkState(PeerErrorEvents errorEvents) {
        boolean isNetworkAvailable = checkNetworkState();
        if (!isNetworkAvailable && errorEvents != null) {
            performPeerError(errorEvents, new PeerError(PeerError.ErrorType.NETWORK_UNAVAILABLE,
                    "Network is unavailable"));
        }
        return isNetworkAvailable;
    }

    private boolean checkAccessId(String accessId, PeerErrorEvents errorEvents) {
        if (mRTCClient.isValidAccessIdString(accessId)) {
            return true;
        }

        LogCore.e(LOG_TAG, "Invalid Access ID: " + accessId);
        if (errorEvents != null) {
            performPeerError(errorEvents, new PeerError(PeerError.ErrorType.INVALID_ACCESS_ID,
                    "Invalid Access ID: " + accessId));
        }
        return false;
    }

    private void performPeerError(PeerError peerError) {
        performPeerError(mPeerEvents, peerError);
    }

    // Errors are queued on the peer thread, so a callback never runs inside the API call that
    // caused it, and callbacks arrive in the order they were raised.
    private void performPeerError(final PeerErrorEvents peerErrorEvents,
            final PeerError peerError) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                peerErrorEvents.onPeerError(peerError);
            }
        });
    }

    // setPeerOption rejects values above 1, so this is 1 or less unless no option is set, in which
    // case the library default applies.
    private int getMaxRooms() {
        PeerOption peerOption = mPeerOption;
        return peerOption != null ? peerOption.maxRooms : PeerOption.MAX_ROOMS_DEFAULT;
    }

    /**
     * Sets audio quality for audio streams of the MediaConnection.
     * Bit rate and sampling rate can be configured here.
     *
     * @param connection The MediaConnection
     */
    private void setAudioQuality(MediaConnection connection) {
        // Audio is chosen dynamically only when the option sets none of codec, sampling rate or
        // bitrate; if any of them is set, all three are passed as they are, including the invalid
        // markers for fields that are unset.
        String codec = getPeerOptionAudioCodec();
        int samplingRate = getPeerOptionSamplingRate();
        int opusMaxAverageBitRate = getPeerOptionOpusMaxAverageBitRate();

        if (codec == null && samplingRate == PeerOption.SAMPLING_RATE_INVALID
                && opusMaxAverageBitRate == PeerOption.OPUS_MAX_AVERAGE_BIT_RATE_INVALID) {
            NetworkType networkType = mNetworkStateObserver.getCurrentType();
            // With an unknown local network, the codec stays null and the invalid markers are
            // passed, leaving the choice to MediaConnection.
            if (networkType != null) {
                codec = "opus";

                switch (networkType) {
                    case ETHERNET:
                    case WIFI:
                    case MOBILE_4G:
                        opusMaxAverageBitRate = OPUS_BITRATE_BROADBAND;
                        samplingRate = OPUS_SAMPLING_RATE_BROADBAND;
                        break;
                    case BLUETOOTH:
                    case MOBILE_3G:
                        opusMaxAverageBitRate = OPUS_BITRATE_WIDEBAND;
                        samplingRate = OPUS_SAMPLING_RATE_WIDEBAND;
                        break;
                    case MOBILE_2G:
                    default:
                        opusMaxAverageBitRate = OPUS_BITRATE_NARROWBAND;
                        samplingRate = OPUS_SAMPLING_RATE_NARROWBAND;
                        break;
                }

                // The remote network type can only lower the local preset. For example, local WIFI
                // gives 12000/24000 and remote MOBILE_3G caps that to 8000/16000; an unknown
                // remote type keeps the local preset.
                NetworkType remoteNetworkType = getNetworkTypeInAnyRoom(
                        connection.getRemotePeerId());
                if (remoteNetworkType != null) {
                    switch (remoteNetworkType) {
                        case ETHERNET:
                        case WIFI:
                        case MOBILE_4G:
                            opusMaxAverageBitRate = Math
                                    .min(opusMaxAverageBitRate, OPUS_BITRATE_BROADBAND);
                            samplingRate = Math
                                    .min(samplingRate, OPUS_SAMPLING_RATE_BROADBAND);
                            break;
                        case BLUETOOTH:
                        case MOBILE_3G:
                            opusMaxAverageBitRate = Math
                                    .min(opusMaxAverageBitRate, OPUS_BITRATE_WIDEBAND);
                            samplingRate = Math
                                    .min(samplingRate, OPUS_SAMPLING_RATE_WIDEBAND);
                            break;
                        case MOBILE_2G:
                        default:
                            opusMaxAverageBitRate = Math
                                    .min(opusMaxAverageBitRate, OPUS_BITRATE_NARROWBAND);
                            samplingRate = Math
                                    .min(samplingRate, OPUS_SAMPLING_RATE_NARROWBAND);
                            break;
                    }
                }
            }
            LogCore.d(LOG_TAG, "setAudioQuality: " + connection.getRemotePeerId()
                    + " Dynamic audio quality: " + codec + "/" + samplingRate + " "
                    + opusMaxAverageBitRate + "bps");
        } else {
            LogCore.d(LOG_TAG, "setAudioQuality: " + connection.getRemotePeerId()
                    + " PeerOption's static audio quality: " + codec + "/" + samplingRate + " "
                    + opusMaxAverageBitRate + "bps");
        }

        connection.setAudioCodec(codec);
        connection.setSamplingRate(samplingRate);
        connection.setOpusMaxAverageBitRate(opusMaxAverageBitRate);
    }

    private String getPeerOptionAudioCodec() {
        PeerOption peerOption = mPeerOption;
        return peerOption == null ? null : peerOption.audioCodec;
    }

    private int getPeerOptionSamplingRate() {
        PeerOption peerOption = mPeerOption;
        return peerOption == null ? PeerOption.SAMPLING_RATE_INVALID : peerOption.samplingRate;
    }

    private int getPeerOptionOpusMaxAverageBitRate() {
        PeerOption peerOption = mPeerOption;
        return peerOption == null ? PeerOption.OPUS_MAX_AVERAGE_BIT_RATE_INVALID
                : peerOption.opusMaxAverageBitRate;
    }

    // Returns a live view of the map's keys; iterating it while rooms connect or disconnect on
    // other threads does not throw, and the loop may or may not see those changes.
    private Collection<String> getConnectedRoomIds() {
        // Call keySet() through AbstractMap to avoid ConcurrentHashMap.KeySetView
        return ((AbstractMap<String, SignalingParameters>) mSignalingParametersMap).keySet();
    }

    private NetworkType getNetworkTypeInAnyRoom(final String peerId) {
        // Returns the type from the first connected room where RTCClient knows this peer, or null
        // when no room does.
        for (String roomId : getConnectedRoomIds()) {
            NetworkType networkType = mRTCClient.getNetworkType(roomId, peerId);
            if (networkType != null) {
                return networkType;
            }
        }
        return null;
    }

    // Passes join results to the caller, but on failure it first removes our stored access ID for
    // the room, if it is the access ID this join used, so that a failed join leaves no stale
    // value.
    private class PeerJoinRoomEventsWrapper implements PeerJoinRoomEvents {
        @Nullable
        private final PeerJoinRoomEvents mEvents;
        @NonNull
        private final String mRoomId;
        @Nullable
        private final String mAccessId;

        PeerJoinRoomEventsWrapper(@Nullable PeerJoinRoomEvents events, @NonNull String roomId,
                @Nullable String accessId) {
            mEvents = events;
            mRoomId = roomId;
            mAccessId = accessId;
        }

        @Override
        public void onPeerJoined(String roomId) {
            if (mEvents != null) {
                mEvents.onPeerJoined(roomId);
            }
        }

        @Override
        public void onPeerError(@NonNull PeerError error) {
            if (mAccessId != null && mAccessId.equals(mMyAccessIdManager.getMyAccessId(mRoomId))) {
                LogCore.d(LOG_TAG, "Remove from local: room=" + mRoomId + ", accessId=" +
                        mAccessId);
                mMyAccessIdManager.removeMyAccessId(mRoomId);
            }
            if (mEvents != null) {
                mEvents.onPeerError(error);
            }
        }
    }

    // On success, the expiry computed in createDynamicLinkUri is stored for this room and access
    // ID before the caller is told; errors are forwarded without storing anything.
    private class PeerGenerateUriEventsWrapper implements PeerGenerateUriEvents {
        @NonNull
        private final PeerGenerateUriEvents mEvents;
        @NonNull
        private final String mRoomId;
        @NonNull
        private final String mAccessId;
        private final long mExpiryDate;

        PeerGenerateUriEventsWrapper(@NonNull PeerGenerateUriEvents events, @NonNull String roomId,
                @NonNull String accessId, long expiryDate) {
            mEvents = events;
            mRoomId = roomId;
            mAccessId = accessId;
            mExpiryDate = expiryDate;
        }

        @Override
        public void onUriCreated(Uri uri) {
            if (LogCore.isDebugLogEnable()) {
                LogCore.d(LOG_TAG, mAccessId + " Uri expires: " + new Date(mExpiryDate));
            }
            mInviteAccessIdExpireManager.setExpiryDate(mRoomId, mAccessId, mExpiryDate);
            mEvents.onUriCreated(uri);
        }

        @Override
        public void onUriCreated(Map<String, Uri> uriMap) {
            if (LogCore.isDebugLogEnable()) {
                LogCore.d(LOG_TAG, mAccessId + " Uri expires: " + new Date(mExpiryDate));
            }
            mInviteAccessIdExpireManager.setExpiryDate(mRoomId, mAccessId, mExpiryDate);
            mEvents.onUriCreated(uriMap);
        }


        @Override
        public void onPeerError(@NonNull PeerError error) {
            mEvents.onPeerError(error);
        }
    }

    private class PeerAccessIdReserveEventsWrapper implements PeerAccessIdReserveEvents {
        @NonNull
        private final PeerAccessIdReserveEvents mEvents;
        /**
         * GUEST_ID_INVALID means no specific guest ID was requested, so GuestIdManager chooses
         * one.
         */
        private final int mRequestGuestId;

        PeerAccessIdReserveEventsWrapper(@NonNull PeerAccessIdReserveEvents events) {
            this(events, GUEST_ID_INVALID);
        }

        PeerAccessIdReserveEventsWrapper(@NonNull PeerAccessIdReserveEvents events,
                int requestGuestId) {
            mEvents = events;
            mRequestGuestId = requestGuestId;
        }

        @Override
        public void onAccessIdReserved(@NonNull String roomId, @NonNull String accessId) {
            // Guest IDs are kept only by the room owner: a valid requested ID is reserved for the
            // new access ID, otherwise the next free one is taken; failure is logged and the
            // caller is still told the access ID was reserved.
            if (isRoomOwner(roomId, mMyPeerId)) {
                int guestId = mRequestGuestId >= GUEST_ID_START ?
                        mGuestIdManager.addGuestIdIfAbsent(roomId, accessId, mRequestGuestId) :
                        mGuestIdManager.addGuestIdIfAbsent(roomId, accessId);
                if (guestId == GUEST_ID_INVALID) {
                    LogCore.e(LOG_TAG, "Failed to reserve Guest ID");
                }
            }
            mEvents.onAccessIdReserved(roomId, accessId);
        }

        @Override
        public void onAccessIdRemoved(@NonNull String roomId, @NonNull String accessId) {
            // Removing an access ID also drops its guest ID and stored expiry, so the ID can be
            // reused.
            if (isRoomOwner(roomId, mMyPeerId)) {
                mGuestIdManager.removeGuestId(roomId, accessId);
                mInviteAccessIdExpireManager.removeExpiryDates(roomId, accessId);
            }
            mEvents.onAccessIdRemoved(roomId, accessId);
        }

        @Override
        public void onPeerError(@NonNull PeerError error) {
            mEvents.onPeerError(error);
        }
    }

    private int getGuestIdFromAccessId(@NonNull String roomId, @NonNull String accessId) {
        // Our own access ID always maps to GUEST_ID_OWNER; any other is looked up in
        // GuestIdManager.
        if (accessId.equals(mRTCClient.getMyAccessId(roomId))) {
            // That is me
            return GUEST_ID_OWNER;
        }

        return mGuestIdManager.getGuestId(roomId, accessId);
    }

    private void refreshGuestIds(@NonNull String roomId) {
        // Candidates are the reserved access IDs plus those of peers currently in the room; the
        // reserved list is copied first, so RTCClient's list is never changed.
        List<String> candidateAccessIds = new ArrayList<>(mRTCClient.getReservedAccessIds(roomId));
        List<String> connectedRemotePeerIds = mRTCClient.getAllRemotePeerIds(roomId);
        for (String remotePeerId : connectedRemotePeerIds) {
            String accessId = mRTCClient.getAccessId(roomId, remotePeerId);
            if (accessId != null) {
                candidateAccessIds.add(accessId);
            }
        }
        mGuestIdManager.refreshGuestIds(roomId, candidateAccessIds);
    }

    private void removeExpiredAccessIds(@NonNull String roomId) {
        // Server time is used to match how expiry dates are computed in createDynamicLinkUri.
        long serverCurrentTimeMillis = mRTCClient.getServerCurrentTimeMillis();
        List<String> reservedAccessIds = mRTCClient.getReservedAccessIds(roomId);

        for (final String reservedAccessId : reservedAccessIds) {
            long expiryDate = mInviteAccessIdExpireManager
                    .getExpiryDate(roomId, reservedAccessId);
            // The guest ID is captured before removal, because the removal wrapper deletes it on
            // success. The app is then told which guest ID the expired access ID had; errors
            // during removal are ignored.
            if (serverCurrentTimeMillis >= expiryDate) {
                LogCore.d(LOG_TAG, "Remove expired Access ID: " + reservedAccessId);
                final int guestId = mGuestIdManager.getGuestId(roomId, reservedAccessId);
                requestRemoveReservedAccessId(roomId, reservedAccessId,
                        new PeerAccessIdReserveEvents() {
                    @Override
                    public void onAccessIdReserved(@NonNull String roomId,
                                                   @NonNull String accessId) {

                    }

                    @Override
                    public void onAccessIdRemoved(@NonNull String roomId,
                                                  @NonNull String accessId) {
                        mPeerEvents.onExpiredAccessIdRemoved(roomId, accessId, guestId);
                    }

                    @Override
                    public void onPeerError(@NonNull PeerError error) {

                    }
                });
            }
        }
    }

    @NonNull
    private List<IceServer> decryptIceServerIfNeeded(@NonNull List<IceServer> iceServers) {
        // Servers whose URI IceUtils marks as encrypted are rebuilt with decrypted credentials and
        // dropped if either one fails to decrypt; all other servers are copied unchanged.
        List<IceServer> expectedIceServers = new ArrayList<>();
        for (IceServer server : iceServers) {
            if (IceUtils.isEncryptionUri(server.uri)) {
                String username = decrypt(server.username);
                String password = decrypt(server.password);
                if (username != null && password != null) {
                    expectedIceServers.add(new IceServer(server.uri, username, password));
                }
            } else {
                expectedIceServers.add(server);
            }
        }
        return expectedIceServers;
    }

    private Cipher initCipher(int operationMode) {
        try {
            // The IV and the key are each built by concatenating three strings (taken from
            // resources, ConfigKeyUtils and literals) and encoding them as UTF-8; if the lengths
            // do not fit AES-CBC, init throws and null is returned.
            String cConstant = new String(DatatypeConverter.parseHexBinary("7463727838"), CHARSET);
            String modeConstant = mContext.getResources()
                    .getString(R.string.param_constant_in_third_code);
            Cipher cipher = Cipher.getInstance(MODE);
            IvParameterSpec iv = new IvParameterSpec(
                    getComposeKey(ConfigKeyUtils.getParam(), cConstant, modeConstant)
                    .getBytes(CHARSET));
            String cvConstant = mContext.getResources()
                    .getString(R.string.key_constant_in_first_code);
            String nConstant = "td5Hj";
            String sConstant = new String(DatatypeConverter.parseHexBinary(ConfigKeyUtils.getKey()),
                    CHARSET);
            SecretKeySpec key = new SecretKeySpec(
                    getComposeKey(cvConstant, nConstant, sConstant).getBytes(CHARSET), ALGORITHM);
            cipher.init(operationMode, key, iv);
            return cipher;
        } catch (InvalidAlgorithmParameterException | NoSuchAlgorithmException |
                NoSuchPaddingException | InvalidKeyException e) {
            LogCore.e(LOG_TAG, "initCipher failed: " + e);
            return null;
        }
    }

    // Plain concatenation in argument order, whatever the parameter names say.
    private String getComposeKey(String key, String algorithm, String mode) {
        return key + algorithm + mode;
    }

    private String decrypt(String inputBase64) {
        // An empty credential is returned as is, so a server with an empty username or password
        // keeps that value.
        if (inputBase64.isEmpty()) {
            return inputBase64;
        }

        byte[] decrypted;
        try {
            byte[] encrypted = Base64.decode(inputBase64, Base64.DEFAULT);
            // A fresh cipher is built for every value, because a decrypt cipher is single-use once
            // doFinal completes; a null cipher or a padding or block error returns null, and the
            // caller then drops the server.
            Cipher cipher = initCipher(Cipher.DECRYPT_MODE);
            if (cipher == null) {
                return null;
            }
            decrypted = cipher.doFinal(encrypted);
        } catch (IllegalBlockSizeException | BadPaddingException | IllegalStateException e) {
            LogCore.e(LOG_TAG, "decrypt failed: " + e);
            return null;
        }

        return new String(decrypted, CHARSET);
    }


    private void addMyTalkTimeInRelay() {
        // The elapsed time since the recorded talk start is added to relay time, clamped to 0
        // through MAX_MY_TALK_TIME (600,000 ms). For example, a start 15 minutes ago (900,000 ms)
        // adds 600,000 ms, and a clock that moved backwards adds 0.
        long startTime = mMyTalkTimeManager.getMyTalkingStartTime();
        long iceTime = System.currentTimeMillis() - startTime;
        long talkingTimeInRelay;

        if (iceTime > MAX_MY_TALK_TIME) {
            // If over max time, add only max talking time.
            talkingTimeInRelay = MAX_MY_TALK_TIME;
        } else {
            if (iceTime < 0) {
                // treat negative time as zero.
                iceTime = 0;
            }

            talkingTimeInRelay = iceTime;
        }
        mMyTalkTimeManager.addMyTalkingTimeInRelay(talkingTimeInRelay);
    }

    private void sendAnalyticsData(AnalyticsDataConnect dataConnect, AnalyticsDataNetwork dataNetwork, AnalyticsDataNetwork remoteDataNetwork) {
        LogCore.d(LOG_TAG, "sendAnalyticsData");
        mAnalyticsEvent.sendConnectEvent(dataConnect, dataNetwork, remoteDataNetwork);
    }

    private void invokeStatsForAnalytics(final MediaConnection connection) {
        // Stats arrive asynchronously; each report overwrites the connection's candidate types,
        // transport and round-trip time, so the values in place when CLOSED fires are from the
        // last report.
        if (!AnalyticsFactory.isAnyAnalyticsEnable()) {
            return;
        }
        connection.invokeStatsForAnalytics(new StatsObserver() {
            @Override
            public void onComplete(StatsReport[] reports) {
                if (reports == null) {
                    return;
                }
                if (LogCore.isDebugLogEnable()) {
                    LogCore.d(LOG_TAG, "StatsReport: length=" + reports.length);
                    for (int i = 0; i < reports.length; i++) {
                        LogCore.d(LOG_TAG, "  [" + i + "]:{ " + reports[i] + " },");
                    }
                }

                AnalyticsDataConnect dataConnect = connection.getAnalyticsDataConnect();
                StatsReportParser parser = StatsReportParser.parse(reports);
                StatsReportParser.CandidatePair activePair = parser.getActiveCandidatePair();
                if (activePair != null) {
                    dataConnect.setLocalCandidateType(activePair.localCandidateType);
                    dataConnect.setRemoteCandidateType(activePair.remoteCandidateType);
                    dataConnect.setTransportType(activePair.transportType);
                    dataConnect.setRtt(activePair.rtt);
                }
            }
        });
    }

    private static AnalyticsDataConnect getAnalyticsDataConnectFromConnection(
            BasePeerConnection connection) {
        // Analytics exist only for media connections we initiated; null here disables analytics
        // for answers and data connections.
        if (connection instanceof MediaConnection && connection.isInitiator()) {
            return ((MediaConnection) connection).getAnalyticsDataConnect();
        }
        return null;
    }

    private static AnalyticsDataNetwork getAnalyticsDataNetworkRemoteFromConnection(
            BasePeerConnection connection) {
        if (connection instanceof MediaConnection && connection.isInitiator()) {
            return ((MediaConnection) connection).getAnalyticsDataNetworkRemote();
        }
        return null;
    }

    // Static synchronized locks Peer.class, the same lock that initialize and
    // createPeerConnectionFactory use, so only one EglBase is ever created.
    static synchronized EglBase.Context getSharedEglBaseContext() {
        EglBase.Context eglBaseContext = sSharedEglBaseContext.get();
        if (eglBaseContext == null) {
            if (sSharedEglBase == null) {
                sSharedEglBase = EglBase.create();
            }
            eglBaseContext = sSharedEglBase.getEglBaseContext();
            sSharedEglBaseContext = new WeakReference<>(eglBaseContext);
        }
        return eglBaseContext;
    }

    // A connection counts as established when its ICE state is CONNECTED or COMPLETED; a null list
    // counts as none.
    private static boolean areAnyConnectionsEstablished(List<? extends BasePeerConnection>
            connetions) {
        if (connetions != null) {
            for (BasePeerConnection connetion : connetions) {
                PeerConnection.IceConnectionState iceConnectionState =
                        connetion.getIceConnectionState();
                if (iceConnectionState == PeerConnection.IceConnectionState.CONNECTED
                        || iceConnectionState == PeerConnection.IceConnectionState.COMPLETED) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean areAnyConnectionsEstablished(String peerId) {
        // Either a media or a data connection to the peer is enough for it to count as reachable.
        return areAnyConnectionsEstablished(mMediaConnectionMap.getConnections(peerId))
                || areAnyConnectionsEstablished(mDataConnectionMap.getConnections(peerId));
    }

    private void cancelDisconnectedMonitorOfConnectedRoom(String remotePeerId) {
        // Monitors are cancelled in every connected room, because the same peer can be monitored
        // separately per room.
        for (String roomId : getConnectedRoomIds()) {
            mPeerOnlineStateManager.cancelDisconnectedMonitor(roomId, remotePeerId);
        }
    }

    @Nullable
    private String getOnlineTalkRoomId() {
        // Returns the first connected room where our own state is ONLINE_TALK; setOnlineState sets
        // other rooms offline when one goes online, so normally at most one room matches.
        for (String roomId : getConnectedRoomIds()) {
            if (getMyOnlineState(roomId) == PeerOnlineState.ONLINE_TALK) {
                return roomId;
            }
        }
        return null;
    }

    private void showToastForCandiateTypeForDebug(@NonNull String remotePeerId,
            @NonNull AnalyticsDataConnect analyticsDataConnect) {
    }

}
