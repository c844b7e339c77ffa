/*
 * Wraps a Peer signaling and WebRTC object as the app's voice-talk API for one active group:
 * sign-in, groups and membership, online state, one-way calls, avatar sounds and invitation links.
 * Calls from the app are checked against the Peer set up in init and the groups it has joined,
 * then either go to Peer or go through request proxies. Peer and controller callbacks come back
 * here as the PeerEvents, data-connection and media-connection listener, and are turned into
 * ConnectionEventListener events. Delayed and main-thread work runs on a main-looper Handler, and
 * avatar-sound processing runs on a thread pool. Going ONLINE in a group makes it the active group
 * and connects the controllers and Navigator; going OFFLINE or leaving tears them down.
 */
package com.velnenor.anytimetalk.voice.peer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.core.AudioInterceptor;
import com.velnenor.anytimetalk.core.CallOption;
import com.velnenor.anytimetalk.core.ConnectOption;
import com.velnenor.anytimetalk.core.DataConnection;
import com.velnenor.anytimetalk.core.ExecutorUtils;
import com.velnenor.anytimetalk.core.FirebaseRTCClientFactory;
import com.velnenor.anytimetalk.core.MediaConnection;
import com.velnenor.anytimetalk.core.MediaConstraintSettings;
import com.velnenor.anytimetalk.core.Navigator;
import com.velnenor.anytimetalk.core.NetworkStateListener;
import com.velnenor.anytimetalk.core.NetworkType;
import com.velnenor.anytimetalk.core.Peer;
import com.velnenor.anytimetalk.core.PeerAccessIdReserveEvents;
import com.velnenor.anytimetalk.core.PeerError;
import com.velnenor.anytimetalk.core.PeerEvents;
import com.velnenor.anytimetalk.core.PeerFindUriEvents;
import com.velnenor.anytimetalk.core.PeerGenerateUriEvents;
import com.velnenor.anytimetalk.core.PeerGetOfflineMessageEvents;
import com.velnenor.anytimetalk.core.PeerOnlineState;
import com.velnenor.anytimetalk.core.PeerOption;
import com.velnenor.anytimetalk.core.RTCClient;
import com.velnenor.anytimetalk.voice.R;
import com.velnenor.anytimetalk.voice.app.CreateGroupCallback;
import com.velnenor.anytimetalk.voice.app.GetOfflineMessageCallback;
import com.velnenor.anytimetalk.voice.app.JoinGroupCallback;
import com.velnenor.anytimetalk.voice.app.LeaveGroupCallback;
import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.app.ProtectGroupCallback;
import com.velnenor.anytimetalk.voice.app.ReservedMemberEventCallback;
import com.velnenor.anytimetalk.voice.app.UrlEventCallback;
import com.velnenor.anytimetalk.voice.auth.firebase.FirebaseSignInCallback;
import com.velnenor.anytimetalk.voice.auth.firebase.FirebaseSignInStateCallback;
import com.velnenor.anytimetalk.voice.auth.firebase.FirebaseSignOutCallback;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSoundLabelBuilder;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSoundLabelParser;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSoundPlayer;
import com.velnenor.anytimetalk.voice.connection.ConnectionEventListener;
import com.velnenor.anytimetalk.voice.connection.data.DataConnectionController;
import com.velnenor.anytimetalk.voice.connection.data.LabelParser;
import com.velnenor.anytimetalk.voice.connection.data.ReceivedDataInfoManager;
import com.velnenor.anytimetalk.voice.connection.media.MediaConnectionController;
import com.velnenor.anytimetalk.voice.group.data.Group;
import com.velnenor.anytimetalk.voice.media.player.PlayOption;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayListener;
import com.velnenor.anytimetalk.voice.media.recorder.MyTalkRecorder;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.anytimetalk.voice.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.VideoTrack;

