package com.velnenor.anytimetalk.voice.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.velnenor.anytimetalk.voice.auth.Authenticator;
import com.velnenor.anytimetalk.voice.auth.google.GoogleApiErrorDialogActivity;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.anytimetalk.voice.avatarsound.SoundInfo;
import com.velnenor.anytimetalk.voice.connection.ConnectionEventListener;
import com.velnenor.anytimetalk.voice.group.data.Group;
import com.velnenor.anytimetalk.voice.media.player.PlayOption;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayListener;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayerManager;
import com.velnenor.anytimetalk.voice.media.recorder.RecordOption;
import com.velnenor.anytimetalk.voice.media.recorder.SoundRecordListener;
import com.velnenor.anytimetalk.voice.media.recorder.SoundRecorderManager;
import com.velnenor.anytimetalk.voice.peer.PeerManager;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.anytimetalk.voice.util.Log;
import com.velnenor.anytimetalk.voice.util.SingleThreadScheduledExecutor;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.PatternSyntaxException;

/**
 * The AudioCommunicator provides application programming interfaces to call Anytime Talk public
 * functions.
 */
public class AudioCommunicator {
    private static final String LOG_TAG = AudioCommunicator.class.getSimpleName();
    private static final String EXECUTOR_NAME = LOG_TAG + "_executor";

    /**
     * The retry delay in milliseconds after a sign-in check that failed with INVALID_TOKEN.
     */
    private static final int SIGN_IN_CHECK_RETRY_INTERVAL = 1000;
    /**
     * The retry delay in milliseconds while Google Play Services reports anything other than
     * SUCCESS.
     */
    private static final int SIGN_IN_CHECK_RETRY_INTERVAL_GOOGLE_PLAY_SERVICES_UNAVAILABLE = 5000;

    private final Context mContext;
    private PeerManager mPeerManager;
    private Authenticator mAuthenticator;
    private SingleThreadScheduledExecutor mExecutor;
    private ConnectionEventListener mConnectionEventListener;
    private InitCallback mInitCallback;
    /**
     * -1 means no AvatarSound recorder has been created yet, or the last one failed. Any other
     * value is reused by the next recording.
     */
    private int mAvatarSoundRecorderId = SoundRecorderManager.ERROR_RECORDER_ID;

    /**
     * Constructor.
     *
     * @param context the Context
     */
    public AudioCommunicator(@NonNull Context context) {
        // The caller's Context is kept as given. It is used for Play Services checks, AvatarSound
        // file access and the error dialog.
        mContext = context;
        // Logging is initialised in the constructor, so calls made before init() can already log.
        Log.initialize(mContext);
    }

    /**
     * Initialize.
     *
     * @param initCallback the InitCallback
     * @param connectionEventListener the ConnectionEventListener
     * @return dummy value
     */
    public boolean init(@NonNull InitCallback initCallback,
                        @NonNull ConnectionEventListener connectionEventListener) {
        Log.d(LOG_TAG, "init");
        mInitCallback = initCallback;
        mConnectionEventListener = connectionEventListener;

        // The order matters here. PeerManager must exist and be initialised before
        // Authenticator.init() receives it. The executor must exist before startGetSignInState()
        // submits work to it. PeerManager gets the application context, so it does not hold on to
        // an Activity.
        mPeerManager = new PeerManager(mContext.getApplicationContext());
        mPeerManager.init();
        mAuthenticator = new Authenticator(mContext);
        mAuthenticator.init(mPeerManager);
        mExecutor = new SingleThreadScheduledExecutor(EXECUTOR_NAME);

        // The init result is delivered asynchronously through InitCallback. The returned true only
        // means the check was started.
        startGetSignInState();
        return true;
    }

    /**
     * Release.
     *
     * @return dummy value
     */
    public boolean release() {
        Log.d(LOG_TAG, "release");
        // The executor is stopped first, so a pending or retrying sign-in check cannot run after
        // mAuthenticator below is set to null.
        if (mExecutor != null) {
            mExecutor.releaseNow(true);
            mExecutor = null;
        }
        // The callbacks are cleared before the components are released, so results that arrive
        // during teardown are not passed to the caller.
        mConnectionEventListener = null;
        mInitCallback = null;

        if (mAuthenticator != null) {
            mAuthenticator.release();
            mAuthenticator = null;
        }

        if (mPeerManager != null) {
            // The listener is detached before release(), so the released PeerManager no longer
            // calls back into the caller's ConnectionEventListener.
            mPeerManager.setConnectionEventListener(null);
            mPeerManager.release();
            mPeerManager = null;
        }

        // The availability check is repeated on every run because the services can become
        // available while the retries continue.
        SoundPlayerManager.getInstance().release();
        SoundRecorderManager.getInstance().release();
        return true;
    }

    /**
     * Enable/Disable Noise Reduction and Echo Cancellation function.
     *
     * @param enabled enable flag of Noise Reduction and Echo Cancellation
     */
    public void setEnableNoiseFilter(boolean enabled) {
        // This method and the other PeerManager pass-throughs require init() to have run and
        // release() not yet called, because mPeerManager is null outside that window.
        mPeerManager.setEnableNoiseFilter(enabled);
    }

    //
    // Authenticator functions
    //
    /**
     * Login with the specified account ID.
     *
     * @param accountId the account ID which is selected by user
     * @param signInCallback the SignInCallback
     * @return false if the request could not be started.
     */
    public boolean signIn(@NonNull String accountId, @NonNull SignInCallback signInCallback) {
        Log.d(LOG_TAG, "signIn");
        if (mAuthenticator == null) {
            return false;
        }
        // The && short-circuits, so the authenticator is never called while Play Services is
        // unavailable. The method then returns false with no callback.
        return (checkGooglePlayServicesAvailable() && mAuthenticator.signIn(accountId, signInCallback));
    }

