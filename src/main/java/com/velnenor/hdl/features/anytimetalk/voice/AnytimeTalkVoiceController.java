/*
 * Wraps one AudioCommunicator for the voice feature. Nearly every voice, group, avatar-sound and
 * messaging call first checks an initialized flag, which is set only when the communicator's init
 * callback reports SUCCEEDED. Until then each call returns false, null, an empty list or an error
 * code, or fires an error callback, and never touches the communicator. Connection events from the
 * communicator arrive at one internal listener, which logs them and forwards them to every
 * registered listener; an abnormal group change also queues a sign-out on the main thread.
 * Per-type reference counts turn overlapping play and stop notices into single start and stop
 * events. Resource, settings, state, accessory and activity providers are plugged in by setters
 * and give neutral defaults while unset.
 */
package com.velnenor.hdl.features.anytimetalk.voice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.voice.app.AudioCommunicator;
import com.velnenor.anytimetalk.voice.app.CreateGroupCallback;
import com.velnenor.anytimetalk.voice.app.GetOfflineMessageCallback;
import com.velnenor.anytimetalk.voice.app.InitCallback;
import com.velnenor.anytimetalk.voice.app.JoinGroupCallback;
import com.velnenor.anytimetalk.voice.app.LeaveGroupCallback;
import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.app.ProtectGroupCallback;
import com.velnenor.anytimetalk.voice.app.ReservedMemberEventCallback;
import com.velnenor.anytimetalk.voice.app.SignInCallback;
import com.velnenor.anytimetalk.voice.app.SignInStateCallback;
import com.velnenor.anytimetalk.voice.app.SignOutCallback;
import com.velnenor.anytimetalk.voice.app.SoundRecordErrorCallback;
import com.velnenor.anytimetalk.voice.app.UrlEventCallback;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.anytimetalk.voice.avatarsound.SoundInfo;
import com.velnenor.anytimetalk.voice.connection.ConnectionEventListener;
import com.velnenor.anytimetalk.voice.debug.VoiceDebugOption;
import com.velnenor.anytimetalk.voice.group.data.Group;
import com.velnenor.anytimetalk.voice.media.player.PlayOption;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayListener;
import com.velnenor.anytimetalk.voice.media.recorder.RecordOption;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.sound.SoundType;
import com.velnenor.hdl.features.anytimetalk.voice.ui.item.AnytimeTalkGroupItem;
import com.velnenor.hdl.features.anytimetalk.voice.utils.UserInfoUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SoundPlayListener callbacks near the end all have empty bodies, so passing the controller
 * itself as a play listener changes nothing.
 */
public class AnytimeTalkVoiceController implements SoundPlayListener {

    public static final String FEATURE_NAME = "hdl_feature_anytime_talk_voice";

    private static final Class<AnytimeTalkVoiceController> LOG_TAG = AnytimeTalkVoiceController.class;

    /**
     * Returned by getGuestIdFromInvitedId while the controller is not initialized, in place of a
     * guest id from the communicator.
     */
    public static final int GUEST_ID_ERROR = -1;
    public static final int GUEST_ID_START = 1;
    public static final int PAGE_NUMBER_MAX = 3;
    private final Context mContext;
    private final AudioCommunicator mAudioCommunicator;
    /**
     * Number of active plays for each SoundType. The constructor seeds every type with 0, so the
     * notify and isPlaying methods can unbox get() without a null check. Every read and write
     * happens while synchronized on the map itself.
     */
    private final Map<SoundType, Integer> mSoundPlayingMap = new HashMap<>();
    /**
     * Set to true only by mInitCallback on SUCCEEDED and set back to false by release. Every gated
     * public call reads it before doing anything else.
     */
    private boolean mIsInitialized = false;
    /**
     * A plain flag held for callers. Nothing in the controller reads it except its getter, and it
     * is not guarded by mStateLock.
     */
    private boolean mIsLastTalkAutoDisconnected = false;
    /**
     * Starts true and afterwards holds the value from the last onNetworkStateChanged event the
     * communicator delivered.
     */
    private boolean mIsNetworkAvailable = true;
    /**
     * The caller's listener from init. mInitCallback forwards every result to it, and release sets
     * it to null, so a result that arrives after release reaches nobody.
     */
    private InitCallback mInitListener = null;
    /**
     * Only SUCCEEDED marks the controller initialized. Every result reaches the caller's listener,
     * so a caller waiting on it also hears of a failure.
     */
    private InitCallback mInitCallback = new InitCallback() {
        @Override
        public void onResult(@NonNull ResultType resultType) {
            HostAppLog.d(LOG_TAG, "InitCallback :" + resultType);
            if (resultType == InitCallback.ResultType.SUCCEEDED) {
                mIsInitialized = true;
            }
            if (mInitListener != null) {
                mInitListener.onResult(resultType);
            }
        }
    };
    /**
     * Copy-on-write lists: each fan-out loop iterates a snapshot, so a listener can unregister
     * itself or others during a notification without a ConcurrentModificationException.
     * addIfAbsent keeps any one listener registered only once.
     */
    private CopyOnWriteArrayList<ConnectionEventListener> mConnectionEventListenerList = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<KeyPressDetectionListener> mKeyPressDetectionListenerList = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<GestureDetectionListener> mGestureDetectionListenerList = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<AnytimeTalkSoundPlayListener> mSoundPlayListenerList = new CopyOnWriteArrayList<>();
    /**
     * Guards only mMyTalkSate and mVoiceHandlingSate. The other flags in the controller are read
     * and written without this lock.
     */
    private final Object mStateLock = new Object();
    public enum TalkState {
        NOT_TALKING,
        TALKING,
    }
    private TalkState mMyTalkSate = TalkState.NOT_TALKING;
    public enum VoiceHandlingState {
        RECORDING,
        PLAYING,
        WAITING,
    }
    private VoiceHandlingState mVoiceHandlingSate = VoiceHandlingState.WAITING;