public class PeerManager implements PeerEvents, SignInRequestProxy.ManualSignInCallback,
        DataConnectionController.DataConnectionEventListener, GroupRequestProxy.PresetInfoListener,
        MediaConnectionController.MediaConnectionEventListener {

    private static final String LOG_TAG = PeerManager.class.getSimpleName();

    /**
     * Timeout for a start call.
     */
    private static final int START_CALL_TIMEOUT_MSEC = 15000;

    /**
     * Handler message ID for network state change from Peer library.
     */
    private static final int NETWORK_STATE_CHANGE_MSG = 1;

    /** This the wait time to report network state to application */
    private static final int NETWORK_STATE_CHANGED_DELAY_MSEC = 30000;

    /**
     * Handler message ID for a start call timeout.
     */
    private static final int START_CALL_TIMEOUT_MSG = 2;

    /**
     * Context
     */
    private final Context mContext;

    /**
     * Peer
     */
    private Peer mPeer;

    /**
     * My user id
     */
    private volatile String mMyUserId;

    /**
     * The active group's id
     */
    private String mActiveGroup;

    /**
     * Listener for connection event.
     */
    private ConnectionEventListener mConnectionEventListener;

    /**
     * Executor service
     */
    private final ThreadPoolExecutor mExecutor = ExecutorUtils.newCachedThreadPool();

    /**
     * Runs on the main looper, so debounced network changes and call timeouts reach the listener
     * and the media controller on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NETWORK_STATE_CHANGE_MSG:
                    // The listener is copied into a local because release and
                    // setConnectionEventListener can replace the field between the check and the
                    // call.
                    final ConnectionEventListener listener = mConnectionEventListener;
                    if (listener != null) {
                        Log.d(LOG_TAG, "handleMessage: network is changed");
                        NetworkType state = (NetworkType) msg.obj;
                        // A null state or UNKNOWN counts as offline and any other NetworkType
                        // counts as online. For example, WIFI gives true and UNKNOWN gives false.
                        boolean isOnline = state != null
                                && !state.equals(NetworkType.UNKNOWN);
                        listener.onNetworkStateChanged(isOnline);
                    } else {
                        Log.d(LOG_TAG, "mConnectionEventListener is null");
                    }
                    break;
                case START_CALL_TIMEOUT_MSG:
                    // Fires START_CALL_TIMEOUT_MSEC after a call is placed, closing outgoing
                    // connections still not opened. stopCallInner removes these messages so a
                    // stopped call is not touched again.
                    closeInitiatorAndNotOpenedMediaConnections();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Media controller
     */
    private MediaConnectionController mMediaConnectionController;

    /**
     * Data connection controller
     */
    private DataConnectionController mDataConnectionController;

    /**
     * Avatar sound player
     */
    private AvatarSoundPlayer mAvatarSoundPlayer;

    /**
     * Use when the call is initiated.
     */
    private MediaStream mMediaStream;

    /**
     * My talk recorder (only for debug)
     */
    private MyTalkRecorder mMyTalkRecorder;

    /**
     * Lock for the active group
     */
    private final Object mActiveGroupSyncObj = new Object();

    /**
     * Manager for received data information
     */
    private ReceivedDataInfoManager mReceivedDataInfoManager;

    /**
     * Debounces Peer network callbacks: any queued report is dropped and the newest is queued for
     * 30 s. For example, UNKNOWN at 0 s and then WIFI at 10 s produce one report, online, at 40 s.
     */
    private final NetworkStateListener mNetworkStateChangeListener = new NetworkStateListener() {
        @Override
        public void onNetworkStateChanged(NetworkType networkType) {
            Log.d(LOG_TAG, "onNetworkStateChanged:= " + networkType);
            if (mHandler.hasMessages(NETWORK_STATE_CHANGE_MSG)) {
                mHandler.removeMessages(NETWORK_STATE_CHANGE_MSG);
            }
            mHandler.sendMessageDelayed(
                    mHandler.obtainMessage(NETWORK_STATE_CHANGE_MSG, networkType),
                    NETWORK_STATE_CHANGED_DELAY_MSEC
            );
        }
    };


    /**
     * JSON keys for the preset avatar-sound message. sendAvatarSoundMessage writes these fields
     * and onMessageReceived reads them back.
     */
    private static final String MESSAGE_KEY_TYPE = "type";
    private static final String MESSAGE_KEY_LABEL = "label";
    private static final String MESSAGE_KEY_PRESET_INDEX = "presetIndex";
    private static final String MESSAGE_TYPE_PRESET_AVATAR_SOUND = "PresetAvatarSound";

    /**
     * Copied into PeerOption by updatePeerOption, which runs on each setter call and on every
     * connect.
     */
    private boolean mTurnOverTcpOnly;
    private boolean mRtcIceTransportPolicyRelay;

    /**
     * Only stores the context. init must run before any other method, because Peer, the
     * controllers and the players are created there.
     */
    public PeerManager(Context context) {
        mContext = context;
    }

    /***********************************
     * PeerEvent callback
     */

    @Override
    public void onDataConnectionConnected(@NonNull DataConnection dataConnection) {
        Log.d(LOG_TAG, "onDataConnectionConnected");
        // Relies on init having created the data controller; there is no null check here.
        mDataConnectionController.addReceivedDataConnection(dataConnection);
    }

    @Override
    public void onCallReceived(@NonNull MediaConnection mediaConnection) {
        Log.d(LOG_TAG, "onCallReceived");
        if (mMediaConnectionController != null) {
            // The connection is registered with the controller before answer(), so the controller
            // already tracks it when it opens. If the controller is missing, the incoming call is
            // left unanswered.
            mMediaConnectionController.addMediaConnection(mediaConnection);
            mediaConnection.answer();
        } else {
            Log.w(LOG_TAG, "onCallReceived: mMediaConnectionController is null");
        }
    }

    @Override
    public void onPeerDisconnected() {
        Log.d(LOG_TAG, "onPeerDisconnected");
    }

    @Override
    public void onPeerClosed() {
        Log.d(LOG_TAG, "onPeerClosed");
    }

    @Override
    public void onPeerError(@NonNull PeerError error) {
        Log.d(LOG_TAG, "onPeerError: type="
                + error.type + ", msg=" + error.message);
        handlePeerError(error);
    }

    @Override
    public void onPeerFound(@NonNull String groupId, @NonNull String peerId,
                            @NonNull PeerOnlineState onlineState) {
        Log.d(LOG_TAG, "onPeerFound: roomId=" + groupId + ", remotePeerId="
                + peerId + ", onlineState" + onlineState);
        // A peer newly seen in talk state gets its own outgoing call, but only while this side is
        // talking and no initiator connection to that peer already exists.
        if (onlineState == PeerOnlineState.ONLINE_TALK) {
            MediaStream mediaStream = mMediaStream;
            if (mediaStream != null
                    && mMediaConnectionController
                    .initiatorConnectionExistAndNotContain(peerId)) {
                startCall(peerId, mediaStream);
            }
        }

        final ConnectionEventListener listener = mConnectionEventListener;
        if (listener != null) {
            String displayName = mPeer.getDisplayName(groupId, peerId);
            // Without a display name or a supported state the peer is not reported, since UserInfo
            // needs both.
            if (displayName == null) {
                Log.w(LOG_TAG, "onPeerFound: display name is null.");
                return;
            }
            OnlineState user = convertOnlineState(onlineState);
            if (user == null) {
                return;
            }
            boolean isManager = mPeer.isRoomOwner(groupId, peerId);
            int guestId = mPeer.getGuestIdFromPeerId(groupId, peerId);
            UserInfo userInfo = new UserInfo(peerId, displayName, user, isManager, guestId);
            listener.onUserFound(groupId, userInfo);
        } else {
            Log.w(LOG_TAG, "onPeerFound: mConnectionEventListener is null");
        }
    }

    @Override
    public void onPeerChanged(@NonNull String groupId, @NonNull String peerId,
                              @NonNull PeerOnlineState onlineState) {
        Log.d(LOG_TAG, "onPeerChanged: roomId=" + groupId + ", remotePeerId="
                + peerId + ", onlineState" + onlineState);
        // A peer going OFFLINE has its data connection closed, and a peer coming online in talk
        // state is called as in onPeerFound.
        if (onlineState == PeerOnlineState.OFFLINE) {
            mDataConnectionController.closeDataConnection(peerId);
        } else if (onlineState == PeerOnlineState.ONLINE_TALK) {
            MediaStream mediaStream = mMediaStream;
            if (mediaStream != null
                    && mMediaConnectionController
                    .initiatorConnectionExistAndNotContain(peerId)) {
                startCall(peerId, mediaStream);
            }
        }

        final ConnectionEventListener listener = mConnectionEventListener;
        if (listener != null) {
            String displayName = mPeer.getDisplayName(groupId, peerId);
            if (displayName == null) {
                Log.w(LOG_TAG, "onPeerChanged: display name is null.");
                return;
            }
            OnlineState user = convertOnlineState(onlineState);
            if (user == null) {
                return;
            }
            boolean isManager = mPeer.isRoomOwner(groupId, peerId);
            int guestId = mPeer.getGuestIdFromPeerId(groupId, peerId);
            UserInfo userInfo = new UserInfo(peerId, displayName, user, isManager, guestId);
            listener.onOnlineStateChanged(groupId, userInfo);
        } else {
            Log.w(LOG_TAG, "onPeerChanged: mConnectionEventListener is null");
        }
    }

    @Override
    public void onPeerRemoved(@NonNull String groupId, @NonNull String peerId) {
        Log.d(LOG_TAG, "onPeerRemoved: roomId=" + groupId + ", remotePeerId=" + peerId);
        // The data connection is closed before the listener is told, so a departed peer leaves no
        // open channel behind.
        mDataConnectionController.closeDataConnection(peerId);
        final ConnectionEventListener listener = mConnectionEventListener;
        if (listener != null) {
            listener.onUserLeft(groupId, peerId);
        } else {
            Log.w(LOG_TAG, "onPeerRemoved: mConnectionEventListener is null");
        }
    }

    @Override
    public void onMessageReceived(@NonNull String remotePeerId, @NonNull String message) {
        Log.d(LOG_TAG, "onMessageReceived: remotePeerId="
                + remotePeerId + ", jsonString=" + message);
        // The expected message is an object with type, label and presetIndex. A missing key or
        // non-JSON text throws JSONException and is only logged, and other type values are
        // ignored.
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.getString(MESSAGE_KEY_TYPE).equals(MESSAGE_TYPE_PRESET_AVATAR_SOUND)) {
                onAvatarSoundMessageReceived(jsonObject.getString(MESSAGE_KEY_LABEL),
                        jsonObject.getInt(MESSAGE_KEY_PRESET_INDEX));
            }
        } catch (JSONException e) {
            Log.w(LOG_TAG, "onMessageReceived: invalid json");
        }

    }

    /**
     * Handles a preset avatar sound on the executor: it parses key label, type and sender from the
     * unique label, records the preset index as received data and then notifies the listener. Each
     * failed step logs and stops, so the listener hears nothing.
     */
    private void onAvatarSoundMessageReceived(final String uniqueLabel, final int presetIndex) {
        Log.d(LOG_TAG, "onAvatarSoundMessageReceived: uniqueLabel="
                + uniqueLabel + " presetIndex=" + presetIndex);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final ConnectionEventListener listener = mConnectionEventListener;
                if (listener == null) {
                    Log.w(LOG_TAG, "onAvatarSoundMessageReceived: mConnectionEventListener is null.");
                    return;
                }

                AvatarSoundLabelParser avatarSoundLabelParser
                        = AvatarSoundLabelParser.getInstance();

                String keyLabel = LabelParser.getKeyLabel(uniqueLabel);
                if (keyLabel == null) {
                    Log.w(LOG_TAG, "onAvatarSoundMessageReceived: keyLabel is null.");
                    return;
                }

                AvatarSound.Type type = avatarSoundLabelParser.parseSimpleLabel(uniqueLabel);
                if (type == null) {
                    Log.w(LOG_TAG, "onAvatarSoundMessageReceived: type is null.");
                    return;
                }

                String srcPeerId = LabelParser.getSrcPeerId(uniqueLabel);
                if (srcPeerId == null) {
                    Log.w(LOG_TAG, "onAvatarSoundMessageReceived: src peerId is null.");
                    return;
                }

                // Registration must succeed before the listener is told, so that a later
                // playReceivedSound call for this label finds data.
                if (!mAvatarSoundPlayer.registerReceivedData(keyLabel, type, presetIndex)) {
                    Log.w(LOG_TAG, "onAvatarSoundMessageReceived: data register failed.");
                    return;
                }

                // The event is only delivered while an active group exists and this side is not
                // OFFLINE in it.
                String groupId = getSyncedActiveGroup();
                if (groupId != null) {
                    AvatarSoundLabelBuilder.AdditionalInfo info
                            = avatarSoundLabelParser.parseAdditionalInfo(uniqueLabel);
                    listener.onAvatarSoundReceived(groupId, srcPeerId, type,
                            info.appExtra);
                }
            }
        });
    }

    @Override
    public void onSignalingServerConnectionChanged(boolean active) {
        Log.d(LOG_TAG, "onSignalingServerConnectionChanged: active=" + active);
    }

    @Override
    public void onExpiredAccessIdRemoved(@NonNull String roomName, @NonNull String accessId,
                                         int guestId) {
        Log.d(LOG_TAG, "onExpiredAccessIdRemoved: roomId=" + roomName + ", accessId="
                + accessId + ", guestId=" + guestId);
        final ConnectionEventListener listener = mConnectionEventListener;
        if (listener != null) {
            listener.onExpiredAccessIdRemoved(roomName, accessId, guestId);
        } else {
            Log.w(LOG_TAG, "onExpiredAccessIdRemoved: mConnectionEventListener is null");
        }
    }

    @Override
    public void onPeerJoined(String groupId) {
        Log.d(LOG_TAG, "onPeerJoined: roomId=" + groupId);
    }

    @Override
    public void onProtected(String groupId) {
        Log.d(LOG_TAG, "onProtected: roomId=" + groupId);
        final ConnectionEventListener listener = mConnectionEventListener;
        if (listener != null) {
            listener.onGroupProtected(groupId);
        } else {
            Log.w(LOG_TAG, "onProtected: mConnectionEventListener is null");
        }
    }

    @Override
    public void onUnprotected(String groupId) {
        Log.d(LOG_TAG, "onUnprotected: roomId=" + groupId);
        final ConnectionEventListener listener = mConnectionEventListener;
        if (listener != null) {
            listener.onGroupUnprotected(groupId);
        } else {
            Log.w(LOG_TAG, "onUnprotected: mConnectionEventListener is null");
        }
    }

    @Override
    public void onPeerSignedIn(@Nullable String peerId) {
        Log.d(LOG_TAG, "onPeerSignedIn: myPeerId=" + peerId);
        // Both sign-in paths store the id used later for own UserInfo, talking members and
        // avatar-sound labels. A null argument clears it.
        mMyUserId = peerId;
    }

    @Override
    public void onPeerManualSignedIn(@Nullable String myPeerId) {
        Log.d(LOG_TAG, "onPeerManualSignedIn: myPeerId=" + myPeerId);
        mMyUserId = myPeerId;
    }

    /******************
     * Media connection event callback
     */

    @Override
    public void onMyTalkStarted() {
        // Own talk start and stop events are tagged with the active group and are dropped when
        // there is no online active group.
        final ConnectionEventListener listener = mConnectionEventListener;
        if (listener != null) {
            String activeGroup = getSyncedActiveGroup();
            if (activeGroup != null) {
                listener.onMyTalkStarted(activeGroup);
            } else {
                Log.w(LOG_TAG, "onMyTalkStarted: activeGroup is null.");
            }
        }
    }

    @Override
    public void onMyTalkStopped() {
        final ConnectionEventListener listener = mConnectionEventListener;
        if (listener != null) {
            String activeGroup = getSyncedActiveGroup();
            if (activeGroup != null) {
                listener.onMyTalkStopped(activeGroup);
            } else {
                Log.w(LOG_TAG, "onMyTalkStopped: activeGroup is null.");
            }
        }
    }

    @Override
    public void onTalkStarted(@NonNull String userId) {
        final ConnectionEventListener listener = mConnectionEventListener;
        if (listener != null) {
            String activeGroup = getSyncedActiveGroup();
            if (activeGroup != null) {
                UserInfo userInfo = getUserInfo(activeGroup, userId);
                if (userInfo != null) {
                    //TODO group listされているユーザーのみか判断する必要はあるか
                    listener.onTalkStarted(activeGroup, userInfo);
                }
            } else {
                Log.w(LOG_TAG, "onTalkStarted: activeGroup is null.");
            }
        }
    }

    @Override
    public void onTalkStopped(@NonNull String userId) {
        final ConnectionEventListener listener = mConnectionEventListener;
        if (listener != null) {
            String activeGroup = getSyncedActiveGroup();
            if (activeGroup != null) {
                UserInfo userInfo = getUserInfo(activeGroup, userId);
                if (userInfo != null) {
                    //TODO group listされているユーザーのみか判断する必要はあるか
                    listener.onTalkStopped(activeGroup, userInfo);
                }
            } else {
                Log.w(LOG_TAG, "onTalkStopped: activeGroup is null.");
            }
        }
    }

    @Override
    public void onTalkError(@NonNull ConnectionEventListener.TalkErrorType type,
                            @Nullable String userId) {
        final ConnectionEventListener listener = mConnectionEventListener;
        if (listener != null) {
            String activeGroup = getSyncedActiveGroup();
            if (activeGroup != null) {
                // ALL_TARGET_USER_LOST has no single user, so it is reported with null. Other
                // error types need the user to resolve through getUserInfo, or nothing is sent.
                if (type == ConnectionEventListener.TalkErrorType.ALL_TARGET_USER_LOST) {
                    listener.onTalkError(activeGroup, type, null);
                } else {
                    UserInfo userInfo = getUserInfo(activeGroup, userId);
                    if (userInfo != null) {
                        //TODO group listされているユーザーのみか判断する必要はあるか
                        listener.onTalkError(activeGroup, type, userInfo);
                    }
                }
            } else {
                Log.w(LOG_TAG, "onTalkError: activeGroup is null.");
            }
        }
    }

    /*****************
     * DataConnection event callback
     */

    @Override
    public void onSentDataArrived(@NonNull DataConnectionController.DataType dataType,
                                  @NonNull String uniqueLabel) {
        Log.d(LOG_TAG, "onSentDataArrived: dataType="
                + dataType + ", uniqueLabel=" + uniqueLabel);
        // Only AVATAR_SOUND transfers are handled; other data types are ignored.
        switch (dataType) {
            case AVATAR_SOUND:
                onAvatarSoundDataArrived(uniqueLabel);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDataReceived(@NonNull DataConnectionController.DataType dataType,
                               @NonNull String uniqueLabel,
                               @NonNull byte[] data) {
        Log.d(LOG_TAG, "onDataReceived: dataType="
                + dataType + ", uniqueLabel=" + uniqueLabel);
        switch (dataType) {
            case AVATAR_SOUND:
                onAvatarSoundDataReceived(uniqueLabel, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPresetInfoProvided(int presetId) {
        Log.d(LOG_TAG, "onPresetInfoProvided: presetId=" + presetId);
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(mContext);
        String key = mContext.getString(R.string.pref_avatar_sound_preset_index);

        // The preference holds a 0-based index while the preset id is 1-based.
        sharedPreferences.edit().putInt(key, presetId - 1).apply();
    }

    @Override
    public void onPresetInfoReleased() {
        Log.d(LOG_TAG, "onPresetInfoReleased");
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(mContext);
        String key = mContext.getString(R.string.pref_avatar_sound_preset_index);
        // Removing the key leaves no preset index stored once the preset is released.
        sharedPreferences.edit().remove(key).apply();
    }

    /***********************
     * APIs
     */

    public void init() {
        // Sets up the audio interceptor before anything opens a connection, then builds the
        // controllers. The avatar player shares the data controller and received-data manager, and
        // Peer is created last with this manager as its event sink.
        Log.d(LOG_TAG, "init");
        AudioInterceptor.init(mContext);
        AudioInterceptor.disableOpenSLES();
        AudioInterceptor.enableAudioManualRecording(true);
        mMediaConnectionController = new MediaConnectionController(mContext,
                this);
        mDataConnectionController = new DataConnectionController(this);
        mReceivedDataInfoManager = new ReceivedDataInfoManager(mContext);
        mAvatarSoundPlayer = new AvatarSoundPlayer(mContext,
                mDataConnectionController, mReceivedDataInfoManager);
        mPeer = new Peer(mContext, this, new FirebaseRTCClientFactory());
        mPeer.setNetworkStateListener(mNetworkStateChangeListener);
    }

    /**
     * Undoes init: recording and the listener go first so no events reach the app during teardown,
     * then the controllers, Peer, player and executor. The controllers are dereferenced without
     * checks, so init must have run.
     */
    public void release() {
        Log.d(LOG_TAG, "release");
        setMyTalkRecordForDebug(false);
        AudioInterceptor.enableAudioManualRecording(false);
        mConnectionEventListener = null;
        mDataConnectionController.release();
        mReceivedDataInfoManager.release();
        mMediaConnectionController.release();
        if (mPeer != null) {
            mPeer.destroy();
            // Clearing mPeer makes validatePeerSetup fail from here on, so most APIs return false
            // or null after release.
            mPeer = null;
        }
        mAvatarSoundPlayer.release();
        mExecutor.shutdown();
    }

    /**
     * Always returns true. Passing null stops all listener events.
     */
    public boolean setConnectionEventListener(ConnectionEventListener listener) {
        Log.d(LOG_TAG, "setConnectionEventListener");
        mConnectionEventListener = listener;
        return true;
    }

    public void setEnableNoiseFilter(boolean enable) {
        AudioInterceptor.enableNoiseFilter(enable);
    }

    /**
     * Returns false only when Peer is not set up. The sign-in result arrives through the callback,
     * and this manager is passed as the manual sign-in callback that stores the user id.
     */
    public boolean syncSignIn(@NonNull FirebaseSignInStateCallback callback) {
        Log.d(LOG_TAG, "syncSignIn");
        if (!validatePeerSetup()) {
            return false;
        }
        SignInRequestProxy.syncSignIn(mPeer, callback, this);
        return true;
    }

    public boolean signIn(@NonNull String customToken, @NonNull FirebaseSignInCallback callback) {
        Log.d(LOG_TAG, "signIn");
        if (!validatePeerSetup()) {
            return false;
        }
        SignInRequestProxy.signIn(mPeer, customToken, callback, this);
        return true;
    }

    /**
     * The user id is cleared and received avatar sounds are deleted even when Peer is not set up.
     * The return value comes from SignOutRequestProxy and is false when Peer is missing.
     */
    public boolean signOut(boolean deleteAll, @NonNull FirebaseSignOutCallback callback) {
        Log.d(LOG_TAG, "signOut: isClearData=" + deleteAll);
        mMyUserId = null;
        boolean needSignIn = false;
        if (validatePeerSetup()) {
            needSignIn = SignOutRequestProxy.signOut(mPeer, deleteAll, callback);
        }
        mReceivedDataInfoManager.deleteReceivedAvatarSoundData(mContext);
        return needSignIn;
    }

    /**
     * Returns null before init or after release. Otherwise each joined room id is paired with the
     * room name from Peer, in Peer's order.
     */
    public List<Group> getGroups() {
        Log.d(LOG_TAG, "getGroups");
        if (!validatePeerSetup()) {
            return null;
        }
        List<Group> groupList = new ArrayList<Group>();
        for (String roomId : mPeer.getMyRooms()) {
            groupList.add(new Group(roomId, mPeer.getRoomName(roomId)));
        }
        return groupList;
    }

    public boolean createGroup(String groupName, String displayName,
                               @NonNull CreateGroupCallback callback) {
        Log.d(LOG_TAG, "createGroup: groupId=" + groupName + ", groupName=" + displayName);
        if (!validatePeerSetup()) {
            return false;
        }
        return GroupRequestProxy.createGroup(mPeer, groupName, displayName, callback);
    }

    /**
     * Returns false when Peer is not set up; otherwise it returns whatever the proxy returns for
     * the request. This manager is handed to the proxy together with the callback.
     */
    public boolean joinToGroup(String groupId, String displayName,
                               @NonNull JoinGroupCallback callback) {
        Log.d(LOG_TAG, "joinToGroup: groupId=" + groupId + ", displayName=" + displayName);
        if (!validatePeerSetup()) {
            return false;
        }
        return GroupRequestProxy.joinToGroup(mPeer, groupId, displayName, callback, this);
    }

    public boolean joinToGroup(Uri uri, String displayName,
                               @NonNull JoinGroupCallback callback) {
        Log.d(LOG_TAG, "joinToGroup: uri=" + uri + "displayName=" + displayName);
        if (!validatePeerSetup()) {
            return false;
        }
        return GroupRequestProxy.joinToGroup(mPeer, uri, displayName, callback, this);
    }

    /**
     * An ongoing call is stopped and the connections are torn down before the leave request, so
     * nothing stays open toward a group being left. The active group and received avatar sounds
     * are cleared only if the proxy accepts the request.
     */
    public boolean leaveGroup(String groupId, @NonNull LeaveGroupCallback callback) {
        Log.d(LOG_TAG, "leaveGroup: groupId=" + groupId);
        if (!validatePeerSetup() || !validateGroup(groupId)) {
            return false;
        }
        if (isMyTalkStarted()) {
            stopCallInner(groupId);
        }
        disconnect();
        boolean successful = GroupRequestProxy.leaveGroup(mPeer, groupId, callback, this);
        if (!successful) {
            return false;
        }
        if (groupId.equals(mActiveGroup)) {
            Log.d(LOG_TAG, "leaveGroup: leave from active group.");
            mReceivedDataInfoManager.deleteReceivedAvatarSoundData(mContext);
            mActiveGroup = null;
        }
        return true;
    }

    public boolean protectGroup(String groupId, @NonNull ProtectGroupCallback callback) {
        Log.d(LOG_TAG, "protectGroup: groupId=" + groupId);
        if (!validatePeerSetup() || !validateGroup(groupId)) {
            return false;
        }
        return GroupRequestProxy.protectGroup(mPeer, groupId, callback);
    }

    public boolean unprotectGroup(String groupId, @NonNull ProtectGroupCallback callback) {
        Log.d(LOG_TAG, "unprotectGroup: groupId=" + groupId);
        if (!validatePeerSetup() || !validateGroup(groupId)) {
            return false;
        }
        return GroupRequestProxy.unprotectGroup(mPeer, groupId, callback);
    }

    public boolean setOnlineState(String groupId, OnlineState onlineState) {
        Log.d(LOG_TAG, "setOnlineState: groupId=" + groupId + ", onlineState=" + onlineState);
        if (!validatePeerSetup() || !validateGroup(groupId)) {
            return false;
        }
        return setOnlineStateInner(groupId, onlineState);
    }

    /**
     * Returns true without calling Peer when the group is already in the requested state.
     * Unsupported states give false. For example, going ONLINE sets the active group and connects,
     * while going OFFLINE in the active group stops any call, disconnects and clears it.
     */
    private boolean setOnlineStateInner(String groupId, OnlineState onlineState) {
        OnlineState current = convertOnlineState(mPeer.getMyOnlineState(groupId));
        if (onlineState == current) {
            return true;
        }

        PeerOnlineState peerOnlineState = convertOnlineState(onlineState);
        if (peerOnlineState == null) {
            return false;
        }

        // Read before Peer's state changes, so the OFFLINE branch knows whether a call was in
        // progress and must be stopped.
        boolean started = isMyTalkStarted();
        Log.d(LOG_TAG, "isMyTalkStarted :" + started);
        mPeer.setOnlineState(groupId, peerOnlineState);
        notifyMyOnlineStateChanged(groupId, onlineState);

        if (peerOnlineState == PeerOnlineState.ONLINE_TALK) {
            // The active group and the connect or disconnect steps change together under the lock,
            // so getSyncedActiveGroup never sees a group without matching connections.
            synchronized (mActiveGroupSyncObj) {
                mActiveGroup = groupId;
                connect();
            }
        } else if (peerOnlineState == PeerOnlineState.OFFLINE) {
            synchronized (mActiveGroupSyncObj) {
                // Going OFFLINE in a group that is not the active one only changes the Peer state
                // and leaves the current connections alone.
                if (groupId.equals(mActiveGroup)) {
                    if (started) {
                        stopCallInner(groupId);
                    }
                    disconnect();
                    mActiveGroup = null;
                }
            }
        }
        return true;
    }

    public OnlineState getOnlineState(String groupId, String userId) {
        Log.d(LOG_TAG, "getOnlineState: groupId=" + groupId + ", userId" + userId);
        if (!validatePeerSetup() || !validateGroup(groupId)) {
            return null;
        }
        return convertOnlineState(mPeer.getOnlineState(groupId, userId));
    }

    public OnlineState getMyOnlineState(String groupId) {
        Log.d(LOG_TAG, "getMyOnlineState: groupId=" + groupId);
        if (!validatePeerSetup() || !validateGroup(groupId)) {
            return null;
        }
        return convertOnlineState(mPeer.getMyOnlineState(groupId));
    }


    /**
     * Returns null unless Peer is set up, the group is joined, the user is among the group's
     * peers, and both a display name and a supported state are known. Own id is not in the peer
     * list, so getMyUserInfo covers that case.
     */
    public UserInfo getUserInfo(String groupId, String userId) {
        Log.d(LOG_TAG, "getUserInfo: groupId=" + groupId + ", userId=" + userId);
        if (!validatePeerSetup() || !validateGroup(groupId)) {
            return null;
        }
        List<String> peerIds = mPeer.listAllPeers(groupId);
        if (peerIds.isEmpty() || !peerIds.contains(userId)) {
            Log.w(LOG_TAG, "getUserInfo: " + userId + " is not managed.");
            return null;
        }
        String displayName = mPeer.getDisplayName(groupId, userId);
        if (displayName == null) {
            Log.w(LOG_TAG, "getUserInfo: displayName is null.");
            return null;
        }
        OnlineState state = convertOnlineState(mPeer.getOnlineState(groupId, userId));
        if (state == null) {
            return null;
        }
        boolean isManager = mPeer.isRoomOwner(groupId, userId);
        int guestId = mPeer.getGuestIdFromPeerId(groupId, userId);
        return new UserInfo(userId, displayName, state, isManager, guestId);
    }

    public UserInfo getMyUserInfo(String groupId) {
        Log.d(LOG_TAG, "getMyUserInfo: groupId=" + groupId);
        if (!validatePeerSetup() || !validateGroup(groupId)) {
            return null;
        }
        // Requires a prior sign-in callback to have stored the id; before that, this returns null.
        String userId = mMyUserId;
        if (userId == null) {
            Log.w(LOG_TAG, "getMyUserInfo: mMyUserId is null.");
            return null;
        }

        String displayName = mPeer.getDisplayName(groupId, userId);
        if (displayName == null) {
            Log.w(LOG_TAG, "getMyUserInfo: displayName is null.");
            return null;
        }
        OnlineState state = convertOnlineState(mPeer.getMyOnlineState(groupId));
        if (state == null) {
            return null;
        }
        boolean isManager = mPeer.isRoomOwner(groupId, userId);
        int guestId = mPeer.getGuestIdFromPeerId(groupId, userId);
        return new UserInfo(userId, displayName, state, isManager, guestId);
    }

    /**
     * Peers lacking a display name or a supported state are left out rather than failing the whole
     * list. Own info, if available, is appended last.
     */
    public List<UserInfo> getGroupUsers(String groupId) {
        Log.d(LOG_TAG, "getGroupUsers: groupId=" + groupId);
        if (!validatePeerSetup() || !validateGroup(groupId)) {
            return null;
        }
        List<String> peerIds = mPeer.listAllPeers(groupId);
        List<UserInfo> userInfoList = new ArrayList<UserInfo>();
        for (String id : peerIds) {
            String displayName = mPeer.getDisplayName(groupId, id);
            if (displayName == null) {
                continue;
            }
            OnlineState state = convertOnlineState(mPeer.getOnlineState(groupId, id));
            if (state == null) {
                continue;
            }
            boolean isManager = mPeer.isRoomOwner(groupId, id);
            int guestId = mPeer.getGuestIdFromPeerId(groupId, id);
            userInfoList.add(new UserInfo(id, displayName, state, isManager, guestId));
        }

        if (mPeer.getMyRooms().contains(groupId)) {
            UserInfo userInfo = getMyUserInfo(groupId);
            if (userInfo != null) {
                userInfoList.add(userInfo);
            }
        }
        return userInfoList;
    }

    public String getApiVersion() {
        Log.d(LOG_TAG, "getApiVersion");
        if (!validatePeerSetup()) {
            return null;
        }
        return String.valueOf(mPeer.getApiVersion());
    }

    /**
     * Starts own talk by calling every peer in the group with a send-only audio stream. A peer
     * whose call returns null is skipped, the loop stops when the controller refuses a connection,
     * and the timeout is posted only if the last add succeeded. For example, with peers A and B
     * where A gives null and B is added, it returns true and posts the timeout.
     */
    public boolean startCall(String groupId, boolean isActiveSoundPlaying) {
        Log.d(LOG_TAG, "startCall");

        if (!validatePeerSetup() || !validateGroup(groupId)) {
            return false;
        }
        Log.d(LOG_TAG, "setEnableTalkingSound=" + isActiveSoundPlaying);
        mMediaConnectionController.setEnableTalkingSound(isActiveSoundPlaying);

        MediaConstraintSettings mediaConstraintSettings = new MediaConstraintSettings();
        mediaConstraintSettings.audioFlag = true;
        mediaConstraintSettings.videoFlag = false;
        // Navigator must have been initialized by connect, which happens when the group goes
        // ONLINE.
        mMediaStream = Navigator.getUserMedia(mediaConstraintSettings);
        if (mMediaStream == null) {
            Log.w(LOG_TAG, "startCall: mediaStream is null.");
            return false;
        }
        if (!mMediaStream.audioTracks.isEmpty()) {
            // Only the first audio track is enabled and any first video track is disabled,
            // matching the audio-only constraints.
            AudioTrack audioTrack = mMediaStream.audioTracks.get(0);
            audioTrack.setEnabled(true);
        }
        if (!mMediaStream.videoTracks.isEmpty()) {
            VideoTrack videoTrack = mMediaStream.videoTracks.get(0);
            videoTrack.setEnabled(false);
        }

        CallOption callOption = new CallOption();
        //disable to receive voice
        callOption.offerToReceiveAudio = false;
        //disable to receive video
        callOption.offerToReceiveVideo = false;

        boolean hasCalled = false;
        List<String> peerIds = mPeer.listAllPeers(groupId);
        for (String peerId : peerIds) {
            Log.d(LOG_TAG, "startCall: peerId=" + peerId);
            MediaConnection mediaConnection = mPeer.call(peerId, mMediaStream, callOption);
            // Not create connection if call is failed.
            if (mediaConnection == null) {
                continue;
            }
            hasCalled = mMediaConnectionController.addMediaConnection(mediaConnection);
            if (!hasCalled) {
                // If call attempt is failed, stop the loop.
                break;
            }
        }

        if (hasCalled) {
            mHandler.sendEmptyMessageDelayed(START_CALL_TIMEOUT_MSG, START_CALL_TIMEOUT_MSEC);
        }
        return hasCalled;
    }

    /**
     * Calls one peer that turned up while own talk is active, reusing the existing stream. Each
     * successful call posts another timeout, and stopCallInner removes all of them.
     */
    private void startCall(String userId, @NonNull MediaStream mediaStream) {
        Log.d(LOG_TAG, "startCall: peerId=" + userId);
        CallOption callOption = new CallOption();
        //disable to receive voice
        callOption.offerToReceiveAudio = false;
        //disable to receive video
        callOption.offerToReceiveVideo = false;

        MediaConnection mediaConnection = mPeer.call(userId, mediaStream, callOption);
        // Not create connection if call is failed.
        if (mediaConnection != null) {
            mMediaConnectionController.addMediaConnection(mediaConnection);
            mHandler.sendEmptyMessageDelayed(START_CALL_TIMEOUT_MSG, START_CALL_TIMEOUT_MSEC);
        }
    }

    public boolean stopCall(String groupId) {
        Log.d(LOG_TAG, "stopCall");
        if (!validatePeerSetup() || !validateGroup(groupId)) {
            return false;
        }
        stopCallInner(groupId);
        return true;
    }

    private void stopCallInner(String groupId) {
        // The pending timeout is removed first so it cannot fire on connections belonging to a
        // later call.
        mHandler.removeMessages(START_CALL_TIMEOUT_MSG);
        mMediaConnectionController.closeInitiatorMediaConnections();
        final ConnectionEventListener listener = mConnectionEventListener;
        if (listener != null) {
            listener.onMyTalkStopped(groupId);
        } else {
            Log.w(LOG_TAG, "stopCallInner: mConnectionEventListener is null");
        }
        // Clearing the stream stops onPeerFound and onPeerChanged from calling new peers.
        mMediaStream = null;
    }

    private void closeInitiatorAndNotOpenedMediaConnections() {
        mMediaConnectionController.closeInitiatorAndNotOpenedMediaConnections();
    }

    public List<String> getTalkingMembers(String groupId) {
        Log.d(LOG_TAG, "getTalkingMembers");
        if (!validatePeerSetup() || !validateGroup(groupId)) {
            return null;
        }
        return getTalkingMembersInner();
    }

    /**
     * Returns null without a stored user id or controller. Otherwise the controller builds the
     * list, with own id passed in.
     */
    private List<String> getTalkingMembersInner() {
        Log.d(LOG_TAG, "getTalkingMembersInner");
        String myUserId = mMyUserId;
        if (myUserId == null) {
            Log.w(LOG_TAG, "getTalkingMembers: mMyUserId is null.");
            return null;
        }
        if (mMediaConnectionController == null) {
            Log.w(LOG_TAG, "getTalkingMembers: mMediaConnectionController is null");
            return null;
        }
        return mMediaConnectionController.getPeerIdList(myUserId);
    }

    /**
     * The received-sound methods pass straight to the received-data manager and return its result.
     * They are not gated on Peer setup.
     */
    public boolean playReceivedSound(String uniqueLabel, PlayOption playOption,
                                     SoundPlayListener listener) {
        Log.d(LOG_TAG, "playReceivedSound: keyLabel=" + uniqueLabel);
        return mReceivedDataInfoManager.playReceivedSound(uniqueLabel, playOption, listener);
    }

    public boolean stopReceivedSound(String keyLabel) {
        Log.d(LOG_TAG, "stopReceivedSound: keyLabel=" + keyLabel);
        return mReceivedDataInfoManager.stopReceivedSound(keyLabel);
    }

    public boolean playReceivedSound(String userId, String type, PlayOption playOption,
                                     SoundPlayListener listener) {
        Log.d(LOG_TAG, "playReceivedSound: peerId=" + userId + ", type=" + type);
        return mReceivedDataInfoManager
                .playReceivedAvatarSound(userId, type, playOption, listener);
    }

    public boolean stopReceivedSound(String userId, String type) {
        Log.d(LOG_TAG, "stopReceivedSound: peerId=" + userId + ", type=" + type);
        return mReceivedDataInfoManager.stopReceivedSound(userId, type);
    }

    public boolean deleteReceivedData(String keyLabel) {
        Log.d(LOG_TAG, "deleteReceivedData");
        return mReceivedDataInfoManager.deleteReceivedData(keyLabel);
    }

    /**
     * Both this method and deleteReceivedAvatarSound call the same manager method, deleting all
     * received avatar-sound data.
     */
    public boolean deleteReceivedData() {
        Log.d(LOG_TAG, "deleteReceivedData");
        return mReceivedDataInfoManager.deleteReceivedAvatarSoundData(mContext);
    }

    public boolean deleteReceivedAvatarSound() {
        Log.d(LOG_TAG, "deleteReceivedAvatarSound");
        return mReceivedDataInfoManager.deleteReceivedAvatarSoundData(mContext);
    }

    /**
     * Plays the sound on this device only, with no setting or play option.
     */
    public boolean playAvatarSound(final AvatarSound.Type type, SoundPlayListener listener) {
        Log.d(LOG_TAG, "playAvatarSound: type=" + type);
        return mAvatarSoundPlayer.playInLocal(type, null, null, listener);
    }

    public boolean playAvatarSound(final AvatarSound.Type type, AvatarSound.SettingEx setting,
                                   PlayOption playOption, SoundPlayListener listener) {
        Log.d(LOG_TAG, "playAvatarSound: type=" + type + ", setting=" + setting);
        return mAvatarSoundPlayer.playInLocal(type, setting, playOption, listener);
    }

    public boolean stopAvatarSound(int playId) {
        Log.d(LOG_TAG, "stopAvatarSound: playerId=" + playId);
        return mAvatarSoundPlayer.stopInLocal(playId);
    }

    public boolean stopAvatarSound() {
        Log.d(LOG_TAG, "stopAvatarSound");
        return mAvatarSoundPlayer.stopInLocal();
    }

    /**
     * A null list means every peer in the group, and a single id is wrapped in a one-element list
     * used as a filter.
     */
    public String sendAvatarSound(String groupId, AvatarSound.Type type, String appExtra) {
        return sendAvatarSound(groupId, type, (List<String>) null, appExtra);
    }

    public String sendAvatarSound(String groupId, AvatarSound.Type type, String peerId,
                                  String appExtra) {
        return sendAvatarSound(groupId, type, Collections.singletonList(peerId), appExtra);
    }

    /**
     * Returns null before the group or sign-in checks pass. A preset setting is sent as a small
     * JSON message carrying its index; otherwise the sound data is pushed over data connections.
     * Either way the returned key label identifies the send.
     */
    public String sendAvatarSound(String groupId, AvatarSound.Type type, List<String> peerIdList,
                                  String appExtra) {
        Log.d(LOG_TAG, "sendAvatarSound: groupId=" + groupId + ", type="
                + type + ", extra=" + appExtra);
        if (!validatePeerSetup() || !validateGroup(groupId)) {
            return null;
        }
        String srcPeerId = mMyUserId;
        if (srcPeerId == null) {
            Log.w(LOG_TAG, "sendAvatarSound: mMyUserId is null.");
            return null;
        }
        AvatarSound.SettingEx setting = AvatarSound.getSetting(mContext, type);
        if (setting != null && setting.isPreset()) {
            return sendAvatarSoundMessage(groupId, type, peerIdList, appExtra, srcPeerId,
                    setting.getPresetIndex());
        } else {
            return sendAvatarSoundData(groupId, type, peerIdList, appExtra, srcPeerId);
        }
    }

    /**
     * The key label combines type, uptime in milliseconds and the sender id. Each target peer then
     * gets a unique label from that key, its own id, an empty extension and appExtra. Peers
     * outside the filter or OFFLINE are skipped, and the key label is returned even when no
     * message went out.
     */
    private String sendAvatarSoundMessage(String groupId, AvatarSound.Type type,
                                          List<String> peerIdList, String appExtra,
                                          String srcPeerId, int presetIndex) {
        String currentTime = String.valueOf(SystemClock.uptimeMillis());
        AvatarSoundLabelBuilder labelBuilder = AvatarSoundLabelBuilder.getInstance();
        String keyLabel = labelBuilder.buildKeyLabel(type, currentTime, srcPeerId);
        List<String> peerIds = mPeer.listAllPeers(groupId);
        for (String destPeerId : peerIds) {
            if (peerIdList != null && !peerIdList.contains(destPeerId)) {
                continue;
            }
            PeerOnlineState onlineState = mPeer.getOnlineState(groupId, destPeerId);
            if (onlineState == PeerOnlineState.OFFLINE) {
                continue;
            }
            AvatarSoundLabelBuilder.AdditionalInfo info
                    = new AvatarSoundLabelBuilder.AdditionalInfo(appExtra);
            String uniqueLabel = labelBuilder.buildUniqueLabel(keyLabel, destPeerId, "", info);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(MESSAGE_KEY_TYPE, MESSAGE_TYPE_PRESET_AVATAR_SOUND);
                jsonObject.put(MESSAGE_KEY_LABEL, uniqueLabel);
                jsonObject.put(MESSAGE_KEY_PRESET_INDEX, presetIndex);
                // The receiver's onMessageReceived parses this JSON, and its label carries the
                // sender and type used there.
                mPeer.sendMessage(destPeerId, jsonObject.toString());
            } catch (JSONException e) {
                Log.w(LOG_TAG, "sendAvatarSoundMessage: Send to " + destPeerId + " is failed.");
            }
        }
        return keyLabel;
    }

    /**
     * Opens one data connection per online target, labeled with the key label, target id, file
     * extension and appExtra. It then asks the avatar player to send the sound over them. Returns
     * the key label only if playInRemote accepts the list, which may be empty.
     */
    private String sendAvatarSoundData(String groupId, AvatarSound.Type type, List<String> peerIdList,
                                       String appExtra, String srcPeerId) {
        String currentTime = String.valueOf(SystemClock.uptimeMillis());
        AvatarSoundLabelBuilder labelBuilder = AvatarSoundLabelBuilder.getInstance();
        String keyLabel = labelBuilder.buildKeyLabel(type, currentTime, srcPeerId);
        String extension = AvatarSound.getFileExtension(mContext, type);
        List<DataConnection> dataChannelList = new ArrayList<DataConnection>();
        List<String> peerIds = mPeer.listAllPeers(groupId);
        for (String destPeerId : peerIds) {
            if (peerIdList != null && !peerIdList.contains(destPeerId)) {
                continue;
            }
            PeerOnlineState onlineState = mPeer.getOnlineState(groupId, destPeerId);
            if (onlineState == PeerOnlineState.OFFLINE) {
                continue;
            }
            ConnectOption option = new ConnectOption();
            AvatarSoundLabelBuilder.AdditionalInfo info
                    = new AvatarSoundLabelBuilder.AdditionalInfo(appExtra);
            option.label = labelBuilder.buildUniqueLabel(keyLabel, destPeerId, extension, info);
            // Only the ONLINE sound type is marked skippable in the connect option.
            option.skippable = type.equals(AvatarSound.Type.ONLINE);
            DataConnection dataConnection = mPeer.connect(destPeerId, option);
            if (dataConnection != null) {
                dataChannelList.add(dataConnection);
            } else {
                Log.w(LOG_TAG, "sendAvatarSoundData: Connection to "
                        + destPeerId + " is failed.");
            }
        }

        if (mAvatarSoundPlayer.playInRemote(type, keyLabel, dataChannelList)) {
            return keyLabel;
        } else {
            return null;
        }
    }

    public boolean isAvatarSoundExist(String srcPeerId, String type) {
        return mReceivedDataInfoManager.isDataExist(srcPeerId, type);
    }

    public int getAvatarSoundPresetSize() {
        // The preset count is the length of the avatar_sound_array_good string array.
        return mContext.getResources().getStringArray(R.array.avatar_sound_array_good).length;
    }

    public void startAudioRecording() {
        AudioInterceptor.startAudioManualRecording();
    }

    public void setSpeakerMute(boolean mute) {
        AudioInterceptor.setSpeakerMute(mute);
    }

    public void sendOfflineMessage(String firebaseUserId, String signalingData) {
        mPeer.sendOfflineMessage(firebaseUserId, signalingData);
    }

    public void getOfflineMessage(@NonNull String firebaseUserId,
                                  @NonNull final GetOfflineMessageCallback callback) {
        // With no Peer the callback still fires, with UNKNOWN_ERROR and null data.
        if (!validatePeerSetup()) {
            callback.onResult(GetOfflineMessageCallback.ResultType.UNKNOWN_ERROR, null);
            return;
        }
        PeerGetOfflineMessageEvents events = new PeerGetOfflineMessageEvents() {
            @Override
            public void onPeerGetOfflineMessage(@NonNull String signalingData) {
                callback.onResult(GetOfflineMessageCallback.ResultType.SUCCEEDED, signalingData);
            }

            @Override
            public void onPeerError(@NonNull PeerError error) {
                GetOfflineMessageCallback.ResultType result;
                // Only NETWORK_UNAVAILABLE gets its own result; every other Peer error becomes
                // UNKNOWN_ERROR.
                switch (error.type) {
                    case NETWORK_UNAVAILABLE:
                        result = GetOfflineMessageCallback.ResultType.NETWORK_UNAVAILABLE;
                        break;
                    default:
                        result = GetOfflineMessageCallback.ResultType.UNKNOWN_ERROR;
                        break;
                }
                callback.onResult(result, null);
            }
        };
        mPeer.getOfflineMessage(firebaseUserId, events);
    }

    public void createRoomInvitationUri(final String host, final String invitePath,
                                        final String groupName,
                                        final UrlEventCallback urlEventCallback) {

        // Only the single-Uri callback is forwarded as success; the map form is ignored.
        mPeer.createRoomInvitationUri(host, invitePath, groupName,
                new PeerGenerateUriEvents() {
                    @Override
                    public void onUriCreated(@NonNull Uri uri) {
                        urlEventCallback.onSuccess(UrlEventCallback.ResultType.CREATE_URL_SUCCEEDED,
                                uri);

                    }

                    @Override
                    public void onUriCreated(@NonNull Map<String, Uri> uris) {
                        // do nothing
                    }

                    @Override
                    public void onPeerError(@NonNull PeerError error) {
                        if (urlEventCallback != null) {
                            urlEventCallback.onError(UrlEventCallback.ResultType.UNKNOWN_ERROR);
                        }
                    }
                }
        );
    }

    /**
     * Builds a messaging link in two steps: reserve an access id for the group, then build a
     * dynamic link from the returned ids in the reservation callback. This form reserves without a
     * guest id and passes no package list.
     */
    public void createMessagingUrl(@NonNull final String host,
                                   @NonNull final String invitePath,
                                          @NonNull final String groupName,
                                          final long introductionLimit,
                                          final UrlEventCallback urlEventCallback) {
        final PeerAccessIdReserveEvents removeEvents = createEventsForCreateMessagingUrl(
                host, invitePath, null, introductionLimit,
                urlEventCallback);
        mPeer.requestAccessIdReserve(groupName, removeEvents);
    }

    /**
     * Same as the first form but reserves for the given guest id. It still passes no package list.
     */
    public void createMessagingUrl(@NonNull final String host,
                                   @NonNull final String invitePath,
                                          @NonNull final String groupName, final int guestId,
                                          final long introductionLimit,
                                          final UrlEventCallback urlEventCallback) {
        final PeerAccessIdReserveEvents removeEvents = createEventsForCreateMessagingUrl(
                host, invitePath, null, introductionLimit,
                urlEventCallback);
        mPeer.requestAccessIdReserve(groupName, guestId, removeEvents);
    }

    /**
     * Reserves for the given guest id and passes the package list on to link creation.
     */
    public void createMessagingUrl(@NonNull final String host,
                                   @NonNull final String invitePath,
                                          @NonNull final String groupName, final int guestId,
                                          @NonNull final List<String> packages,
                                          final long introductionLimit,
                                          final UrlEventCallback urlEventCallback) {
        final PeerAccessIdReserveEvents removeEvents = createEventsForCreateMessagingUrl(
                host, invitePath, packages, introductionLimit,
                urlEventCallback);
        mPeer.requestAccessIdReserve(groupName, guestId, removeEvents);
    }

    /**
     * The reservation success callback hands the group name and guest id on to
     * createDynamicLinkUri. Reservation errors are mapped to URL results, and unknown types become
     * UNKNOWN_ERROR. Access-id removal is not expected here.
     */
    private PeerAccessIdReserveEvents createEventsForCreateMessagingUrl(
            @NonNull final String host,
            @NonNull final String invitePath,
            @Nullable final List<String> packages,
            final long introductionLimit,
            final UrlEventCallback urlEventCallback) {
        return new PeerAccessIdReserveEvents() {

            @Override
            public void onAccessIdReserved(@NonNull String groupName, @NonNull String guestId) {
                Log.d(LOG_TAG, "onAccessIdReserved");
                createDynamicLinkUri(host, invitePath, groupName, guestId, packages,
                        introductionLimit, urlEventCallback);
            }

            @Override
            public void onPeerError(@NonNull PeerError error) {
                UrlEventCallback.ResultType result;
                switch (error.type) {
                    case NETWORK_UNAVAILABLE:
                        result = UrlEventCallback.ResultType.NETWORK_UNAVAILABLE;
                        break;
                    case RESERVE_FAILED:
                        result = UrlEventCallback.ResultType.RESERVE_FAILED;
                        break;
                    case INVALID_FORMAT:
                        result = UrlEventCallback.ResultType.INVALID_FORMAT;
                        break;
                    case INVALID_GUEST_ID:
                        result = UrlEventCallback.ResultType.INVALID_GUEST_ID;
                        break;
                    default:
                        result = UrlEventCallback.ResultType.UNKNOWN_ERROR;
                        break;
                }
                urlEventCallback.onError(result);
            }

            @Override
            public void onAccessIdRemoved(@NonNull String roomId, @NonNull String accessId) {
                // do nothing
            }
        };
    }

    private void createDynamicLinkUri(@NonNull String host,
                                      @NonNull String invitePath,
                                      @NonNull String groupId,
                                      @NonNull String guestId,
                                      @Nullable List<String> packages,
                                      long introductionLimit,
                                      final UrlEventCallback urlEventCallback) {
        // Both Uri forms, single and map, are reported as CREATE_URL_SUCCEEDED; any error becomes
        // UNKNOWN_ERROR.
        PeerGenerateUriEvents createDynamicLinkEvents = new PeerGenerateUriEvents() {
            @Override
            public void onPeerError(@NonNull PeerError error) {
                if (urlEventCallback != null) {
                    urlEventCallback.onError(UrlEventCallback.ResultType.UNKNOWN_ERROR);
                }
            }

            @Override
            public void onUriCreated(@NonNull Uri uri) {
                if (urlEventCallback != null) {
                    urlEventCallback.onSuccess(UrlEventCallback.ResultType.CREATE_URL_SUCCEEDED,
                            uri);
                }
            }

            @Override
            public void onUriCreated(@NonNull Map<String, Uri> uris) {
                if (urlEventCallback != null) {
                    urlEventCallback.onSuccess(UrlEventCallback.ResultType.CREATE_URL_SUCCEEDED,
                            uris);
                }
            }
        };
        mPeer.createDynamicLinkUri(host, invitePath, groupId, guestId, packages,
                introductionLimit, createDynamicLinkEvents);
    }

    /**
     * Reads a deep link from the intent. An expired link maps to URL_EXPIRED and any other error
     * to UNKNOWN_ERROR.
     */
    public void getMessagingUrl(Intent intent, final UrlEventCallback urlEventCallback) {
        mPeer.getDeepLinkUri(intent, new PeerFindUriEvents() {
            @Override
            public void onUriFound(Uri uri) {
                if (urlEventCallback != null) {
                    urlEventCallback.onSuccess(UrlEventCallback.ResultType.GET_URL_SUCCEEDED,
                            uri);
                }
            }

            @Override
            public void onPeerError(@NonNull PeerError error) {
                if (urlEventCallback != null) {
                    switch (error.type) {
                        case LINK_EXPIRED:
                            urlEventCallback.onError(UrlEventCallback.ResultType.URL_EXPIRED);
                            break;
                        default:
                            urlEventCallback
                                    .onError(UrlEventCallback.ResultType.UNKNOWN_ERROR);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Success is reported from onAccessIdRemoved, because the request removes a reserved access
     * id; the reserve callback is not expected.
     */
    public void cancelInvite(final String groupId, final String guestId,
                             final ReservedMemberEventCallback callback) {
        Log.d(LOG_TAG, "cancelInvite");
        mPeer.requestRemoveReservedAccessId(groupId, guestId, new PeerAccessIdReserveEvents() {
            @Override
            public void onAccessIdReserved(@NonNull String roomId, @NonNull String accessId) {
                // do nothing
            }

            @Override
            public void onAccessIdRemoved(@NonNull String roomId, @NonNull String accessId) {
                callback.onResult(ReservedMemberEventCallback.ResultType
                        .CANCEL_INVITE_SUCCEEDED);
            }

            @Override
            public void onPeerError(@NonNull PeerError error) {
                ReservedMemberEventCallback.ResultType result;
                switch (error.type) {
                    case NETWORK_UNAVAILABLE:
                        result = ReservedMemberEventCallback.ResultType.NETWORK_UNAVAILABLE;
                        break;
                    case INVALID_FORMAT:
                        result = ReservedMemberEventCallback.ResultType.INVALID_FORMAT;
                        break;
                    default:
                        result = ReservedMemberEventCallback.ResultType.UNKNOWN_ERROR;
                        break;
                }
                callback.onResult(result);
            }
        });
    }

    /**
     * Uses the same proxy leave call with a link instead of a group id. Unlike leaveGroup, it does
     * no setup or membership checks and does not touch calls or connections.
     */
    public boolean cancelJoin(final Uri uri, final String displayName,
                              final LeaveGroupCallback callback) {
        Log.d(LOG_TAG, "cancelJoin");
        return GroupRequestProxy.leaveGroup(mPeer, uri, displayName, callback, this);
    }

    public void kickOutMemberFromRoom(String groupId, String userId) {
        Log.d(LOG_TAG, "kickOutMemberFromRoom");
        mPeer.removePeerUser(groupId, userId);
    }

    public UrlEventCallback.ResultType isValidUri(Uri uri, String groupName) {
        Log.d(LOG_TAG, "isValidUri");
        UrlEventCallback.ResultType result;
        switch (mPeer.isValidUri(uri, groupName)) {
            // Any type not listed maps to VALID_URL.
            case INVALID_ROOM_ID:
                result = UrlEventCallback.ResultType.INVALID_GROUP_ID;
                break;
            case INVALID_FORMAT:
                result = UrlEventCallback.ResultType.INVALID_FORMAT;
                break;
            case UNSUPPORTED_API_VERSION:
                result = UrlEventCallback.ResultType.UNSUPPORTED_API_VERSION;
                break;
            default:
                result = UrlEventCallback.ResultType.VALID_URL;
                break;
        }
        return result;
    }

    public boolean isProtectedRoom(String groupName) {
        return mPeer.isMembersDetermined(groupName);
    }

    public List<String> getReservedAccessIds(String groupName) {
        Log.d(LOG_TAG, "getReservedAccessIds");
        return mPeer.getReservedAccessIds(groupName);
    }

    public int getGuestIdFromReservedAccessId(@NonNull String roomName,
                                                     @NonNull String accessId) {
        Log.d(LOG_TAG, "getGuestIdFromReservedAccessId");
        return mPeer.getGuestIdFromReservedAccessId(roomName, accessId);
    }

    /**
     * When enabled, the recorder is created once and attached as the interceptor listener. When
     * disabled, it is detached before release, so the interceptor no longer refers to a recorder
     * being released.
     */
    public void setMyTalkRecordForDebug(boolean enable) {
        if (enable) {
            if (mMyTalkRecorder == null) {
                mMyTalkRecorder = new MyTalkRecorder(mContext);
            }
            AudioInterceptor.setListener(mMyTalkRecorder, null);
        } else {
            AudioInterceptor.setListener(null, null);
            if (mMyTalkRecorder != null) {
                mMyTalkRecorder.release();
                mMyTalkRecorder = null;
            }
        }
    }

    /**
     * May create a recorder just to list files. That recorder is not attached, so no recording
     * starts.
     */
    @Nullable
    public File[] getMyTalkRecordedFilesForDebug() {
        if (mMyTalkRecorder == null) {
            mMyTalkRecorder = new MyTalkRecorder(mContext);
        }
        return mMyTalkRecorder.getRecordedFiles();
    }

    /**
     * Returns the active group only while own state there is not OFFLINE; otherwise it returns
     * null. The read happens under the same lock that setOnlineStateInner holds while changing the
     * group.
     */
    public String getSyncedActiveGroup() {
        synchronized (mActiveGroupSyncObj) {
            if (mActiveGroup != null && getMyOnlineState(mActiveGroup) != OnlineState.OFFLINE) {
                return mActiveGroup;
            }
        }
        return null;
    }

    /**
     * The option is pushed to Peer at once and again on each connect. Peer must already exist.
     */
    public void setTurnOverTcpOnly(boolean turnOverTcpOnly) {
        mTurnOverTcpOnly = turnOverTcpOnly;
        updatePeerOption();
    }

    public void setRtcIceTransportPolicyRelay(boolean relay) {
        mRtcIceTransportPolicyRelay = relay;
        updatePeerOption();
    }

    /**
     * Does nothing unless a listener is set. The first group of errors is dropped because the app
     * learns of them elsewhere, and the rest map to listener error types. Group-bound errors carry
     * the current active group, while token and abnormal-change errors carry null.
     */
    private void handlePeerError(PeerError error) {
        final ConnectionEventListener listener = mConnectionEventListener;
        if (listener != null) {
            switch (error.type) {
                case GOOGLE_PLAY_SERVICES_ERROR:
                case SIGN_IN_INVALID_ACCOUNT:
                case SIGN_IN_UNEXPECTED:
                case SIGN_IN_REDUNDANT:
                case NOT_SIGN_IN:
                case NOT_JOIN:
                case ROOM_ALREADY_EXISTS:
                case ROOM_PROTECTED:
                case ROOM_OVER_LIMIT:
                case ROOM_MEMBER_OVER_LIMIT:
                case CREATE_ROOM_FAILED:
                case JOIN_FAILED:
                case PROTECT_FAILED:
                case LEAVE_FAILED:
                case SIGN_OUT_FAILED:
                case SIGN_OUT_NEED_SIGN_IN:
                    // Not notified to the listener
                    break;
                case INVALID_ROOM_ID:
                    listener.onError(getSyncedActiveGroup(),
                            ConnectionEventListener.ErrorType.INVALID_GROUP_ID);
                    break;
                case SIGN_IN_INVALID_TOKEN:
                    listener
                            .onError(null, ConnectionEventListener.ErrorType.TOKEN_EXPIRED);
                    break;
                case REMOVED_FROM_ROOM:
                    // Captured first because going OFFLINE clears mActiveGroup. After the
                    // teardown, own removal is reported through onPeerRemoved so the app sees
                    // itself leave that group.
                    String activeGroup = mActiveGroup;
                    setOnlineStateInner(activeGroup, OnlineState.OFFLINE);
                    String myUserId = mMyUserId;
                    if (myUserId != null) {
                        onPeerRemoved(activeGroup, myUserId);
                    } else {
                        Log.w(LOG_TAG, "handlePeerError(REMOVED_FROM_ROOM): mMyUserId is null.");
                    }
                    break;
                case ABNORMAL_ROOM_CHANGE:
                    listener
                            .onError(null, ConnectionEventListener.ErrorType.ABNORMAL_GROUP_CHANGE);
                    break;
                default:
                    listener.onError(getSyncedActiveGroup(),
                            ConnectionEventListener.ErrorType.UNKNOWN_ERROR);
            }
        } else {
            Log.w(LOG_TAG, "handlePeerError: mConnectionEventListener is null");
        }
    }

    /***********************
     * Private method
     */
    private void updatePeerOption() {
        // A fresh option each time: two fixed ICE servers and one room at most. Relay-only ICE is
        // set only when requested; otherwise the PeerOption default stays.
        Log.d(LOG_TAG, "updatePeerOption");
        PeerOption peerOption = new PeerOption();
        peerOption.iceServers = new ArrayList<>();
        peerOption.iceServers.add(RTCClient.ICE_SERVER_PRIMARY);
        peerOption.iceServers.add(RTCClient.ICE_SERVER_SECONDARY);
        peerOption.maxRooms = 1;
        peerOption.turnOverTcpOnly = mTurnOverTcpOnly;
        if (mRtcIceTransportPolicyRelay) {
            peerOption.iceTransportsType = PeerConnection.IceTransportsType.RELAY;
        }
        mPeer.setPeerOption(peerOption);
    }

    /**
     * Connects peer.
     */
    private void connect() {
        // Options go to Peer before the controllers start. Navigator is bound to Peer last, which
        // later lets startCall get a stream.
        Log.d(LOG_TAG, "connect");
        updatePeerOption();
        mMediaConnectionController.init();
        mDataConnectionController.init();
        Navigator.initialize(mPeer);
    }

    /**
     * Disconnects peer.
     */
    private void disconnect() {
        // Reverses connect: Navigator is released first, then the controllers reset and Peer
        // disconnects.
        Log.d(LOG_TAG, "disconnect");
        Navigator.terminate();
        mDataConnectionController.reset();
        mMediaConnectionController.reset();
        mPeer.disconnect();
    }

    /**
     * Runs on the callback thread. It tells the app that a sent sound reached its target,
     * identified by type and key label, and does so only while an active online group exists.
     */
    private void onAvatarSoundDataArrived(String uniqueLabel) {
        Log.d(LOG_TAG, "onAvatarSoundDataArrived: uniqueLabel=" + uniqueLabel);
        final ConnectionEventListener listener = mConnectionEventListener;
        if (listener == null) {
            Log.w(LOG_TAG, "onAvatarSoundDataArrived: mConnectionEventListener is null.");
            return;
        }

        AvatarSound.Type type = AvatarSoundLabelParser.getInstance().parseSimpleLabel(uniqueLabel);
        if (type == null) {
            Log.w(LOG_TAG, "onAvatarSoundDataArrived: type is null.");
            return;
        }

        String keyLabel = AvatarSoundLabelParser.getKeyLabel(uniqueLabel);
        if (keyLabel == null) {
            Log.w(LOG_TAG, "onAvatarSoundDataArrived: keyLabel is null.");
            return;
        }

        String groupId = getSyncedActiveGroup();
        if (groupId != null) {
            listener.onAvatarSoundArrived(groupId, type, keyLabel);
        }
    }

    /**
     * The byte-data counterpart of onAvatarSoundMessageReceived. It runs on the executor, parses
     * the label, stores the data with the format from the label, and notifies only after storage
     * succeeds.
     */
    private void onAvatarSoundDataReceived(final String uniqueLabel, final byte[] data) {
        Log.d(LOG_TAG, "onAvatarSoundDataReceived: uniqueLabel=" + uniqueLabel);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final ConnectionEventListener listener = mConnectionEventListener;
                if (listener == null) {
                    Log.w(LOG_TAG, "onAvatarSoundDataReceived: mConnectionEventListener is null.");
                    return;
                }

                AvatarSoundLabelParser avatarSoundLabelParser
                        = AvatarSoundLabelParser.getInstance();

                String keyLabel = LabelParser.getKeyLabel(uniqueLabel);
                if (keyLabel == null) {
                    Log.w(LOG_TAG, "onAvatarSoundDataReceived: keyLabel is null.");
                    return;
                }

                AvatarSound.Type type = avatarSoundLabelParser.parseSimpleLabel(uniqueLabel);
                if (type == null) {
                    Log.w(LOG_TAG, "onAvatarSoundDataReceived: type is null.");
                    return;
                }

                String srcPeerId = LabelParser.getSrcPeerId(uniqueLabel);
                if (srcPeerId == null) {
                    Log.w(LOG_TAG, "onAvatarSoundDataReceived: src peerId is null.");
                    return;
                }

                String dataFormat = avatarSoundLabelParser.parseDataFormat(uniqueLabel);
                if (!mAvatarSoundPlayer.registerReceivedData(keyLabel, data, dataFormat)) {
                    Log.w(LOG_TAG, "onAvatarSoundDataReceived: data register failed.");
                    return;
                }

                String groupId = getSyncedActiveGroup();
                if (groupId != null) {
                    AvatarSoundLabelBuilder.AdditionalInfo info
                            = avatarSoundLabelParser.parseAdditionalInfo(uniqueLabel);
                    listener.onAvatarSoundReceived(groupId, srcPeerId, type,
                            info.appExtra);
                }
            }
        });
    }

    /**
     * Delivered on the executor, so the caller does not wait for the app. The listener is read
     * again inside the task because it may have been cleared in the meantime.
     */
    private void notifyMyOnlineStateChanged(final String groupId, final OnlineState onlineState) {
        Log.d(LOG_TAG, "notifyMyOnlineStateChanged: groupId=" + groupId
                + ", onlineState" + onlineState);
        if (mConnectionEventListener != null) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final ConnectionEventListener listener = mConnectionEventListener;
                    if (listener != null) {
                        listener.onMyOnlineStateChanged(groupId, onlineState);
                    } else {
                        Log.w(LOG_TAG,
                                "notifyMyOnlineStateChanged: mConnectionEventListener is null");
                    }
                }
            });
        } else {
            Log.w(LOG_TAG, "notifyMyOnlineStateChanged: mConnectionEventListener is null");
        }
    }


    /*****************
     * Helper
     */
    private boolean validateGroup(String groupId) {
        // A group is valid only if it is among the rooms this side has joined.
        boolean hasRoom = mPeer.getMyRooms().contains(groupId);
        if (!hasRoom) {
            Log.w(LOG_TAG, "validateGroup: you do not join " + groupId);
        }
        return hasRoom;
    }

    private boolean validateUser(String groupId, String userId) {
        boolean hasPeer = mPeer.listAllPeers(groupId).contains(userId);
        if (!hasPeer) {
            Log.w(LOG_TAG, "validateGroup: " + userId + " do not join " + groupId);
        }
        return hasPeer;
    }

    private boolean validatePeerSetup() {
        if (mPeer == null) {
            Log.w(LOG_TAG, "validatePeerSetup: peer set up is not done");
            return false;
        }
        return true;
    }

    /**
     * Maps app states to Peer states: OFFLINE to OFFLINE and ONLINE to ONLINE_TALK. Null or any
     * other state gives null.
     */
    private PeerOnlineState convertOnlineState(OnlineState onlineState) {
        if (onlineState == null) {
            Log.d(LOG_TAG, "convertOnlineState: onlineState is null.");
            return null;
        }
        PeerOnlineState peerOnlineState;
        switch (onlineState) {
            case OFFLINE:
                peerOnlineState = PeerOnlineState.OFFLINE;
                break;
            case ONLINE:
                peerOnlineState = PeerOnlineState.ONLINE_TALK;
                break;
            default:
                peerOnlineState = null;
                Log.w(LOG_TAG, "convertOnlineState: unsupported state (" + onlineState + ")");
                break;
        }
        return peerOnlineState;
    }

    /**
     * Reverse mapping, with unsupported Peer states giving null. The argument must be non-null,
     * since a switch on a null enum throws NullPointerException.
     */
    private OnlineState convertOnlineState(PeerOnlineState peerOnlineState) {
        OnlineState onlineState;
        switch (peerOnlineState) {
            case OFFLINE:
                onlineState = OnlineState.OFFLINE;
                break;
            case ONLINE_TALK:
                onlineState = OnlineState.ONLINE;
                break;
            default:
                onlineState = null;
                Log.w(LOG_TAG,
                        "convertOnlineState: unsupported state (" + peerOnlineState + ")");
                break;
        }
        return onlineState;
    }

    /**
     * True only when there is an active group and own id appears in the talking list. For example,
     * a talking list of [A, own id] gives true, while an empty or null list gives false.
     */
    private boolean isMyTalkStarted() {
        Log.d(LOG_TAG, "isMyTalkStarted");
        if (mActiveGroup == null) {
            return false;
        }
        List<String> talkingUserIds = getTalkingMembersInner();
        if (talkingUserIds == null || talkingUserIds.isEmpty()) {
            Log.d(LOG_TAG, "All members are not talking");
            return false;
        }
        UserInfo userInfo = getMyUserInfo(mActiveGroup);
        String peerId = (userInfo != null) ? userInfo.getId() : null;
        return talkingUserIds.contains(peerId);
    }
}