    /**
     * Logout with the specified account ID.
     *
     * @param accountId the account ID which is selected by user
     * @param signOutCallback the SignOutCallback
     * @return false if the request could not be started.
     */
    public boolean signOut(@NonNull String accountId, @NonNull SignOutCallback signOutCallback) {
        Log.d(LOG_TAG, "signOut");
        return signOut(accountId, false, signOutCallback);
    }

    /**
     * Logout with the specified account ID and custom sound file data is also deleted.
     *
     * @param accountId the account ID which is selected by user
     * @param signOutCallback the SignOutCallback
     * @return false if the request could not be started.
     */
    public boolean signOutWithClearData(@NonNull String accountId,
                                        @NonNull SignOutCallback signOutCallback) {
        Log.d(LOG_TAG, "signOutWithClearData");
        // The custom sound files are deleted before sign-out is attempted. They are gone even when
        // this method returns false because the authenticator is missing or Play Services is
        // unavailable.
        AvatarSound.deleteAllCustomSoundFile(mContext);
        return signOut(accountId, true, signOutCallback);
    }

    /**
     * Get own account sign in state.
     *
     * @param signInStateCallback the SignInStateCallback
     * @return false if the request could not be started.
     */
    public boolean getSignInState(@NonNull SignInStateCallback signInStateCallback) {
        Log.d(LOG_TAG, "getSignInState");
        if (mAuthenticator == null) {
            return false;
        }
        return (checkGooglePlayServicesAvailable() && mAuthenticator.getSignInState(signInStateCallback));
    }


    //
    // Group Management functions
    //

    /**
     * Get group list.
     *
     * @return the group list which joined to.
     */
    @Nullable
    public List<Group> getGroups() {
        Log.d(LOG_TAG, "getGroups");
        return mPeerManager.getGroups();
    }

    /**
     * Create and join the new group.
     *
     * @param queueId the group queue Id
     * @param groupName the group name
     * @param createGroupCallback the CreateGroupCallback
     * @return created and joined group
     */
    public boolean createGroup(@NonNull String queueId, @NonNull String groupName,
                               @NonNull CreateGroupCallback createGroupCallback) {
        Log.d(LOG_TAG, "createGroup: groupId=" + queueId + ", groupName=" + groupName);
        return mPeerManager.createGroup(queueId, groupName, createGroupCallback);
    }

    /**
     * Join to the specified group.
     * <br>To join to a group successfully, the target group must be created in advance
     * by some other application.
     *
     * @param groupId the group ID
     * @param displayName the display name
     * @param joinGroupCallback the JoinGroupCallback
     * @return join the specified group
     */
    public boolean joinToGroup(@NonNull String groupId, @NonNull String displayName,
                               @NonNull JoinGroupCallback joinGroupCallback) {
        Log.d(LOG_TAG, "joinToGroup: groupId=" + groupId + ", displayName=" + displayName);
        return mPeerManager.joinToGroup(groupId, displayName, joinGroupCallback);
    }

    /**
     * Join to the specified group.<br>
     * <br>To join to a group successfully, the target group must be created in advance
     * by some other application.
     *
     * @param uri the uri created by other application
     * @param displayName the the display name
     * @param joinGroupCallback the JoinGroupCallback
     * @return join the specified group
     */
    public boolean joinToGroup(@NonNull Uri uri, @NonNull String displayName,
                               @NonNull JoinGroupCallback joinGroupCallback) {
        Log.d(LOG_TAG, "joinToGroup: uri=" + uri);
        return mPeerManager.joinToGroup(uri, displayName, joinGroupCallback);
    }

    /**
     * Leave from the specified group.
     *
     * @param groupId the group ID
     * @param leaveGroupCallback the LeaveGroupCallback
     * @return leave from the specified group
     */
    public boolean leaveGroup(@NonNull String groupId, @NonNull LeaveGroupCallback leaveGroupCallback) {
        Log.d(LOG_TAG, "leaveGroup: groupId=" + groupId);
        return mPeerManager.leaveGroup(groupId, leaveGroupCallback);
    }

    /**
     * Protect thy status in the group.
     *
     * @param groupId the group ID
     * @param protectGroupCallback the ProtectGroupCallback
     * @return own status changed in the group
     */
    public boolean protectGroup(@NonNull String groupId,
                                @NonNull ProtectGroupCallback protectGroupCallback) {
        Log.d(LOG_TAG, "protectGroup: groupId=" + groupId);
        return mPeerManager.protectGroup(groupId, protectGroupCallback);
    }

    /**
     * UnProtect thy status in the group.
     *
     * @param groupId the group ID
     * @param protectGroupCallback the ProtectGroupCallback
     * @return own status changed in the group
     */
    public boolean unprotectGroup(@NonNull String groupId,
                                  @NonNull ProtectGroupCallback protectGroupCallback) {
        Log.d(LOG_TAG, "unprotectGroup: groupId=" + groupId);
        return mPeerManager.unprotectGroup(groupId, protectGroupCallback);
    }

    /**
     * Set thy status in the group.
     *
     * @param groupId the group ID
     * @param onlineState the OnlineState
     * @return own status changed in the group
     */
    public boolean setOnlineState(@NonNull String groupId, @NonNull OnlineState onlineState) {
        Log.d(LOG_TAG, "setOnlineState: groupId=" + groupId + ", onlineState=" + onlineState);
        return mPeerManager.setOnlineState(groupId, onlineState);
    }

    /**
     * Get the user status in the group.
     *
     * @param groupId the group ID
     * @param userId the user ID
     * @return the specified user status in the group
     */
    @Nullable
    public OnlineState getOnlineState(@NonNull String groupId, @NonNull String userId) {
        Log.d(LOG_TAG, "getOnlineState: groupId=" + groupId + ", userId=" + userId);
        return mPeerManager.getOnlineState(groupId, userId);
    }

    /**
     * Get own status in the group.
     *
     * @param groupId the group ID
     * @return own status in the group
     */
    @Nullable
    public OnlineState getMyOnlineState(@NonNull String groupId) {
        Log.d(LOG_TAG, "getMyOnlineState: groupId=" + groupId);
        return mPeerManager.getMyOnlineState(groupId);
    }

