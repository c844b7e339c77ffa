/*
 * Turns voice-talk events and user requests into Android messages and handles them one at a time
 * on a Handler subclass that runs on the Looper passed to its constructor. Each entry method gets
 * a message with a numeric code and a payload from getMessageProcessor() and sends it. Some first
 * remove pending messages of the same or a related code, so only the latest request is handled.
 * The inner processor sends each code to a handler method that checks the target group, asks the
 * voice controller for state, plays local cue sounds through a SoundManager and sends avatar
 * sounds to other members. It tracks this user's requested talk state, whether others are talking
 * and how many sounds are still playing; the audio-focus and SCO hooks read this state and do
 * nothing by default. Building the processor starts controller initialization, and the init
 * callback polls every 2000 ms on a separate handler until the feature reports enabled.
 */
package com.velnenor.hdl.features.anytimetalk.voice.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.voice.app.InitCallback;
import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.app.SignInCallback;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.anytimetalk.voice.connection.ConnectionEventListener;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkRequestController;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.sound.SoundListener;
import com.velnenor.hdl.features.anytimetalk.voice.sound.SoundManager;
import com.velnenor.hdl.features.anytimetalk.voice.sound.SoundType;
import com.velnenor.hdl.features.anytimetalk.voice.utils.ExtraLabelUtil;
import com.velnenor.hdl.features.anytimetalk.voice.utils.PermissionUtil;
import com.velnenor.hdl.features.anytimetalk.voice.utils.SoundTypeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class AnytimeTalkBaseFeatureBridge {

    /**
     * The class object itself is passed as the tag to every HostAppLog.d call in this file.
     */
    private static final Class<AnytimeTalkBaseFeatureBridge> LOG_TAG =
            AnytimeTalkBaseFeatureBridge.class;

    /**
     * Gap between retries of the online-state refresh while isAnytimeTalkEnabled() still returns
     * false.
     */
    private static final int REFRESH_MY_ONLINE_STATE_DELAYED_MILLIS = 2000;

    /**
     * Delay before MSG_START_ONLINE_USER_READOUT is delivered after startOnlineUserReadout() is
     * called.
     */
    private static final int MUSIC_START_DELAY_TIME_MILLIS = 800;

    /**
     * Handed to the controller's init from the processor constructor. The result type is never
     * inspected. If the feature is already enabled, an ONLINE refresh is queued at once; otherwise
     * the polling runnable is scheduled to retry every 2000 ms. In both cases MSG_ON_INIT is then
     * queued, so the noise-filter setting is applied.
     */
    private final InitCallback mInitCallback = new InitCallback() {
        @Override
        public void onResult(@NonNull ResultType resultType) {
            if (isAnytimeTalkEnabled()) {
                refreshMyOnlineState(OnlineState.ONLINE);
            } else {
                mHandler.postDelayed(mRefreshDelayedRunnable,
                        REFRESH_MY_ONLINE_STATE_DELAYED_MILLIS);
            }
            onInit();
        }
    };

    /**
     * Bound to the Looper of the thread that constructs the bridge, so that thread needs a Looper.
     * It carries only the refresh polling and is separate from the message processor's own looper.
     */
    protected final Handler mHandler = new Handler();

    /**
     * Polls until the feature is enabled, re-posting itself every 2000 ms. When it is enabled, it
     * queues one ONLINE refresh and then removes any other pending post of itself, so extra
     * scheduled copies do not refresh a second time.
     */
    protected final Runnable mRefreshDelayedRunnable = new Runnable() {
        @Override
        public void run() {
            if (isAnytimeTalkEnabled()) {
                refreshMyOnlineState(OnlineState.ONLINE);
                removeRefreshCallback();
            } else {
                mHandler.postDelayed(this, REFRESH_MY_ONLINE_STATE_DELAYED_MILLIS);
            }
        }
    };

    protected AnytimeTalkBaseFeatureBridge() {
    }

    /**
     * Removes every pending post of the polling runnable from mHandler; a run already in progress
     * can still re-post while the feature is disabled.
     */
    protected void removeRefreshCallback() {
        mHandler.removeCallbacks(mRefreshDelayedRunnable);
    }

    /**
     * Reacts only to a PASSED sign-in while the feature is enabled, by queueing an ONLINE refresh.
     * Every other result, and the returned user id and display name, are ignored.
     */
    private final SignInCallback mSignInCallback = new SignInCallback() {
        @Override
        public void onResult(@NonNull ResultType resultType, String userId, String displayName) {
            switch (resultType) {
                case PASSED:
                    if (isAnytimeTalkEnabled()) {
                        refreshMyOnlineState(OnlineState.ONLINE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stop and error are both routed through onCompletion, so each of the three callbacks posts
     * one MSG_ON_PLAYING_SOUND_STOPPED. That message decrements the playing-sound counter and may
     * release SCO and audio focus.
     */
    private final SoundListener mSoundListener = new SoundListener() {
        @Override
        public void onCompletion(SoundType type) {
            HostAppLog.d(LOG_TAG, "SoundPlayListener.onCompletion : " + type);
            onPlayingSoundStopped(type);
        }

        @Override
        public void onStopped(SoundType type) {
            HostAppLog.d(LOG_TAG, "SoundPlayListener.onStopped");
            onCompletion(type);
        }

        @Override
        public void onError(SoundType type) {
            HostAppLog.d(LOG_TAG, "SoundPlayListener.onError");
            onCompletion(type);
        }
    };

    /**
     * Only queues the token; the controller's signIn runs later on the processor thread, and its
     * outcome arrives through mSignInCallback.
     */
    protected void signIn(@NonNull String token) {
        Message msg = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor.MSG_SIGN_IN, token);
        getMessageProcessor().sendMessage(msg);
    }

    /**
     * obtainMessage has already set msg.what, and the new message is not queued yet. Removing by
     * that code therefore drops only older pending errors, so just the newest error reaches
     * handleOnError.
     */
    protected void onError(@Nullable String groupId, @NonNull ConnectionEventListener.ErrorType errorType) {
        Message msg = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor.MSG_ON_ERROR, new ErrorParam(groupId, errorType));
        getMessageProcessor().removeMessages(msg.what);
        getMessageProcessor().sendMessage(msg);
    }

    /**
     * The boolean is boxed into msg.obj and unboxed again in handleMessage.
     */
    protected void onNetworkStateChanged(boolean onlineState) {
        Message msg = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor.MSG_ON_NETWORK_STATE_CHANGED, onlineState);
        getMessageProcessor().sendMessage(msg);
    }

    /**
     * Pending set requests are removed first, so a quick ONLINE then OFFLINE toggle handles only
     * the last state. Refresh messages are not affected.
     */
    protected void setMyOnlineState(@NonNull OnlineState state) {
        Message msg = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor.MSG_SET_MY_ONLINE_STATE, state);
        getMessageProcessor().removeMessages(msg.what);
        getMessageProcessor().sendMessage(msg);
    }

    /**
     * Unlike setMyOnlineState, neither older messages nor the current state are checked. The
     * handler re-sends the state to the controller even when it is unchanged, and touches no local
     * talk or sound state.
     */
    private void refreshMyOnlineState(@NonNull OnlineState state) {
        Message msg = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor.MSG_REFRESH_MY_ONLINE_STATE, state);
        getMessageProcessor().sendMessage(msg);
    }

    protected void onOnlineStateChanged(@NonNull OnlineState onlineState, @NonNull String groupId, @NonNull String userId) {
        Message msg = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor.MSG_ON_ONLINE_STATE_CHANGED, new OnlineParam(onlineState, groupId, userId));
        getMessageProcessor().sendMessage(msg);
    }

    /**
     * keyLabel travels in the extra-label slot of ReceivedSoundParam and is parsed later for its
     * tutorial-view flag.
     */
    protected  void playReceivedOnlineSound(@NonNull String groupId, @NonNull String userId, @NonNull SoundType type, @NonNull String keyLabel) {
        Message msg = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor.MSG_PLAY_RECEIVED_ONLINE_SOUND, new ReceivedSoundParam(groupId, userId, type, keyLabel));
        getMessageProcessor().sendMessage(msg);
    }

    protected void sendOnlineSound(@NonNull SoundType type) {
        Message msg = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor.MSG_SEND_ONLINE_SOUND, type);
        getMessageProcessor().sendMessage(msg);
    }

    protected void sendGestureSound(@NonNull SoundType type) {
        Message msg = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor.MSG_SEND_GESTURE_SOUND, type);
        getMessageProcessor().sendMessage(msg);
    }

    /**
     * subType is stored in the extra-label slot, but handlePlayReceivedGestureSound reads only the
     * group, user and sound type.
     */
    protected void playReceivedGestureSound(@NonNull String groupId, @NonNull String userId, @NonNull SoundType type, @NonNull String subType) {
        Message msg = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor.MSG_PLAY_RECEIVED_GESTURE_SOUND, new ReceivedSoundParam(groupId, userId, type, subType));
        getMessageProcessor().sendMessage(msg);
    }

    /**
     * Repeated start presses collapse into one pending MSG_START_TALK, so a burst of requests
     * makes at most one startTalk call per queue drain.
     */
    protected void startTalk(boolean isPfs) {
        Message msg = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor.MSG_START_TALK, isPfs);
        getMessageProcessor().removeMessages(msg.what);
        getMessageProcessor().sendMessage(msg);
    }

    /**
     * Clears pending MSG_START_TALK rather than its own code before queueing the record message.
     */
    private void startAudioRecord() {
        Message msg = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor.MSG_START_AUDIO_RECORD);
        getMessageProcessor().removeMessages(AnytimeTalkMessageProcessor.MSG_START_TALK);
        getMessageProcessor().sendMessage(msg);
    }

    protected void stopTalk() {
        Message msg = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor.MSG_STOP_TALK);
        getMessageProcessor().sendMessage(msg);
    }

    /**
     * Drops any still-pending start request once the controller confirms that this user's talk
     * started, so a queued duplicate does not call startTalk again.
     */
    protected void onMyTalkStarted(@NonNull String groupId) {
        Message msg = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor.MSG_ON_MY_TALK_STARTED, groupId);
        getMessageProcessor().removeMessages(AnytimeTalkMessageProcessor.MSG_START_TALK);
        getMessageProcessor().sendMessage(msg);
    }

    protected void onMyTalkStopped(@NonNull String groupId) {
        Message msg = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor.MSG_ON_MY_TALK_STOPPED, groupId);
        getMessageProcessor().sendMessage(msg);
    }

    /**
     * userId may be null; it is carried into TalkErrorParam and only looked up for
     * TARGET_USER_LOST.
     */
    protected void onMyTalkError(@NonNull String groupId, @NonNull ConnectionEventListener.TalkErrorType errorType, @Nullable String userId) {
        Message msg = getMessageProcessor().obtainMessage(
                AnytimeTalkMessageProcessor.MSG_ON_MY_TALK_ERROR, new TalkErrorParam(groupId, userId, errorType));
        getMessageProcessor().sendMessage(msg);
    }

    protected void onTalkStarted(@NonNull String groupId, @NonNull String userId) {
        Message msg = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor.MSG_ON_TALK_STARTED, new TalkParam(groupId, userId));
        getMessageProcessor().sendMessage(msg);
    }

    protected void onTalkStopped(@NonNull String groupId, @NonNull String userId) {
        Message msg = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor.MSG_ON_TALK_STOPPED, new TalkParam(groupId, userId));
        getMessageProcessor().sendMessage(msg);
    }

    /**
     * Delivered after 800 ms. The mute flag and enabled state are read when the message is
     * handled, not when it is posted.
     */
    protected void startOnlineUserReadout() {
        Message msg = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor.MSG_START_ONLINE_USER_READOUT);
        getMessageProcessor().sendMessageDelayed(msg, MUSIC_START_DELAY_TIME_MILLIS);
    }

    /**
     * File paths and text strings are gathered on the processor thread when the message is
     * handled.
     */
    protected void updateSoundFiles() {
        Message msg = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor.MSG_UPDATE_MESSAGE_FILES);
        getMessageProcessor().sendMessage(msg);
    }

    /**
     * Posted by mSoundListener for every completion, stop or error of a sound started through the
     * SoundManager.
     */
    private void onPlayingSoundStopped(@NonNull SoundType type) {
        Message msg = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor.MSG_ON_PLAYING_SOUND_STOPPED, type);
        getMessageProcessor().sendMessage(msg);
    }

    /**
     * removeMessages only affects the queue of the handler it is called on, so the coalescing in
     * the enqueue methods depends on every call returning the same processor instance.
     */
    @NonNull
    protected abstract AnytimeTalkMessageProcessor getMessageProcessor();

    /**
     * These four queries are called from the processor thread while messages are handled, so
     * implementations must be callable from that thread.
     */
    protected abstract boolean isAnytimeTalkEnabled();
    protected abstract boolean isLongPressTutorialOpened();
    protected abstract boolean isMuteOnlineSound();
    protected abstract boolean isMuteAll();

    /**
     * Queued by mInitCallback after controller initialization reports a result.
     */
    private void onInit() {
        Message msg = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor.MSG_ON_INIT);
        getMessageProcessor().sendMessage(msg);
    }

    /**
     * Handled by re-requesting audio focus only while another member is still tracked as talking.
     */
    protected void resumeAudioFocusOnUnmute() {
        Message msg = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor.MSG_RESUME_AUDIO_FOCUS_ON_UNMUTE);
        getMessageProcessor().sendMessage(msg);
    }

    /**
     * The listener may be null; when present it receives the focus result on the processor thread.
     */
    protected void requestAudioFocus(@Nullable AnytimeTalkRequestController.RequestAudioFocusListener listener) {
        Message msg = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor.MSG_REQUEST_AUDIO_FOCUS, listener);
        getMessageProcessor().sendMessage(msg);
    }

    protected void abandonAudioFocus() {
        Message msg = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor.MSG_ABANDON_AUDIO_FOCUS);
        getMessageProcessor().sendMessage(msg);
    }

    /**
     * The refused cue plays even when everything is muted, because its handler passes false as the
     * mute flag.
     */
    protected void playRefusedSound() {
        Message msg = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor.MSG_PLAY_REFUSED_SOUND);
        getMessageProcessor().sendMessage(msg);
    }

    /**
     * Non-static, so it reaches the outer callbacks, the abstract queries and the shared polling
     * handler. All handler methods run on the Looper given to the constructor, which keeps the
     * talk-state fields and the sound counter to a single thread. Codes that match no case go to
     * onMessage.
     */
    public class AnytimeTalkMessageProcessor extends Handler {

        /**
         * Larger than every built-in code from 1 to 26, so subclass codes starting here cannot
         * collide with them and fall through to onMessage.
         */
        protected static final int CUSTOM_MESSAGE_INDEX = 30;

        /**
         * The numeric values matter only for dispatch and removeMessages; 11 and 12 are listed out
         * of numeric order, but each code is distinct.
         */
        private static final int MSG_SIGN_IN = 1;
        private static final int MSG_ON_ERROR = 2;
        private static final int MSG_SET_MY_ONLINE_STATE = 3;
        private static final int MSG_REFRESH_MY_ONLINE_STATE = 4;
        private static final int MSG_ON_ONLINE_STATE_CHANGED = 5;
        private static final int MSG_PLAY_RECEIVED_ONLINE_SOUND = 6;
        private static final int MSG_SEND_ONLINE_SOUND = 7;
        private static final int MSG_SEND_GESTURE_SOUND = 8;
        private static final int MSG_PLAY_RECEIVED_GESTURE_SOUND = 9;
        private static final int MSG_START_TALK = 10;
        private static final int MSG_START_AUDIO_RECORD = 12;
        private static final int MSG_STOP_TALK = 13;
        private static final int MSG_ON_MY_TALK_STARTED = 11;
        private static final int MSG_ON_MY_TALK_STOPPED = 14;
        private static final int MSG_ON_MY_TALK_ERROR = 15;
        private static final int MSG_ON_PLAYING_SOUND_STOPPED = 16;
        private static final int MSG_ON_TALK_STARTED = 17;
        private static final int MSG_ON_TALK_STOPPED = 18;
        private static final int MSG_START_ONLINE_USER_READOUT = 19;
        private static final int MSG_UPDATE_MESSAGE_FILES = 20;
        private static final int MSG_ON_INIT = 21;
        private static final int MSG_RESUME_AUDIO_FOCUS_ON_UNMUTE = 22;
        private static final int MSG_REQUEST_AUDIO_FOCUS = 23;
        private static final int MSG_ABANDON_AUDIO_FOCUS = 24;
        private static final int MSG_ON_NETWORK_STATE_CHANGED = 25;
        private static final int MSG_PLAY_REFUSED_SOUND = 26;

        @NonNull
        private final Context mContext;
        private final SoundManager mSoundManager;
        @NonNull
        private final AnytimeTalkVoiceController mAnytimeTalkVoiceController;
        /**
         * Applied to the controller only when MSG_ON_INIT is handled.
         */
        private final boolean mEnableNoiseFilter;

        /**
         * Target state: what this user last asked for, set on a successful start or stop request.
         * The main state, by contrast, is stored in the controller and changes only when the start
         * or stop is confirmed.
         */
        private AnytimeTalkVoiceController.TalkState mMyTalkState;
        /**
         * Whether other members are tracked as talking. It gates audio focus, so focus is
         * requested on the first talker and abandoned when none remain.
         */
        private AnytimeTalkVoiceController.TalkState mOtherTalkState;
        /**
         * Number of sounds started and not yet reported stopped. It goes up after each successful
         * play, down on each stop message but never below zero, and is reset when this user goes
         * online.
         */
        private int mPlaySoundCounter;
        /**
         * Whether the last handleOnMyTalkStopped started a stop cue. It is cleared at the start of
         * every such call, including calls that are rejected.
         */
        private boolean mIsMyTalkStoppedSoundPlaying;

        /**
         * Starts both talk states at NOT_TALKING and the counter at zero before initialization, so
         * early messages see a defined state.
         */
        protected AnytimeTalkMessageProcessor(@NonNull Context context, @NonNull AnytimeTalkVoiceController voiceController, @NonNull Looper looper, boolean enableNoiseFilter) {
            super(looper);
            mContext = context;
            mAnytimeTalkVoiceController = voiceController;
            // One SoundManager per processor, released only through dispose().
            mSoundManager = new SoundManager(context, voiceController);
            mEnableNoiseFilter = enableNoiseFilter;

            mMyTalkState = AnytimeTalkVoiceController.TalkState.NOT_TALKING;
            mOtherTalkState = AnytimeTalkVoiceController.TalkState.NOT_TALKING;
            mPlaySoundCounter = 0;

            // App initialization process
            if (!mAnytimeTalkVoiceController.isInitialized()) {
                // Skipped when the controller is already initialized. In that case mInitCallback
                // never fires, so neither the refresh polling nor MSG_ON_INIT is triggered from
                // here.
                mAnytimeTalkVoiceController.init(mInitCallback);
            }
        }

        /**
         * Releases only the sound manager; messages already queued on this handler still get
         * delivered.
         */
        public void dispose() {
            mSoundManager.dispose();
        }

        /**
         * Every payload cast below has to match what the matching outer enqueue method put in
         * msg.obj; a mismatch throws ClassCastException on the processor thread.
         */
        @Override
        public void handleMessage(Message msg) {
            HostAppLog.d(LOG_TAG, "handleMessage: msg=" + msg.what);

            switch (msg.what) {
                case MSG_SIGN_IN:
                    handleSignIn((String)msg.obj);
                    break;
                case MSG_ON_ERROR:
                    handleOnError((ErrorParam)msg.obj);
                    break;
                case MSG_SET_MY_ONLINE_STATE:
                    handleSetMyOnlineState((OnlineState)msg.obj);
                    break;
                case MSG_REFRESH_MY_ONLINE_STATE:
                    handleRefreshOnlineState((OnlineState)msg.obj);
                    break;
                case MSG_ON_ONLINE_STATE_CHANGED:
                    handleOnOnlineStateChanged((OnlineParam)msg.obj);
                    break;
                case MSG_PLAY_RECEIVED_ONLINE_SOUND:
                    handlePlayReceivedOnlineSound((ReceivedSoundParam)msg.obj);
                    break;
                case MSG_SEND_ONLINE_SOUND:
                    handleSendOnlineSound((SoundType)msg.obj);
                    break;
                case MSG_SEND_GESTURE_SOUND:
                    handleSendGestureSound((SoundType)msg.obj);
                    break;
                case MSG_PLAY_RECEIVED_GESTURE_SOUND:
                    handlePlayReceivedGestureSound((ReceivedSoundParam)msg.obj);
                    break;
                case MSG_START_TALK:
                    handleStartTalk((Boolean)msg.obj);
                    break;
                case MSG_ON_MY_TALK_STARTED:
                    handleOnMyTalkStarted((String)msg.obj);
                    break;
                case MSG_START_AUDIO_RECORD:
                    handleStartAudioRecord();
                    break;
                case MSG_STOP_TALK:
                    handleStopTalk();
                    break;
                case MSG_ON_MY_TALK_STOPPED:
                    handleOnMyTalkStopped((String)msg.obj);
                    break;
                case MSG_ON_MY_TALK_ERROR:
                    handleOnMyTalkError((TalkErrorParam)msg.obj);
                    break;
                case MSG_ON_TALK_STARTED:
                    handleOnTalkStarted((TalkParam)msg.obj);
                    break;
                case MSG_ON_TALK_STOPPED:
                    handleOnTalkStopped((TalkParam)msg.obj);
                    break;
                case MSG_START_ONLINE_USER_READOUT:
                    // Reads the mute flag now, when the delayed message is handled, rather than
                    // when it was posted.
                    handleStartOnlineUserReadout(isMuteAll());
                    break;
                case MSG_UPDATE_MESSAGE_FILES:
                    // The arguments are computed here, so resource and file-directory lookups
                    // happen on the processor thread.
                    handleUpdateSoundFiles(getOutputFilePaths(), getTextMessages());
                    break;
                case MSG_ON_PLAYING_SOUND_STOPPED:
                    handleOnPlayingSoundStopped((SoundType)msg.obj);
                    break;
                case MSG_ON_INIT:
                    handleOnInit();
                    break;
                case MSG_RESUME_AUDIO_FOCUS_ON_UNMUTE:
                    handleResumeAudioFocusOnUnmute();
                    break;
                case MSG_REQUEST_AUDIO_FOCUS:
                    handleOnRequestAudioFocus((AnytimeTalkRequestController.RequestAudioFocusListener)msg.obj);
                    break;
                case MSG_ABANDON_AUDIO_FOCUS:
                    handleOnAbandonAudioFocus();
                    break;
                case MSG_ON_NETWORK_STATE_CHANGED:
                    handleOnNetworkStateChanged((Boolean)msg.obj);
                    break;
                case MSG_PLAY_REFUSED_SOUND:
                    handlePlayRefusedSound();
                    break;
                default:
                    onMessage(msg);
                    break;
            }
        }

        /**
         * Does nothing by default; subclasses override it to react to the newest queued connection
         * error.
         */
        protected void handleOnError(ErrorParam param) {
            //Default implementation is empty
        }

        /**
         * The controller's boolean only says whether sign-in was started; the real result comes
         * later through mSignInCallback.
         */
        protected void handleSignIn(String token) {
            if (!mAnytimeTalkVoiceController.signIn(token, mSignInCallback)) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleSignIn: signIn error");
                return;
            }
            HostAppLog.d(LOG_TAG, ("[SUCCEED] handleSignIn : Done"));
        }

        /**
         * Only a change to online has an effect, by reusing the full set-online path; a change to
         * offline is only logged.
         */
        protected void handleOnNetworkStateChanged(boolean onlineState) {
            if (onlineState) {
                handleSetMyOnlineState(OnlineState.ONLINE);
            }
            HostAppLog.d(LOG_TAG, "[SUCCEED] handleOnNetworkStateChanged : Done(" + onlineState +")");
        }

        /**
         * Changes this user's online state with side effects. Going ONLINE re-syncs both talk
         * states from the group state, zeroes the sound counter, stops all sounds and announces
         * this user to online members. Going OFFLINE ends an active talk, resets the sound manager
         * and closes SCO. The local changes happen before setOnlineState, so they stay even when
         * that call fails.
         */
        protected void handleSetMyOnlineState(OnlineState state) {
            String groupId = getTargetGroupId();
            if (groupId == null || groupId.isEmpty()) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleSetMyOnlineState: Invalid Group Id");
                return;
            }
            UserInfo myInfo = mAnytimeTalkVoiceController.getMyUserInfo(groupId);
            if (myInfo == null || myInfo.getId() == null) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleSetMyOnlineState: User Info is null");
                return;
            }
            // Asking for the state the user already has returns early with no side effects; for
            // example, ONLINE while already ONLINE changes nothing.
            if (myInfo.getOnlineState().equals(state)) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleSetMyOnlineState: Invalid Online state: Now = "
                        + myInfo.getOnlineState() + ", Request = " + state);
                return;
            }
            if (state == OnlineState.ONLINE) {
                AnytimeTalkVoiceController.TalkState myTalkCurrentState = getMyTalkCurrentState(groupId);
                setMyTalkTargetState(myTalkCurrentState);
                setMyTalkMainState(myTalkCurrentState);
                AnytimeTalkVoiceController.TalkState otherTalkCurrentState = getOtherTalkCurrentState(groupId);
                setOtherTalkMainState(otherTalkCurrentState);
                // Zeroed because every sound is stopped next. Stop callbacks that arrive
                // afterwards hit the zero floor in decrementPlaySoundCounter instead of going
                // negative.
                resetPlaySoundCounter();

                mAnytimeTalkVoiceController.notifyStopAllSound();

                String keyLabel = new ExtraLabelUtil.Builder(mContext)
                        .setSoundType(SoundType.ONLINE_SOUND)
                        .build();
                sendOnlineSound(groupId, keyLabel);
            } else {
                // Only an active talk request is cleared, together with the controller's main
                // state, before focus is abandoned.
                if (getMyTalkTargetState().equals(AnytimeTalkVoiceController.TalkState.TALKING)) {
                    setMyTalkTargetState(AnytimeTalkVoiceController.TalkState.NOT_TALKING);
                    setMyTalkMainState(AnytimeTalkVoiceController.TalkState.NOT_TALKING);
                    abandonAudioFocus();
                }
                mSoundManager.reset();
                closeSco();
            }
            // Runs for both directions after the local changes above.
            if (!mAnytimeTalkVoiceController.setOnlineState(groupId, state)) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleSetMyOnlineState: setOnlineState failed");
                return;
            }
            HostAppLog.d(LOG_TAG, "[SUCCEED] handleSetMyOnlineState: [" + state + "] Done");
        }

        /**
         * Re-sends the given state to the controller without comparing it to the current state and
         * without touching talk or sound state.
         */
        private void handleRefreshOnlineState(OnlineState state) {
            String groupId = getTargetGroupId();
            if (groupId == null || groupId.isEmpty()) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleRefreshOnlineState: Group Id is null");
                return;
            }

            if (!mAnytimeTalkVoiceController.setOnlineState(groupId, state)) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleRefreshOnlineState: setOnlineState failed");
                return;
            }
            HostAppLog.d(LOG_TAG, "[SUCCEED] handleRefreshOnlineState: [" + state + "] Done");
        }

        /**
         * Handles another member coming online or going offline. The event is dropped unless it is
         * for the current target group and the user is a member. Coming online sends this user's
         * own online avatar sound to that member, flagged for the tutorial view. It then plays
         * that member's cached online sound unless the long-press tutorial is open. Going offline
         * plays the offline cue only when the ONLINE-type cache exists for that member.
         */
        protected void handleOnOnlineStateChanged(OnlineParam param) {
            String groupId = getTargetGroupId();
            // equals against a null target group id returns false, so events arriving before a
            // target group exists are rejected here.
            if (!param.mGroupId.equals(groupId)) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleOnOnlineStateChanged: Invalid Group Id = " + param.mGroupId);
                return;
            }
            if (!isGroupMember(param.mGroupId, param.mUserId)) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleOnOnlineStateChanged: Invalid User Id = " + param.mUserId);
                return;
            }

            if (param.mOnlineState == OnlineState.ONLINE) {
                String keyLabel = new ExtraLabelUtil.Builder(mContext)
                        .setSoundType(SoundType.ONLINE_SOUND)
                        .setTutorialView(true)
                        .build();
                // The tutorial-view flag makes handlePlayReceivedOnlineSound on the receiving side
                // ignore this sound unless that side's long-press tutorial is open.
                sendOnlineSound(param.mGroupId, param.mUserId, keyLabel);

                //Play cached avatar sound
                if(mAnytimeTalkVoiceController.isAvatarSoundDataExist(param.mUserId, AvatarSound.Type.ONLINE)) {
                    HostAppLog.d(LOG_TAG, "isAvatarSoundDataExist: online cache exists (" + param.mUserId +")");
                    if (!isLongPressTutorialOpened()) {
                        // Muted when either everything is muted or only online sounds are muted.
                        handlePlaySound(SoundType.ONLINE_SOUND, param.mUserId, (isMuteAll() || isMuteOnlineSound()));
                    }
                }
            }
            else {
                if(mAnytimeTalkVoiceController.isAvatarSoundDataExist(param.mUserId, AvatarSound.Type.ONLINE))
                {
                    HostAppLog.d(LOG_TAG, "isAvatarSoundDataExist: online cache exists (" + param.mUserId +")");
                    handlePlaySound(SoundType.OFFLINE_SOUND, param.mUserId, (isMuteAll() || isMuteOnlineSound()));
                }
            }

            HostAppLog.d(LOG_TAG, "[SUCCEED] handleOnOnlineStateChanged: [" + param.mOnlineState + "] User Id = " + param.mUserId);
        }

        /**
         * Plays an online or offline avatar sound received from another member, for the target
         * group only. Any other sound type is rejected.
         */
        private void handlePlayReceivedOnlineSound(ReceivedSoundParam param) {
            if (param.mSoundType != SoundType.ONLINE_SOUND && param.mSoundType != SoundType.OFFLINE_SOUND) {
                HostAppLog.d(LOG_TAG, "[ERROR] handlePlayReceivedOnlineSound: Invalid sound type = " + param.mSoundType);
                return;
            }
            String groupId = getTargetGroupId();
            if (!param.mGroupId.equals(groupId)) {
                HostAppLog.d(LOG_TAG, "[ERROR] handlePlayReceivedOnlineSound: Invalid group Id = " + param.mGroupId);
                return;
            }
            // For example, a label built with setTutorialView(true) arrives while the long-press
            // tutorial is closed: the parser reports the tutorial view, the condition holds and
            // the sound is skipped. With the tutorial open, it plays.
            if (new ExtraLabelUtil.Parser(mContext)
                    .setExtraLabel(param.mExtraLabel)
                    .isTutorialView()
                    && !isLongPressTutorialOpened()) {
                HostAppLog.d(LOG_TAG, "[WARNING] handlePlayReceivedOnlineSound: Ignore request = " + param.mExtraLabel);
                return;
            }

            // Only the global mute is applied here, unlike the locally triggered online cue, which
            // also honours isMuteOnlineSound().
            handlePlaySound(param.mSoundType, param.mUserId, isMuteAll());
            HostAppLog.d(LOG_TAG, "[SUCCEED] handlePlayReceivedOnlineSound: Done");
        }

        /**
         * Accepts ONLINE_SOUND or OFFLINE_SOUND, but in both cases builds the label with
         * ONLINE_SOUND and sends an ONLINE avatar sound to the whole group.
         */
        private void handleSendOnlineSound(SoundType soundType) {
            String groupId = getTargetGroupId();
            if (groupId == null || groupId.isEmpty()) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleSendOnlineSound: Invalid Group Id");
                return;
            }
            if (soundType != SoundType.ONLINE_SOUND && soundType != SoundType.OFFLINE_SOUND) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleSendOnlineSound: Invalid sound Type = " + soundType);
                return;
            }

            String keyLabel = new ExtraLabelUtil.Builder(mContext)
                    .setSoundType(SoundType.ONLINE_SOUND)
                    .build();
            sendOnlineSound(groupId, keyLabel);
            HostAppLog.d(LOG_TAG, "[SUCCEED] handleSendOnlineSound: Done");
        }

        /**
         * Sends the gesture to the group first, then plays the same gesture locally subject to the
         * global mute.
         */
        private void handleSendGestureSound(SoundType soundType) {
            String groupId = getTargetGroupId();
            if (groupId == null || groupId.isEmpty()) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleSendGestureSound: Invalid Group Id");
                return;
            }
            if (soundType != SoundType.GESTURE_SWING_SOUND && soundType != SoundType.GESTURE_NOD_SOUND) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleSendGestureSound: Invalid sound Type = " + soundType);
                return;
            }

            sendGestureSound(groupId, soundType);

            handlePlaySound(soundType, isMuteAll());
            HostAppLog.d(LOG_TAG, "[SUCCEED] handleSendGestureSound: Done");
        }

        /**
         * Plays a nod or swing gesture received for the target group. No membership check is made
         * here, unlike the online-state and talk events.
         */
        private void handlePlayReceivedGestureSound(ReceivedSoundParam param) {
            if (param.mSoundType != SoundType.GESTURE_NOD_SOUND && param.mSoundType != SoundType.GESTURE_SWING_SOUND) {
                HostAppLog.d(LOG_TAG, "[ERROR] handlePlayReceivedGestureSound: Invalid sound type = " + param.mSoundType);
                return;
            }
            String groupId = getTargetGroupId();
            if (!param.mGroupId.equals(groupId)) {
                HostAppLog.d(LOG_TAG, "[ERROR] handlePlayReceivedGestureSound: Invalid group Id = " + param.mGroupId);
                return;
            }

            handlePlaySound(param.mSoundType, param.mUserId, isMuteAll());
            HostAppLog.d(LOG_TAG, "[SUCCEED] handlePlayReceivedGestureSound: Done");
        }

        /**
         * Runs the checks in order, each failing one playing its own cue and returning false:
         * permission, target group, another online member, recorder idle, SCO, controller start.
         * Only success sets the target state to TALKING and plays the prepare cue. The main state
         * waits for handleOnMyTalkStarted. handleMessage ignores the boolean.
         */
        protected boolean handleStartTalk(boolean isPfs) {
            if (!PermissionUtil.checkAudioRecPermission(mContext)) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleStartTalk: Record audio permission not granted");
                // The permission-refused cue passes false for mute, so it is heard even when
                // everything is muted.
                handlePlaySound(SoundType.OPERATION_REFUSED_SOUND, false);
                return false;
            }

            String targetGroupId = getTargetGroupId();
            if (targetGroupId == null || targetGroupId.isEmpty()) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleStartTalk: Invalid group Id");
                handlePlaySound(SoundType.TALK_ERROR_STOPPED_SOUND, isMuteAll());
                return false;
            }

            if (!isExistOtherOnlineUser(targetGroupId)) {
                HostAppLog.d(LOG_TAG, "[WARNING] handleStartTalk: Online user is not exist");
                handlePlaySound(SoundType.MESSAGE_NO_ONLINE_USER, isMuteAll());
                return false;
            }

            AnytimeTalkVoiceController.VoiceHandlingState voiceState = mAnytimeTalkVoiceController.getVoiceHandlingState();
            if (voiceState == AnytimeTalkVoiceController.VoiceHandlingState.RECORDING) {
                HostAppLog.d(LOG_TAG, "[WARNING] handleStartTalk: Invalid VoiceHandlingState = " + voiceState);
                handlePlaySound(SoundType.TALK_ERROR_STOPPED_SOUND, isMuteAll());
                return false;
            }

            // Checked while the target state is still NOT_TALKING, so the default check allows
            // opening SCO; moving setMyTalkTargetState above this line would stop SCO from ever
            // opening.
            if (isOpenScoNeeded() && !openSco()) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleStartTalk: Open Sco failed");
                handlePlaySound(SoundType.TALK_ERROR_STOPPED_SOUND, isMuteAll());
                return false;
            }

            if (!mAnytimeTalkVoiceController.startTalk(targetGroupId, isPfs)) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleStartTalk: startTalk failed: " + targetGroupId);
                // Closes the SCO link opened just above, because no talk will follow to close it
                // later.
                closeSco();
                handlePlaySound(SoundType.TALK_ERROR_STOPPED_SOUND, isMuteAll());
                return false;
            }
            setMyTalkTargetState(AnytimeTalkVoiceController.TalkState.TALKING);
            handlePlaySound(SoundType.TALK_PREPARE_SOUND, isMuteAll());
            HostAppLog.d(LOG_TAG, "[SUCCEED] handleStartTalk: Done" + printMyTalkState());
            return true;

        }

        /**
         * Calls the controller directly; reached from handleOnMyTalkStarted once the talk is
         * confirmed, and from MSG_START_AUDIO_RECORD.
         */
        private void handleStartAudioRecord() {
            mAnytimeTalkVoiceController.startAudioRecording();
            HostAppLog.d(LOG_TAG, "[SUCCEED] handleStartAudioRecord: Done" + printMyTalkState());
        }

        /**
         * Sends a stop only when this user's target state is TALKING, and sets the target to
         * NOT_TALKING only after the controller accepts. The cue, main state and SCO are handled
         * when MSG_ON_MY_TALK_STOPPED arrives.
         */
        protected void handleStopTalk() {
            String groupId = getTargetGroupId();
            if (groupId == null || groupId.isEmpty()) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleStopTalk: Invalid group Id = " + groupId);
                return;
            }

            if (!getMyTalkTargetState().equals(AnytimeTalkVoiceController.TalkState.TALKING)) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleStopTalk: Invalid TalkState" + printMyTalkState());
                return;
            }

            if (!mAnytimeTalkVoiceController.stopTalk(groupId)) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleStopTalk: stopTalk failed: " + groupId);
                return;
            }
            setMyTalkTargetState(AnytimeTalkVoiceController.TalkState.NOT_TALKING);
            HostAppLog.d(LOG_TAG, "[SUCCEED] handleStopTalk: Done" + printMyTalkState());
        }

        /**
         * Confirms this user's talk. If the user already asked to stop (target NOT_TALKING) but
         * the group still shows this user talking, the talk is stopped by force. Otherwise the
         * main state moves from NOT_TALKING to TALKING once, with the started cue and recording. A
         * repeated confirmation finds main already TALKING and does nothing.
         */
        protected void handleOnMyTalkStarted(String groupId) {
            if (!groupId.equals(getTargetGroupId())) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleOnMyTalkStarted: Invalid group Id = " + groupId);
                return;
            }
            if (getMyTalkTargetState().equals(AnytimeTalkVoiceController.TalkState.NOT_TALKING)) {
                AnytimeTalkVoiceController.TalkState myTalkCurrentState = getMyTalkCurrentState(groupId);
                if (myTalkCurrentState.equals(AnytimeTalkVoiceController.TalkState.TALKING)) {
                    HostAppLog.d(LOG_TAG, "[SUCCEED] handleOnMyTalkStarted: Force stopTalk" + printMyTalkState());
                    mAnytimeTalkVoiceController.stopTalk(groupId);
                } else {
                    HostAppLog.d(LOG_TAG, "[ERROR] handleOnMyTalkStarted: Invalid TalkState" + printMyTalkState());
                }
                return;
            }

            if (getMyTalkTargetState().equals(AnytimeTalkVoiceController.TalkState.TALKING) &&
                    getMyTalkCurrentState(groupId).equals(AnytimeTalkVoiceController.TalkState.TALKING) &&
                    getMyTalkMainState().equals(AnytimeTalkVoiceController.TalkState.NOT_TALKING)) {
                setMyTalkMainState(AnytimeTalkVoiceController.TalkState.TALKING);
                handlePlaySound(SoundType.TALK_STARTED_SOUND, isMuteAll());
                handleStartAudioRecord();
            }
            HostAppLog.d(LOG_TAG, "[SUCCEED] handleOnMyTalkStarted: Done" + printMyTalkState());
        }

        /**
         * Completes a stop only when target and group state both say NOT_TALKING. Example: a
         * confirmed talk has main TALKING, so main is cleared and TALK_STOPPED_SOUND plays. A talk
         * that never got confirmed still has main NOT_TALKING, so the error cue plays instead.
         */
        protected void handleOnMyTalkStopped(String groupId) {
            mIsMyTalkStoppedSoundPlaying = false;
            if (!groupId.equals(getTargetGroupId())) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleOnMyTalkStopped: Invalid group Id = " + groupId);
                return;
            }
            // A stop event while the target is still TALKING is ignored; the user's own stop
            // request has not been accepted yet.
            if (!getMyTalkTargetState().equals(AnytimeTalkVoiceController.TalkState.NOT_TALKING)) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleOnMyTalkStopped: Invalid TalkState" + printMyTalkState());
                return;
            }
            if (getMyTalkTargetState().equals(AnytimeTalkVoiceController.TalkState.NOT_TALKING) &&
                    getMyTalkCurrentState(groupId).equals(AnytimeTalkVoiceController.TalkState.NOT_TALKING)) {
                if (getMyTalkMainState().equals(AnytimeTalkVoiceController.TalkState.TALKING)) {
                    setMyTalkMainState(AnytimeTalkVoiceController.TalkState.NOT_TALKING);
                    mIsMyTalkStoppedSoundPlaying = handlePlaySound(SoundType.TALK_STOPPED_SOUND, isMuteAll());
                } else {
                    mIsMyTalkStoppedSoundPlaying = handlePlaySound(SoundType.TALK_ERROR_STOPPED_SOUND, isMuteAll());
                }
                // If no cue started (muted or play failed), SCO is closed now. Otherwise it is
                // closed by handleOnPlayingSoundStopped when the cue ends, so the cue plays over
                // the link first.
                if (!mIsMyTalkStoppedSoundPlaying && isCloseScoNeeded()) {
                    closeSco();
                }
            }
            HostAppLog.d(LOG_TAG, "[SUCCEED] handleOnMyTalkStopped: Done" + printMyTalkState());
        }

        /**
         * TARGET_USER_LOST plays the some-users-cannot-hear cue only when that member is still
         * online. ALL_TARGET_USER_LOST clears both of this user's talk states without a cue or SCO
         * change. Every other error type is only logged.
         */
        protected void handleOnMyTalkError(TalkErrorParam param) {
            UserInfo targetUserInfo;
            if (param.mErrorType == ConnectionEventListener.TalkErrorType.TARGET_USER_LOST) {
                targetUserInfo = mAnytimeTalkVoiceController.getUserInfo(param.mGroupId, param.mUserId);
                if (targetUserInfo != null) {
                    HostAppLog.d(LOG_TAG, "Target user lost : " + targetUserInfo.getDisplayName());
                    if (targetUserInfo.getOnlineState() == OnlineState.ONLINE) {
                        handlePlaySound(SoundType.TALK_SOME_USERS_NOT_HEAR_SOUND, isMuteAll());
                    }
                }
            } else if (param.mErrorType == ConnectionEventListener.TalkErrorType.ALL_TARGET_USER_LOST) {
                setMyTalkTargetState(AnytimeTalkVoiceController.TalkState.NOT_TALKING);
                setMyTalkMainState(AnytimeTalkVoiceController.TalkState.NOT_TALKING);
            }
            HostAppLog.d(LOG_TAG, "handleOnMyTalkError: Done(" + param.mErrorType + ")");
        }

        /**
         * Tracks another member starting to talk. Audio focus is requested only on the change from
         * nobody talking. The check runs before the state is set to TALKING, because afterwards
         * isAudioFocusSetupPossible would return false.
         */
        protected void handleOnTalkStarted(TalkParam param) {
            String groupId = getTargetGroupId();
            if (!param.mGroupId.equals(groupId)) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleOnTalkStarted: Invalid group Id = " + param.mGroupId);
                return;
            }
            if (!isGroupMember(param.mGroupId, param.mUserId)) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleOnTalkStarted: Invalid user Id = " + param.mUserId);
                return;
            }
            if (getOtherTalkMainState().equals(AnytimeTalkVoiceController.TalkState.NOT_TALKING)) {
                if (isRequestAudioFocusNeeded()) {
                    requestAudioFocus();
                }
                setOtherTalkMainState(AnytimeTalkVoiceController.TalkState.TALKING);
            }
            HostAppLog.d(LOG_TAG, "[SUCCEED] handleOnTalkStarted: Done" + printOtherTalkState());
        }

        /**
         * Uses the group state, not the stopping member, so with two members talking the state
         * clears only after both stop. Focus is abandoned after the state is cleared, which lets
         * the focus check pass.
         */
        protected void handleOnTalkStopped(TalkParam param) {
            String groupId = getTargetGroupId();
            if (!param.mGroupId.equals(groupId)) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleOnTalkStopped: Invalid group Id = " + param.mGroupId);
                return;
            }
            if (!isGroupMember(param.mGroupId, param.mUserId)) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleOnTalkStopped: Invalid user Id = " + param.mUserId);
                return;
            }
            AnytimeTalkVoiceController.TalkState otherTalkCurrentState = getOtherTalkCurrentState(param.mGroupId);
            if (otherTalkCurrentState.equals(AnytimeTalkVoiceController.TalkState.NOT_TALKING)) {
                setOtherTalkMainState(AnytimeTalkVoiceController.TalkState.NOT_TALKING);
                if (isAbandonAudioFocusNeeded()) {
                    abandonAudioFocus();
                }
            }
            HostAppLog.d(LOG_TAG, "[SUCCEED] handleOnTalkStopped: Done" + printOtherTalkState());
        }

        /**
         * Reads out the online members other than this user. It stops early when the feature is
         * disabled, everything is muted, there is no target group, nobody else is online, or a
         * needed focus request fails.
         */
        private void handleStartOnlineUserReadout(boolean isMuteAll) {
            if (!isAnytimeTalkEnabled()) {
                HostAppLog.d(LOG_TAG, "handleStartOnlineUserReadout: Anytime talk is disabled");
                return;
            }

            if (isMuteAll) {
                HostAppLog.d(LOG_TAG, "handleStartOnlineUserReadout suppress sound due to mute state");
                return;
            }

            String groupId = getTargetGroupId();
            if (groupId == null || groupId.isEmpty()) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleStartOnlineUserReadout: Invalid group Id");
                return;
            }

            List<String> userList = getExistOtherOnlineUser(groupId);
            if (userList.isEmpty()) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleStartOnlineUserReadout: No online user");
                return;
            }

            if (isRequestAudioFocusNeeded()) {
                if (!requestAudioFocus()) {
                    HostAppLog.d(LOG_TAG, "[ERROR] handleStartOnlineUserReadout: requestAudioFocus");
                    return;
                }
            }

            // Counted as one sound for the whole list, so the later stop message balances the
            // single increment.
            if (mSoundManager.play(SoundType.ONLINE_USER_READOUT, userList, mSoundListener)) {
                incrementPlaySoundCounter();
                mAnytimeTalkVoiceController.notifyPlaySound(SoundType.ONLINE_USER_READOUT);
            }
            HostAppLog.d(LOG_TAG, "[SUCCEED] handleStartOnlineUserReadout: Done");
        }

        /**
         * Only the online, offline and two gesture types are played per user; every other type
         * goes to the two-argument overload. The order is mute, then focus, then play, then count.
         * Focus is therefore requested only while the counter is still zero. Example: two
         * overlapping sounds take the counter 0 to 1 to 2 with one focus request, and focus is
         * abandoned when stops bring it back to 0.
         */
        protected boolean handlePlaySound(SoundType type, String userId, boolean isMuteAll) {
            if (type != SoundType.ONLINE_SOUND
                    && type != SoundType.OFFLINE_SOUND
                    && type != SoundType.GESTURE_NOD_SOUND
                    && type != SoundType.GESTURE_SWING_SOUND) {
                return handlePlaySound(type, isMuteAll);
            }

            if (isMuteAll) {
                HostAppLog.d(LOG_TAG, "handlePlaySound suppress sound due to mute state");
                return false;
            }

            if (isRequestAudioFocusNeeded()) {
                if (!requestAudioFocus()) {
                    HostAppLog.d(LOG_TAG, "[ERROR] handlePlaySound: requestAudioFocus");
                    return false;
                }
            }
            if (!mSoundManager.play(type, userId, mSoundListener)) {
                HostAppLog.d(LOG_TAG, "[ERROR] handlePlaySound: play");
                return false;
            }
            incrementPlaySoundCounter();
            mAnytimeTalkVoiceController.notifyPlaySound(type);
            HostAppLog.d(LOG_TAG, "[SUCCEED] handlePlaySound: Done (" + type + ")");
            return true;
        }

        /**
         * Same sequence as the per-user overload, without a user id. It returns true only when
         * playback actually started, which callers such as handleOnMyTalkStopped depend on.
         */
        protected boolean handlePlaySound(SoundType type, boolean isMuteAll) {
            if (isMuteAll) {
                HostAppLog.d(LOG_TAG, "handlePlaySound suppress sound due to mute state");
                return false;
            }

            if (isRequestAudioFocusNeeded()) {
                if (!requestAudioFocus()) {
                    HostAppLog.d(LOG_TAG, "[ERROR] handlePlaySound: requestAudioFocus");
                    return false;
                }
            }
            if (!mSoundManager.play(type, mSoundListener)) {
                HostAppLog.d(LOG_TAG, "[ERROR] handlePlaySound: play");
                return false;
            }
            incrementPlaySoundCounter();
            mAnytimeTalkVoiceController.notifyPlaySound(type);
            HostAppLog.d(LOG_TAG, "[SUCCEED] handlePlaySound: Done (" + type + ")");
            return true;
        }

        /**
         * Decrements first, so the focus check below sees the counter after this sound ended. Only
         * the three talk-ending cues close SCO, matching the SCO left open when
         * handleOnMyTalkStopped or handleOnMyTalkError played a cue.
         */
        protected void handleOnPlayingSoundStopped(SoundType soundType) {
            decrementPlaySoundCounter();
            if (soundType.equals(SoundType.TALK_STOPPED_SOUND) ||
                    soundType.equals(SoundType.TALK_ERROR_STOPPED_SOUND) ||
                    soundType.equals(SoundType.TALK_SOME_USERS_NOT_HEAR_SOUND)) {
                if (isCloseScoNeeded()) {
                    closeSco();
                }
            }
            if (isAbandonAudioFocusNeeded()) {
                abandonAudioFocus();
            }
            mAnytimeTalkVoiceController.notifyStopSound(soundType);
            HostAppLog.d(LOG_TAG, "[SUCCEED] handleOnPlayingSoundStopped: Done(Target: "
                    + getMyTalkTargetState() + ", Main: " + getMyTalkMainState() + ")");
        }

        /**
         * Deletes the old files before asking the SoundManager to create new ones at the same
         * paths.
         */
        protected void handleUpdateSoundFiles(String[] outputFilePaths, String[] textMessages) {
            deleteSoundFiles(outputFilePaths);
            mSoundManager.createSoundFile(outputFilePaths, textMessages);
        }

        /**
         * Applied after every initialization result that reaches here, whatever its type.
         */
        protected void handleOnInit() {
            mAnytimeTalkVoiceController.setEnableNoiseFilter(mEnableNoiseFilter);
        }

        /**
         * Asks for focus directly instead of through isRequestAudioFocusNeeded, which would return
         * false while another member is talking.
         */
        private void handleResumeAudioFocusOnUnmute() {
            if (getOtherTalkMainState().equals(AnytimeTalkVoiceController.TalkState.TALKING)) {
                HostAppLog.d(LOG_TAG, "Resume AudioFocus:" + printOtherTalkState());
                requestAudioFocus();
            }
        }

        /**
         * The listener gets true when no request was needed, and the request result otherwise.
         */
        private void handleOnRequestAudioFocus(@Nullable AnytimeTalkRequestController.RequestAudioFocusListener listener) {
            boolean result = true;
            if (isRequestAudioFocusNeeded()) {
                result = requestAudioFocus();
            }
            if (listener != null) {
                listener.onRequestAudioFocusDone(result);
            }
        }

        private void handleOnAbandonAudioFocus() {
            if (isAbandonAudioFocusNeeded()) {
                abandonAudioFocus();
            }
        }

        /**
         * Passes false as the mute flag, so the refused cue ignores isMuteAll().
         */
        private void handlePlayRefusedSound() {
            handlePlaySound(SoundType.OPERATION_REFUSED_SOUND, false);
            HostAppLog.d(LOG_TAG, "[SUCCEED] handlePlayRefusedSound: Done");
        }

        /**
         * Receives every code that matches no case above, including subclass codes numbered from
         * CUSTOM_MESSAGE_INDEX.
         */
        protected void onMessage(Message msg) {
            // Default implementation is empty
        }

        /**
         * Sends this user's online avatar sound to the whole group, only when at least one other
         * member is online; a null key from the controller is only logged.
         */
        private void sendOnlineSound(String groupId, String keyLabel) {
            if (!isExistOtherOnlineUser(groupId)) {
                HostAppLog.d(LOG_TAG, "sendOnlineSound: Online user is not exist");
                return;
            }
            String key = mAnytimeTalkVoiceController.sendAvatarSound(
                    groupId,
                    AvatarSound.Type.ONLINE,
                    keyLabel);
            if (key != null) {
                HostAppLog.d(LOG_TAG, "[SUCCEED] sendOnlineSound: KeyLabel = " + key
                        + ", GroupId = " + groupId + ", ExtraLabel = " + keyLabel);
            } else {
                HostAppLog.d(LOG_TAG, "[ERROR] sendOnlineSound: Received null KeyLabel"
                        + ", GroupId = " + groupId + ", ExtraLabel = " + keyLabel);
            }
        }

        /**
         * Same as the group-wide overload, but addressed to one member through the extra userId
         * argument.
         */
        private void sendOnlineSound(String groupId, String userId, String keyLabel) {
            if (!isExistOtherOnlineUser(groupId)) {
                HostAppLog.d(LOG_TAG, "sendOnlineSound: Online user is not exist");
                return;
            }
            String key = mAnytimeTalkVoiceController.sendAvatarSound(
                    groupId,
                    AvatarSound.Type.ONLINE,
                    userId,
                    keyLabel);
            if (key != null) {
                HostAppLog.d(LOG_TAG, "[SUCCEED] sendOnlineSound: KeyLabel = " + key
                        + ", GroupId = " + groupId + ", UserId = " + userId
                        + ", ExtraLabel = " + keyLabel);
            } else {
                HostAppLog.d(LOG_TAG, "[ERROR] sendOnlineSound: Received null KeyLabel"
                        + ", GroupId = " + groupId + ", UserId = " + userId
                        + ", ExtraLabel = " + keyLabel);
            }
        }

        /**
         * Converts the gesture to an avatar sound type and skips unmapped types. Unlike the online
         * sends, no other member needs to be online.
         */
        private void sendGestureSound(String groupId, SoundType soundType) {
            AvatarSound.Type type = SoundTypeUtil.toAvatarSoundType(soundType);
            if (type == null) {
                HostAppLog.d(LOG_TAG, "[ERROR] sendGestureSound: Invalid Sound Type = " + soundType);
                return;
            }
            String keyLabel = new ExtraLabelUtil.Builder(mContext)
                    .setSoundType(soundType)
                    .build();
            String key = mAnytimeTalkVoiceController.sendAvatarSound(
                    groupId,
                    type,
                    keyLabel);
            HostAppLog.d(LOG_TAG, "[SUCCEED] sendGestureSound: KeyLabel = " + key + ", ExtraLabel = " + keyLabel);
        }

        private boolean isExistOtherOnlineUser(String groupId) {
            return !getExistOtherOnlineUser(groupId).isEmpty();
        }

        /**
         * Collects the ids of online members other than this user. For example, with members A
         * (this user, online), B (online) and C (offline), the result is [B]. A null member list
         * gives an empty list.
         */
        @NonNull
        protected List<String> getExistOtherOnlineUser(String groupId) {
            List<String> onlineUser = new ArrayList<>();
            UserInfo myInfo = mAnytimeTalkVoiceController.getMyUserInfo(groupId);
            List<UserInfo> memberList = mAnytimeTalkVoiceController.getGroupUsers(groupId);
            if (memberList != null) {
                for (UserInfo userInfo : memberList) {
                    if (!userInfo.getId().equals(myInfo.getId()) &&
                            userInfo.getOnlineState() == OnlineState.ONLINE) {
                        onlineUser.add(userInfo.getId());
                    }
                }
            }
            return onlineUser;
        }

        /**
         * Linear search by id; a null or empty member list yields false.
         */
        protected boolean isGroupMember(String groupId, String userId) {
            boolean isGroupMember = false;
            List<UserInfo> memberList = mAnytimeTalkVoiceController.getGroupUsers(groupId);
            if (memberList != null && !memberList.isEmpty()) {
                for (UserInfo user : memberList) {
                    if (user.getId().equals(userId)) {
                        isGroupMember = true;
                        break;
                    }
                }
            }
            return isGroupMember;
        }

        /**
         * May return null or empty, which every handler that starts an action checks before using
         * it.
         */
        @Nullable
        protected String getTargetGroupId() {
            return mAnytimeTalkVoiceController.getTargetGroupId();
        }

        @NonNull
        protected AnytimeTalkVoiceController.GroupTalkState getGroupTalkState(@NonNull String groupId) {
            HostAppLog.d(LOG_TAG, "getGroupTalkState(). groupId : " + groupId);
            return mAnytimeTalkVoiceController.getGroupTalkState(groupId);
        }

        /**
         * ONLY_ME_TALKING and ME_AND_OTHER_TALKING map to TALKING; every other group state maps to
         * NOT_TALKING.
         */
        @NonNull
        protected AnytimeTalkVoiceController.TalkState getMyTalkCurrentState(String groupId) {
            AnytimeTalkVoiceController.GroupTalkState talkState = getGroupTalkState(groupId);
            if (talkState.equals(AnytimeTalkVoiceController.GroupTalkState.ONLY_ME_TALKING)
                    || talkState.equals(AnytimeTalkVoiceController.GroupTalkState.ME_AND_OTHER_TALKING)) {
                return AnytimeTalkVoiceController.TalkState.TALKING;
            } else {
                return AnytimeTalkVoiceController.TalkState.NOT_TALKING;
            }
        }

        /**
         * The main state lives in the controller, so it is shared with whatever else reads
         * getMyTalkState there.
         */
        protected void setMyTalkMainState(AnytimeTalkVoiceController.TalkState state) {
            mAnytimeTalkVoiceController.setMyTalkState(state);
            HostAppLog.d(LOG_TAG, "setMyTalkMainState" + printMyTalkState());
        }

        protected AnytimeTalkVoiceController.TalkState getMyTalkMainState() {
            return mAnytimeTalkVoiceController.getMyTalkState();
        }

        /**
         * The target state stays local to this processor.
         */
        protected void setMyTalkTargetState(AnytimeTalkVoiceController.TalkState state) {
            mMyTalkState = state;
            HostAppLog.d(LOG_TAG, "setMyTalkTargetState" + printMyTalkState());
        }

        @NonNull
        protected AnytimeTalkVoiceController.TalkState getMyTalkTargetState() {
            return mMyTalkState;
        }

        /**
         * Returns an empty string by default, so the log line shows "Pfs=" with nothing after it
         * unless a subclass overrides this.
         */
        protected String getPfsTalkStateString() {
            return "";
        }

        protected String printMyTalkState() {
            return "(Target=" + getMyTalkTargetState()
                    + ",Main=" + getMyTalkMainState()
                    + ",Pfs=" + getPfsTalkStateString() + ")";
        }

        /**
         * OTHER_EXCEPT_ME_TALKING and ME_AND_OTHER_TALKING map to TALKING; every other group state
         * maps to NOT_TALKING.
         */
        @NonNull
        protected AnytimeTalkVoiceController.TalkState getOtherTalkCurrentState(String groupId) {
            AnytimeTalkVoiceController.GroupTalkState groupTalkState = getGroupTalkState(groupId);
            if (groupTalkState.equals(AnytimeTalkVoiceController.GroupTalkState.OTHER_EXCEPT_ME_TALKING)
                    || groupTalkState.equals(AnytimeTalkVoiceController.GroupTalkState.ME_AND_OTHER_TALKING)) {
                return AnytimeTalkVoiceController.TalkState.TALKING;
            } else {
                return AnytimeTalkVoiceController.TalkState.NOT_TALKING;
            }
        }

        protected void setOtherTalkMainState(AnytimeTalkVoiceController.TalkState state) {
            mOtherTalkState = state;
        }

        @NonNull
        protected AnytimeTalkVoiceController.TalkState getOtherTalkMainState() {
            return mOtherTalkState;
        }

        protected String printOtherTalkState() {
            return "(Main=" + getOtherTalkMainState() + ")";
        }

        /**
         * Opening and closing use the same condition, so SCO opens only before a talk starts and
         * closes only once both states are back to NOT_TALKING.
         */
        protected boolean isOpenScoNeeded() {
            return isScoSetupPossible();
        }

        protected boolean isCloseScoNeeded() {
            return isScoSetupPossible();
        }

        protected boolean isScoSetupPossible() {
            // Check if My TalkTarget/Main is not TALKING
            HostAppLog.d(LOG_TAG, "isScoSetupPossible"
                    + "(Target=" + getMyTalkTargetState()
                    + ", Main=" + getMyTalkMainState()
                    + ")");

            // Example: during a confirmed talk the target and main states are both TALKING, so
            // false. After a confirmed stop both are NOT_TALKING, so true and SCO may close.
            return getMyTalkTargetState().equals(AnytimeTalkVoiceController.TalkState.NOT_TALKING)
                    && getMyTalkMainState().equals(AnytimeTalkVoiceController.TalkState.NOT_TALKING);
        }

        /**
         * Default hook that reports success without opening anything; subclasses supply the real
         * SCO handling.
         */
        protected boolean openSco() {
            HostAppLog.d(LOG_TAG, "openSco");
            return true;
        }

        protected void closeSco() {
            HostAppLog.d(LOG_TAG, "closeSco");
        }

        /**
         * Default hook that reports the focus as granted; subclasses supply the real request.
         */
        protected boolean requestAudioFocus() {
            HostAppLog.d(LOG_TAG, "requestAudioFocus");
            return true;
        }

        protected void abandonAudioFocus() {
            HostAppLog.d(LOG_TAG, "abandonAudioFocus");
        }

        protected boolean isRequestAudioFocusNeeded() {
            return isAudioFocusSetupPossible();
        }

        protected boolean isAbandonAudioFocusNeeded() {
            return isAudioFocusSetupPossible();
        }

        /**
         * True only when no other member is tracked as talking and no sound is still counted as
         * playing; both focus request and abandon use it.
         */
        protected boolean isAudioFocusSetupPossible() {
            return getOtherTalkMainState().equals(AnytimeTalkVoiceController.TalkState.NOT_TALKING)
                    && isNullPlaySoundCounter();
        }

        private void incrementPlaySoundCounter() {
            mPlaySoundCounter++;
            HostAppLog.d(LOG_TAG, "incrementPlaySoundCounter" + ": " + mPlaySoundCounter);
        }

        /**
         * Floored at zero, so stop messages after a reset cannot drive the count negative.
         */
        private int decrementPlaySoundCounter() {
            if (mPlaySoundCounter > 0) {
                mPlaySoundCounter--;
            }
            HostAppLog.d(LOG_TAG, "decrementPlaySoundCounter" + ": " + mPlaySoundCounter);
            return mPlaySoundCounter;
        }

        private boolean isNullPlaySoundCounter() {
            return mPlaySoundCounter == 0;
        }

        private void resetPlaySoundCounter() {
            mPlaySoundCounter = 0;
        }

        /**
         * A file that is missing or cannot be removed makes delete return false, which is only
         * logged; the loop goes on.
         */
        protected void deleteSoundFiles(String[] outputFilePaths) {
            for (String filePath : outputFilePaths) {
                File file = new File(filePath);
                boolean isDeleted = file.delete();
                HostAppLog.d(LOG_TAG, filePath + ": is delete -> " + isDeleted);
            }
        }

        /**
         * Three strings (online, offline, no one online), each resolved through the controller
         * from the app's string resource.
         */
        private String[] getTextMessages() {
            List<String> textList = new ArrayList<>();
            textList.add(mAnytimeTalkVoiceController.getString(mContext.getString(R.string.strings_att_online_txt)));
            textList.add(mAnytimeTalkVoiceController.getString(mContext.getString(R.string.strings_att_offline_txt)));
            textList.add(mAnytimeTalkVoiceController.getString(mContext.getString(R.string.strings_att_no_one_online_txt)));
            return textList.toArray(new String[textList.size()]);
        }

        /**
         * Builds absolute paths in the app's internal files directory, one per name in the
         * tts_output_filename array.
         */
        private String[] getOutputFilePaths() {
            String[] outputFileName = mContext.getResources().getStringArray(R.array.tts_output_filename);
            String[] outputFilePaths = new String[outputFileName.length];
            for (int i = 0; i < outputFileName.length; i++) {
                outputFilePaths[i] = mContext.getFilesDir() + "/" + outputFileName[i];
            }
            return outputFilePaths;
        }

        /**
         * Reports whether the latest stop cue started; subclasses can read it without touching the
         * field.
         */
        protected boolean isMyTalkStoppedSoundPlaying() {
            return mIsMyTalkStoppedSoundPlaying;
        }
    }

    /**
     * Immutable payload for talk start and stop events; TalkErrorParam extends it.
     */
    public static class TalkParam {

        public TalkParam(String groupId, String userId) {
            this.mGroupId = groupId;
            this.mUserId = userId;
        }

        public final String mGroupId;
        public final String mUserId;
    }

    /**
     * Immutable payload for connection errors; the group id may be null.
     */
    protected static class ErrorParam {
        public ErrorParam(String groupId, ConnectionEventListener.ErrorType errorType) {
            this.mGroupId = groupId;
            this.mErrorType = errorType;
        }

        public final String mGroupId;
        public final ConnectionEventListener.ErrorType mErrorType;
    }

    /**
     * Immutable payload for another member's online-state change.
     */
    protected static class OnlineParam {
        public OnlineParam(OnlineState onlineState, String groupId, String userId) {
            mOnlineState = onlineState;
            mGroupId = groupId;
            mUserId = userId;
        }

        public final OnlineState mOnlineState;
        public final String mGroupId;
        public final String mUserId;
    }

    /**
     * Immutable payload for received avatar sounds. mExtraLabel holds the key label for online
     * sounds and the sub type for gestures.
     */
    protected static class ReceivedSoundParam {
        public ReceivedSoundParam(String groupId, String userId, SoundType soundType, String label) {
            mGroupId = groupId;
            mUserId = userId;
            mSoundType = soundType;
            mExtraLabel = label;
        }

        public final String mGroupId;
        public final String mUserId;
        public final SoundType mSoundType;
        public final String mExtraLabel;
    }

    /**
     * Adds the error type to the talk payload; mUserId may be null here.
     */
    protected static class TalkErrorParam extends TalkParam {

        public TalkErrorParam(String groupId, String userId, ConnectionEventListener.TalkErrorType errorType) {
            super(groupId, userId);
            mErrorType = errorType;
        }

        public final ConnectionEventListener.TalkErrorType mErrorType;

    }

}