    /**
     * Bound to the main looper, so the abnormal-group-change sign-out always runs on the main
     * thread, whatever thread the communicator reports its errors on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Result of getGroupTalkState. UNKNOWN comes back before initialization or when the group id
     * is null; NOBODY_TALKING comes back when no talking member is reported.
     */
    public enum GroupTalkState {
        ONLY_ME_TALKING,
        OTHER_EXCEPT_ME_TALKING,
        ME_AND_OTHER_TALKING,
        NOBODY_TALKING,
        UNKNOWN,
    }

    private AnytimeTalkResProvider mResProvider;

    private SettingsProvider mSettingsProvider;

    private StateProvider mStateProvider;

    private AccessoryServiceStarter mAccessoryServiceStarter;
    private ActivityStarter mActivityStarter;

    /**
     * The communicator gets the application context, while mContext keeps the context as passed
     * in; the abnormal-group-change handler later uses it for resource strings and settings.
     * Seeding every SoundType with a count of 0 here is what lets the counting methods unbox map
     * values safely.
     */
    public AnytimeTalkVoiceController(Context context) {
        mContext = context;
        mAudioCommunicator = new AudioCommunicator(mContext.getApplicationContext());
        for (SoundType type : SoundType.values()) {
            mSoundPlayingMap.put(type, 0);
        }
    }

    /**
     * The listener is stored before the communicator is called, so a result delivered during init
     * still reaches it. The returned boolean only says whether init was accepted. mIsInitialized
     * changes later, when mInitCallback sees SUCCEEDED, so a gated call made right after a true
     * return can still be refused.
     */
    public boolean init(InitCallback initListener) {
        mInitListener = initListener;
        boolean ret = mAudioCommunicator.init(mInitCallback, mConnectionEventListener);
        HostAppLog.d(LOG_TAG, "AudioCommunicator#init() " + ret);
        return ret;
    }

    public void registerConnectionEventListener(ConnectionEventListener listener) {
        mConnectionEventListenerList.addIfAbsent(listener);
    }

    public void unregisterConnectionEventListener(ConnectionEventListener listener) {
        mConnectionEventListenerList.remove(listener);
    }

    public void registerSoundPlayListenerList(@NonNull AnytimeTalkSoundPlayListener listener) {
        mSoundPlayListenerList.addIfAbsent(listener);
    }

    public void unregisterSoundPlayListenerList(@NonNull AnytimeTalkSoundPlayListener listener) {
        mSoundPlayListenerList.remove(listener);
    }

    /**
     * Only the change from 0 to 1 notifies listeners, so two overlapping plays of one type produce
     * a single onPlaySound. Example: the first play moves the count 0 -> 1 and notifies; a second
     * play moves it 1 -> 2 and stays silent. Listeners run while the map lock is held.
     */
    public void notifyPlaySound(@NonNull SoundType type) {
        synchronized (mSoundPlayingMap) {
            int count = mSoundPlayingMap.get(type) + 1;
            mSoundPlayingMap.put(type, count);
            if (count == 1) {
                for (AnytimeTalkSoundPlayListener listener : mSoundPlayListenerList) {
                    listener.onPlaySound(type);
                }
            }
        }
    }

    /**
     * Decrements the count and notifies onStopSound only when it reaches 0 or lower, then stores
     * 0. Example: 2 -> 1 is silent and 1 -> 0 notifies. A stop with no matching play (0 -> -1)
     * also notifies and leaves 0, so the count never goes negative.
     */
    public void notifyStopSound(@NonNull SoundType type) {
        synchronized (mSoundPlayingMap) {
            int count = mSoundPlayingMap.get(type) - 1;
            if (count <= 0) {
                mSoundPlayingMap.put(type, 0);
                for (AnytimeTalkSoundPlayListener listener : mSoundPlayListenerList) {
                    listener.onStopSound(type);
                }
            } else {
                mSoundPlayingMap.put(type, count);
            }
        }
    }

    /**
     * Sends onStopSound once for each type whose count is positive and resets that count to 0;
     * types already at 0 get no event. Putting a value for an existing key does not structurally
     * change the HashMap, so updating entries inside the entrySet loop is allowed.
     */
    public void notifyStopAllSound() {
        synchronized (mSoundPlayingMap) {
            for (Map.Entry<SoundType, Integer> entry : mSoundPlayingMap.entrySet()) {
                if (entry.getValue() > 0) {
                    for (AnytimeTalkSoundPlayListener listener : mSoundPlayListenerList) {
                        listener.onStopSound(entry.getKey());
                    }
                    mSoundPlayingMap.put(entry.getKey(), 0);
                }
            }
        }
    }

    public boolean isPlayingSound(@NonNull SoundType type) {
        synchronized (mSoundPlayingMap) {
            return mSoundPlayingMap.get(type) > 0;
        }
    }