    /**
     * Get the user information in the group.
     *
     * @param groupId the group ID
     * @param userId the user ID
     * @return the specified user information in the group
     */
    @Nullable
    public UserInfo getUserInfo(@NonNull String groupId, @NonNull String userId) {
        Log.d(LOG_TAG, "getUserInfo: groupId=" + groupId + ", userId=" + userId);
        return mPeerManager.getUserInfo(groupId, userId);
    }

    /**
     * Get own user information in the group.
     *
     * @param groupId the group ID
     * @return own user information in the group
     */
    @Nullable
    public UserInfo getMyUserInfo(@NonNull String groupId) {
        Log.d(LOG_TAG, "getMyUserInfo: groupId=" + groupId);
        return mPeerManager.getMyUserInfo(groupId);
    }

    /**
     * Get the group users information in the group.
     *
     * @param groupId the group ID
     * @return the group member's information in the group
     */
    @Nullable
    public List<UserInfo> getGroupUsers(@NonNull String groupId) {
        Log.d(LOG_TAG, "getGroupUsers: groupId=" + groupId);
        return mPeerManager.getGroupUsers(groupId);
    }

    /**
     * Get internal API version of Anytime Talk core.
     *
     * @return apiVersion
     */
    public String getApiVersion() {
        Log.d(LOG_TAG, "getApiVersion");
        return mPeerManager.getApiVersion();
    }


    //
    // PTT functions
    //

    /**
     * Start to voice communication with the specified group's members.
     *
     * @param groupId the group ID
     * @param isEnableTalkingSound enable to guidance sound when start to send
     * @return dummy value
     */
    public boolean startTalk(@NonNull String groupId, boolean isEnableTalkingSound) {
        Log.d(LOG_TAG, "startTalk: groupId=" + groupId + ", isEnableTalkingSound="
                + isEnableTalkingSound);
        return mPeerManager.startCall(groupId, isEnableTalkingSound);
    }

    /**
     * Stop to voice communication with the specified group's members.
     *
     * @param groupId the group ID
     * @return dummy value
     */
    public boolean stopTalk(@NonNull String groupId) {
        Log.d(LOG_TAG, "stopTalk: groupId=" + groupId);
        return mPeerManager.stopCall(groupId);
    }

    /**
     * get current talk members.
     *
     * @param groupId Group ID
     * @return talk members
     */
    @Nullable
    public List<String> getTalkingMembers(@NonNull String groupId) {
        Log.d(LOG_TAG, "getTalkingMembers: groupId=" + groupId);
        return mPeerManager.getTalkingMembers(groupId);
    }


    //
    // Core sound functions
    //

    /**
     * Play the received sound file from the specified.
     *
     * @param label the label for play
     * @param playOption the play option
     * @param listener the listener of play state
     * @return dummy value
     */
    public boolean playReceivedSound(@NonNull String label, @Nullable PlayOption playOption,
            @Nullable SoundPlayListener listener) {
        Log.d(LOG_TAG, "playReceivedSound: label: " + label);
        return mPeerManager.playReceivedSound(label, playOption, listener);
    }

    /**
     * Stop to play the received sound file from the specified.
     *
     * @param label the label for stop
     * @return dummy value
     */
    public boolean stopReceivedSound(@NonNull String label) {
        Log.d(LOG_TAG, "stopReceivedSound: label: " + label);
        return mPeerManager.stopReceivedSound(label);
    }

    /**
     * Play the received sound file matched specified label.
     *
     * @param peerId peerId for play
     * @param label the label for play
     * @param playOption the play option
     * @param listener the listener of play state
     * @return dummy value
     */
    public boolean playReceivedSound(@NonNull String peerId, @NonNull String label,
            @Nullable PlayOption playOption, @Nullable SoundPlayListener listener) {
        Log.d(LOG_TAG, "playReceivedSound: peerId: " + peerId + " type:" + label);
        return mPeerManager.playReceivedSound(peerId, label, playOption, listener);
    }

    /**
     * Stop to play the received sound file from the specified.
     *
     * @param peerId peerId for stop
     * @param label the label for stop
     * @return dummy value
     */
    public boolean stopReceivedSound(@NonNull String peerId, @NonNull String label) {
        Log.d(LOG_TAG, "stopReceivedSound: peerId: " + peerId + " type:" + label);
        return mPeerManager.stopReceivedSound(peerId, label);
    }

    /**
     * Delete the received sound file from the specified group's members.
     *
     * @param label the label for delete
     * @return dummy value
     */
    public boolean deleteReceivedData(@NonNull String label) {
        Log.d(LOG_TAG, "deleteReceivedData: label: " + label);
        return mPeerManager.deleteReceivedData(label);
    }

    /**
     * Delete all received sound.
     *
     * @return dummy value
     */
    public boolean deleteReceivedData() {
        Log.d(LOG_TAG, "deleteReceivedData");
        return mPeerManager.deleteReceivedData();
    }

    /**
     * Delete received AvatarSound.
     *
     * @return dummy value
     */
    public boolean deleteReceivedAvatarSound() {
        Log.d(LOG_TAG, "deleteReceivedAvatarSound");
        return mPeerManager.deleteReceivedAvatarSound();
    }


    //
    // AvatarSound functions
    //

