/*
 * Runs Bluetooth SCO start and stop, sound playback and media-key music control on one background
 * HandlerThread. Each public request becomes a Message, and MessageHandler handles these one at a
 * time, so the counters, the queue and both SCO states change only on that thread. execPlayCommand
 * sends each sound down one of three paths: a pooled SoundPlayer for resources, the AnytimeTalk
 * controller for avatar sounds, or a new OnlineSoundPlayer for each received sound. Player
 * callbacks post stop messages back to the handler. That handler lowers the counters, then plays
 * the stopped command's relative command or the queue head, and may resume music and stop SCO. SCO
 * start and stop block the handler thread while they poll the headset controller, a repeating
 * check message restarts SCO while it is requested on, and listeners are notified on the handler
 * thread.
 */
package com.velnenor.hostapp.xer10.sound;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.anytimetalk.voice.media.player.PlayOption;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayListener;
import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.sco.BluetoothHeadsetController;
import com.velnenor.hostapp.xer10.commands.Command;
import com.velnenor.hostapp.xer10.externalstate.ExternalStateObserverController;
import com.velnenor.hostapp.xer10.util.AudioUtils;
import com.velnenor.hostapp.xer10.voice.VoiceEngine;
import com.velnenor.hostapp.xer10.voice.VoiceEngineController;
import com.velnenor.hostapp.xer10.voice.VoiceEngineListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * SoundController controls SCO and plays sounds.
 */
public class SoundController implements AutoCloseable {
    private static final Class<SoundController> LOG_TAG = SoundController.class;

    public static final String FEATURE_NAME = "hostapp_feature_sound_control";

    /**
     * Extra pause in milliseconds after SCO is seen connected and before listeners are told ON. It
     * comes on top of the poll of up to 3000 ms in handleStartSco.
     */
    private static final int SCO_ON_DELAY = 500;

    private Context mContext;
    private BluetoothHeadsetController mBluetoothHeadsetController;
    private VoiceEngineController mVoiceEngineController;
    /**
     * Source of isMusicPlaying(), which decides whether execMusicControl actually sends the play
     * and pause keys.
     */
    private ExternalStateObserverController mExternalStateObserverController;
    private AudioManager mAudioManager = null;

    /**
     * Pool of ten SoundPlayer instances built in the constructor. A resource sound asked for while
     * all ten are in use is dropped without notice.
     */
    private SoundPlayerProvider mSoundPlayerProvider;

    /**
     * Copy-on-write, so listeners can be added or removed from any thread while the handler thread
     * iterates over the list to notify them.
     */
    private List<SoundControllerListener> mSoundControllerListeners = new CopyOnWriteArrayList<>();

    /**
     * SCO state as last acted on by the handler. It is STARTING or STOPPING while a start or stop
     * is in progress, then ON or OFF, and NONE only before the first one is handled. A failed stop
     * leaves it at STOPPING.
     */
    private ScoState mScoState = ScoState.NONE;
    /**
     * What was last asked for. handleStartSco sets ON, while handleStopSco and a check that finds
     * no accessory set OFF. While it is ON, CHECK_SCO keeps rescheduling itself and reconnects SCO
     * if the link drops.
     */
    private ScoState mRequestScoState = ScoState.NONE;
    /**
     * Number of counted playbacks in progress: pooled resource sounds plus received online sounds,
     * with avatar sounds never counted. A nonzero value makes ADD commands wait in mSoundQueue.
     * Decrements stop at zero, and handleStopSound resets it.
     */
    private int mPlayingCount = 0;
    /**
     * Resource sounds started through the pool whose stop has not been handled yet; these are part
     * of mPlayingCount.
     */
    private int mLocalSoundPlayingCount = 0;
    /**
     * Received online sounds started and not yet handled as stopped. When this is zero and none is
     * queued, onAllOnlineSoundStopped is sent.
     */
    private int mReceivedOnlineSoundPlayingCount = 0;
    /**
     * True only while this controller has paused music itself through PAUSE. RESUME therefore
     * restarts music it paused and leaves music the user paused alone.
     */
    private boolean mMusicPaused = false;

    /**
     * FIFO of ADD commands waiting for playback to end. The head is taken when a stop message has
     * no relative command to run. Copy-on-write because isPlayingLocalSound and
     * isPlayingOnlineSound scan it from caller threads.
     */
    private List<PlayCommand> mSoundQueue = new CopyOnWriteArrayList<>();

    /**
     * Single background thread on which every MessageHandler message runs, in posting order.
     */
    private final HandlerThread mMessageHandlerThread;
    private final MessageHandler mMessageHandler;

    private AnytimeTalkVoiceController mAnytimeTalkVoiceController;

    /**
     * The connection of its last accessory decides whether SCO start and the SCO check go ahead.
     */
    private AccessoryController<Command> mAccessoryController;

    /**
     * SoundController constructor.
     *
     * @param context the parent context.
     */
    public SoundController(Context context) {
        // Every collaborator is fetched by name through Feature.get and cast, so each name must
        // resolve to the matching type or the cast throws.
        mContext = context;
        // Creates ten idle SoundPlayer instances up front, which caps concurrent resource sounds
        // at ten.
        mSoundPlayerProvider = new SoundPlayerProvider(context, 10);
        mBluetoothHeadsetController = (BluetoothHeadsetController)Feature.get("hdl_feature_sco", mContext);
        mBluetoothHeadsetController.init();

        mExternalStateObserverController = (ExternalStateObserverController)Feature.get("hostapp_feature_external_state", mContext);
        mVoiceEngineController = (VoiceEngineController)Feature.get("hostapp_feature_voice_engine", mContext);
        // Of this listener's callbacks, only onVoiceInteractionStateChanged posts anything to the
        // handler.
        mVoiceEngineController.registerVoiceEngineListener(mVoiceEngineListener);

        mAnytimeTalkVoiceController = (AnytimeTalkVoiceController) Feature.get("hdl_feature_anytime_talk_voice", mContext);

        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);


        mAccessoryController = (AccessoryController<Command>)Feature.get("hdl_feature_accessory", mContext);