    /**
     * Asks the one-type overload for each type and takes the lock separately each time. The answer
     * is therefore not one atomic snapshot across all types; it is true as soon as any type has a
     * positive count.
     */
    public boolean isPlayingSound() {
        for (SoundType type : SoundType.values()) {
            if (isPlayingSound(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This single listener is handed to the communicator in init. Each callback logs its arguments
     * and then forwards them unchanged to every registered ConnectionEventListener, in the order
     * they were registered.
     */
    ConnectionEventListener mConnectionEventListener = new ConnectionEventListener() {
        @Override
        public void onUserFound(@NonNull String groupId, @NonNull UserInfo userInfo) {
            HostAppLog.d(LOG_TAG, "onUserFound: groupId=" + groupId
                    + ", userInfo=" + UserInfoUtil.toString(userInfo));
            for (ConnectionEventListener listener : mConnectionEventListenerList) {
                listener.onUserFound(groupId, userInfo);
            }
        }

        @Override
        public void onMyTalkStarted(@NonNull String groupId) {
            HostAppLog.d(LOG_TAG, "onMyTalkStarted: groupId=" + groupId);
            for (ConnectionEventListener listener : mConnectionEventListenerList) {
                listener.onMyTalkStarted(groupId);
            }
        }

        @Override
        public void onTalkStarted(@NonNull String groupId, @NonNull UserInfo userInfo) {
            HostAppLog.d(LOG_TAG, "onTalkStarted: groupId=" + groupId
                    + ", userInfo=" + UserInfoUtil.toString(userInfo));
            for (ConnectionEventListener listener : mConnectionEventListenerList) {
                listener.onTalkStarted(groupId, userInfo);
            }
        }

        @Override
        public void onMyTalkStopped(@NonNull String groupId) {
            HostAppLog.d(LOG_TAG, "onMyTalkStopped: groupId=" + groupId);
            for (ConnectionEventListener listener : mConnectionEventListenerList) {
                listener.onMyTalkStopped(groupId);
            }
        }

        @Override
        public void onTalkStopped(@NonNull String groupId, @NonNull UserInfo userInfo) {
            HostAppLog.d(LOG_TAG, "onTalkStopped: groupId=" + groupId
                    + ", userInfo=" + UserInfoUtil.toString(userInfo));
            for (ConnectionEventListener listener : mConnectionEventListenerList) {
                listener.onTalkStopped(groupId, userInfo);
            }
        }

        @Override
        public void onError(@Nullable String groupId, @NonNull ErrorType error) {
            HostAppLog.d(LOG_TAG, "onError: groupId=" + groupId
                    + ", error=" + error);
            for (ConnectionEventListener listener : mConnectionEventListenerList) {
                listener.onError(groupId, error);
            }
            // Registered listeners hear the error first, and only then is the sign-out queued on
            // the main handler. Removing any pending copy first means a burst of these errors
            // before the runnable runs leads to one sign-out rather than several.
            if (error == ErrorType.ABNORMAL_GROUP_CHANGE) {
                mHandler.removeCallbacks(mHandleAbnormalGroupChange);
                mHandler.post(mHandleAbnormalGroupChange);
            }
        }

        @Override
        public void onAvatarSoundReceived(@NonNull String groupId, @NonNull String peerId,
                                          @NonNull AvatarSound.Type type,
                                          @NonNull String keyLabel) {
            HostAppLog.d(LOG_TAG, "onAvatarSoundReceived: groupId=" + groupId
                    + ", peerId=" + peerId
                    + ", type=" + type
                    + ", extra=" + keyLabel);
            for (ConnectionEventListener listener : mConnectionEventListenerList) {
                listener.onAvatarSoundReceived(groupId, peerId, type, keyLabel);
            }
        }

        @Override
        public void onAvatarSoundArrived(@NonNull String groupId, @NonNull AvatarSound.Type type,
                                         @NonNull String key) {
            HostAppLog.d(LOG_TAG, "onAvatarSoundArrived: groupId=" + groupId
                    + ", type=" + type
                    + ", keyLabel=" + key);
            for (ConnectionEventListener listener : mConnectionEventListenerList) {
                listener.onAvatarSoundArrived(groupId, type, key);
            }
        }

        @Override
        public void onGroupProtected(@NonNull String groupId) {
            HostAppLog.d(LOG_TAG, "onGroupProtected: groupId=" + groupId);
            for (ConnectionEventListener listener : mConnectionEventListenerList) {
                listener.onGroupProtected(groupId);
            }
        }

        @Override
        public void onGroupUnprotected(@NonNull String groupId) {
            HostAppLog.d(LOG_TAG, "onGroupUnprotected: groupId=" + groupId);
            for (ConnectionEventListener listener : mConnectionEventListenerList) {
                listener.onGroupUnprotected(groupId);
            }
        }

        @Override
        public void onUserLeft(@NonNull String groupId, @NonNull String userId) {
            HostAppLog.d(LOG_TAG, "onUserLeft: groupId=" + groupId
                    + ", userId=" + userId);
            for (ConnectionEventListener listener : mConnectionEventListenerList) {
                listener.onUserLeft(groupId, userId);
            }
        }

        @Override
        public void onOnlineStateChanged(@NonNull String groupId, @NonNull UserInfo userInfo) {
            HostAppLog.d(LOG_TAG, "onOnlineStateChanged: groupId=" + groupId
                    + ", userInfo=" + UserInfoUtil.toString(userInfo));
            for (ConnectionEventListener listener : mConnectionEventListenerList) {
                listener.onOnlineStateChanged(groupId, userInfo);
            }
        }

        @Override
        public void onMyOnlineStateChanged(@NonNull String groupId, @NonNull OnlineState myOnlineState) {
            HostAppLog.d(LOG_TAG, "onMyOnlineStateChanged: groupId=" + groupId
                    + ", onlineState=" + myOnlineState);
            for (ConnectionEventListener listener : mConnectionEventListenerList) {
                listener.onMyOnlineStateChanged(groupId, myOnlineState);
            }
        }

        @Override
        public void onNetworkStateChanged(boolean networkAvailable) {
            HostAppLog.d(LOG_TAG, "onNetworkStateChanged: isNetworkAvailable=" + networkAvailable);
            // The value is stored before the fan-out, so a listener that calls isNetworkAvailable
            // during this callback already sees the new value.
            mIsNetworkAvailable = networkAvailable;
            for (ConnectionEventListener listener : mConnectionEventListenerList) {
                listener.onNetworkStateChanged(networkAvailable);
            }
        }

        @Override
        public void onTalkError(@NonNull String groupId, @NonNull TalkErrorType error, @Nullable UserInfo userInfo) {
            HostAppLog.d(LOG_TAG, "onTalkError: groupId=" + groupId
                    + ", type=" + error
                    + ", userInfo=" + UserInfoUtil.toString(userInfo));
            for (ConnectionEventListener listener : mConnectionEventListenerList) {
                listener.onTalkError(groupId, error, userInfo);
            }
        }

        @Override
        public void onExpiredAccessIdRemoved(@NonNull String groupId, @NonNull String invitedId, int guestId) {
            HostAppLog.d(LOG_TAG, "onExpiredAccessIdRemoved: groupId=" + groupId
                    + ", accessId=" + invitedId
                    + ", guestId=" + guestId);
            for (ConnectionEventListener listener : mConnectionEventListenerList) {
                listener.onExpiredAccessIdRemoved(groupId, invitedId, guestId);
            }
        }
    };

    /**
     * Clears the flag before releasing the communicator, so gated calls refuse at once; init must
     * succeed again before they work. Sound counts, registered listeners, providers and talk
     * states are left as they are.
     */
    public void release() {
        mIsInitialized = false;
        mInitListener = null;
        HostAppLog.d(LOG_TAG, "call AudioCommunicator#release()");
        mAudioCommunicator.release();
    }

    /**
     * Like the other void setters below, this does nothing before initialization and gives the
     * caller no sign that the call was dropped.
     */
    public void setEnableNoiseFilter(boolean enable) {
        if (!mIsInitialized) {
            return;
        }
        mAudioCommunicator.setEnableNoiseFilter(enable);
    }

    /*
     sign in function
    */

    public boolean signIn(@NonNull String screenName, @NonNull SignInCallback callback) {
        // The sign-in calls are not gated on mIsInitialized and go straight to the communicator,
        // even before init has succeeded. Each returns the communicator's boolean unchanged.
        return mAudioCommunicator.signIn(screenName, callback);
    }

    public boolean signOut(@NonNull String screenName, @NonNull SignOutCallback callback) {
        return mAudioCommunicator.signOut(screenName, callback);
    }

    public boolean signOutWithClearData(@NonNull String screenName, @NonNull SignOutCallback callback) {
        return mAudioCommunicator.signOutWithClearData(screenName, callback);
    }

    public boolean getSignInState(@NonNull SignInStateCallback callback) {
        return mAudioCommunicator.getSignInState(callback);

    }

    /*
     group / group users
    */

    @Nullable
    public List<Group> getGroups() {
        if (!mIsInitialized) {
            return null;
        }
        return mAudioCommunicator.getGroups();
    }

    /**
     * Scans getGroups for a matching id. It returns null both when the controller is not
     * initialized and when no group matches, so the result alone cannot tell these cases apart.
     */
    @Nullable
    public Group getGroup(@NonNull String groupId) {
        List<Group> groups = getGroups();
        if (null == groups) {
            return null;
        }
        for (Group item : groups) {
            if (groupId.equals(item.getId())) {
                return item;
            }
        }
        return null;
    }

    public boolean createGroup(@NonNull String groupName, @NonNull String userName, @NonNull CreateGroupCallback callback) {
        if (!mIsInitialized) {
            return false;
        }
        return mAudioCommunicator.createGroup(groupName, userName, callback);
    }

    public boolean joinToGroup(@NonNull String groupId, @NonNull String userName, @NonNull JoinGroupCallback callback) {
        if (!mIsInitialized) {
            return false;
        }
        return mAudioCommunicator.joinToGroup(groupId, userName, callback);
    }

    public boolean joinToGroup(@NonNull Uri uri, @NonNull String userName, @NonNull JoinGroupCallback callback) {
        if (!mIsInitialized) {
            return false;
        }
        return mAudioCommunicator.joinToGroup(uri, userName, callback);
    }

    public boolean leaveGroup(@NonNull String groupId, @NonNull LeaveGroupCallback callback) {
        if (!mIsInitialized) {
            return false;
        }
        return mAudioCommunicator.leaveGroup(groupId, callback);
    }

    public boolean protectGroup(@NonNull String groupId, @NonNull ProtectGroupCallback callback) {
        if (!mIsInitialized) {
            return false;
        }
        return mAudioCommunicator.protectGroup(groupId, callback);
    }

    public boolean unprotectGroup(@NonNull String groupId, @NonNull ProtectGroupCallback callback) {
        if (!mIsInitialized) {
            return false;
        }
        return mAudioCommunicator.unprotectGroup(groupId, callback);
    }

    public boolean setOnlineState(@NonNull String groupId, @NonNull OnlineState onlineState) {
        if (!mIsInitialized) {
            return false;
        }
        return mAudioCommunicator.setOnlineState(groupId, onlineState);
    }

    @Nullable
    public OnlineState getOnlineState(@NonNull String groupId, @NonNull String userId) {
        if (!mIsInitialized) {
            return null;
        }
        return mAudioCommunicator.getOnlineState(groupId, userId);
    }

    @Nullable
    public OnlineState getMyOnlineState(@NonNull String groupId) {
        if (!mIsInitialized) {
            return null;
        }
        return mAudioCommunicator.getMyOnlineState(groupId);
    }

    public String getApiVersion() {
        if (!mIsInitialized) {
            return null;
        }
        return mAudioCommunicator.getApiVersion();
    }

    @Nullable
    public UserInfo getUserInfo(@NonNull String groupId, @NonNull String userId) {
        if (!mIsInitialized) {
            return null;
        }
        return mAudioCommunicator.getUserInfo(groupId, userId);
    }

    @Nullable
    public UserInfo getMyUserInfo(@NonNull String groupId) {
        if (!mIsInitialized) {
            return null;
        }
        return mAudioCommunicator.getMyUserInfo(groupId);
    }

    @Nullable
    public List<UserInfo> getGroupUsers(@NonNull String groupId) {
        if (!mIsInitialized) {
            return null;
        }
        return mAudioCommunicator.getGroupUsers(groupId);
    }

    /*
     voice communication function
    */

    public boolean startTalk(@NonNull String groupId, boolean autoStop) {
        // The && short-circuits, so before initialization the communicator is never called and
        // false is returned. The boolean methods below use the same pattern.
        return mIsInitialized && mAudioCommunicator.startTalk(groupId, autoStop);
    }

    public boolean stopTalk(@NonNull String groupId) {
        return mIsInitialized && mAudioCommunicator.stopTalk(groupId);
    }

    public boolean deleteReceivedData(@NonNull String groupId) {
        return mIsInitialized && mAudioCommunicator.deleteReceivedData(groupId);
    }

    public boolean deleteReceivedData() {
        return mIsInitialized && mAudioCommunicator.deleteReceivedData();
    }

    public boolean deleteReceivedAvatarSound() {
        return mIsInitialized && mAudioCommunicator.deleteReceivedAvatarSound();
    }

    /*
     avatar sound
    */

    public boolean startAvatarSoundRecord(@NonNull AvatarSound.Type type,
                                          @Nullable RecordOption option,
                                          @Nullable SoundRecordErrorCallback callback) {
        return mIsInitialized && mAudioCommunicator.startAvatarSoundRecord(type, option, callback);
    }

    public boolean stopAvatarSoundRecord() {
        return mIsInitialized && mAudioCommunicator.stopAvatarSoundRecord();
    }

    public boolean customAvatarSoundExist(@NonNull AvatarSound.Type type) {
        return mIsInitialized && mAudioCommunicator.customAvatarSoundExist(type);
    }

    public boolean deleteCustomAvatarSound(@NonNull AvatarSound.Type type) {
        return mIsInitialized && mAudioCommunicator.deleteCustomAvatarSound(type);
    }

    public boolean setAvatarSoundSetting(@NonNull AvatarSound.Type type,
                                         @NonNull AvatarSound.SettingEx setting) {
        return mIsInitialized && mAudioCommunicator.setAvatarSoundSettingEx(type, setting);
    }

    @Nullable
    public AvatarSound.SettingEx getAvatarSoundSetting(@NonNull AvatarSound.Type type) {
        if (!mIsInitialized) {
            return null;
        }
        return mAudioCommunicator.getAvatarSoundSettingEx(type);
    }

    @Nullable
    public SoundInfo getCustomAvatarSoundInfo(@NonNull AvatarSound.Type type) {
        if (!mIsInitialized) {
            return null;
        }
        return mAudioCommunicator.getCustomAvatarSoundInfo(type);
    }

    public boolean playAvatarSound(@NonNull AvatarSound.Type type, @Nullable final SoundPlayListener callback) {
        return mIsInitialized && mAudioCommunicator.playAvatarSound(type, callback);
    }

    public boolean playAvatarSound(@NonNull AvatarSound.Type type, @NonNull AvatarSound.SettingEx setting, @Nullable final SoundPlayListener callback) {
        return mIsInitialized && mAudioCommunicator.playAvatarSound(type, setting, null, callback);
    }

    public boolean stopAvatarSound() {
        return mIsInitialized && mAudioCommunicator.stopAvatarSound();
    }

    @Nullable
    public String sendAvatarSound(@NonNull String groupId, @NonNull AvatarSound.Type formerType, @Nullable String labelContent) {
        if (!mIsInitialized) {
            return null;
        }
        return mAudioCommunicator.sendAvatarSound(groupId, formerType, labelContent);
    }

    @Nullable
    public String sendAvatarSound(@NonNull String groupId, @NonNull AvatarSound.Type formerType, @NonNull String labelContent, @Nullable String extra) {
        if (!mIsInitialized) {
            return null;
        }
        return mAudioCommunicator.sendAvatarSound(groupId, formerType, labelContent, extra);
    }

    @Nullable
    public String sendAvatarSound(@NonNull String groupId, @NonNull AvatarSound.Type formerType, @NonNull List<String> peerIds, @Nullable String labelContent) {
        if (!mIsInitialized) {
            return null;
        }
        return mAudioCommunicator.sendAvatarSound(groupId, formerType, peerIds, labelContent);
    }

    public boolean isAvatarSoundDataExist(@NonNull String groupId, @NonNull AvatarSound.Type type) {
        // The communicator is queried with the type's toString(), so changing what
        // AvatarSound.Type returns from toString changes the key that is looked up.
        return mIsInitialized && mAudioCommunicator.isAvatarSoundExist(groupId, type.toString());
    }

    public boolean playReceivedAvatarSound(@NonNull String peerId, @Nullable PlayOption option, @Nullable final SoundPlayListener callback) {
        return mIsInitialized && mAudioCommunicator.playReceivedSound(peerId, option, callback);
    }

    public boolean stopReceivedAvatarSound(@NonNull String peerId) {
        return mIsInitialized && mAudioCommunicator.stopReceivedSound(peerId);
    }

    public boolean playReceivedAvatarSound(@NonNull String peerId, @NonNull AvatarSound.Type type, @Nullable PlayOption option, @Nullable final SoundPlayListener callback) {
        // The type is passed in its string form, the same form that stopReceivedAvatarSound takes
        // as its type argument.
        return mIsInitialized && mAudioCommunicator.playReceivedSound(peerId, type.toString(), option, callback);
    }

    public boolean stopReceivedAvatarSound(@NonNull String peerId, @NonNull String type) {
        return mIsInitialized && mAudioCommunicator.stopReceivedSound(peerId, type);
    }

    /*
     SoundPlayListener callbacks (no-op)
    */
    @Override
    public void onStarted(int soundId) {
    }

    @Override
    public void onStopped(int soundId) {
    }

    @Override
    public void onCompletion(int soundId) {
    }

    @Override
    public void onError(int soundId, int error, int extra) {
    }

    @Override
    public void onPrepared(int soundId) {
    }

    /**
     * Returns the ids of the members the communicator reports as talking. getGroupTalkState
     * compares this list with the caller's own user id.
     */
    @Nullable
    public List<String> getTalkingMembers(@NonNull String groupId) {
        if (!mIsInitialized) {
            return null;
        }
        return mAudioCommunicator.getTalkingMembers(groupId);
    }

    /*
     audio function
    */

    public void startAudioRecording() {
        if (!mIsInitialized) {
            return;
        }
        mAudioCommunicator.startAudioRecording();
    }
    public void setSpeakerMute(boolean mute) {
        if (!mIsInitialized) {
            return;
        }
        mAudioCommunicator.setSpeakerMute(mute);
    }


    /**
     * The value is only stored here; the controller never changes it by itself, so callers keep it
     * in step with the actual recording or playback.
     */
    public void setVoiceHandlingState(VoiceHandlingState voiceHandlingState) {
        synchronized (mStateLock) {
            mVoiceHandlingSate = voiceHandlingState;
        }
    }

    public VoiceHandlingState getVoiceHandlingState() {
        synchronized (mStateLock) {
            return mVoiceHandlingSate;
        }
    }

    /**
     * Before initialization the request is dropped without a callback or a return value.
     */
    public void callOfflineMember(String oldroomid, String hangoutId) {
        if (!mIsInitialized) {
            return;
        }
        mAudioCommunicator.sendOfflineMessage(oldroomid, hangoutId);
    }

    /*
     For Message function
      --- getOfflineMessage
      --- createRoomInvitationUri
      --- createMessagingUrl
      --- getMessagingUrl
      --- denyInvite
      --- cancelJoin
      --- removeUser
      --- isValidUri
      --- isProtectedRoom
      --- getInvitedIdList
      --- getGuestIdFromInvitedId
    */
    public void getOfflineMessage(@NonNull String groupId, @NonNull GetOfflineMessageCallback callback) {
        // Unlike the void setters, the messaging calls report a refusal through the given callback
        // with UNKNOWN_ERROR. In that case the callback runs synchronously on the caller's thread
        // before the method returns.
        if (!mIsInitialized) {
            callback.onResult(GetOfflineMessageCallback.ResultType.UNKNOWN_ERROR, null);
            return;
        }
        mAudioCommunicator.getOfflineMessage(groupId, callback);
    }

    public void createRoomInvitationUri(String roomname, String myusername, String sharegroupid, UrlEventCallback listener) {
        if (!mIsInitialized) {
            listener.onError(UrlEventCallback.ResultType.UNKNOWN_ERROR);
            return;
        }
        mAudioCommunicator.createRoomInvitationUri(roomname, myusername, sharegroupid, listener);
    }

    /**
     * validityPeriodSeconds, and the limit and email ids in the overloads below, are passed
     * through unchanged; no range check is made here.
     */
    public void createMessagingUrl(@NonNull String roomName, @NonNull String userName, @NonNull String groupId, long validityPeriodSeconds, UrlEventCallback listener) {
        if (!mIsInitialized) {
            listener.onError(UrlEventCallback.ResultType.UNKNOWN_ERROR);
            return;
        }
        mAudioCommunicator.createMessagingUrl(roomName, userName, groupId, validityPeriodSeconds, listener);
    }

    public void createMessagingUrl(@NonNull String roomName, @NonNull String userName, @NonNull String groupId, int limit, long validityPeriodSeconds, UrlEventCallback listener) {
        if (!mIsInitialized) {
            listener.onError(UrlEventCallback.ResultType.UNKNOWN_ERROR);
            return;
        }
        mAudioCommunicator.createMessagingUrl(roomName, userName, groupId, limit, validityPeriodSeconds, listener);
    }

    public void createMessagingUrl(@NonNull String roomName, @NonNull String userName, @NonNull String groupId, int limit, @NonNull List<String> emailIds, long validityPeriodSeconds, UrlEventCallback listener) {
        if (!mIsInitialized) {
            listener.onError(UrlEventCallback.ResultType.UNKNOWN_ERROR);
            return;
        }
        mAudioCommunicator.createMessagingUrl(roomName, userName, groupId, limit, emailIds, validityPeriodSeconds, listener);
    }

    public void getMessagingUrl(Intent intent, UrlEventCallback listener) {
        if (!mIsInitialized) {
            listener.onError(UrlEventCallback.ResultType.UNKNOWN_ERROR);
            return;
        }
        mAudioCommunicator.getMessagingUrl(intent, listener);

    }

    /**
     * Maps to the communicator's cancelInvite. Before initialization the listener gets
     * UNKNOWN_ERROR at once.
     */
    public void denyInvite(String roomName, String userName, ReservedMemberEventCallback listener) {
        if (!mIsInitialized) {
            listener.onResult(ReservedMemberEventCallback.ResultType.UNKNOWN_ERROR);
            return;
        }
        mAudioCommunicator.cancelInvite(roomName, userName, listener);
    }

    public boolean cancelJoin(Uri oldroomid, String hangoutId, LeaveGroupCallback listener) {
        if (!mIsInitialized) {
            return false;
        }
        return mAudioCommunicator.cancelJoin(oldroomid, hangoutId, listener);
    }

    /**
     * Maps to the communicator's kickOutMemberFromRoom. It returns nothing, so a refused removal
     * cannot be seen by the caller.
     */
    public void removeUser(String roomName, String userName) {
        if (!mIsInitialized) {
            return;
        }
        mAudioCommunicator.kickOutMemberFromRoom(roomName, userName);
    }


    /**
     * Gives its result synchronously rather than through a callback, with UNKNOWN_ERROR before
     * initialization.
     */
    public UrlEventCallback.ResultType isValidUri(Uri oldroomid, String hangoutId) {
        if (!mIsInitialized) {
            return UrlEventCallback.ResultType.UNKNOWN_ERROR;
        }
        return mAudioCommunicator.isValidUri(oldroomid, hangoutId);
    }

    public boolean isProtectedRoom(String roomname) {
        return mIsInitialized && mAudioCommunicator.isProtectedRoom(roomname);
    }

    /**
     * The uninitialized case returns Collections.emptyList(), which is immutable, rather than
     * null. Otherwise the communicator's reserved access ids are returned as they are.
     */
    @NonNull
    public List<String> getInvitedIdList(String groupId) {
        if (!mIsInitialized) {
            return Collections.emptyList();
        }
        return mAudioCommunicator.getReservedAccessIds(groupId);
    }

    /**
     * Returns GUEST_ID_ERROR (-1) before initialization. Otherwise it returns whatever guest id
     * the communicator maps the invited id to.
     */
    public int getGuestIdFromInvitedId(@NonNull String groupId, @NonNull String invitedId) {
        if (!mIsInitialized) {
            return GUEST_ID_ERROR;
        }
        return mAudioCommunicator.getGuestIdFromReservedAccessId(groupId, invitedId);
    }

    /*
    * Helper functions.
    */

    public void setMyTalkState(TalkState talkState) {
        synchronized (mStateLock) {
            mMyTalkSate = talkState;
        }
    }

    public TalkState getMyTalkState() {
        synchronized (mStateLock) {
            return mMyTalkSate;
        }
    }

    /**
     * Takes the first group returned by getGroups. It returns null when the controller is not
     * initialized or the list is empty.
     */
    private Group getTargetGroup() {
        List<Group> groupList = getGroups();
        if (null == groupList || groupList.size() <= 0) {
            return null;
        }
        return groupList.get(0);
    }

    @Nullable
    public String getTargetGroupId() {
        /*
        * return the first one on the list as target group.
        */
        Group targetGroup =  getTargetGroup();
        if (null != targetGroup) {
            return targetGroup.getId();
        }
        return null;
    }

    /**
     * Built from getTalkingMembers and the caller's own id from getMyUserInfo. Example: talking
     * list [a, b] with my id a gives ME_AND_OTHER_TALKING; [a] gives ONLY_ME_TALKING; [b] gives
     * OTHER_EXCEPT_ME_TALKING. A null or empty list gives NOBODY_TALKING.
     */
    @NonNull
    public GroupTalkState getGroupTalkState(String groupId) {
        if (!mIsInitialized || groupId == null) {
            return GroupTalkState.UNKNOWN;
        }
        List<String> talkingMembers = getTalkingMembers(groupId);
        if (null == talkingMembers || talkingMembers.isEmpty()) {
            return GroupTalkState.NOBODY_TALKING;
        }

        // When my user info is missing, myId stays null and contains(null) is false unless the
        // list holds a null, so any talkers are then reported as others.
        UserInfo myUserInfo = this.getMyUserInfo(groupId);
        String myId = null;
        if (myUserInfo != null) {
            myId = myUserInfo.getId();
        }

        /* There are talking members-*/
        if (!talkingMembers.contains(myId)) {
            /* it's only others talking */
            return GroupTalkState.OTHER_EXCEPT_ME_TALKING;
        } else if (talkingMembers.contains(myId)) {
            if (talkingMembers.size() > 1) {
                return GroupTalkState.ME_AND_OTHER_TALKING;
            }
            return GroupTalkState.ONLY_ME_TALKING;
        }
        return GroupTalkState.UNKNOWN;
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public boolean isLastTalkAutoDisconnected() {
        return mIsLastTalkAutoDisconnected;
    }

    public void setLastTalkAutoDisconnected(boolean isLastTalkAutoDisconnected) {
        mIsLastTalkAutoDisconnected = isLastTalkAutoDisconnected;
    }

    public void setResProvider(AnytimeTalkResProvider provider) {
        mResProvider = provider;
    }
    public void removeResProvider() {
        mResProvider = null;
    }
    /**
     * Resource lookups return null while no provider is set, so callers of getString, getText and
     * getDrawable must handle null.
     */
    private boolean isResProviderReady() {
        return (mResProvider != null);
    }
    public String getString(String key) {
        return isResProviderReady() ? mResProvider.getString(key) : null;
    }
    public String getString(String key, Object... args) {
        return isResProviderReady() ? mResProvider.getString(key, args) : null;
    }
    public CharSequence getText(String key) {
        return isResProviderReady() ? mResProvider.getText(key) : null;
    }
    public Drawable getDrawable(String key) {
        return isResProviderReady() ? mResProvider.getDrawable(key) : null;
    }

    public void setSettingsProvider(SettingsProvider provider) {
        mSettingsProvider = provider;
    }
    /**
     * Returns 0 when no settings provider is set; otherwise it returns the provider's value
     * unchanged.
     */
    public int setTalkKeyAssignment() {
        if (null != mSettingsProvider) {
            return mSettingsProvider.setTalkKeyAssignment();
        }
        return 0;
    }
    public boolean isSupportedKey(int keyCode) {
        if (null != mSettingsProvider) {
            return mSettingsProvider.isSupportedKey(keyCode);
        }
        return false;
    }
    public boolean isTalkKeyAssignmentActive(int keyCode) {
        return ((mSettingsProvider != null)
                && mSettingsProvider.isTalkKeyAssignmentActive(keyCode));
    }
    /**
     * Checks the five key types in order and stops at the first active one. With no settings
     * provider, isTalkKeyAssignmentActive is false for each key, so the result is false.
     */
    public boolean isAnyTalkKeyAssignmentActive() {
        // key ids that can carry the talk key assignment
        return isTalkKeyAssignmentActive(SettingsProvider.KeyType.RIGHT_SINGLE)
                || isTalkKeyAssignmentActive(SettingsProvider.KeyType.RIGHT_DOUBLE)
                || isTalkKeyAssignmentActive(SettingsProvider.KeyType.RIGHT_TRIPLE)
                || isTalkKeyAssignmentActive(SettingsProvider.KeyType.RIGHT_LONG)
                || isTalkKeyAssignmentActive(SettingsProvider.KeyType.LEFT_LONG);
    }
    /**
     * Returns false while no settings provider is set, so an unset provider reads as head gestures
     * disabled.
     */
    public boolean isHeadGestureResponseEnabled() {
        if (null != mSettingsProvider) {
            return mSettingsProvider.isHeadGestureResponseEnabled();
        }
        return false;
    }

    public void setStateProvider(StateProvider provider) {
        mStateProvider = provider;
    }
    /**
     * Returns false while no state provider is set, so an unset provider reads as not wearing.
     */
    public boolean isWearing() {
        if (null != mStateProvider) {
            return mStateProvider.isWearing();
        }
        return false;
    }

    public void setAccessoryServiceStarter(AccessoryServiceStarter starter) {
        mAccessoryServiceStarter = starter;
    }
    /**
     * Does nothing while no starter is set; startActivity below follows the same rule.
     */
    public void startAccessoryService() {
        if (null != mAccessoryServiceStarter) {
            mAccessoryServiceStarter.startAccessoryService();
        }
    }

    public void registerKeyPressDetectionListener(KeyPressDetectionListener listener) {
        mKeyPressDetectionListenerList.addIfAbsent(listener);
    }
    public void unregisterKeyPressDetectionListener(KeyPressDetectionListener listener) {
        mKeyPressDetectionListenerList.remove(listener);
    }
    public void registerGestureDetectionListener(GestureDetectionListener listener) {
        mGestureDetectionListenerList.addIfAbsent(listener);
    }
    public void unregisterGestureDetectionListener(GestureDetectionListener listener) {
        mGestureDetectionListenerList.remove(listener);
    }
    /**
     * Listeners are called over a snapshot of the list, so any registered during the loop are
     * first called on the next notification.
     */
    public void notifyKeyPressDetected() {
        for (KeyPressDetectionListener listener : mKeyPressDetectionListenerList) {
            listener.onKeyPressDetected();
        }
    }
    public void notifyGestureDetected() {
        for (GestureDetectionListener listener : mGestureDetectionListenerList) {
            listener.onGestureDetected();
        }
    }

    public void setActivityStarter(ActivityStarter activityStarter) {
        mActivityStarter = activityStarter;
    }
    public void startActivity(ActivityStarter.ActivityKind activityKind) {
        if (null != mActivityStarter) {
            mActivityStarter.startActivity(activityKind);
        }
    }

    /**
     * Not gated on initialization. Both overloads pass null as the communicator's last argument
     * and return its boolean.
     */
    public boolean handleExternalApiErrorIfNeeded() {
        return mAudioCommunicator.handleGoogleApiErrorIfNeeded(null);
    }
    public boolean handleExternalApiErrorIfNeeded(@NonNull Activity activity) {
        return mAudioCommunicator.handleGoogleApiErrorIfNeeded(activity, null);
    }

    /**
     * The debug switches are ignored before initialization. Three of them write to the shared
     * VoiceDebugOption singleton instead of this controller's communicator.
     */
    public void setMyTalkRecordForDebug(boolean enabled) {
        if (!mIsInitialized) {
            return;
        }
        mAudioCommunicator.setMyTalkRecordForDebug(enabled);
    }
    /**
     * Returns null before initialization; otherwise it returns the communicator's array.
     */
    @Nullable
    public File[] getMyTalkRecordedFilesForDebug() {
        if (!mIsInitialized) {
            return null;
        }
        return mAudioCommunicator.getMyTalkRecordedFilesForDebug();
    }
    
    public void setTurnOverTcpOnly(boolean turnOverTcpOnly) {
        if (!mIsInitialized) {
            return;
        }
        mAudioCommunicator.setTurnOverTcpOnly(turnOverTcpOnly);
    }
    public void setTurnAllNetworkTypeEnabled(boolean isTurnAllNetworkTypeEnabled)  {
        if (!mIsInitialized) {
            return;
        }
        VoiceDebugOption.getInstance().setTurnAllNetworkTypeEnabled(isTurnAllNetworkTypeEnabled);
    }
    public void setTurnAllCountryEnabled(boolean isTurnAllCountryEnabled)  {
        if (!mIsInitialized) {
            return;
        }
        VoiceDebugOption.getInstance().setTurnAllCountryEnabled(isTurnAllCountryEnabled);
    }

    public void setRtcIceTransportPolicyRelay(boolean enabled)  {
        if (!mIsInitialized) {
            return;
        }
        mAudioCommunicator.setRtcIceTransportPolicyRelay(enabled);
    }
    public void setShowToastForCandidateTypeEnabled(boolean enabled) {
        if (!mIsInitialized) {
            return;
        }
        VoiceDebugOption.getInstance().setShowToastForCandidateTypeEnabled(enabled);
    }

    /**
     * Runs on the main handler after an ABNORMAL_GROUP_CHANGE error. The screen name comes from
     * getString, using a key read from the app's resources, so its value depends on the resource
     * provider set at that moment.
     */
    private final Runnable mHandleAbnormalGroupChange = new Runnable() {
        @Override
        public void run() {
            String googleAccountScreenName = getString(mContext.getString(R.string.default_web_rtc_client_id));
            boolean signOutRequested = signOut(googleAccountScreenName, new SignOutCallback() {
                @Override
                public void onResult(@NonNull ResultType resultType) {
                    HostAppLog.d(LOG_TAG, "signOut result = " + resultType);
                    // Only SIGN_OUT_SUCCEEDED clears the group list saved for the UI and the
                    // stored account; any other result is just logged.
                    if (resultType == ResultType.SIGN_OUT_SUCCEEDED) {
                        /* clean up saved list in UI */
                        AnytimeTalkGroupItem.clearList();
                        new AnytimeTalkSettings(mContext).setGoogleAccount(null);
                    }
                }
            });
            // A false here means the sign-out request was not accepted. It is logged and not
            // retried.
            if (!signOutRequested) {
                HostAppLog.d(LOG_TAG, "signOut failed");
            }
        }
    };

    /**
     * True until the first network-state event reports otherwise; afterwards it reflects the most
     * recent event.
     */
    public boolean isNetworkAvailable() {
        return mIsNetworkAvailable;
    }
}