    /**
     * Start recording for AvatarSound.
     * Start recording of sound for the custom AvatarSound.
     *
     * @param type AvatarSound type
     * @param recordOption the record option
     * @param errorCallback callback to get an error from recorder
     * @return false if recording could not be started.
     */
    public boolean startAvatarSoundRecord(@NonNull AvatarSound.Type type,
            @Nullable RecordOption recordOption, @Nullable SoundRecordErrorCallback errorCallback) {
        Log.d(LOG_TAG, "startAvatarSoundRecord: type=" + type);
        String path = AvatarSound.getCustomSoundPath(mContext, type);
        if (path == null) {
            Log.w(LOG_TAG, "startAvatarSoundRecord: path is null.");
            return false;
        }
        // Recording never overwrites an existing custom sound. The caller must call
        // deleteCustomAvatarSound() first, otherwise this returns false.
        if (new File(path).exists()) {
            Log.w(LOG_TAG, "startAvatarSoundRecord: " + path + " already exist.");
            return false;
        }

        RecordErrorListenerImpl errorListener = new RecordErrorListenerImpl(this, errorCallback);
        SoundRecorderManager recorderManager = SoundRecorderManager.getInstance();
        // The recorder created by the first recording is reused for later ones. record() returning
        // -1 marks a failure, and that also clears any recorder id kept from before.
        if (mAvatarSoundRecorderId == SoundRecorderManager.ERROR_RECORDER_ID) {
            mAvatarSoundRecorderId = recorderManager.record(path, errorListener, recordOption);
        } else {
            int recorderId = recorderManager.record(mAvatarSoundRecorderId, path, errorListener, recordOption);
            if (recorderId == SoundRecorderManager.ERROR_RECORDER_ID) {
                recorderManager.release(mAvatarSoundRecorderId);
            }
            mAvatarSoundRecorderId = recorderId;
        }
        // Returns true only when the recorder manager returned a valid recorder id.
        return (mAvatarSoundRecorderId != SoundRecorderManager.ERROR_RECORDER_ID);
    }

    /**
     * Stop recording for AvatarSound.
     * Stop recording of sound for the custom AvatarSound.
     *
     * @return false if no recording has been started.
     */
    public boolean stopAvatarSoundRecord() {
        Log.d(LOG_TAG, "stopAvatarSoundRecord");
        // The id is kept after stop() so that the next recording reuses the same recorder.
        if (mAvatarSoundRecorderId != SoundRecorderManager.ERROR_RECORDER_ID) {
            return SoundRecorderManager.getInstance().stop(mAvatarSoundRecorderId);
        }
        return false;
    }

    /**
     * Check Custom AvatarSound exist.
     *
     * @param type AvatarSound type
     * @return true if custom AvatarSound exist.
     */
    public boolean customAvatarSoundExist(@NonNull AvatarSound.Type type) {
        Log.d(LOG_TAG, "customAvatarSoundExist: type=" + type);
        return AvatarSound.customSoundFileExist(mContext, type);
    }

    /**
     * Get custom AvatarSound info.
     *
     * @param type AvatarSound type
     * @return SoundInfo of custom AvatarSound or null.
     */
    @Nullable
    public SoundInfo getCustomAvatarSoundInfo(@NonNull AvatarSound.Type type) {
        Log.d(LOG_TAG, "getCustomAvatarSoundInfo: type=" + type);
        return AvatarSound.getCustomSoundInfo(mContext, type);
    }

    /**
     * Delete custom AvatarSound.
     *
     * @param type AvatarSound type
     * @return false if file is not exist.
     */
    public boolean deleteCustomAvatarSound(@NonNull AvatarSound.Type type) {
        Log.d(LOG_TAG, "deleteCustomAvatarSound: type=" + type);
        return AvatarSound.deleteCustomSoundFile(mContext, type);
    }

    /**
     * Set AvatarSound setting.
     * A setting is managed with type.
     *
     * @deprecated Use {@link AvatarSound#setSetting(Context , AvatarSound.Type, AvatarSound.SettingEx)}
     * @param type AvatarSound type
     * @param setting AvatarSound setting
     * @return true if setting is changed.
     */
    @Deprecated
    public boolean setAvatarSoundSetting(@NonNull AvatarSound.Type type,
                                         @NonNull AvatarSound.Setting setting) {
        Log.d(LOG_TAG, "setAvatarSoundSetting: type=" + type + "setting=" + setting);
        // The legacy PRESET value maps to the default preset index and CUSTOM maps to a custom
        // setting. Any other value changes nothing and returns false.
        if (setting == AvatarSound.Setting.PRESET) {
            int presetId = AvatarSound.getAvatarSoundDefaultPresetIndex(mContext);
            return AvatarSound.setSetting(mContext, type, AvatarSound.SettingEx.preset(presetId));
        }
        if (setting == AvatarSound.Setting.CUSTOM) {
            return AvatarSound.setSetting(mContext, type, AvatarSound.SettingEx.custom());
        }
        return false;
    }

    /**
     * Set AvatarSound setting.
     *
     * @param type AvatarSound type
     * @param setting avatar sound setting
     * @return true if setting is changed.
     */
    public boolean setAvatarSoundSettingEx(@NonNull AvatarSound.Type type,
                                         @NonNull AvatarSound.SettingEx setting) {
        Log.d(LOG_TAG, "setAvatarSoundSettingEx: type=" + type + "setting=" + setting);
        return AvatarSound.setSetting(mContext, type, setting);
    }

    /**
     * Get AvatarSound setting.
     *
     * @deprecated Use {@link AvatarSound#getSetting(Context , AvatarSound.Type)}
     * @param type AvatarSound type
     * @return AvatarSound setting or null if setting is unknown.
     */
    @Deprecated
    @Nullable
    public AvatarSound.Setting getAvatarSoundSetting(@NonNull AvatarSound.Type type) {
        Log.d(LOG_TAG, "getAvatarSoundSetting: type=" + type);
        AvatarSound.SettingEx typeSetting = AvatarSound.getSetting(mContext, type);
        // A stored setting that is neither preset nor custom, or no stored setting at all, is
        // reported as null.
        if (typeSetting != null) {
            if (typeSetting.isPreset()) {
                return AvatarSound.Setting.PRESET;
            } else if (typeSetting.isCustom()) {
                return AvatarSound.Setting.CUSTOM;
            }
        }
        return null;
    }

    /**
     * Get AvatarSound setting.
     *
     * @param type AvatarSound type
     * @return AvatarSound setting or null if setting is unknown.
     */
    @Nullable
    public AvatarSound.SettingEx getAvatarSoundSettingEx(@NonNull AvatarSound.Type type) {
        Log.d(LOG_TAG, "getAvatarSoundSettingEx: type=" + type);
        return AvatarSound.getSetting(mContext, type);
    }

