/*
 * Watches two pieces of host state on a background thread and pushes the results into an
 * external-state controller. The constructor looks up the voice engine and remote-control
 * features, starts the polling thread and fetches the audio and telephony services. enable()
 * queues the first music and telephony poll messages, and each handled poll reschedules itself, so
 * polling goes on until disable() removes the pending messages. Music is reported only after a
 * debounce state machine confirms a start or a stop, while the call state is forwarded on every
 * poll. All reports reach the controller on the polling thread.
 */
package com.velnenor.hostapp.xer10.features.bridge;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.velnenor.hdl.core.feature.AccessoryFeatureBridge;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xer10.api.AccessoryRemoteController;
import com.velnenor.hostapp.xer10.externalstate.ExternalStateObserverController;
import com.velnenor.hostapp.xer10.externalstate.ExternalStateObserverController.CallStateType;
import com.velnenor.hostapp.xer10.voice.VoiceEngineController;
import com.velnenor.profiles.ProfilesController;

/**
 * Checks music status of the Host and telephony call state.
 */
public class ExternalStateObserverFeatureBridge implements
        AccessoryFeatureBridge {
    private static final Class<ExternalStateObserverFeatureBridge> LOG_TAG = ExternalStateObserverFeatureBridge.class;

    private Context mContext;
    /**
     * Guards enable and disable so that a repeated enable cannot queue a second chain of
     * self-rescheduling poll messages, which would double the polling rate.
     */
    private boolean mIsEnabled = false;

    private ExternalStateObserverController mExternalStateObserverController;
    private VoiceEngineController mVoiceEngineController;
    private AccessoryRemoteController mAccessoryRemoteController;
    private HandlerThread mPollingThread;
    private PollingHandler mPollingHandler;
    private AudioManager mAudioManager;
    private TelephonyManager mTelephonyManager;
    private ProfilesController mProfilesController;

    /**
     * Runs on the polling thread's looper, and its music-state fields are only touched from
     * handleMessage, so they need no locking.
     */
    private class PollingHandler extends Handler {
        public static final int MSG_MUSIC_POLL = 1;
        public static final int MSG_TELEPHONY_POLL = 2;

        /**
         * Delays in milliseconds between polls: slow 1000 ms polling while idle or playing, and
         * fast 100 ms polling while a start or stop is being confirmed.
         */
        private static final int MUSIC_IDLE_INTERVAL = 1000;
        private static final int MUSIC_START_CHECK_INTERVAL = 100;
        private static final int MUSIC_STOP_CHECK_INTERVAL = 100;
        private static final int MUSIC_PLAYING_CHECK_INTERVAL = 1000;
        private static final int TELEPHONY_POLL_INTERVAL = 1000;

        public static final int MUSIC_STATE_IDLE = 0;
        public static final int MUSIC_STATE_DETECT = 1;
        public static final int MUSIC_STATE_PLAYING = 2;
        public static final int MUSIC_STATE_STOP_CHECKING = 3;

        /**
         * Debounce windows: music must stay active for 1500 ms after it is first seen before it is
         * reported as playing, and must stay silent for 500 ms before it is reported as stopped.
         */
        private static final int MUSIC_PLAYING_CHECK_TIME = 1500;
        private static final int MUSIC_STOP_CHECK_TIME = 500;

        /**
         * stopCheckMusic does not reset this, so after disable and enable the machine resumes from
         * the state it was in.
         */
        private int mMusicState = MUSIC_STATE_IDLE;
        private long mMusicStartTime = 0;
        private long mMusicStopTime = 0;

        public PollingHandler(Looper looper) {
            super(looper);
        }

        /**
         * Enable check music state.
         */
        public void startCheckMusic() {
            // The first poll fires after one idle interval, not immediately.
            sendMusicPoll(MUSIC_IDLE_INTERVAL);
        }

        /**
         * Disable check music state.
         */
        public void stopCheckMusic() {
            removeMessages(MSG_MUSIC_POLL);
        }

        /**
         * Enable check telephony state.
         */
        public void startCheckTelephonyCallState() {
            sendTelephonyPoll(TELEPHONY_POLL_INTERVAL);
        }

        /**
         * Disable check telephony state.
         */
        public void stopCheckTelephonyCallState() {
            removeMessages(MSG_TELEPHONY_POLL);
        }

        private void sendMusicPoll(int delay) {
            Message msg = obtainMessage();
            msg.what = MSG_MUSIC_POLL;
            sendMessageDelayed(msg, delay);
        }

        private void sendTelephonyPoll(int delay) {
            Message msg = obtainMessage();
            msg.what = MSG_TELEPHONY_POLL;
            sendMessageDelayed(msg, delay);
        }

        /**
         * Voice interaction and accessory remote-control mode count as not playing even when the
         * audio manager reports active music, so while either is active a reported playing state
         * drops to stopped after the 500 ms stop window.
         */
        private boolean isMusicPlaying() {
            if (mVoiceEngineController.isVoiceInteractionStarted()) {
                return false;
            }

            if (mAccessoryRemoteController.isAccessoryRemoteControlMode()) {
                return false;
            }

            return mAudioManager.isMusicActive();
        }

        /**
         * Example: music first seen at t=0 moves IDLE to DETECT, 100 ms polls follow, and the
         * first poll at or after t=1500 reports playing. In PLAYING, a silence shorter than 500 ms
         * returns to PLAYING without reporting anything, while a longer one reports stopped and
         * returns to IDLE. Detection itself waits for an idle poll, so a start is reported roughly
         * 1.5 to 2.5 s after the audio begins.
         */
        private void handleMusicPoll() {
            if (mMusicState == MUSIC_STATE_IDLE) {
                if (isMusicPlaying()) {
                    mMusicStartTime = System.currentTimeMillis();
                    mMusicState = MUSIC_STATE_DETECT;
                    sendMusicPoll(MUSIC_START_CHECK_INTERVAL);
                } else {
                    mMusicState = MUSIC_STATE_IDLE;
                    sendMusicPoll(MUSIC_IDLE_INTERVAL);
                }
            } else if (mMusicState == MUSIC_STATE_DETECT) {
                if (isMusicPlaying()) {
                    if (System.currentTimeMillis() - mMusicStartTime >= MUSIC_PLAYING_CHECK_TIME) {
                        mMusicState = MUSIC_STATE_PLAYING;
                        setMusicPlaying(true);
                        sendMusicPoll(MUSIC_PLAYING_CHECK_INTERVAL);
                    } else {
                        sendMusicPoll(MUSIC_START_CHECK_INTERVAL);
                    }
                } else {
                    // Audio that stops before the 1500 ms window ends is dropped without a report,
                    // since nothing was reported yet.
                    mMusicState = MUSIC_STATE_IDLE;
                    sendMusicPoll(MUSIC_IDLE_INTERVAL);
                }
            } else if (mMusicState == MUSIC_STATE_PLAYING) {
                if (isMusicPlaying()) {
                    sendMusicPoll(MUSIC_PLAYING_CHECK_INTERVAL);
                } else {
                    mMusicStopTime = System.currentTimeMillis();
                    mMusicState = MUSIC_STATE_STOP_CHECKING;
                    sendMusicPoll(MUSIC_STOP_CHECK_INTERVAL);
                }
            } else if (mMusicState == MUSIC_STATE_STOP_CHECKING) {
                if (isMusicPlaying()) {
                    mMusicState = MUSIC_STATE_PLAYING;
                    sendMusicPoll(MUSIC_PLAYING_CHECK_INTERVAL);
                } else {
                    if (System.currentTimeMillis() - mMusicStopTime >= MUSIC_STOP_CHECK_TIME) {
                        mMusicState = MUSIC_STATE_IDLE;
                        setMusicPlaying(false);
                        // Uses 1000 ms, the same delay as MUSIC_IDLE_INTERVAL.
                        sendMusicPoll(MUSIC_PLAYING_CHECK_INTERVAL);
                    } else {
                        sendMusicPoll(MUSIC_STOP_CHECK_INTERVAL);
                    }
                }
            }
        }

        private void handleTelephonyPoll() {
            // With no controller the call state is not read, but the poll still reschedules, so
            // polling continues while enabled.
            if (mExternalStateObserverController == null) {
                sendTelephonyPoll(TELEPHONY_POLL_INTERVAL);
                return;
            }

            // Maps the platform call-state integer into the controller's own enum.
            CallStateType callState = CallStateType.get(mTelephonyManager
                    .getCallState());

            // Forwarded once per second whether or not it changed.
            setTelephonyCallState(callState);

            sendTelephonyPoll(TELEPHONY_POLL_INTERVAL);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_MUSIC_POLL) {
                handleMusicPoll();
            } else if (msg.what == MSG_TELEPHONY_POLL) {
                handleTelephonyPoll();
            }
        }
    }

    public ExternalStateObserverFeatureBridge(
            ExternalStateObserverController externalStateObserverController,
            Context context) {
        mContext = context;
        mExternalStateObserverController = externalStateObserverController;

        mVoiceEngineController = (VoiceEngineController) Feature.get(
                "hostapp_feature_voice_engine", mContext);

        mAccessoryRemoteController = (AccessoryRemoteController) Feature.get(
                "hostapp_feature_remote_control", mContext);

        // The thread must be started before getLooper, which returns null for a thread that has
        // not been started.
        mPollingThread = new HandlerThread("ExternalStateObserver_polling");
        mPollingThread.start();
        mPollingHandler = new PollingHandler(mPollingThread.getLooper());
        mAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        mTelephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        mProfilesController = (ProfilesController) Feature.get("hdl_feature_profiles", context);
    }

    @Override
    public void enable() {
        HostAppLog.d(LOG_TAG, "enable");
        if (!mIsEnabled) {
            mIsEnabled = true;
            mPollingHandler.startCheckMusic();
            mPollingHandler.startCheckTelephonyCallState();
        }
    }

    @Override
    public void disable() {
        HostAppLog.d(LOG_TAG, "disable");
        if (mIsEnabled) {
            mIsEnabled = false;
            mPollingHandler.stopCheckMusic();
            mPollingHandler.stopCheckTelephonyCallState();
        }
    }

    /**
     * Both forwarding helpers do nothing when no controller was supplied.
     */
    private void setMusicPlaying(boolean playing) {
        if (mExternalStateObserverController != null) {
            mExternalStateObserverController.setMusicPlaying(playing);
        }
    }

    private void setTelephonyCallState(CallStateType callState) {
        if (mExternalStateObserverController != null) {
            mExternalStateObserverController.setTelephonyCallState(callState);
        }
    }
}
