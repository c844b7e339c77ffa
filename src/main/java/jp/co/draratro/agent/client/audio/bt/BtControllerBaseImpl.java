/*
 * Shared base for the Bluetooth audio controllers. It tracks whether audio is acquired and runs
 * the subclass acquire and release steps one at a time under the instance lock. Release is
 * deferred to a dedicated handler thread, so a quick re-acquire can cancel it. acquireAudio claims
 * a flag and calls internalAcquireAudio, while releaseAudio posts a runnable that clears the flag
 * and calls internalReleaseAudio, at most once per acquisition. The phone mic/speaker choice is
 * the OR of an in-memory device state and a stored preference. Subclasses build their routing from
 * the headset audio helpers, which report each request state to the listener, and from the A2DP
 * wait.
 */
package jp.co.draratro.agent.client.audio.bt;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BtControllerBaseImpl implements BtController {

    @NonNull
    private static final Logger LOGGER = LoggerFactory.getLogger(BtControllerBaseImpl.class.getSimpleName());

    // releaseAudio時の遅延時間
    private static final long DELAY_FOR_AUDIO_RELEASE = 2000L;

    // A2DP接続状態チェック用のパラメータ群
    private static final long WAIT_FOR_A2DP_IS_CONNECTED_CHECK_INTERVAL = 100L;    // インターバル
    /**
     * With the 100 ms interval the loop checks at 0, 100, … 2900 ms, so there are at most 30
     * checks before giving up.
     */
    private static final long WAIT_FOR_A2DP_IS_CONNECTED_TIMEOUT = 3000L; // タイムアウト

    // ヘッドセットオーディオ接続時に渡す待ち時間
    protected static final long WAIT_FOR_HEADSET_AUDIO_CONNECTION_STABLE = 500L;

    /**
     * Dedicated thread whose looper runs the delayed releases; it is started in the constructor
     * and quit and joined in close.
     */
    @NonNull
    private final HandlerThread mHandlerThreadForReleaseAudio =
            new HandlerThread(BtControllerBaseImpl.class.getSimpleName() + ".ReleaseAudio");
    @NonNull
    private final Handler mHandlerForReleaseAudio;
    /**
     * A single shared runnable instance, so removeCallbacks can cancel whatever release is pending
     * before a new acquire, release or close.
     */
    @NonNull
    private final Runnable mRunnableForReleaseAudio = new RunnableForReleaseAudioImpl();

    /**
     * True from the moment acquireAudio claims audio until the release runnable clears it. It
     * changes only by compare-and-set, so only one of a racing acquire and release wins. It stays
     * true even when internalAcquireAudio returns false, so a later releaseAudio still schedules a
     * release.
     */
    @NonNull
    private final AtomicBoolean mIsAudioAcquired = new AtomicBoolean(false);

    @NonNull
    private final Context mContext;
    @NonNull
    private final BtControlItems mControlItems;
    // ヘッドセットオーディオを制御するコントローラ
    @NonNull
    private final BtHeadsetAudioController mHeadsetAudioController;

    @NonNull
    private final BtControlListener mControlListener;
    /**
     * Set by setIsPhoneMicSpeakerSelectedDeviceState and ORed with the stored preference in
     * isPhoneMicSpeakerSelected; it is not persisted.
     */
    private boolean mIsPhoneMicSpeakerSelectedDeviceState = false;

    /**
     * Name of the app-private SharedPreferences file that holds the stored phone mic/speaker
     * choice; the key below reads as false when absent.
     */
    private static final String PREFERENCE_NAME = "jp.co.draratro.agent.client.audio.bt.BtControllerBaseImpl";
    private static final String PREFERENCE_KEY_IS_PHONE_MIC_SPEAKER_SELECTED = "is_phone_mic_speaker_selected";

    /**
     * Builds the headset audio controller for the given control type through its factory, passing
     * the same control items the subclasses use.
     */
    protected BtControllerBaseImpl(
            @NonNull final Context context,
            @NonNull final BtControlItems controlItems,
            @NonNull final BtHeadsetAudioControlType type,
            @NonNull final BtControlListener controlListener) {

        LOGGER.debug("ctor() enter");

        Preconditions.checkArgument(context != null);
        Preconditions.checkArgument(controlItems != null);
        Preconditions.checkArgument(controlListener != null);

        this.mContext = context;
        this.mControlItems = controlItems;
        this.mHeadsetAudioController = BtHeadsetAudioControllerFactory.create(context, this.mControlItems, type);
        this.mControlListener = controlListener;

        // The thread must be started before getLooper, which waits until the looper exists; after
        // this, releaseAudio can post as soon as construction returns.
        this.mHandlerThreadForReleaseAudio.start();
        this.mHandlerForReleaseAudio = new Handler(this.mHandlerThreadForReleaseAudio.getLooper());

        LOGGER.debug("ctor() leave");
    }

    @Override
    public final void close() {
        LOGGER.debug("close() enter");
        // Cancel the pending delayed release, let the thread finish messages already due, and
        // wait for it to end. This keeps the handler from releasing concurrently with the
        // direct run below. The wait is outside the lock, which a release already running on
        // the thread needs to finish.
        this.mHandlerForReleaseAudio.removeCallbacks(this.mRunnableForReleaseAudio);
        this.mHandlerThreadForReleaseAudio.quitSafely();
        try {
            this.mHandlerThreadForReleaseAudio.join();
        } catch (InterruptedException e) {
            LOGGER.debug("close() mHandlerThreadForReleaseAudio join interrupted");
        }
        // Runs the release directly, so audio still acquired at close is released on the caller's
        // thread. The runnable's compare-and-set makes this a no-op if a handler-run release
        // already cleared the flag. Its inner lock on the same instance is reentrant.
        synchronized (this) {
            LOGGER.debug("close() sync enter");
            this.mRunnableForReleaseAudio.run();
        }
        LOGGER.debug("close() leave");
    }

    // region - Audio

    @Override
    public final boolean acquireAudio(@NonNull BtAudioUsage type) throws InterruptedException {

        // Returns true when audio is ready for the usage, and false when internalAcquireAudio
        // fails or a release cleared the flag first. An InterruptedException from the subclass
        // propagates after logging.
        boolean isSucceeded = false;

        LOGGER.debug("acquireAudio({}) enter", type);

        Preconditions.checkArgument(type != null);

        try {
            // Cancels a pending delayed release first, so a release queued by releaseAudio(true)
            // within its 2000 ms window does not run after this acquire.
            this.mHandlerForReleaseAudio.removeCallbacks(this.mRunnableForReleaseAudio);
            // 取得済みでも、端末マイク・スピーカー未選択かつヘッドセットオーディオ未接続なら取得し直す
            if (!this.mIsAudioAcquired.compareAndSet(false, true)
                    && (this.isPhoneMicSpeakerSelected() || this.mHeadsetAudioController.isConnected())) {
                // Reached only when the flag was already set and either the phone mic/speaker is
                // selected or headset audio is connected. For example, after a release is
                // cancelled inside its delay window, the existing routing is reused without
                // calling the subclass.
                LOGGER.debug("acquireAudio() already acquired then skip");
                isSucceeded = true;
            } else {
                // Reached when this call set the flag, or when audio must be re-acquired; the lock
                // keeps the subclass acquire from overlapping the release runnable.
                LOGGER.debug("acquireAudio() sync wait");
                synchronized (this) {
                    try {
                        LOGGER.debug("acquireAudio() sync enter");
                        // Re-checks the flag inside the lock. A release runnable that ran between
                        // the compare-and-set and this point has cleared it, and the call then
                        // returns false without acquiring.
                        if (this.mIsAudioAcquired.get()) {
                            isSucceeded = internalAcquireAudio(type);
                        } else {
                            LOGGER.debug("acquireAudio() already released then skip");
                        }
                    } catch (InterruptedException e) {
                        LOGGER.debug("acquireAudio() interrupted");
                        throw e;
                    } finally {
                        LOGGER.debug("acquireAudio() sync leave");
                    }
                }
            }
        } finally {
            LOGGER.debug("acquireAudio() leave isSucceeded:{}", isSucceeded);
        }
        return isSucceeded;
    }

    /**
     * Performs the device-specific routing for the usage while the instance lock is held; its
     * result becomes acquireAudio's result.
     */
    protected abstract boolean internalAcquireAudio(@NonNull BtAudioUsage type) throws InterruptedException;

    @Override
    public final long releaseAudio(final boolean canDelay) {

        // Example: canDelay true with the subclass reporting audio acquired gives 2000, so the
        // release runs 2 s later. Otherwise the delay is 0 and the release is posted to run at
        // once on the release thread. The value returned is the delay used, and 0 when nothing was
        // acquired.
        long delayTime = 0;

        LOGGER.debug("releaseAudio(mayDelay:{}) enter", canDelay);
        try {
            // Cancels any earlier pending release, so repeated calls restart the delay instead of
            // queueing several releases.
            this.mHandlerForReleaseAudio.removeCallbacks(this.mRunnableForReleaseAudio);
            if (this.mIsAudioAcquired.get()) {
                if (canDelay && isInternalAudioAcquired()) {
                    delayTime = DELAY_FOR_AUDIO_RELEASE;
                }
                this.mHandlerForReleaseAudio.postDelayed(this.mRunnableForReleaseAudio, delayTime);
            } else {
                LOGGER.debug("releaseAudio() not acquired then skip");
            }
        } finally {
            LOGGER.debug("releaseAudio() leave delay:{}", delayTime);
        }

        return delayTime;
    }

    /**
     * Shared release step that locks the outer instance and claims the flag with compare-and-set.
     * The subclass release therefore runs once per acquisition, even when both the handler and
     * close invoke it.
     */
    private final class RunnableForReleaseAudioImpl implements Runnable {

        @Override
        public void run() {
            LOGGER.debug("RunnableForReleaseAudioImpl#run() enter sync wait");
            synchronized (BtControllerBaseImpl.this) {
                try {
                    LOGGER.debug("RunnableForReleaseAudioImpl#run() sync enter");
                    if (BtControllerBaseImpl.this.mIsAudioAcquired.compareAndSet(true, false)) {
                        internalReleaseAudio();
                    } else {
                        LOGGER.debug("RunnableForReleaseAudioImpl#run() already released then skip");
                    }
                } finally {
                    LOGGER.debug("RunnableForReleaseAudioImpl#run() sync leave leave");
                }
            }
        }
    }

    /**
     * Undoes the routing done by internalAcquireAudio; it runs under the instance lock and cannot
     * throw InterruptedException.
     */
    protected abstract void internalReleaseAudio();

    /**
     * Tells releaseAudio whether to delay the release; it is read outside the lock.
     */
    protected abstract boolean isInternalAudioAcquired();

    @Override
    public final boolean isHeadsetAudioConnected() {
        return this.mHeadsetAudioController.isConnected();
    }

    @Override
    public final int getActualAudioStreamType() {
        // Uses the voice call stream while headset audio is connected and the music stream
        // otherwise.
        LOGGER.debug("getActualAudioStreamType() enter");

        int audioStreamType = AudioManager.STREAM_MUSIC;
        if (isHeadsetAudioConnected()) {
            audioStreamType = AudioManager.STREAM_VOICE_CALL;
        }
        LOGGER.debug("getActualAudioStreamType() leave audioStreamType:{}", audioStreamType);
        return audioStreamType;
    }

    // endregion - Audio

    // region - Device Monitor/Control

    @Override
    public boolean isPhoneMicSpeakerSelected() {
        // True when either the device state or the stored preference is set; the preference is
        // read on every call, and subclasses may override this method.
        LOGGER.debug("isPhoneMicSpeakerSelected() enter");
        boolean result = false;
        try {
            result = this.mIsPhoneMicSpeakerSelectedDeviceState
                    || getIsPhoneMicSpeakerSelectedPreferenceSetting(this.mContext);
        } finally {
            LOGGER.debug("isPhoneMicSpeakerSelected() leave {}", result);
        }
        return result;
    }

    @Override
    public final void setIsPhoneMicSpeakerSelectedDeviceState(final boolean isPhoneMicSpeakerSelected) {
        LOGGER.debug("setIsPhoneMicSpeakerSelectedDeviceState({}) enter", isPhoneMicSpeakerSelected);
        this.mIsPhoneMicSpeakerSelectedDeviceState = isPhoneMicSpeakerSelected;
        LOGGER.debug("setIsPhoneMicSpeakerSelectedDeviceState() leave");
    }

    /**
     * Reads the stored choice without needing an instance, defaulting to false; the Context is
     * used only to open the app-private preferences file.
     */
    public static boolean getIsPhoneMicSpeakerSelectedPreferenceSetting(@NonNull final Context context) {

        LOGGER.debug("getIsPhoneMicSpeakerSelectedPreferenceSetting() enter");

        boolean result = false;

        try {
            Preconditions.checkArgument(context != null);

            SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            result = pref.getBoolean(PREFERENCE_KEY_IS_PHONE_MIC_SPEAKER_SELECTED, false);
        } finally {
            LOGGER.debug("getIsPhoneMicSpeakerSelectedPreferenceSetting() leave {}", result);
        }

        return result;
    }

    public static void setIsPhoneMicSpeakerSelectedPreferenceSetting(
            @NonNull final Context context,
            final boolean isPhoneMicSpeakerSelected) {

        LOGGER.debug("setIsPhoneMicSpeakerSelectedPreferenceSetting({}) enter", isPhoneMicSpeakerSelected);

        Preconditions.checkArgument(context != null);

        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putBoolean(PREFERENCE_KEY_IS_PHONE_MIC_SPEAKER_SELECTED, isPhoneMicSpeakerSelected);
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // following get already sees the new value.
        prefEditor.apply();

        LOGGER.debug("setIsPhoneMicSpeakerSelectedPreferenceSetting() leave");
    }

    /**
     * Reports CONNECTING and asks the headset audio controller to connect with the given settle
     * delay. In finally it reports CONNECTED on success, or DISCONNECTED on failure, exception or
     * interruption, so the listener never stays at CONNECTING.
     */
    protected final boolean connectHeadsetAudio(final long delayMillis) throws InterruptedException {
        LOGGER.debug("connectHeadsetAudio({}) enter", delayMillis);
        BtHeadsetControlAudioConnectionRequestState state =
                BtHeadsetControlAudioConnectionRequestState.DISCONNECTED;
        try {
            this.mControlListener
                    .onHeadsetAudioConnectionRequestStateChanged(BtHeadsetControlAudioConnectionRequestState.CONNECTING);
            if (this.mHeadsetAudioController.connect(delayMillis)) {
                state = BtHeadsetControlAudioConnectionRequestState.CONNECTED;
                return true;
            }
        } finally {
            this.mControlListener.onHeadsetAudioConnectionRequestStateChanged(state);
            LOGGER.debug("connectHeadsetAudio() leave {}", state);
        }

        return false;
    }

    /**
     * Reports DISCONNECTING and then always DISCONNECTED, whatever disconnect returns or throws;
     * the value returned is the controller's result.
     */
    protected final boolean disconnectHeadsetAudio() throws InterruptedException {

        try {
            LOGGER.debug("disconnectHeadsetAudio() enter");
            this.mControlListener
                    .onHeadsetAudioConnectionRequestStateChanged(BtHeadsetControlAudioConnectionRequestState.DISCONNECTING);
            return this.mHeadsetAudioController.disconnect();
        } finally {
            this.mControlListener
                    .onHeadsetAudioConnectionRequestStateChanged(BtHeadsetControlAudioConnectionRequestState.DISCONNECTED);
            LOGGER.debug("disconnectHeadsetAudio() leave");
        }
    }

    /**
     * Polls until the A2DP monitor reports CONNECTED for an address matching the current headset
     * device by BtBdAddress.equalsOrPseudo. It returns false once the 3000 ms budget is used up,
     * and rethrows an interruption from the sleep.
     */
    protected final boolean waitForA2dpIsConnected() throws InterruptedException {
        try {
            LOGGER.debug("waitForA2dpIsConnected() enter");
            BtA2dpMonitor a2dpMonitor = this.mControlItems.getA2dpMonitor();
            for (long waitTime = 0; waitTime < WAIT_FOR_A2DP_IS_CONNECTED_TIMEOUT; waitTime += WAIT_FOR_A2DP_IS_CONNECTED_CHECK_INTERVAL) {
                // The headset device is read on each pass, so a device set during the wait is
                // picked up; with no device the address passed is null.
                BtDevice headsetDevice = this.mControlItems.getHeadsetDevice();

                BtBdAddress headsetBdAddress = null;
                if (headsetDevice != null) {
                    headsetBdAddress = headsetDevice.getAddress();
                }

                BtA2dpStates a2dpStates = a2dpMonitor.getStates();
                if (BtBdAddress.equalsOrPseudo(headsetBdAddress, a2dpStates.getBdAddress())
                        && a2dpStates.getConnectionState() == BtConnectionState.CONNECTED) {
                    LOGGER.debug("waitForA2dpIsConnected() passed:{}", waitTime);
                    return true;
                }

                Thread.sleep(WAIT_FOR_A2DP_IS_CONNECTED_CHECK_INTERVAL);
            }

            LOGGER.debug("waitForA2dpIsConnected() timeout");
            return false;

        } catch (InterruptedException e) {
            LOGGER.debug("waitForA2dpIsConnected() interrupted");
            throw e;
        } finally {
            LOGGER.debug("waitForA2dpIsConnected() leave");
        }

    }

    // endregion - Device Monitor/Control

}