    /**
     * Play AvatarSound.
     * The target AvatarSound is selected based on each setting.
     *
     * @param type AvatarSound type
     * @param playCallback Callback of play result.
     */
    public boolean playAvatarSound(@NonNull AvatarSound.Type type,  @Nullable SoundPlayListener playCallback) {
        Log.d(LOG_TAG, "playAvatarSound: type=" + type);
        return mPeerManager.playAvatarSound(type, playCallback);
    }

    /**
     * Play AvatarSound.
     *
     * @deprecated Use {@link #playAvatarSound(AvatarSound.Type, AvatarSound.SettingEx, PlayOption, SoundPlayListener)}.
     * @param type AvatarSound type
     * @param setting AvatarSound setting.
     * @param playCallback Callback of play result.
     */
    @Deprecated
    public boolean playAvatarSound(@NonNull AvatarSound.Type type,  @NonNull AvatarSound.Setting setting, @Nullable SoundPlayListener playCallback) {
        Log.d(LOG_TAG, "playAvatarSound: type=" + type + ", setting=" + setting);
        // This method follows the same legacy mapping as setAvatarSoundSetting(): PRESET plays the
        // default preset, CUSTOM plays the custom sound, and any other value plays nothing and
        // returns false.
        if (setting == AvatarSound.Setting.PRESET) {
            int presetId = AvatarSound.getAvatarSoundDefaultPresetIndex(mContext);
            return mPeerManager.playAvatarSound(type, AvatarSound.SettingEx.preset(presetId), null, playCallback);
        }
        if (setting == AvatarSound.Setting.CUSTOM) {
            return mPeerManager.playAvatarSound(type, AvatarSound.SettingEx.custom(), null, playCallback);
        }
        return false;
    }

    /**
     * Play AvatarSound.
     *
     * @param type AvatarSound type
     * @param settingEx AvatarSound setting.
     * @param playOption PlayOption for control playing.
     * @param playCallback Callback of play result.
     */
    public boolean playAvatarSound(@NonNull AvatarSound.Type type,  @NonNull AvatarSound.SettingEx settingEx, @Nullable PlayOption playOption, @Nullable SoundPlayListener playCallback) {
        Log.d(LOG_TAG, "playAvatarSound: type=" + type + ", setting=" + settingEx + ", option=" + playOption);
        return mPeerManager.playAvatarSound(type, settingEx, playOption, playCallback);
    }

    /**
     * Stop playing AvatarSound.
     *
     * @param playCallbackId the player id
     */
    public boolean stopAvatarSound(int playCallbackId) {
        Log.d(LOG_TAG, "stopAvatarSound: playerId=" + playCallbackId);
        return mPeerManager.stopAvatarSound(playCallbackId);
    }

    /**
     * Stop playing all AvatarSound.
     */
    public boolean stopAvatarSound() {
        Log.d(LOG_TAG, "stopAvatarSound");
        return mPeerManager.stopAvatarSound();
    }

    /**
     * Send AvatarSound.
     * Extra format : 0-9, a-z, A-Z, -(hyphen), _(underscore), $(dollar sign) or #(hash sign)
     *
     * @param groupId group id
     * @param avatarType AvatarSound type
     * @param extra Additional data for AvatarSound message.
     * @return send command id.
     */
    @Nullable
    public String sendAvatarSound(@NonNull String groupId, @NonNull AvatarSound.Type avatarType,
                                  @Nullable String extra) {

        Log.d(LOG_TAG, "sendAvatarSound: groupId=" + groupId + ", type=" + avatarType
                + ", extra=" + extra);

        // A null extra is allowed and sent without validation. An extra that is present but
        // contains a character outside the allowed set returns null, and nothing is sent.
        if (extra != null && !validateSendAvatarSoundExtra(extra)) {
            return null;
        }

        return mPeerManager.sendAvatarSound(groupId, avatarType, extra);
    }

    /**
     * sendAvatarSound
     *
     * @param groupId Group ID
     * @param avatarType AvatarSound type
     * @param targetUserId AvatarSound's target user id.
     * @param extra Additional data for AvatarSound message.
     * @return send command id.
     */
    @Nullable
    public String sendAvatarSound(@NonNull String groupId, @NonNull AvatarSound.Type avatarType,
                                  @NonNull String targetUserId,
                                  @Nullable String extra) {

        Log.d(LOG_TAG, "sendAvatarSound: groupId=" + groupId + ", type=" + avatarType
                + ", userId=" + targetUserId + ", extra=" + extra);
        if (extra != null && !validateSendAvatarSoundExtra(extra)) {
            return null;
        }

        return mPeerManager.sendAvatarSound(groupId, avatarType, targetUserId, extra);
    }

    /**
     * sendAvatarSound
     *
     * @param groupId Group ID
     * @param avatarType AvatarSound type
     * @param targetUserIds Target user that you want to send.
     * @param extra Additional data for AvatarSound message.
     * @return send command id.
     */
    @Nullable
    public String sendAvatarSound(@NonNull String groupId, @NonNull AvatarSound.Type avatarType,
                                  @NonNull List<String> targetUserIds,
                                  @Nullable String extra) {

        StringBuilder sb = new StringBuilder(
                "sendAvatarSound: groupId=" + groupId + ", type=" + avatarType + ", extra=" + extra);
        // An empty target list adds no userId entries to the log line. The list is still passed on
        // as it is.
        for (String targetUserId : targetUserIds) {
            sb.append(", userId=" + targetUserId);
        }
        Log.d(LOG_TAG, sb.toString());

        if (extra != null && !validateSendAvatarSoundExtra(extra)) {
                return null;
        }

        return mPeerManager.sendAvatarSound(groupId, avatarType, targetUserIds, extra);
    }