        // The thread is started and the handler bound to its looper last, so the methods that post
        // messages need a fully constructed object.
        mMessageHandlerThread = new HandlerThread("SoundController");
        mMessageHandlerThread.start();
        mMessageHandler = new MessageHandler(mMessageHandlerThread.getLooper());
    }

    @Override
    public void close() throws Exception {
        // The voice-engine listener is detached and the handler thread is ended here.
        mVoiceEngineController.unregisterVoiceEngineListener(mVoiceEngineListener);
        // quitSafely lets messages already due finish, drops later delayed ones such as a pending
        // CHECK_SCO, and ignores anything posted afterwards.
        mMessageHandlerThread.quitSafely();
    }

    @Override
    protected void finalize() throws Throwable {
        // Runs close() when the object is collected. The superclass finalizer still runs even if
        // close throws.
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    /**
     * Register callback to receive state changes.
     *
     * @param listener the listener listening for SCO updates.
     */
    public void registerScoListener(SoundControllerListener listener) {
        // Duplicates are kept, so a listener added twice is notified twice.
        mSoundControllerListeners.add(listener);
    }

    /**
     * Unregister callback for receiving SCO state changes.
     *
     * @param listener the listener listening for SCO updates.
     */
    public void unregisterScoListener(SoundControllerListener listener) {
        // Removes only the first matching entry.
        mSoundControllerListeners.remove(listener);
    }

    /**
     * start SCO.
     */
    public void startSco(){
        // Returns at once, and the start runs later on the handler thread. A start request not yet
        // handled is replaced rather than added again.
        mMessageHandler.startSco();
    }

    /**
     * Stop SCO.
     */
    public void stopSco(){
        // Returns at once. A stop request still pending is replaced rather than added again.
        mMessageHandler.stopSco();
    }

    /**
     * Check if SCO is on.
     *
     * @return true if SCO is on, otherwise false.
     */
    public boolean isScoOn() {
        // Reads the headset controller directly, so the result can differ from mScoState, for
        // example while the handler is still polling during a start.
        return mBluetoothHeadsetController.isScoConnected();
    }

    /**
     * play sound
     */
    public void playSound(PlayCommand command) {
        // Returns at once. The handler thread uses the command's QueueOption to decide whether it
        // plays now or waits in the queue.
        mMessageHandler.playSound(command);
    }

    public void musicControl(MusicControl musicControl) {
        mMessageHandler.musicControl(musicControl);
    }

    /**
     * Counts a resource sound as playing whether it is sounding now or still waiting in
     * mSoundQueue, so a queued resource keeps handlePlaySoundStopped from stopping SCO. Reads the
     * counter and the queue on the calling thread without going through the handler.
     */
    public boolean isPlayingLocalSound() {
        if (mLocalSoundPlayingCount > 0) {
            HostAppLog.d(LOG_TAG, "isPlayingOnlineSound true");
            return true;
        }

        for (PlayCommand command : mSoundQueue) {
            if (command.getType() == PlayCommand.Types.PLAY_RESOURCE) {
                HostAppLog.d(LOG_TAG, "isPlayingOnlineSound true");
                return true;
            }
        }

        HostAppLog.d(LOG_TAG, "isPlayingOnlineSound false");
        return false;
    }

    /**
     * Same test for received online sounds: true while any is counted or any
     * PLAY_RECEIVED_AVATAR_SOUND is queued. Its result decides when onAllOnlineSoundStopped is
     * sent.
     */
    public boolean isPlayingOnlineSound() {
        if (mReceivedOnlineSoundPlayingCount > 0) {
            HostAppLog.d(LOG_TAG, "isPlayingOnlineSound true");
            return true;
        }

        for (PlayCommand command : mSoundQueue) {
            if (command.getType() == PlayCommand.Types.PLAY_RECEIVED_AVATAR_SOUND) {
                HostAppLog.d(LOG_TAG, "isPlayingOnlineSound true");
                return true;
            }
        }

        HostAppLog.d(LOG_TAG, "isPlayingOnlineSound false");
        return false;
    }

    /**
     * Reports only whether this controller's own PAUSE is in effect, not the media player's real
     * state.
     */
    public boolean isMusicPaused() {
        return mMusicPaused;
    }

    public void stopSound() {
        // Posted like any other message, so a play request posted before it still starts and is
        // then stopped.
        mMessageHandler.stopSound();
    }

    /**
     * SCO is started and kept alive only while the last accessory exists and reports connected. A
     * null accessory counts as disconnected.
     */
    private boolean isAccessoryConnected() {
        Accessory<Command> accessory = mAccessoryController.getLastAccessory();
        return accessory != null && accessory.isConnected();
    }

    /**
     * Listener for SCO states change.
     */
    public interface SoundControllerListener {
        /**
         * Notify SCO state change to listener.
         *
         * @param state SCO changed status
         */
        public abstract void onScoStateChanged(ScoState state);

        /**
         * Notify all online sound has stopped to listener.
         */
        public abstract void onAllOnlineSoundStopped();

        /**
         * Notify Error of SCO state change to listener.
         *
         * @param error SCO error state.
         */
        public abstract void onScoError(ScoError error);
    }

    /**
     * Queue options
     */
    public enum QueueOption {
        /**
         * Wait in mSoundQueue when mPlayingCount is nonzero, otherwise play at once.
         */
        ADD,
        /**
         * Play at once regardless of what is already playing. This is the default in every factory
         * that takes no QueueOption.
         */
        NOT_ADD,
    }

    /**
     * SCO states.
     */
    public enum ScoState {
        /**
         * Initial value before any start or stop is handled.
         */
        NONE,
        /**
         * Held while handleStartSco polls for the link.
         */
        STARTING,
        ON,
        /**
         * Held while handleStopSco polls, and kept after a failed stop.
         */
        STOPPING,
        OFF
    }

    /**
     * Sound play states.
     */
    public enum SoundState {
        STOPPED,
        PLAYING
    }

    /**
     * SCO errors.
     */
    public enum ScoError {
        /**
         * Sent when SCO did not connect within SCO_START_WAIT, and mScoState becomes OFF.
         */
        START_FAILED,
        /**
         * Sent when SCO is still connected after SCO_STOP_WAIT, and mScoState stays STOPPING.
         */
        STOP_FAILED
    }

    /**
     * Music control.
     */
    public enum MusicControl {
        /**
         * Sends the play key only if music is not already playing.
         */
        PLAY,
        /**
         * Sends the pause key only if music is playing, and remembers that this controller paused
         * it.
         */
        PAUSE,
        /**
         * Always sends the stop key.
         */
        STOP,
        /**
         * Sends play only when music was paused by this controller's PAUSE.
         */
        RESUME
    }

    /**
     * Command object for playing sound
     */
    public static class PlayCommand {
        /**
         * A command created without a factory keeps NONE, which execPlayCommand matches to no
         * branch.
         */
        private Types mType = Types.NONE;
        private int mResourceId = 0;
        private AvatarSound.Type mAvatarSoundType = null;
        /**
         * Stays empty unless the received-sound factory sets it. OnlineSoundPlayer plays and stops
         * by this key.
         */
        private String mReceivedAvatarSoundKey = "";
        /**
         * Set only for received sounds. OnlineSoundPlayer.play writes its fadeType, so it must be
         * non-null for those commands.
         */
        private PlayOption mPlayOption = null;
        private QueueOption mQueueOption = QueueOption.NOT_ADD;
        /**
         * Read back through needsStopSco(). The received-sound factories never set it, so it stays
         * false for them.
         */
        private boolean mNeedsStopSco = false;
        /**
         * Defaults to the SoundPlayer Bluetooth SCO stream, and every factory overwrites it with
         * its streamType argument.
         */
        private int mStreamType = SoundPlayer.STREAM_BLUETOOTH_SCO;
        /**
         * Command run when the command holding it is handled as stopped, ahead of anything in
         * mSoundQueue. It is attached after creation through setRelativeCmd.
         */
        private PlayCommand mRelativeCmd = null;

        /**
         * Create PlayCommand for playing resource.
         *
         * @param resourceId Resource ID.
         * @return Command
         */
        static public PlayCommand createPlayResourceCmd(int resourceId, int streamType) {
           // Defaults to NOT_ADD, so the sound plays at once.
           return createPlayResourceCmd(resourceId, streamType, QueueOption.NOT_ADD);
        }

        /**
         * Create PlayCommand for playing resource.
         *
         * @param resourceId Resource ID.
         * @return Command
         */
        static public PlayCommand createPlayResourceCmd(int resourceId,
                                                        int streamType,
                                                        QueueOption queueOption) {
            // Defaults needsStopSco to false.
            return  createPlayResourceCmd(resourceId, streamType, queueOption, false);
        }

        /**
         * Create PlayCommand for playing resource.
         *
         * @param resourceId Resource ID.
         * @return Command
         */
        static public PlayCommand createPlayResourceCmd(int resourceId,
                                                        int streamType,
                                                        QueueOption queueOption,
                                                        boolean needsStopSco) {
            PlayCommand cmd = new PlayCommand();
            cmd.mType = Types.PLAY_RESOURCE;
            cmd.mResourceId = resourceId;
            cmd.mStreamType = streamType;
            cmd.mQueueOption = queueOption;
            cmd.mNeedsStopSco = needsStopSco;
            return cmd;
        }

        /**
         * Create PlayCommand for playing avatar sound.
         *
         * @param type AvatarSound's type
         * @return Command
         */
        static public PlayCommand createPlayAvatarSoundCmd(AvatarSound.Type type, int streamType) {
            return createPlayAvatarSoundCmd(type, streamType, QueueOption.NOT_ADD);
        }

        /**
         * Create PlayCommand for playing avatar sound.
         *
         * @param type AvatarSound's type
         * @return Command
         */
        static public PlayCommand createPlayAvatarSoundCmd(AvatarSound.Type type,
                                                           int streamType,
                                                           QueueOption queueOption) {
            return createPlayAvatarSoundCmd(type, streamType, queueOption, false);
        }

        /**
         * Create PlayCommand for playing avatar sound.
         *
         * @param type AvatarSound's type
         * @return Command
         */
        static public PlayCommand createPlayAvatarSoundCmd(AvatarSound.Type type,
                                                           int streamType,
                                                           QueueOption queueOption,
                                                           boolean needsStopSco) {
            // Avatar sounds are played through the AnytimeTalk controller with no listener. They
            // never count as playing, and their end never advances the queue.
            PlayCommand cmd = new PlayCommand();
            cmd.mType = Types.PLAY_AVATAR_SOUND;
            cmd.mAvatarSoundType = type;
            cmd.mStreamType = streamType;
            cmd.mQueueOption = queueOption;
            cmd.mNeedsStopSco = needsStopSco;
            return cmd;
        }

        /**
         * Create PlayCommand for playing received avatar sound.
         *
         * @param key ReceivedAvatarSound's key.
         * @param type AvatarSound's type.
         * @param streamType Audio's stream type.
         * @param option PlayOption
         * @return Command
         */
        static public PlayCommand createPlayReceivedAvatarSoundCmd(String key,
                                                           AvatarSound.Type type,
                                                           int streamType,
                                                           PlayOption option) {
            // Defaults to NOT_ADD.
            return createPlayReceivedAvatarSoundCmd(key, type, streamType, option, QueueOption.NOT_ADD);
        }

        /**
         * Create PlayCommand for playing received avatar sound.
         *
         * @param key ReceivedAvatarSound's key.
         * @param type AvatarSound's type.
         * @param streamType Audio's stream type.
         * @param option PlayOption
         * @param queueOption QueueOption
         * @return Command
         */
        static public PlayCommand createPlayReceivedAvatarSoundCmd(String key,
                                                           AvatarSound.Type type,
                                                           int streamType,
                                                           PlayOption option,
                                                           QueueOption queueOption) {
            // needsStopSco is left false for received sounds.
            PlayCommand cmd = new PlayCommand();
            cmd.mType = Types.PLAY_RECEIVED_AVATAR_SOUND;
            cmd.mReceivedAvatarSoundKey = key;
            cmd.mAvatarSoundType = type;
            cmd.mStreamType = streamType;
            cmd.mPlayOption = option;
            cmd.mQueueOption = queueOption;
            return cmd;
        }

        public Types getType() {
            return mType;
        }

        public int getResourceId() {
            return mResourceId;
        }

        public AvatarSound.Type getAvatarSoundType() {
            return mAvatarSoundType;
        }

        public int getmStreamType() {
            return mStreamType;
        }

        public String getReceivedAvatarSoundKey() {
            return mReceivedAvatarSoundKey;
        }

        public PlayOption getPlayOption() {
            return mPlayOption;
        }

        public QueueOption getQueueOption() {
            return mQueueOption;
        }

        public boolean needsStopSco() {
            return mNeedsStopSco;
        }

        public void setRelativeCmd(PlayCommand cmd) {
            mRelativeCmd = cmd;
        }

        public PlayCommand getRelativeCmd() {
            return mRelativeCmd;
        }

        /**
         * Used in log lines. It omits needsStopSco and the relative command.
         */
        @Override
        public String toString() {
            return "PlayCommand{" +
                    "Type=" + mType +
                    ", ResourceId=" + mResourceId +
                    ", AvatarSoundType=" + mAvatarSoundType +
                    ", ReceivedAvatarSoundKey='" + mReceivedAvatarSoundKey + '\'' +
                    ", PlayOption=" + mPlayOption +
                    ", QueueOption=" + mQueueOption +
                    ", StreamType=" + mStreamType +
                    '}';
        }

        /**
         * Selects the branch in execPlayCommand and decides which isPlaying check a queued command
         * counts toward.
         */
        enum Types {
            NONE,
            PLAY_RESOURCE,
            PLAY_AVATAR_SOUND,
            PLAY_RECEIVED_AVATAR_SOUND
        }
    }

    /**
     * Only onVoiceInteractionStateChanged is forwarded to the handler, and the other engine events
     * are ignored.
     */
    private VoiceEngineListener mVoiceEngineListener = new VoiceEngineListener() {
        @Override
        public void onActiveVoiceEngineChanged(VoiceEngine activeVoiceEngine, VoiceEngine idleVoiceEngine) {
        }

        @Override
        public void onAvailableVoiceEnginesChanged() {
        }

        @Override
        public void onVoiceInteractionStateChanged(boolean active) {
            mMessageHandler.onVoiceInteractionStateChanged(active);
        }

        @Override
        public void onSuspendStateChanged(boolean suspend) {
        }

        @Override
        public void onUserConfirmationStateChanged(boolean waitingForConfirmation) {
        }
    };

    /**
     * Completion and error are treated alike, since both post ON_PLAY_SOUND_STOPPED. A failed
     * resource sound therefore still frees its pool slot and moves on to the next command. The
     * synchronized keyword locks only this callback object, and ordering comes from the handler
     * thread.
     */
    private SoundPlayer.CallBack mSoundPlayerCallback = new SoundPlayer.CallBack() {
        @Override
        public synchronized void onPlayComplete(SoundPlayer player) {
            mMessageHandler.onPlaySoundStopped(player);
        }

        @Override
        public synchronized void onError(SoundPlayer player) {
            mMessageHandler.onPlaySoundStopped(player);
        }
    };

    /**
     * Wraps one received-sound command so that the id-based callbacks of the AnytimeTalk
     * controller come back carrying a player object. execPlayCommand creates a new one for each
     * command and keeps it in mPlayingOnlineSoundPlayer while it is counted.
     */
    public static class OnlineSoundPlayer {
        private PlayCommand mPlayCommand = null;
        private AnytimeTalkVoiceController mController = null;
        private OnlineSoundPlayerListener mCallback = null;

        public OnlineSoundPlayer(PlayCommand playCommand, AnytimeTalkVoiceController controller) {
            mPlayCommand = playCommand;
            mController = controller;
        }

        /**
         * Stores the listener before starting, so callbacks that arrive during the call can reach
         * it. It sets fadeType to NONE on the command's own PlayOption, which is the same object
         * the caller passed in. It returns the controller's result, and only true makes the player
         * counted.
         */
        public boolean play(OnlineSoundPlayerListener listener) {
            mCallback = listener;
            String key = mPlayCommand.getReceivedAvatarSoundKey();
            PlayOption option = mPlayCommand.getPlayOption();
            option.fadeType = PlayOption.FadeType.NONE;
            return mController.playReceivedAvatarSound(key, option, mSoundPlayListener);
        }

        public void stop() {
            String key = mPlayCommand.getReceivedAvatarSoundKey();
            if (key != null) {
                mController.stopReceivedAvatarSound(key);
            }
        }

        public PlayCommand getPlayCommand() {
            return mPlayCommand;
        }

        /**
         * Turns the id-only SoundPlayListener calls into calls that carry this player. onStarted
         * is logged but not forwarded. The null checks cover callbacks that arrive before play has
         * set a listener.
         */
        private SoundPlayListener mSoundPlayListener = new SoundPlayListener() {
            @Override
            public void onPrepared(int id) {
                HostAppLog.d(LOG_TAG, "SoundPlayListener#onPrepared");
                if (mCallback != null) {
                    mCallback.onPrepared(OnlineSoundPlayer.this, id);
                }
            }

            @Override
            public void onCompletion(int id) {
                HostAppLog.d(LOG_TAG, "SoundPlayListener#onCompletion");
                if (mCallback != null) {
                    mCallback.onCompletion(OnlineSoundPlayer.this, id);
                }
            }

            @Override
            public void onError(int id, int what, int extra) {
                HostAppLog.d(LOG_TAG, "SoundPlayListener#onError");
                if (mCallback != null) {
                    mCallback.onError(OnlineSoundPlayer.this, id, what, extra);
                }
            }

            @Override
            public void onStarted(int id) {
                HostAppLog.d(LOG_TAG, "SoundPlayListener#onStarted");
            }

            @Override
            public void onStopped(int id) {
                HostAppLog.d(LOG_TAG, "SoundPlayListener#onStopped");
                if (mCallback != null) {
                    mCallback.onStopped(OnlineSoundPlayer.this, id);
                }
            }
        };

        /**
         * Implemented by mOnlineSoundPlayerListener, which turns completion, error and stop into
         * the same stop message.
         */
        public interface OnlineSoundPlayerListener {
            void onPrepared(OnlineSoundPlayer player, int id);
            void onCompletion(OnlineSoundPlayer player, int id);
            void onError(OnlineSoundPlayer player, int id, int what, int extra);
            void onStarted(OnlineSoundPlayer player, int id);
            void onStopped(OnlineSoundPlayer player, int id);
        }
    }

    /**
     * Completion, error and stop each post ON_PLAY_ONLINE_SOUND_STOPPED, so one sound can lead to
     * more than one stop message. handleOnPlayOnlineSoundStopped uses set membership so the
     * relative command runs only once.
     */
    private OnlineSoundPlayer.OnlineSoundPlayerListener mOnlineSoundPlayerListener = new OnlineSoundPlayer.OnlineSoundPlayerListener() {
        @Override
        public synchronized void onPrepared(OnlineSoundPlayer player, int id) {
            HostAppLog.d(LOG_TAG, "OnlineSoundPlayerListener#onPrepared player" + player);
        }

        @Override
        public synchronized void onCompletion(OnlineSoundPlayer player, int id) {
            HostAppLog.d(LOG_TAG, "OnlineSoundPlayerListener#onCompletion player" + player);
            mMessageHandler.onPlayOnlineSoundStopped(player);
        }

        @Override
        public synchronized void onError(OnlineSoundPlayer player, int id, int what, int extra) {
            HostAppLog.d(LOG_TAG, "OnlineSoundPlayerListener#onError player" + player);
            mMessageHandler.onPlayOnlineSoundStopped(player);
        }

        @Override
        public synchronized void onStarted(OnlineSoundPlayer player, int id) {
            HostAppLog.d(LOG_TAG, "OnlineSoundPlayerListener#onStarted player" + player);
        }

        @Override
        public synchronized void onStopped(OnlineSoundPlayer player, int id) {
            HostAppLog.d(LOG_TAG, "OnlineSoundPlayerListener#onStopped player" + player);
            mMessageHandler.onPlayOnlineSoundStopped(player);
        }
    };

    /**
     * Received players currently counted. Membership marks a player whose first stop has not been
     * handled yet.
     */
    private CopyOnWriteArraySet<OnlineSoundPlayer> mPlayingOnlineSoundPlayer = new CopyOnWriteArraySet<>();

    /**
     * Runs on the looper of mMessageHandlerThread. The small private methods only post messages
     * and can be called from any thread. The handle and exec methods are reached only from
     * handleMessage, one at a time, so they change the counters and the queue without locks.
     */
    private class MessageHandler extends Handler {

        private static final int START_SCO = 1;
        private static final int STOP_SCO = 2;
        private static final int CHECK_SCO = 3;
        private static final int PLAY_SOUND = 4;
        private static final int ON_VOICE_INTERACTION_STATE_CHANGE = 5;
        private static final int ON_PLAY_SOUND_STOPPED = 6;
        private static final int MUSIC_CONTROL = 7;
        private static final int STOP_SOUND = 8;
        private static final int ON_PLAY_ONLINE_SOUND_STOPPED = 9;

        /**
         * Polling limits in milliseconds: up to 3000 ms, or 30 polls of 100 ms, for SCO to
         * connect, and up to 1000 ms, or 10 polls, for it to drop. The check repeats every 1000
         * ms.
         */
        private static final int SCO_START_WAIT = 3000;
        private static final int SCO_STOP_WAIT = 1000;
        private static final int SCO_CHECK_INTERVAL = 1000;
        private static final int SCO_CHECK_SHORT_INTERVAL = 100;

        /**
         * Removing first keeps at most one CHECK_SCO pending, so repeated starts do not multiply
         * the check loop.
         */
        private void startCheckSco(int interval) {
            removeMessages(CHECK_SCO);
            Message msg = obtainMessage();
            msg.what = CHECK_SCO;
            sendMessageDelayed(msg, interval);
        }

        private void stopCheckSco() {
            removeMessages(CHECK_SCO);
        }

        /**
         * Drops a START_SCO still waiting, so a burst of starts collapses into one. A STOP_SCO
         * already queued is left in place, and both run in posting order.
         */
        private void startSco() {
            removeMessages(START_SCO);
            Message msg = obtainMessage();
            msg.what = START_SCO;
            sendMessage(msg);
        }

        /**
         * Same collapsing for stop requests. A pending START_SCO is not removed.
         */
        private void stopSco() {
            removeMessages(STOP_SCO);
            Message msg = obtainMessage();
            msg.what = STOP_SCO;
            sendMessage(msg);
        }

        /**
         * Nothing is removed here, so every play request is delivered in posting order.
         */
        private void playSound(PlayCommand cmd) {
            Message msg = obtainMessage();
            msg.what = PLAY_SOUND;
            msg.obj = cmd;
            sendMessage(msg);
        }

        /**
         * The boolean travels in arg1 as 1 or 0.
         */
        private void onVoiceInteractionStateChanged(boolean start) {
            Message msg = obtainMessage();
            msg.what = ON_VOICE_INTERACTION_STATE_CHANGE;
            msg.arg1 = start ? 1 : 0;
            sendMessage(msg);
        }

        /**
         * Posted from the player callback. The player travels in obj so it can be released on the
         * handler thread.
         */
        private void onPlaySoundStopped(SoundPlayer player) {
            Message msg = obtainMessage();
            msg.what = ON_PLAY_SOUND_STOPPED;
            msg.obj = player;
            sendMessage(msg);
        }

        private void onPlayOnlineSoundStopped(OnlineSoundPlayer player) {
            Message msg = obtainMessage();
            msg.what = ON_PLAY_ONLINE_SOUND_STOPPED;
            msg.obj = player;
            sendMessage(msg);
        }

        private void musicControl(MusicControl musicControl) {
            Message msg = obtainMessage();
            msg.what = MUSIC_CONTROL;
            msg.obj = musicControl;
            sendMessage(msg);
        }

        /**
         * Bound to the given looper, so messages run on that thread rather than on the caller's.
         */
        private MessageHandler(Looper looper) {
            super(looper);
        }

        private void stopSound() {
            Message msg = obtainMessage();
            msg.what = STOP_SOUND;
            sendMessage(msg);
        }

        /**
         * Dispatches on what. An unknown what is ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == START_SCO) {
                handleStartSco();
            } else if (msg.what == STOP_SCO) {
                handleStopSco();
            } else if (msg.what == CHECK_SCO) {
                handleCheckSco();
            } else if (msg.what == PLAY_SOUND) {
                handlePlaySound((PlayCommand) msg.obj);
            } else if (msg.what == ON_VOICE_INTERACTION_STATE_CHANGE) {
                handleOnVoiceInteractionStateChanged(msg.arg1 != 0 ? true : false);
            } else if (msg.what == ON_PLAY_SOUND_STOPPED) {
                handlePlaySoundStopped((SoundPlayer) msg.obj);
            } else if (msg.what == MUSIC_CONTROL) {
                handleMusicControl((MusicControl) msg.obj);
            } else if (msg.what == STOP_SOUND) {
                handleStopSound();
            } else if (msg.what == ON_PLAY_ONLINE_SOUND_STOPPED) {
                handleOnPlayOnlineSoundStopped((OnlineSoundPlayer) msg.obj);
            }
        }

        /**
         * ADD commands wait only while something counted is playing, and NOT_ADD or a count of 0
         * runs the command now. For example, one resource sound plays (count 1) and two ADD
         * commands arrive and are both queued. When the first stops, the count drops to 0, the
         * head plays (count 1) and the second keeps waiting.
         */
        private void handlePlaySound(PlayCommand cmd) {
            HostAppLog.d(LOG_TAG, "handlePlaySound " + cmd);
            if (QueueOption.ADD == cmd.getQueueOption() && mPlayingCount != 0) {
                mSoundQueue.add(cmd);
            } else {
                execPlayCommand(cmd);
            }
        }

        /**
         * Clears the queue first, so no stop message handled later can start a queued sound.
         * Online players are then stopped and the set cleared, so any later stop message finds
         * them absent and runs no relative command. Later local stop messages find the counters
         * held at zero, and the pool ignores a release of a player it already holds.
         */
        private void handleStopSound() {
            HostAppLog.d(LOG_TAG, "handleStopSound");
            mSoundQueue.clear();
            for (OnlineSoundPlayer op : mPlayingOnlineSoundPlayer) {
                op.stop();
            }
            mAnytimeTalkVoiceController.deleteReceivedAvatarSound();
            mSoundPlayerProvider.stopAll();
            mPlayingCount = 0;
            mLocalSoundPlayingCount = 0;
            mReceivedOnlineSoundPlayingCount = 0;
            mPlayingOnlineSoundPlayer.clear();
        }

        /**
         * The player goes back to the pool before the next command runs, so that command can reuse
         * the freed slot. A relative command comes before the queue, and SCO teardown is
         * considered only when neither is present.
         */
        private void handlePlaySoundStopped(SoundPlayer player) {
            if (mPlayingCount > 0) {
                mPlayingCount--;
            }
            if (mLocalSoundPlayingCount > 0) {
                mLocalSoundPlayingCount--;
            }
            HostAppLog.d(LOG_TAG, "handlePlaySoundStopped playing count:"
                    + mPlayingCount + " LocalSound Playing Count" + mLocalSoundPlayingCount);

            mSoundPlayerProvider.release(player);
            PlayCommand relativeCmd = null;
            if (player.getPlayCommand() != null) {
                relativeCmd = player.getPlayCommand().getRelativeCmd();
            }
            if (relativeCmd != null) {
                execPlayCommand(relativeCmd);
            } else {
                if (mSoundQueue.size() > 0) {
                    PlayCommand cmd = mSoundQueue.get(0);
                    mSoundQueue.remove(0);
                    execPlayCommand(cmd);
                } else {
                    // UNKNOWN is treated like NOBODY_TALKING, so a missing group state does not
                    // keep SCO on.
                    boolean nobodyTalking = false;
                    AnytimeTalkVoiceController.GroupTalkState groupTalkState =
                            mAnytimeTalkVoiceController.getGroupTalkState(mAnytimeTalkVoiceController.getTargetGroupId());
                    if (groupTalkState == AnytimeTalkVoiceController.GroupTalkState.NOBODY_TALKING
                            || groupTalkState == AnytimeTalkVoiceController.GroupTalkState.UNKNOWN) {
                        nobodyTalking = true;
                    }
                    // SCO is dropped only when the stopped player asks for it, no resource sound
                    // is playing or queued, and the target group is silent. musicControl and
                    // stopSco post messages here, so the resume runs first and the SCO stop after
                    // it, both once this message finishes.
                    if (player.needsStopSco() && !isPlayingLocalSound() && nobodyTalking) {
                        musicControl(MusicControl.RESUME);
                        stopSco();
                    }
                }
            }
        }

        /**
         * Both counters are lowered before membership is checked, and neither goes below zero.
         */
        private void handleOnPlayOnlineSoundStopped(OnlineSoundPlayer player) {
            if (mPlayingCount > 0) {
                mPlayingCount--;
            }
            if (mReceivedOnlineSoundPlayingCount > 0) {
                mReceivedOnlineSoundPlayingCount--;
            }

            HostAppLog.d(LOG_TAG, "handleOnPlayOnlineSoundStopped " + player.getPlayCommand());
            HostAppLog.d(LOG_TAG, "handleOnPlayOnlineSoundStopped playing count:"
                    + mPlayingCount + " ReceivedSound Playing Count" + mReceivedOnlineSoundPlayingCount);

            // A player missing from the set was already handled or was cleared by handleStopSound,
            // so its relative command is not run again.
            boolean wasPlaying = mPlayingOnlineSoundPlayer.contains(player);
            if (wasPlaying) {
                mPlayingOnlineSoundPlayer.remove(player);
            }

            PlayCommand relativeCmd = null;
            if (wasPlaying && player.getPlayCommand() != null) {
                relativeCmd = player.getPlayCommand().getRelativeCmd();
            }

            if (relativeCmd != null) {
                execPlayCommand(relativeCmd);
            } else {
                // Unlike the local path, the all-stopped check runs even after a queued command
                // starts. Listeners get onAllOnlineSoundStopped unless that command is itself a
                // counted received sound.
                if (mSoundQueue.size() > 0) {
                    PlayCommand cmd = mSoundQueue.get(0);
                    mSoundQueue.remove(0);
                    execPlayCommand(cmd);
                }

                if (!isPlayingOnlineSound()) {
                    for (SoundControllerListener listener
                            : mSoundControllerListeners) {
                        listener.onAllOnlineSoundStopped();
                        }
                }
            }
        }

        /**
         * Repeating watchdog while SCO is requested on. It ends itself and clears the request when
         * the accessory is gone, restarts SCO if the link dropped, and reposts itself every 1000
         * ms. A restart blocks for up to 3000 ms, and the outcome is not sent to listeners.
         */
        private void handleCheckSco() {
            if (!isAccessoryConnected()) {
                stopCheckSco();
                mRequestScoState = ScoState.OFF;
                return;
            }

            if (!isScoOn() && mRequestScoState == ScoState.ON) {
                HostAppLog.d(LOG_TAG, "handleCheckSco restart sco");
                mBluetoothHeadsetController.startSco();
                int wait = SCO_START_WAIT;
                while (wait > 0 && !isScoOn()) {
                    SystemClock.sleep(SCO_CHECK_SHORT_INTERVAL);
                    wait -= SCO_CHECK_SHORT_INTERVAL;
                }
            }

            // Rescheduled even when the restart failed, so reconnection is retried each interval
            // until a stop request or a disconnect.
            if (mRequestScoState == ScoState.ON) {
                startCheckSco(SCO_CHECK_INTERVAL);
            }
        }

        private void handleOnVoiceInteractionStateChanged(boolean start) {
        }

        /**
         * Blocks the handler thread while it waits, so play, stop and music messages posted in the
         * meantime run only after SCO is up or the wait expires. With no accessory connected the
         * request is ignored and mRequestScoState keeps its value.
         */
        private void handleStartSco() {
            HostAppLog.d(LOG_TAG, "handleStartSco");

            if (!isAccessoryConnected()) {
                return;
            }

            if (mScoState == ScoState.STARTING) {
                return;
            }

            // Recorded before the attempt. The check loop, however, is started only after SCO is
            // confirmed on.
            mRequestScoState = ScoState.ON;

            // Already connected, so listeners are told ON at once without the SCO_ON_DELAY pause.
            if (isScoOn()) {
                mScoState = ScoState.ON;
                for (SoundControllerListener listener
                        : mSoundControllerListeners) {
                    listener.onScoStateChanged(ScoState.ON);
                }
                startCheckSco(SCO_CHECK_INTERVAL);

            }  else {
                HostAppLog.d(LOG_TAG, "handleStartSco start sco");
                mScoState = ScoState.STARTING;
                mBluetoothHeadsetController.startSco();
                // Polls every 100 ms for up to 3000 ms. For example, a link that comes up after
                // 250 ms is seen on the check after the third sleep, at 300 ms.
                int wait = SCO_START_WAIT;
                while (wait > 0 && !isScoOn()) {
                    SystemClock.sleep(SCO_CHECK_SHORT_INTERVAL);
                    wait -= SCO_CHECK_SHORT_INTERVAL;
                }
                if (isScoOn()) {
                    HostAppLog.d(LOG_TAG, "handleStartSco sco started");
                    // Waits a further 500 ms before reporting ON.
                    SystemClock.sleep(SCO_ON_DELAY);
                    mScoState = ScoState.ON;
                    for (SoundControllerListener listener
                            : mSoundControllerListeners) {
                        listener.onScoStateChanged(ScoState.ON);
                    }
                    startCheckSco(SCO_CHECK_INTERVAL);

                } else {
                    HostAppLog.d(LOG_TAG, "handleStartSco start sco failed");
                    mScoState = ScoState.OFF;
                    for (SoundControllerListener listener
                            : mSoundControllerListeners) {
                        listener.onScoError(ScoError.START_FAILED);
                    }
                }
            }
        }

        /**
         * The watchdog is cancelled and the request set to OFF first, so no check message can
         * restart SCO during or after the stop. If SCO is already off, listeners still get OFF.
         */
        private void handleStopSco() {
            HostAppLog.d(LOG_TAG, "handleStopSco");

            stopCheckSco();

            mRequestScoState = ScoState.OFF;

            if (!isScoOn()) {
                mScoState = ScoState.OFF;
                for (SoundControllerListener listener
                        : mSoundControllerListeners) {
                    listener.onScoStateChanged(ScoState.OFF);
                }
                return;
            }

            // Reached only while SCO is still connected. After an earlier failed stop mScoState is
            // still STOPPING, so this returns without retrying or notifying.
            if (mScoState == ScoState.STOPPING) {
                return;
            }

            HostAppLog.d(LOG_TAG, "handleStopSco stop sco");
            mScoState = ScoState.STOPPING;
            mBluetoothHeadsetController.stopSco();

            // Up to 10 polls of 100 ms.
            int wait = SCO_STOP_WAIT;
            while (wait > 0 && isScoOn()) {
                SystemClock.sleep(SCO_CHECK_SHORT_INTERVAL);
                wait -= SCO_CHECK_SHORT_INTERVAL;
            }

            if (!isScoOn()) {
                HostAppLog.d(LOG_TAG, "handleStopSco sco stopped");
                mScoState = ScoState.OFF;
                for (SoundControllerListener listener
                        : mSoundControllerListeners) {
                    listener.onScoStateChanged(ScoState.OFF);
                }
            } else {
                // mScoState is left at STOPPING on this path.
                HostAppLog.d(LOG_TAG, "handleStopSco stop sco failed");
                for (SoundControllerListener listener
                        : mSoundControllerListeners) {
                    listener.onScoError(ScoError.STOP_FAILED);
                }
            }
        }



        public void handleMusicControl(MusicControl ope) {
            execMusicControl(ope);
        }

        /**
         * PLAY, PAUSE and RESUME check live isMusicPlaying, so they send a key only when it would
         * change playback. STOP always sends its key and leaves mMusicPaused unchanged. For
         * example, while music plays, PAUSE sends pause and sets the flag, and a later RESUME
         * clears it and sends play. If the user had paused, PAUSE leaves the flag false and RESUME
         * sends nothing.
         */
        private void execMusicControl(MusicControl ope) {
            HostAppLog.d(LOG_TAG, "execMusicControl: ope=" + ope);
            if (ope == MusicControl.PLAY) {
                if (!mExternalStateObserverController.isMusicPlaying()) {
                    mMusicPaused = false;
                    HostAppLog.d(LOG_TAG, "execMusicControl: exec send play key");
                    AudioUtils.sendMediaKeyEvent(mContext, KeyEvent.KEYCODE_MEDIA_PLAY);
                } else {
                    HostAppLog.d(LOG_TAG, "execMusicControl: already playing");
                }
            } else if (ope == MusicControl.PAUSE) {
                if (mExternalStateObserverController.isMusicPlaying()) {
                    mMusicPaused = true;
                    HostAppLog.d(LOG_TAG, "execMusicControl: exec send pause key");
                    AudioUtils.sendMediaKeyEvent(mContext, KeyEvent.KEYCODE_MEDIA_PAUSE);
                } else {
                    HostAppLog.d(LOG_TAG, "execMusicControl: already paused");
                }
            } else if (ope == MusicControl.RESUME) {
                if (mMusicPaused) {
                    HostAppLog.d(LOG_TAG, "execMusicControl: current state paused by controller");
                    // Cleared even when music is already playing, so one PAUSE leads to at most
                    // one play key from RESUME.
                    mMusicPaused = false;
                    if (!mExternalStateObserverController.isMusicPlaying()) {
                        HostAppLog.d(LOG_TAG, "execMusicControl: exec send play key");
                        AudioUtils.sendMediaKeyEvent(mContext, KeyEvent.KEYCODE_MEDIA_PLAY);
                    } else {
                        HostAppLog.d(LOG_TAG, "execMusicControl: already playing");
                    }
                }
            } else if (ope == MusicControl.STOP) {
                HostAppLog.d(LOG_TAG, "execMusicControl: exec send stop key");
                AudioUtils.sendMediaKeyEvent(mContext, KeyEvent.KEYCODE_MEDIA_STOP);
            }
        }

        /**
         * Dispatches on the command type. NONE matches no branch and does nothing.
         */
        private void execPlayCommand(PlayCommand cmd) {
            HostAppLog.d(LOG_TAG, "execPlayCommand :" + cmd);
            if (cmd.getType() == PlayCommand.Types.PLAY_RESOURCE) {
                // An empty pool gives null, and the command is dropped without being counted.
                SoundPlayer player = mSoundPlayerProvider.get();
                if (player != null) {
                    // Counted only when startPlay reports success. Otherwise the player goes
                    // straight back to the pool so its slot is not lost.
                    boolean playing = player.startPlay(cmd, mSoundPlayerCallback);
                    if (playing) {
                        mPlayingCount++;
                        mLocalSoundPlayingCount++;
                    } else {
                        mSoundPlayerProvider.release(player);
                    }
                }
            } else if (cmd.getType() == PlayCommand.Types.PLAY_AVATAR_SOUND) {
                mAnytimeTalkVoiceController.playAvatarSound(cmd.getAvatarSoundType(), null);
            } else if (cmd.getType() == PlayCommand.Types.PLAY_RECEIVED_AVATAR_SOUND) {
                // A new wrapper for each command. It joins the set and the counters only when play
                // returns true.
                OnlineSoundPlayer player = new OnlineSoundPlayer(cmd, mAnytimeTalkVoiceController);
                boolean playing = player.play(mOnlineSoundPlayerListener);
                if (playing) {
                    mPlayingOnlineSoundPlayer.add(player);
                    mPlayingCount++;
                    mReceivedOnlineSoundPlayingCount++;
                }
            }
        }
    }

    /**
     * Fixed pool in which players move from mPlayerList (idle) to mUsingPlayerList on get, and
     * back on release or stopAll. No player is created after construction.
     */
    public class SoundPlayerProvider {
        /**
         * Guards each move between the two lists, so a player is taken from one list and added to
         * the other as a single step.
         */
        private Object mListLock = new Object();
        private List<SoundPlayer> mPlayerList = new CopyOnWriteArrayList<>();
        private List<SoundPlayer> mUsingPlayerList = new CopyOnWriteArrayList<>();

        public SoundPlayerProvider(Context context, int maxSz) {
            for (int i = 0; i < maxSz; i++) {
                mPlayerList.add(new SoundPlayer(context));
            }
        }

        /**
         * Takes the first idle player, or returns null when all are in use.
         */
        public SoundPlayer get() {
            if (mPlayerList.isEmpty()) {
                return null;
            }
            synchronized (mListLock) {
                SoundPlayer player = mPlayerList.get(0);
                mPlayerList.remove(0);
                mUsingPlayerList.add(player);
                return player;
            }
        }

        /**
         * The contains checks stop a player from being listed twice, so releasing a player that is
         * already idle changes nothing.
         */
        public void release(SoundPlayer player) {
            synchronized (mListLock) {
                if (!mPlayerList.contains(player)) {
                    mPlayerList.add(player);
                }
                if (mUsingPlayerList.contains(player)) {
                    mUsingPlayerList.remove(player);
                }
            }
        }

        /**
         * Stops each in-use player and returns it to the idle list, leaving the whole pool idle
         * afterwards.
         */
        public void stopAll() {
            synchronized (mListLock) {
                for (SoundPlayer player : mUsingPlayerList) {
                    player.stop();
                    if (!mPlayerList.contains(player)) {
                        mPlayerList.add(player);
                    }
                }
                mUsingPlayerList.clear();
            }
        }
    }
}