    /**
     * Check uses have sent avatar sound data.
     *
     * @param groupId the group id
     * @param userId the user of group id
     * @return true avatar sound exist
     */
    public boolean isAvatarSoundExist(@NonNull String groupId, @NonNull String userId) {
        return mPeerManager.isAvatarSoundExist(groupId, userId);
    }

    /**
     * Get preset avatar sound size.
     *
     * @return preset avatar sound size
     */
    public int getAvatarSoundPresetSize() {
        return mPeerManager.getAvatarSoundPresetSize();
    }


    //
    // Others
    //

    /**
     * Start to record the OS sound data.
     */
    public void startAudioRecording() {
        Log.d(LOG_TAG, "startAudioRecording");
        mPeerManager.startAudioRecording();
    }

    /**
     * Mute/Unmute speaker.
     *
     * @param mute mute if true
     */
    public void setSpeakerMute(boolean mute) {
        Log.d(LOG_TAG, "setSpeakerMute");
        mPeerManager.setSpeakerMute(mute);
    }

    /**
     * Send Offline message.
     *
     * @param groupId the group ID
     * @param message the text message
     */
    public void sendOfflineMessage(String groupId, String message) {
        Log.d(LOG_TAG, "sendOfflineMessage");
        mPeerManager.sendOfflineMessage(groupId, message);
    }

    /**
     * Get Offline Message.
     *
     * @param groupId the group ID
     * @param callback to get EventCallback callback.
     */
    public void getOfflineMessage(@NonNull String groupId, @NonNull
    GetOfflineMessageCallback callback) {
        Log.d(LOG_TAG, "getOfflineMessage");
        mPeerManager.getOfflineMessage(groupId, callback);
    }

    /**
     * Create Room Invitation URI.
     *
     * @param groupId the group ID
     * @param displayName the display name
     * @param userId user Id
     * @param callback to get EventCallback callback.
     */
    public void createRoomInvitationUri(
            String groupId, String displayName,
            String userId, UrlEventCallback callback) {
        Log.d(LOG_TAG, "createRoomInvitationUri");
        mPeerManager.createRoomInvitationUri(groupId, displayName, userId, callback);
    }

    /**
     * Create Messaging URL.
     *
     * @param roomName the room name
     * @param roomKey key
     * @param userType user type
     * @param expiryTime expiry time
     * @param callback to get EventCallback callback.
     */
    public void createMessagingUrl(@NonNull String roomName,
                                   @NonNull String roomKey,
                                   @NonNull String userType,
                                   long expiryTime,
                                   UrlEventCallback callback) {
        Log.d(LOG_TAG, "createMessagingUrl");
        mPeerManager.createMessagingUrl(roomName, roomKey, userType, expiryTime, callback);
    }

    /**
     * Create Messaging URL.
     *
     * @param roomName the room name
     * @param roomKey key
     * @param userType user type
     * @param userCapacity the capacity of room
     * @param expiryTime expiry time
     * @param callback to get EventCallback callback.
     */
    public void createMessagingUrl(@NonNull String roomName,
                                   @NonNull String roomKey,
                                   @NonNull String userType,
                                   int userCapacity,
                                   long expiryTime,
                                   UrlEventCallback callback) {
        Log.d(LOG_TAG, "createMessagingUrl");
        mPeerManager.createMessagingUrl(roomName, roomKey, userType, userCapacity, expiryTime, callback);
    }

    /**
     * Create Messaging URL.
     *
     * @param roomName the room name
     * @param roomKey key
     * @param userType user type
     * @param userCapacity the capacity of room
     * @param allowedUserList the list of allowed user ids
     * @param expiryTime expiry time
     * @param callback to get EventCallback callback.
     */
    public void createMessagingUrl(@NonNull String roomName,
                                   @NonNull String roomKey,
                                   @NonNull String userType,
                                   int userCapacity,
                                   @NonNull List<String> allowedUserList,
                                   long expiryTime,
                                   UrlEventCallback callback) {
        Log.d(LOG_TAG, "createMessagingUrl");
        mPeerManager.createMessagingUrl(roomName, roomKey, userType, userCapacity, allowedUserList, expiryTime, callback);
    }

    /**
     * Get Messaging URL.
     *
     * @param intent get messaging URL from intent
     * @param callback to get EventCallback callback.
     */
    public void getMessagingUrl(Intent intent, UrlEventCallback callback) {
        Log.d(LOG_TAG, "getMessagingUrl");
        mPeerManager.getMessagingUrl(intent, callback);
    }

    /**
     * Cancel invite.
     *
     * @param groupId the group ID to cancel invite
     * @param reservedAccessId access ID
     * @param callback to get EventCallback callback.
     */
    public void cancelInvite(String groupId, String reservedAccessId, ReservedMemberEventCallback callback) {
        Log.d(LOG_TAG, "cancelInvite");
        mPeerManager.cancelInvite(groupId, reservedAccessId, callback);
    }

    /**
     * Cancel join to group.
     *
     * @param uri the uri created by other application
     * @param displayName the the display name
     * @param leaveGroupCallback the leaveGroupCallback
     * @return cancel join the specified group
     */
    public boolean cancelJoin(Uri uri, String displayName, LeaveGroupCallback leaveGroupCallback) {
        Log.d(LOG_TAG, "cancelJoin");
        return mPeerManager.cancelJoin(uri, displayName, leaveGroupCallback);
    }

    /**
     * Kick out member from the specified group.
     *
     * @param groupId the group ID to KickOut
     * @param userId the userId
     */
    public void kickOutMemberFromRoom(String groupId, String userId) {
        Log.d(LOG_TAG, "kickOutMemberFromRoom");
        mPeerManager.kickOutMemberFromRoom(groupId, userId);
    }

    /**
     * Check if uri is valid or not.
     *
     * @param uri uri
     * @param displayName the display name
     * @return the result type of the check
     */
    public UrlEventCallback.ResultType isValidUri(Uri uri, String displayName) {
        Log.d(LOG_TAG, "isValidUri");
        return mPeerManager.isValidUri(uri, displayName);
    }

    /**
     * Check if group is protected or not.
     *
     * @param groupId Group ID
     * @return true, if group is protected. otherwise false
     */
    public boolean isProtectedRoom(String groupId) {
        Log.d(LOG_TAG, "isProtectedRoom");
        return mPeerManager.isProtectedRoom(groupId);
    }

    /**
     * GetReservedAccessIds.
     *
     * @param groupId Group ID
     * @return reserved access ids.
     */
    @NonNull
    public List<String> getReservedAccessIds(String groupId) {
        Log.d(LOG_TAG, "getReservedAccessIds");
        return mPeerManager.getReservedAccessIds(groupId);
    }

    /**
     * Get guestId from ReservedAccessId.
     *
     * @param groupId Group ID
     * @param reservedAccessId reservedAccessId
     * @return the guest ID
     */
    public int getGuestIdFromReservedAccessId(@NonNull String groupId,
            @NonNull String reservedAccessId) {
        Log.d(LOG_TAG, "getGuestIdFromReservedAccessId");
        return mPeerManager.getGuestIdFromReservedAccessId(groupId, reservedAccessId);
    }

    /**
     * Check if google play services are available.
     *
     * @param activity application's activity
     * @param account  account ID(e-mail address)
     * @return {@code true} if google play services are not available,
     *         otherwise {@code false}
     */
    public boolean handleGoogleApiErrorIfNeeded(@NonNull Activity activity,
                                                @Nullable String account) {
        // Returns true only when Play Services is unavailable and the error dialog activity has
        // been started. Returns false when nothing needs handling.
        if (checkGooglePlayServicesAvailable()) {
            return false;
        }
        startGoogleApiErrorDialogActivity(activity, account);
        return true;
    }

    /**
     * Check if google play services are available.
     *
     * @param account  account ID(e-mail address)
     * @return {@code true} if google play services are not available,
     *         otherwise {@code false}
     */
    public boolean handleGoogleApiErrorIfNeeded(@Nullable String account) {
        if (checkGooglePlayServicesAvailable()) {
            return false;
        }
        startGoogleApiErrorDialogActivity(mContext, account);
        return true;
    }

    /**
     * Set trigger for outputting recoding data of own voice at transmission.
     *
     * @param enable  {@code true} if activates to output recoding data of own voice.
     *                {@code false} if deactivates it
     */
    public void setMyTalkRecordForDebug(boolean enable) {
        Log.d(LOG_TAG, "setMyTalkRecordForDebug");
        mPeerManager.setMyTalkRecordForDebug(enable);
    }

    /**
     * Get recoded data of own voice at transmission.
     * Call {@link #setMyTalkRecordForDebug(boolean)} method in advance.
     *
     * @return recoded voice data at transmission
     */
    @Nullable
    public File[] getMyTalkRecordedFilesForDebug() {
        Log.d(LOG_TAG, "getMyTalkRecordedFilesForDebug");
        return mPeerManager.getMyTalkRecordedFilesForDebug();
    }

    /**
     * Set TURN over TCP only flag.
     *
     * @param enable  {@code true} if how to set configuration over TCP only
     */
    public void setTurnOverTcpOnly(boolean enable) {
        Log.d(LOG_TAG, "setTurnOverTcpOnly");
        mPeerManager.setTurnOverTcpOnly(enable);
    }

    /**
     * Set RTC Ice Transport Policy Relay.
     *
     * @param enable  {@code true} if how to set configuration to relay connection of media server
     */
    public void setRtcIceTransportPolicyRelay(boolean enable) {
        Log.d(LOG_TAG, "setRtcIceTransportPolicyRelay");
        mPeerManager.setRtcIceTransportPolicyRelay(enable);
    }


    /**
     * Get sign in state.
     */
    private void startGetSignInState() {
        Log.d(LOG_TAG, "startGetSignInState");
        // The connection listener is attached before the first sign-in check is submitted, so
        // connection events raised during that check reach the caller.
        mPeerManager.setConnectionEventListener(mConnectionEventListener);
        // The check runs on the single-thread executor, so a retry never overlaps a running check.
        // The Runnable passes itself ("this") to the callback so that the callback can reschedule
        // exactly this task.
        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute signIn check task.");
                // While Play Services is unavailable the task reschedules itself every 5000 ms
                // with no upper bound. Neither InitCallback result is sent until the services
                // become available or release() stops the executor.
                if (!checkGooglePlayServicesAvailable()) {
                    mExecutor.scheduleTask(this,
                            SIGN_IN_CHECK_RETRY_INTERVAL_GOOGLE_PLAY_SERVICES_UNAVAILABLE,
                            TimeUnit.MILLISECONDS);
                    return;
                }
                // A false return means the request never started and no callback will come, so the
                // failure is reported here instead. The executor is stopped so that nothing is
                // retried.
                if (!mAuthenticator.getSignInState(new SignInStateCallbackImpl(this))) {
                    Log.w(LOG_TAG, "onResult: getSignInState is failed.");
                    mExecutor.releaseNow(true);
                    if (mInitCallback != null) {
                        mInitCallback.onResult(InitCallback.ResultType.FAILED);
                    } else {
                        Log.w(LOG_TAG, "onResult: mInitCallback is null.");
                    }
                }
            }
        });
    }

    private boolean validateSendAvatarSoundExtra(String extra) {
        if (extra != null) {
            try {
                // The pattern is anchored and uses *, so the whole string must consist of the
                // allowed characters, and an empty string passes. For example, "ab_1$#-" passes,
                // while "a b" and "a.b" fail.
                if (!extra.matches("^[0-9a-zA-Z\\-_\\$#]*$")) {
                    Log.w(LOG_TAG, "validateSendAvatarSoundExtra: extra format error.");
                    return false;
                }
                return true;
            } catch (PatternSyntaxException e) {
                Log.w(LOG_TAG, "validateSendAvatarSoundExtra: " + e.toString());
                return false;
            }
        } else {
            Log.w(LOG_TAG, "validateSendAvatarSoundExtra: extra is null.");
            return false;
        }
    }

    private boolean signOut(@NonNull String accountId, boolean clearAccount,
                         @NonNull SignOutCallback signOutCallback) {
        if (mAuthenticator == null) {
            Log.w(LOG_TAG, "signOut: mAuthenticator is null.");
            return false;
        }
        // The same rule applies here: without Play Services, sign-out is not attempted and no
        // SignOutCallback is invoked.
        return (checkGooglePlayServicesAvailable()
                && mAuthenticator.signOut(accountId, clearAccount, signOutCallback));
    }

    private boolean checkGooglePlayServicesAvailable() {
        final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int resultCode = apiAvailability.isGooglePlayServicesAvailable(mContext);
        // Any result code other than SUCCESS counts as unavailable, including codes the user could
        // fix by updating or enabling the services.
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.w(LOG_TAG, "Google Play Services is not available: "
                    + apiAvailability.getErrorString(resultCode));
            return false;
        }
        return true;
    }

    private void startGoogleApiErrorDialogActivity(Context context, String account) {
        Log.d(LOG_TAG, "startGoogleApiErrorDialogActivity");
        Intent intent = GoogleApiErrorDialogActivity.createStartIntent(context, account);
        // FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity. The
        // single-argument overload passes mContext, which can be any Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }


    /**
     * The callback for {@link Authenticator#getSignInState(SignInStateCallback)}.
     */
    private class SignInStateCallbackImpl extends Authenticator.SignInStateCallbackInternal {
        private static final String LOG_TAG = "AudioCommunicatorServiceConnection"
                + "#SignInStateCallbackImpl";

        /**
         * This is the same check task that created this callback. It is scheduled again on an
         * INVALID_TOKEN retry.
         */
        private final Runnable mSignInStateTask;

        public SignInStateCallbackImpl(@NonNull Runnable signInStateTask) {
            mSignInStateTask = signInStateTask;
        }

        @Override
        public void onResult(@NonNull SignInStateCallback.ResultType resultType,
                @NonNull Authenticator.SignInStateCallbackInternal.Reason reason) {
            Log.w(LOG_TAG, "onResult: resultType=" + resultType + ", reason=" + reason);

            // A late result after release() or a failure finds mInitCallback null and reports
            // nothing; it only shuts the executor so that no further retry is scheduled.
            if (mInitCallback == null) {
                Log.w(LOG_TAG, "onResult: mInitCallback is null.");
                if (mExecutor != null) {
                    mExecutor.releaseNow(true);
                }
                return;
            }

            // ALREADY_SIGNED and NOT_SIGNED both count as a successful init, because init only
            // needs a definite sign-in state, not a signed-in user. The executor is released
            // afterwards because the check task has no more work.
            switch (resultType) {
                case ALREADY_SIGNED:
                case NOT_SIGNED:
                    mInitCallback.onResult(InitCallback.ResultType.SUCCEEDED);
                    mExecutor.releaseNow(true);
                    break;
                default:
                    // Only an INVALID_TOKEN failure is retried, by running the same check task
                    // again after SIG_IN_CHECK_RETRY_INTERVAL (1000 ms). There is no retry cap, so
                    // a token that stays invalid keeps the check running once per second. Any
                    // other failure reports FAILED once and stops the executor.
                    if (reason == Authenticator.SignInStateCallbackInternal.Reason.INVALID_TOKEN) {
                        mExecutor.scheduleTask(mSignInStateTask, SIGN_IN_CHECK_RETRY_INTERVAL,
                                TimeUnit.MILLISECONDS);
                        break;
                    }
                    mInitCallback.onResult(InitCallback.ResultType.FAILED);
                    mExecutor.releaseNow(true);
                    break;
            }
        }
    }

    /**
     * This class is static and holds its owner only through a WeakReference, so the recorder
     * manager singleton keeping this listener does not keep the AudioCommunicator alive.
     */
    private static class RecordErrorListenerImpl implements SoundRecordListener {
        private static final String LOG_TAG = AudioCommunicator.class.getSimpleName() + "$"
                + RecordErrorListenerImpl.class.getSimpleName();
        private final SoundRecordErrorCallback mCallback;
        private final WeakReference<AudioCommunicator> mCommunicator;

        public RecordErrorListenerImpl(AudioCommunicator owner,
                                       SoundRecordErrorCallback callback) {
            mCallback = callback;
            mCommunicator = new WeakReference<>(owner);
        }

        @Override
        public void onError(int recorderId, SoundRecordListener.ErrorType errorType) {
            Log.d(LOG_TAG, "onError: id=" + recorderId + ", type=" + errorType);
            if (mCallback != null) {
                SoundRecordErrorCallback.ErrorType type;
                // Recorder error types with no public counterpart are reported as UNKNOWN.
                switch (errorType) {
                    case MAX_DURATION:
                        type = SoundRecordErrorCallback.ErrorType.MAX_DURATION;
                        break;
                    case MAX_FILE_SIZE:
                        type = SoundRecordErrorCallback.ErrorType.MAX_FILE_SIZE;
                        break;
                    default:
                        type = SoundRecordErrorCallback.ErrorType.UNKNOWN;
                        break;
                }
                mCallback.onError(type);
            } else {
                Log.w(LOG_TAG, "onError: callback is null.");
            }
            // On error the recorder is released and the stored id is reset to -1, so the next
            // startAvatarSoundRecord() creates a new recorder instead of reusing the failed one.
            // If the owner is already gone, the recorder is not released here.
            AudioCommunicator owner = mCommunicator.get();
            if (owner != null) {
                SoundRecorderManager.getInstance().release(recorderId);
                owner.mAvatarSoundRecorderId = SoundRecorderManager.ERROR_RECORDER_ID;
            } else {
                Log.w(LOG_TAG, "onError: mCommunicator is already released.");
            }
        }
    }

}
