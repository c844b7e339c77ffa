/*
 * Coordinates Bluetooth headset and A2DP audio. It follows connection changes from
 * BtHeadsetMonitor, BtA2dpMonitor and the SmartEar client side, chooses which BtController type
 * (KIZI, AMURO, GENERIC or none) serves the connected headset, and passes audio acquire and
 * release calls to that controller. A headset connection starts DeviceDetection. It matches the
 * headset's BD address against addresses learned from SmartEar connection callbacks and SmartCar
 * vendor-specific events, and falls back to GENERIC after a timeout. The current controller, the
 * latest headset and A2DP states and the learned addresses are shared by monitor callbacks, two
 * handler threads and outside callers, and they change under the BtManager monitor. Most listener
 * notifications go out after that lock is released. Listeners and callbacks are wired in the
 * constructor and undone in close().
 */
package jp.co.draratro.agent.client.audio.bt;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.Re;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.api.event.EventBuilder;
import com.draratro.csx.sagent.speech_recognizer_ex.google.GoogleNowBtHeadsetAudio;
import com.draratro.csx.sagent.util.battery.BatteryStatus;
import com.draratro.csx.sagent.util.common.dialog_response.ConfirmResponseCommand;

import java.io.Closeable;
import java.io.IOException;
import java.text.ParseException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.draratro.agent.client.audio.AudioFocus;
import jp.co.draratro.agent.client.audio.AudioFocusChange;
import jp.co.draratro.agent.client.audio.AudioMode;
import jp.co.draratro.agent.client.audio.AudioSpeakerphone;
import jp.co.draratro.agent.client.audio.DeepSleepVolumeKeysActivator;
import jp.co.draratro.agent.client.audio.bt.smartcar.SmartCarBtHeadsetVendorSpecificEvent;
import jp.co.draratro.agent.recipe.summaryinfo.api.a2.SummaryInfoEvents;
import jp.co.draratro.agent.service.smartear.SmartEarBridge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The BT manager.
 *
 */
public class BtManager implements Closeable {

    /** Wait for headset device detection timeout (msec). */
    private static final long WAIT_FOR_HEADSET_DEVICE_DETECTION_TIMEOUT = 3000L;

    /** Notification threshold of HEADSET_AUDIO_DISCONNECTED_BY_GOOGLE_NOW. */
    private static final int HEADSET_AUDIO_DISCONNECTED_BY_GOOGLE_NOW_NOTIFY_THRESHOLD = 2;

    private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());

    private final AudioFocus.AudioFocusListener mAudioFocusListener = new AudioFocusListenerImpl();
    /**
     * Kept as fields so that close() can pass the same instances back to removeStatesListener on
     * each monitor.
     */
    private final BtHeadsetMonitorStatesListener mHeadsetMonitorStatesListener = new BtHeadsetMonitorStatesListenerImpl();
    private final BtA2dpMonitorStatesListener mA2dpMonitorStatesListener = new BtA2dpMonitorStatesListenerImpl();
    /**
     * Built during field initialization, so its handler thread is already running before any
     * SmartEar or monitor callback can call start(); its timeout is the 3000 ms
     * WAIT_FOR_HEADSET_DEVICE_DETECTION_TIMEOUT.
     */
    private final DeviceDetection mDeviceDetection = new DeviceDetection(WAIT_FOR_HEADSET_DEVICE_DETECTION_TIMEOUT);

    private final SmartEarBridge.ClientSide.SmartEarConnectionListener mSmartEarConnectionListener = new SmartEarConnectionListenerImpl();
    private final SmartEarBridge.ClientSide.SmartEarEventListener mSmartEarEventListener = new SmartEarEventListenerImpl();

    private final Context mContext;
    private final AudioManager mAudioManager;
    private final AudioMode mAudioMode;
    private final AudioFocus mAudioFocus;
    private final AudioSpeakerphone mAudioSpeakerphone;
    private final DeepSleepVolumeKeysActivator mDeepSleepVolumeKeysActivator;
    private final BtHeadsetMonitor mHeadsetMonitor;
    private final BtA2dpMonitor mA2dpMonitor;
    private final BtControlListenerImpl mControlListener;
    /**
     * The only non-final collaborator: changeDevice() closes it and assigns its replacement while
     * holding the BtManager monitor.
     */
    private BtController mController;
    private final SmartEarBridge.ClientSide mSmartEarClientSide;

    private final BtListenerList<BtManagerStatesListener> mStatesListeners = new BtListenerList<>();
    private final BtListenerList<BtManagerCommandListener> mCommandListeners = new BtListenerList<>();

    /**
     * Latest headset states after correctHeadsetStates(). It starts as DISCONNECTED with no
     * headset proxy, device or address, and that is what the first controller is built from.
     */
    private BtHeadsetStates mHeadsetStates = new BtHeadsetStates(null, null, null, BtConnectionState.DISCONNECTED, BtHeadsetAudioState.DISCONNECTED);
    private BtA2dpStates mA2dpStates = new BtA2dpStates(null, null, null, BtConnectionState.DISCONNECTED);
    /**
     * Last request state reported by the controller through BtControlListenerImpl; it is compared
     * with the actual audio state to tell expected from unexpected audio connections and
     * disconnections.
     */
    private BtHeadsetControlAudioConnectionRequestState mHeadsetControlAudioConnectionRequestState = BtHeadsetControlAudioConnectionRequestState.DISCONNECTED;

    /**
     * BD addresses learned from SmartEar connection callbacks and SmartCar vendor-specific events.
     * DeviceDetection compares the headset address with them to choose KIZI or AMURO, and falls
     * back to GENERIC only while both are null.
     */
    private BtBdAddress mBdAddressSmartEar = null;
    private BtBdAddress mBdAddressSmartCar = null;
    /**
     * True only while mController.acquireAudio() runs. On Android 9 and later it stops
     * correctHeadsetStates() from downgrading a connecting or connected audio state during
     * acquisition.
     */
    private boolean mIsControllerAcqureAudioInProgress = false;
    /**
     * Counts consecutive unexpected disconnects seen while GoogleNowBtHeadsetAudio reports a
     * positive duration; it is clamped at the notify threshold.
     */
    private int mHeadsetAudioDisconnectedByGoogleNowRepeated = 0;

    /**
     * Constructor.
     *
     * @param context the context.
     * @param clientSide the SmartEar client side.
     */
    public BtManager(Context context, SmartEarBridge.ClientSide clientSide) {
        mLogger.debug("ctor() enter");

        mContext = context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mAudioMode = new AudioMode(context);
        mAudioFocus = new AudioFocus(context, mAudioFocusListener);
        mAudioSpeakerphone = new AudioSpeakerphone(context);
        mDeepSleepVolumeKeysActivator = new DeepSleepVolumeKeysActivator(mContext);
        mHeadsetMonitor = new BtHeadsetMonitor(context);
        mA2dpMonitor = new BtA2dpMonitor(context);
        // The headset and A2DP proxy and device values come from the initial DISCONNECTED states,
        // so at construction they are all null.
        BtControlItems items = new BtControlItems(mHeadsetMonitor, mA2dpMonitor, mAudioManager, mAudioMode, mAudioFocus, mAudioSpeakerphone,
                                                  mHeadsetStates.getHeadset(), mA2dpStates.getA2dp(), mHeadsetStates.getDevice(), mA2dpStates.getDevice());
        mLogger.debug("ctor() ", items);
        mControlListener = new BtControlListenerImpl();
        // The first controller is created with a null device type because no headset is known yet;
        // device detection later replaces it through changeDevice().
        mController = BtControllerFactory.createController(context, items, mControlListener, null);
        mSmartEarClientSide = clientSide;
        // SmartEar and monitor listeners are registered only after mController exists, because
        // their callbacks read it.
        mSmartEarClientSide.setSmartEarConnectionListener(mSmartEarConnectionListener);
        mSmartEarClientSide.setSmartEarEventListener(mSmartEarEventListener);
        mHeadsetMonitor.addStatesListener(mHeadsetMonitorStatesListener);
        mA2dpMonitor.addStatesListener(mA2dpMonitorStatesListener);

        mLogger.debug("ctor() leave");
    }

    @Override
    public void close() {
        mLogger.debug("close() enter");

        // Detaching the SmartEar listeners first stops new connection and command callbacks from
        // reaching this manager during teardown.
        mSmartEarClientSide.setSmartEarConnectionListener(null);
        mSmartEarClientSide.setSmartEarEventListener(null);
        // An IOException from the controller is only logged, so the remaining resources are still
        // closed.
        try {
            mController.close();
        } catch (IOException e) {
            mLogger.debug("close() interrupted");
        }
        // Both handler threads are quit and joined here, so no queued re-evaluation or GENERIC
        // fallback runs after this point.
        mControlListener.close();
        mDeviceDetection.close();
        // Each monitor's listener is removed before that monitor itself is closed.
        mA2dpMonitor.removeStatesListener(mA2dpMonitorStatesListener);
        mA2dpMonitor.close();
        mHeadsetMonitor.removeStatesListener(mHeadsetMonitorStatesListener);
        mHeadsetMonitor.close();
        mDeepSleepVolumeKeysActivator.close();
        mAudioSpeakerphone.close();
        mAudioFocus.close();
        mAudioMode.close();

        mLogger.debug("close() leave");
    }

    /**
     * Add the BTManager states state listener.
     *
     * @param listener listener The listener.
     */
    public void addStatesListener(BtManagerStatesListener listener) {
        // A null listener is rejected with IllegalArgumentException; the same check guards the
        // other add and remove methods.
        Preconditions.checkArgument(listener != null);
        mStatesListeners.add(listener);
    }

    /**
     * Remove the BTManager states state listener.
     *
     * @param listener listener The listener.
     */
    public void removeStatesListener(BtManagerStatesListener listener) {
        Preconditions.checkArgument(listener != null);
        mStatesListeners.remove(listener);
    }

    /**
     * Add the BTManager command listener.
     *
     * @param listener listener The listener.
     */
    public void addCommandListener(BtManagerCommandListener listener) {
        Preconditions.checkArgument(listener != null);
        mCommandListeners.add(listener);
    }

    /**
     * Remove the BTManager command state listener.
     *
     * @param listener listener The listener.
     */
    public void removeCommandListener(BtManagerCommandListener listener) {
        Preconditions.checkArgument(listener != null);
        mCommandListeners.remove(listener);
    }

    /**
     * Acquires Bluetooth audio focus.
     *
     * @param usage the BT audio usage.
     * @return boolean Whether acquire focus.
     * @throws InterruptedException A thread has been interrupted.
     */
    public boolean acquireAudio(BtAudioUsage usage) throws InterruptedException {
        boolean acquired = false;

        try {
            mLogger.debug("acquireAudio({}) enter", usage);

            // If the headset is connected but no device type is chosen within about 3.1 seconds,
            // audio is not acquired and false is returned. A disconnected headset, or a controller
            // that already has a type, lets the call go on at once.
            if (mDeviceDetection.waitForDetected()) {
                // The volume-key activator is started only on the path that reaches the
                // controller; releaseAudio() stops it.
                mDeepSleepVolumeKeysActivator.start();
                try {
                    // The flag is cleared in finally, so an exception from the controller cannot
                    // leave correctHeadsetStates() believing an acquire is still running.
                    mIsControllerAcqureAudioInProgress = true;
                    acquired = mController.acquireAudio(usage);
                } finally {
                    mIsControllerAcqureAudioInProgress = false;
                }
            }
        } finally {
            mLogger.debug("acquireAudio() leave {}", acquired);
        }

        return acquired;
    }

    /**
     * Release Bluetooth audio focus.
     *
     * @param mayDelay Whether delays release audio focus.
     * @return Delay time to delay release audio focus (milliseconds).
     */
    public long releaseAudio(boolean mayDelay) {
        long delay = 0L;

        mLogger.debug("releaseAudio(mayDelay:{}) enter", mayDelay);

        try {
            // The activator is stopped before the controller release, and the returned delay comes
            // only from the controller; this method adds none.
            mDeepSleepVolumeKeysActivator.stop();
            delay = mController.releaseAudio(mayDelay);
        } finally {
            mLogger.debug("releaseAudio() leave delay:{}", delay);
        }

        return delay;
    }

    /**
     * Whether audio is connected although the control is not granted by Headset.
     *
     * @return ture is unexpected connection.
     */
    public boolean isHeadsetAudioConnectedUnexpectedly() {
        mLogger.debug("isHeadsetAudioConnectedUnexpectedly() enter");

        // Both values are read once, so the result and the log line describe the same snapshot.
        // Example: request DISCONNECTED with audio CONNECTED gives true; request CONNECTED, or
        // audio DISCONNECTED, gives false.
        BtHeadsetControlAudioConnectionRequestState headsetControlAudioConnectionRequestState = mHeadsetControlAudioConnectionRequestState;
        BtHeadsetAudioState headsetAudioState = mHeadsetStates.getHeadsetAudioState();
        boolean ret = false;

        try {
            ret = headsetControlAudioConnectionRequestState == BtHeadsetControlAudioConnectionRequestState.DISCONNECTED &&
                  headsetAudioState != BtHeadsetAudioState.DISCONNECTED;
        } finally {
            mLogger.debug("isHeadsetAudioConnectedUnexpectedly() leave headsetAudioState:{} headsetControlAudioConnectionRequestState:{} return:{}",
                    headsetAudioState, headsetControlAudioConnectionRequestState, ret);
        }

        return ret;
    }

    /**
     * Returns the effective audio stream type based on the current connection type.
     *
     * @return audio stream type.
     */
    public int getActualAudioStreamType() {
        // Delegates to whichever controller is current, so the answer can change after a device
        // switch.
        return mController.getActualAudioStreamType();
    }

    /**
     * When the connected device can barge in.
     *
     * @return true can barge in
     */
    public boolean canBargeInWithConnectedDevice() {
        return mController.canBargeIn();
    }

    /**
     * Get connected device (e.g. SmartEar) BatteryStatus.
     *
     * @return BatteryStatus.
     * @throws InterruptedException InterruptedException.
     */
    public BatteryStatus getConnectedDeviceBatteryStatus() throws InterruptedException {
        mLogger.debug("getConnectedDeviceBatteryStatus() enter");

        BatteryStatus batteryStatus = null;

        try {
            BtDeviceType deviceType = mController.getDeviceType();

            mLogger.debug("getConnectedDeviceBatteryStatus() deviceType:{}", deviceType);
            // Only a KIZI controller leads to a battery query; every other type, including a null
            // type, yields null.
            if (deviceType == BtDeviceType.KIZI) {
                batteryStatus = getConnectedSmartEarBatteryStatus();
            } else {
                mLogger.debug("getConnectedDeviceBatteryStatus() no battery status");
            }
        } catch (InterruptedException e) {
            mLogger.debug("getConnectedDeviceBatteryStatus() interrupted");
            throw e;
        } finally {
            mLogger.debug("getConnectedDeviceBatteryStatus() leave {}", batteryStatus);
        }

        return batteryStatus;
    }

    /**
     * Get connected SmartEar BatteryStatus.
     *
     * @return BatteryStatus.
     * @throws InterruptedException InterruptedException.
     */
    public BatteryStatus getConnectedSmartEarBatteryStatus() throws InterruptedException {
        // The placeholder status is never returned: a reply replaces it before the latch opens,
        // and a timeout returns null.
        BatteryStatus batteryStatus = new BatteryStatus(-1, -1, BatteryStatus.Charging.UNKNOWN, BatteryStatus.Plugged.UNKNOWN);
        Re<BatteryStatus> reBatteryStatus = new Re<>(batteryStatus);
        CountDownLatch latch = new CountDownLatch(1);
        // Temporary listener that reacts only to battery reports. Any onNotifyBatteryStatus
        // delivered to command listeners during the wait, requested or not, releases the latch.
        BtManagerCommandListener listener = new BtManagerCommandListener() {
            @Override
            public void onStartDialog(boolean userUtterance) {
            }

            @Override
            public void onCancelDialog() {
            }

            @Override
            public void onStartEvent(Event event) {
            }

            @Override
            public void onRespondToConfirmation(ConfirmResponseCommand command) {
            }

            @Override
            public void onNotifyBatteryStatus(BatteryStatus batteryStatus) {
                reBatteryStatus.setValue(batteryStatus);
                latch.countDown();
            }

            @Override
            public void onNotifyWearingStatus(boolean isWearing) {
            }

            @Override
            public void onCheckClientUpdate() {
            }

            @Override
            public void onStartOrCancelDialog() {
            }
        };

        try {
            // The listener is registered before the query is sent, so a fast reply cannot be
            // missed. It is removed in finally, even on timeout or interrupt.
            mCommandListeners.add(listener);
            mSmartEarClientSide.queryBatteryStatus();

            // Waits up to 10 seconds. latch.await returns false on timeout, which maps to null,
            // and throws InterruptedException if the thread is interrupted.
            return latch.await(10L, TimeUnit.SECONDS) ? reBatteryStatus.getValue() : null;
        } finally {
            mCommandListeners.remove(listener);
        }
    }


    /**
     * Notify dialog state changed.
     *
     * @param inDialog dialog state
     */
    public void notifyDialogStateChanged(boolean inDialog) {
        mSmartEarClientSide.notifyDialogStateChanged(inDialog);
    }

    /**
     * Notify confirmation state changed.
     *
     * @param inConfirmation confirmation state
     */
    public void notifyConfirmationStateChanged(boolean inConfirmation) {
        mSmartEarClientSide.notifyConfirmationStateChanged(inConfirmation);
    }


    /**
     * Get preference About Recieving Voice from Cellphone
     *
     * @param context context
     * @return whether or not about listening from cellphone is set
     */
    public static boolean getIsPhoneMicSpeakerSelectedPreferenceSetting(Context context) {
        // Static wrappers over BtControllerBaseImpl's preference accessors, usable without a
        // BtManager instance.
        return BtControllerBaseImpl.getIsPhoneMicSpeakerSelectedPreferenceSetting(context);
    }

    /**
     * Set preference About Recieving Voice from Cellphone
     *
     * @param context context
     * @param isRecieveVoiceFromCellphone whether or not set preference
     */
    public static void setIsPhoneMicSpeakerSelectedPreferenceSetting(Context context, boolean isRecieveVoiceFromCellphone) {
        BtControllerBaseImpl.setIsPhoneMicSpeakerSelectedPreferenceSetting(context, isRecieveVoiceFromCellphone);
    }

    /**
     * Change device.
     *
     * @param type device type
     */
    private void changeDevice(BtDeviceType type) {
        mLogger.debug("changeDevice({}) enter", type);

        // Every caller already holds this monitor; Java monitors are reentrant, so taking it again
        // here does not block.
        synchronized (this) {
            mLogger.debug("changeDevice() sync");

            try {
                // The old controller is closed before its replacement is created; a close failure
                // is logged and the switch continues.
                mController.close();
            } catch (IOException e) {
                mLogger.debug("changeDevice() interrupted");
            }

            // The new controller gets the headset and A2DP proxies and devices stored at the
            // moment of the switch.
            BtControlItems items = new BtControlItems(mHeadsetMonitor, mA2dpMonitor, mAudioManager, mAudioMode, mAudioFocus, mAudioSpeakerphone,
                                                      mHeadsetStates.getHeadset(), mA2dpStates.getA2dp(), mHeadsetStates.getDevice(), mA2dpStates.getDevice());
            mLogger.debug("changeDevice() {}", items);
            // Callers pass null when the headset disconnects or the KIZI link drops. No listener
            // is told here; callers notify after leaving the lock.
            mController = BtControllerFactory.createController(mContext, items, mControlListener, type);
        }

        mLogger.debug("changeDevice() leave");
    }

    /**
     * Notify headset control states changed.
     *
     * @param states headset control states
     */
    private void notifyHeadsetControlStatesChanged(BtHeadsetControlStates states) {
        mLogger.debug("notifyHeadsetControlStatesChanged() enter");

        // Listeners are called on the thread that reported the change, iterating the list returned
        // by deepCopy().
        for (BtManagerStatesListener listener : mStatesListeners.deepCopy()) {
            listener.onHeadsetControlStatesChanged(states);
        }

        mLogger.debug("notifyHeadsetControlStatesChanged() leave");
    }

    /**
     * Notify A2DP control states changed.
     *
     * @param states A2DP control states
     */
    private void notifyA2dpControlStatesChanged(BtA2dpControlStates states) {
        mLogger.debug("notifyA2dpControlStatesChanged() enter");

        for (BtManagerStatesListener listener : mStatesListeners.deepCopy()) {
            listener.onA2dpControlStatesChanged(states);
        }

        mLogger.debug("notifyA2dpControlStatesChanged() leave");
    }

    /**
     * Notify device changed.
     *
     * @param controller changed controller
     */
    private void notifyDeviceChanged(BtController controller) {
        // Callers pass mController as it is after they left the lock.
        mLogger.debug("notifyDeviceChanged({}) enter", controller.getDeviceType());

        for (BtManagerStatesListener listener : mStatesListeners.deepCopy()) {
            listener.onDeviceChanged(controller);
        }

        mLogger.debug("notifyDeviceChanged() leave");
    }

    /**
     * Notify headset audio disconnected unexpectedly.
     */
    private void notifyHeadsetAudioDisconnectedUnexpectedly() {
        mLogger.debug("notifyHeadsetAudioDisconnectedUnexpectedly() enter");

        for (BtManagerStatesListener listener : mStatesListeners.deepCopy()) {
            listener.onHeadsetAudioDisconnectedUnexpectedly();
        }

        mLogger.debug("notifyHeadsetAudioDisconnectedUnexpectedly() leave");
    }

    /**
     * Notify headset audio disconnected by GoogleNow.
     */
    private void notifyHeadsetAudioDisconnectedByGoogleNow() {
        mLogger.debug("notifyHeadsetAudioDisconnectedByGoogleNow() enter");

        for (BtManagerStatesListener listener : mStatesListeners.deepCopy()) {
            listener.onHeadsetAudioDisconnectedByGoogleNow();
        }

        mLogger.debug("notifyHeadsetAudioDisconnectedByGoogleNow() leave");
    }

    private final class AudioFocusListenerImpl implements AudioFocus.AudioFocusListener {

        @Override
        public void onAudioFocusChange(AudioFocusChange change) {
            mLogger.debug("AudioFocusListenerImpl#onAudioFocusChange({}) enter", change);

            // Focus changes from AudioFocus are passed on unchanged to every states listener.
            for (BtManagerStatesListener listener : mStatesListeners.deepCopy()) {
                listener.onAudioFocusChange(change);
            }

            mLogger.debug("AudioFocusListenerImpl#onAudioFocusChange() leave");
        }

    }

    private final class BtHeadsetMonitorStatesListenerImpl implements BtHeadsetMonitorStatesListener {

        @Override
        public void onStatesChanged(BtHeadsetStates states) {
            mLogger.debug("BtHeadsetMonitorStatesListenerImpl#onStatesChanged(connection:{}, audioActual:{}) enter audioRequest:{}",
                    states.getConnectionState(), states.getHeadsetAudioState(), mHeadsetControlAudioConnectionRequestState);
            BtHeadsetStates prevStates;
            boolean isHeadsetAudioDisconnectedUnexpectedly = false;
            boolean isHeadsetAudioDisconnectedByGoogleNow = false;
            boolean isDeviceChanged = false;

            synchronized (BtManager.this) {
                mLogger.debug("BtHeadsetMonitorStatesListenerImpl#onStatesChanged() sync");

                // The previous states are kept so that connection edges can be detected below.
                prevStates = mHeadsetStates;
                // Stored states are always the corrected ones, so later reads of mHeadsetStates
                // see the corrected audio state, including the re-evaluation posted by
                // BtControlListenerImpl.
                mHeadsetStates = correctHeadsetStates(states);

                // A disconnect counts as unexpected when the controller asked for audio and the
                // corrected state is not CONNECTED.
                if (mHeadsetControlAudioConnectionRequestState == BtHeadsetControlAudioConnectionRequestState.CONNECTED &&
                    mHeadsetStates.getHeadsetAudioState() != BtHeadsetAudioState.CONNECTED) {
                    isHeadsetAudioDisconnectedUnexpectedly = true;

                    // Worked example with threshold 2: two consecutive unexpected disconnects
                    // while GoogleNowBtHeadsetAudio.getDurationUntilControlEnd() is positive count
                    // 1, then 2, and only the second is also reported as caused by GoogleNow. A
                    // third counts to 3, is clamped back to 2 and is reported again. One with a
                    // zero or negative duration resets the count to 0.
                    if (0L < GoogleNowBtHeadsetAudio.getDurationUntilControlEnd()) {
                        mHeadsetAudioDisconnectedByGoogleNowRepeated += 1;
                    } else {
                        mHeadsetAudioDisconnectedByGoogleNowRepeated = 0;
                    }

                    // Reported as caused by GoogleNow only once the repeat count reaches the threshold
                    if (HEADSET_AUDIO_DISCONNECTED_BY_GOOGLE_NOW_NOTIFY_THRESHOLD <= mHeadsetAudioDisconnectedByGoogleNowRepeated) {
                        mHeadsetAudioDisconnectedByGoogleNowRepeated = HEADSET_AUDIO_DISCONNECTED_BY_GOOGLE_NOW_NOTIFY_THRESHOLD;
                        isHeadsetAudioDisconnectedByGoogleNow = true;
                    }
                }

                BtConnectionState prevConnectionState = prevStates.getConnectionState();
                BtConnectionState connectionState = mHeadsetStates.getConnectionState();

                // A transition into CONNECTED starts detection, which chooses KIZI, AMURO or,
                // after the timeout, GENERIC.
                if (prevConnectionState != BtConnectionState.CONNECTED && connectionState == BtConnectionState.CONNECTED) {
                    mDeviceDetection.start();
                } else if (prevConnectionState == BtConnectionState.CONNECTED && connectionState != BtConnectionState.CONNECTED) {
                    // Device changed to null
                    mDeviceDetection.stop();
                    // The SmartCar address is dropped on headset disconnect; the SmartEar address
                    // is cleared only by the SmartEar onDisconnected callback.
                    mBdAddressSmartCar = null;
                    changeDevice(null);
                    isDeviceChanged = true;
                }
            }

            // Notifications go out after leaving the lock, in a fixed order: control states first,
            // then the unexpected disconnect, then the GoogleNow cause, then the device change.
            // The control states are built from fields read at this point.
            notifyHeadsetControlStatesChanged(new BtHeadsetControlStates(mHeadsetStates, mHeadsetControlAudioConnectionRequestState));
            if (isHeadsetAudioDisconnectedUnexpectedly) {
                notifyHeadsetAudioDisconnectedUnexpectedly();
            }
            if (isHeadsetAudioDisconnectedByGoogleNow) {
                notifyHeadsetAudioDisconnectedByGoogleNow();
            }
            if (isDeviceChanged) {
                notifyDeviceChanged(mController);
            }

            mLogger.debug("BtHeadsetMonitorStatesListenerImpl#onStatesChanged() leave");
        }

        /**
         * Only a CONNECTED connection is corrected. CONNECTING is treated as CONNECTED and then
         * checked against the controller's isHeadsetAudioConnected(). Below Android 9, a
         * controller that reports no audio always wins; from Android 9 it wins only when no
         * acquire is in progress. Example on Android 10: the monitor reports CONNECTING, the
         * controller says not connected and an acquire is running, giving CONNECTED; the same
         * report after the acquire finishes gives DISCONNECTED. Other connection states return the
         * input object unchanged.
         */
        private BtHeadsetStates correctHeadsetStates(BtHeadsetStates states) {
            try {
                BtConnectionState connectionState = states.getConnectionState();
                BtHeadsetAudioState headsetAudioState = states.getHeadsetAudioState();
                boolean isHeadsetAudioConnected = mController.isHeadsetAudioConnected();

                mLogger.debug("BtHeadsetMonitorStatesListenerImpl#correctHeadsetStates() enter connection:{} audioRequest:{} audioActual:{} isHeadsetAudioConnected:{} isControllerAcqureAudioInProgress:{}",
                        connectionState, mHeadsetControlAudioConnectionRequestState, headsetAudioState, isHeadsetAudioConnected, mIsControllerAcqureAudioInProgress);

                switch (connectionState) {
                    case CONNECTED:
                        switch (headsetAudioState) {
                            case DISCONNECTED:
                                headsetAudioState = BtHeadsetAudioState.DISCONNECTED;
                                break;
                            case CONNECTING:
                            case CONNECTED:
                                headsetAudioState = BtHeadsetAudioState.CONNECTED;

                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                                    // Android 8.1 or less.
                                    if (!isHeadsetAudioConnected) {
                                        headsetAudioState = BtHeadsetAudioState.DISCONNECTED;
                                    }
                                } else if (!mIsControllerAcqureAudioInProgress && !isHeadsetAudioConnected) {
                                    // Android 9 or more.
                                    headsetAudioState = BtHeadsetAudioState.DISCONNECTED;
                                }
                                break;
                            // Any other audio value is kept as reported, though a new states
                            // object is still built below.
                            default:
                                break;
                        }

                        // Headset, device and BD address are copied unchanged; only the audio
                        // state may differ.
                        states = new BtHeadsetStates(states.getHeadset(), states.getDevice(), states.getBdAddress(), connectionState, headsetAudioState);
                        break;
                    default:
                        break;
                }
            } finally {
                mLogger.debug("BtHeadsetMonitorStatesListenerImpl#correctHeadsetStates() leave connection:{} audioRequest:{} audioActual:{}",
                        states.getConnectionState(), mHeadsetControlAudioConnectionRequestState, states.getHeadsetAudioState());
            }

            return states;
        }

        @Override
        public void onVenderSpecificEvent(BtHeadsetVendorSpecificEvent event) {
            mLogger.debug("BtHeadsetMonitorStatesListenerImpl#onVenderSpecificEvent({}) enter", event);

            try {
                // A ParseException means the event is not in the SmartCar format; it is logged and
                // the event is ignored.
                SmartCarBtHeadsetVendorSpecificEvent specificEvent = SmartCarBtHeadsetVendorSpecificEvent.parse(event);

                // Any controller other than AMURO records the SmartCar address and reruns
                // detection. Detection may switch to AMURO at once if that address matches the
                // connected headset.
                if (mController.getDeviceType() != BtDeviceType.AMURO) {
                    synchronized (BtManager.this) {
                        mBdAddressSmartCar = specificEvent.getBdAddress();
                    }
                    mDeviceDetection.start();
                }

                // getDeviceType() is read again rather than cached. When the detection above has
                // just switched to AMURO, this same event is therefore also handled as an AMURO
                // event.
                if (mController.getDeviceType() == BtDeviceType.AMURO) {
                    boolean isPhoneMicSpeakerDeviceState = specificEvent.hasRequestUsePhoneMicSpeaker();
                    // The device's mic/speaker request is applied to the controller before
                    // listeners hear about it.
                    mController.setIsPhoneMicSpeakerSelectedDeviceState(isPhoneMicSpeakerDeviceState);
                    for (BtManagerStatesListener listener : mStatesListeners.deepCopy()) {
                        listener.onMicSpeakerSelectionChanged(isPhoneMicSpeakerDeviceState);
                    }
                }

                // Commands are forwarded only while isHeadsetAudioConnectedUnexpectedly() returns
                // false.
                if (mController.getDeviceType() == BtDeviceType.AMURO && !isHeadsetAudioConnectedUnexpectedly()) {
                    if (specificEvent.hasNotifyConnected()) {
                        for (BtManagerCommandListener listener : mCommandListeners.deepCopy()) {
                            // A fresh summary-info event with the all-on option is built for each
                            // listener, so listeners never share an Event instance.
                            EventBuilder builder = new EventBuilder(SummaryInfoEvents.SUMMARY_INFO_MAIN_TYPE);
                            builder.appendOption(SummaryInfoEvents.SUMMARY_INFO_ALL_ON_TYPE, "SUMMARY_INFO_ON");
                            Event summaryInfoOnEvent = builder.build();
                            listener.onStartEvent(summaryInfoOnEvent);
                        }
                    }
                    if (specificEvent.hasRequestStartOrCancel()) {
                        for (BtManagerCommandListener listener : mCommandListeners.deepCopy()) {
                            listener.onStartOrCancelDialog();
                        }
                    }
                }
            } catch (ParseException e) {
                mLogger.debug("BtHeadsetMonitorStatesListenerImpl#onVenderSpecificEvent() non SmartCar");
            } finally {
                mLogger.debug("BtHeadsetMonitorStatesListenerImpl#onVenderSpecificEvent() leave");
            }
        }

    }

    private final class BtA2dpMonitorStatesListenerImpl implements BtA2dpMonitorStatesListener {

        @Override
        public void onStatesChanged(BtA2dpStates states) {
            mLogger.debug("BtA2dpMonitorStatesListenerImpl#onStatesChanged(connection:{}) enter", states.getConnectionState());

            // A2DP states are stored as reported, without correction, under the manager lock.
            synchronized (BtManager.this) {
                mA2dpStates = states;
            }
            notifyA2dpControlStatesChanged(new BtA2dpControlStates(mA2dpStates));

            mLogger.debug("BtA2dpMonitorStatesListenerImpl#onStatesChanged() leave");
        }

    }

    /**
     * Receives request-state changes from the controller and reruns headset state processing on
     * its own HandlerThread.
     */
    private final class BtControlListenerImpl implements BtControlListener, Closeable {

        private final HandlerThread mHandlerThread = new HandlerThread(getClass().getSimpleName());
        private final Handler mHandler;

        private BtControlListenerImpl() {
            mLogger.debug("BtControlListenerImpl#ctor() enter");

            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());

            mLogger.debug("BtControlListenerImpl#ctor() leave");
        }


        @Override
        public void onHeadsetAudioConnectionRequestStateChanged(BtHeadsetControlAudioConnectionRequestState state) {
            mLogger.debug("BtControlListenerImpl#onHeadsetAudioConnectionRequestStateChanged({}) enter", state);

            // The new request state is stored at once on the caller's thread, so
            // isHeadsetAudioConnectedUnexpectedly() sees it immediately. The recomputation of
            // disconnect flags and notifications is queued.
            mHeadsetControlAudioConnectionRequestState = state;
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mLogger.debug("BtControlListenerImpl#onHeadsetAudioConnectionRequestStateChanged() run enter");
                    // mHeadsetStates is read when the task runs, not when it is posted. Passing it
                    // back through onStatesChanged() corrects the stored states again and checks
                    // them against the new request state.
                    mHeadsetMonitorStatesListener.onStatesChanged(mHeadsetStates);
                    mLogger.debug("BtControlListenerImpl#onHeadsetAudioConnectionRequestStateChanged() run leave");
                }

            });

            mLogger.debug("BtControlListenerImpl#onHeadsetAudioConnectionRequestStateChanged() leave");
        }

        @Override
        public void close() {
            mLogger.debug("BtControlListenerImpl#close() enter");

            // quitSafely() lets messages that are already due run and drops later ones, and join()
            // waits for the thread to end. An interrupt during the wait is logged and not
            // rethrown.
            mHandlerThread.quitSafely();
            try {
                mHandlerThread.join();
            } catch (InterruptedException e) {
                mLogger.debug("BtControlListenerImpl#close() interrupted");
            }

            mLogger.debug("BtControlListenerImpl#close() leave");
        }

    }

    /**
     * Tracks the SmartEar BD address reported by the SmartEar client side.
     */
    private final class SmartEarConnectionListenerImpl implements SmartEarBridge.ClientSide.SmartEarConnectionListener {

        @Override
        public void onConnected(BtBdAddress address) {
            mLogger.debug("SmartEarConnectionListenerImpl#onConnected({}) enter", address);

            synchronized (BtManager.this) {
                mLogger.debug("SmartEarConnectionListenerImpl#onConnected() sync");

                // A repeat of the same address, or null after null, is ignored. Otherwise the
                // address is stored and detection rerun, which can switch to KIZI if it matches
                // the connected headset.
                if (!BtBdAddress.equalsOrBothNull(mBdAddressSmartEar, address)) {
                    mBdAddressSmartEar = address;
                    // start() takes the BtManager monitor again while it is already held here,
                    // which Java's reentrant monitors allow.
                    mDeviceDetection.start();
                }
            }

            mLogger.debug("SmartEarConnectionListenerImpl#onConnected() leave");
        }

        @Override
        public void onDisconnected() {
            mLogger.debug("SmartEarConnectionListenerImpl#onDisconnected() enter");

            boolean isDeviceChanged = false;

            synchronized (BtManager.this) {
                mLogger.debug("SmartEarConnectionListenerImpl#onDisconnected() sync");
                mBdAddressSmartEar = null;
                // Only a KIZI controller depends on the SmartEar link; for other types, clearing
                // the address is the only change.
                if (mController.getDeviceType() == BtDeviceType.KIZI) {
                    isDeviceChanged = true;
                    mDeviceDetection.stop();
                    // After the switch to the null-type controller, detection restarts. If the
                    // headset is still connected, it is matched against the SmartCar address or
                    // falls back to GENERIC.
                    changeDevice(null);
                    mDeviceDetection.start();
                }
            }

            if (isDeviceChanged) {
                // start() may already have reported its own device change; this call reports the
                // controller that is current after the whole sequence.
                notifyDeviceChanged(mController);
            }

            mLogger.debug("SmartEarConnectionListenerImpl#onDisconnected() leave");
        }

    }

    /**
     * Relays each SmartEar command callback unchanged to every command listener, on the thread
     * that delivered it.
     */
    private final class SmartEarEventListenerImpl implements SmartEarBridge.ClientSide.SmartEarEventListener {

        @Override
        public void onStartDialog(boolean userUtterance) {
            mLogger.debug("SmartEarEventListenerImpl#onStartDialog() enter");

            for (BtManagerCommandListener listener : mCommandListeners.deepCopy()) {
                listener.onStartDialog(userUtterance);
            }

            mLogger.debug("SmartEarEventListenerImpl#onStartDialog() leave");
        }

        @Override
        public void onCancelDialog() {
            mLogger.debug("SmartEarEventListenerImpl#onCancelDialog() enter");

            for (BtManagerCommandListener listener : mCommandListeners.deepCopy()) {
                listener.onCancelDialog();
            }

            mLogger.debug("SmartEarEventListenerImpl#onCancelDialog() leave");
        }

        @Override
        public void onStartEvent(Event event) {
            mLogger.debug("SmartEarEventListenerImpl#onStartEvent({}) enter", event);

            for (BtManagerCommandListener listener : mCommandListeners.deepCopy()) {
                listener.onStartEvent(event);
            }

            mLogger.debug("SmartEarEventListenerImpl#onStartEvent() leave");
        }

        @Override
        public void onRespondToConfirmation(ConfirmResponseCommand command) {
            mLogger.debug("SmartEarEventListenerImpl#onRespondToConfirmation({}) enter", command);

            for (BtManagerCommandListener listener : mCommandListeners.deepCopy()) {
                listener.onRespondToConfirmation(command);
            }

            mLogger.debug("SmartEarEventListenerImpl#onRespondToConfirmation() leave");
        }

        @Override
        public void onNotifyBatteryStatus(BatteryStatus batteryStatus) {
            mLogger.debug("SmartEarEventListenerImpl#onNotifyBatteryStatus({}) enter", batteryStatus);

            for (BtManagerCommandListener listener : mCommandListeners.deepCopy()) {
                listener.onNotifyBatteryStatus(batteryStatus);
            }

            mLogger.debug("SmartEarEventListenerImpl#onNotifyBatteryStatus() leave");
        }

        @Override
        public void onNotifyWearingStatus(boolean isWearing) {
            mLogger.debug("SmartEarEventListenerImpl#onNotifyWearingStatus({}) enter", isWearing);

            for (BtManagerCommandListener listener : mCommandListeners.deepCopy()) {
                listener.onNotifyWearingStatus(isWearing);
            }

            mLogger.debug("SmartEarEventListenerImpl#onNotifyWearingStatus() leave");
        }

        @Override
        public void onCheckClientUpdate() {
            mLogger.debug("SmartEarEventListenerImpl#onCheckClientUpdate() enter");

            for (BtManagerCommandListener listener : mCommandListeners.deepCopy()) {
                listener.onCheckClientUpdate();
            }

            mLogger.debug("SmartEarEventListenerImpl#onCheckClientUpdate() leave");
        }
    }

    /**
     * Decides the device type for a connected headset. start() matches addresses at once;
     * otherwise run() is posted on its own HandlerThread as a GENERIC fallback after mTimeout.
     */
    private final class DeviceDetection implements Runnable, Closeable {

        private final HandlerThread mHandlerThread = new HandlerThread(getClass().getSimpleName());
        private final Handler mHandler;
        private final long mTimeout;

        public DeviceDetection(long timeout) {
            mLogger.debug("DeviceDetection#ctor(timeout:{}) enter", timeout);

            mTimeout = timeout;

            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());

            mLogger.debug("DeviceDetection#ctor() leave");
        }

        public void start() {
            // Cancels any pending fallback first, so a restart replaces the earlier fallback
            // instead of adding to it.
            stop();
            mLogger.debug("DeviceDetection#start() enter");

            boolean isDeviceChanged = false;

            synchronized (BtManager.this) {
                mLogger.debug("DeviceDetection#start() sync");

                // With no connected headset, nothing is matched or scheduled; the next transition
                // to CONNECTED calls start() again.
                if (mHeadsetStates.getConnectionState() == BtConnectionState.CONNECTED) {
                    BtBdAddress bdAddress = mHeadsetStates.getBdAddress();

                    // The SmartEar address is checked before the SmartCar one, so a headset
                    // matching both becomes KIZI. A match cancels the fallback, and the controller
                    // is rebuilt only if its type differs.
                    if (BtBdAddress.equalsOrPseudo(bdAddress, mBdAddressSmartEar)) {
                        mDeviceDetection.stop();
                        if (mController.getDeviceType() != BtDeviceType.KIZI) {
                            isDeviceChanged = true;
                            changeDevice(BtDeviceType.KIZI);
                        }
                    } else if (BtBdAddress.equalsOrPseudo(bdAddress, mBdAddressSmartCar)) {
                        mDeviceDetection.stop();
                        if (mController.getDeviceType() != BtDeviceType.AMURO) {
                            isDeviceChanged = true;
                            changeDevice(BtDeviceType.AMURO);
                        }
                    } else {
                        // No known address matches yet, so the fallback is scheduled, for example
                        // 3000 ms after a headset connects with no SmartEar or SmartCar report. An
                        // address arriving earlier calls start() again and cancels it.
                        mHandler.postDelayed(this, mTimeout);
                    }
                }
            }

            // Listeners are notified only after the synchronized block is left.
            if (isDeviceChanged) {
                notifyDeviceChanged(mController);
            }

            mLogger.debug("DeviceDetection#start() leave");
        }

        public void stop() {
            mLogger.debug("DeviceDetection#stop() enter");

            // Removes only queued runs of this Runnable; a run that is already executing is not
            // stopped.
            mHandler.removeCallbacks(this);

            mLogger.debug("DeviceDetection#stop() leave");
        }

        /**
         * Polls every 100 ms without taking the lock. With the 3000 ms timeout, the loop allows up
         * to 31 sleeps. It ends early with true when the headset is not CONNECTED or the
         * controller has any device type, and returns false only after count reaches 3100.
         */
        public boolean waitForDetected() throws InterruptedException {
            mLogger.debug("DeviceDetection#waitForDetected() enter");

            try {
                long count = 0L;

                while (count < (mTimeout + 100L)) {
                    if (mHeadsetStates.getConnectionState() != BtConnectionState.CONNECTED) {
                        break;
                    }

                    if (mController.getDeviceType() != null) {
                        break;
                    }

                    Thread.sleep(100L);
                    count += 100L;
                }

                if (count >= (mTimeout + 100L)) {
                    mLogger.debug("DeviceDetection#waitForDetected() timeout");
                    return false;
                }

                return true;
            } catch(InterruptedException e) {
                mLogger.debug("DeviceDetection#waitForDetected() interrupted");
                throw e;
            } finally {
                mLogger.debug("DeviceDetection#waitForDetected() leave");
            }
        }

        @Override
        public void run() {
            mLogger.debug("DeviceDetection#run() enter");

            boolean isDeviceChanged = false;

            synchronized (BtManager.this) {
                mLogger.debug("DeviceDetection#run() sync");

                // Runs on the detection thread after the timeout. It switches to GENERIC only if
                // the headset is still connected, no SmartEar or SmartCar address has been learned
                // and the controller is not already GENERIC.
                if (mHeadsetStates.getConnectionState() == BtConnectionState.CONNECTED &&
                    mBdAddressSmartEar == null && mBdAddressSmartCar == null && mController.getDeviceType() != BtDeviceType.GENERIC) {
                    isDeviceChanged = true;
                    changeDevice(BtDeviceType.GENERIC);
                }
            }

            if (isDeviceChanged) {
                notifyDeviceChanged(mController);
            }

            mLogger.debug("DeviceDetection#run() leave");
        }

        @Override
        public void close() {
            mLogger.debug("DeviceDetection#close() enter");

            // Shuts down like BtControlListenerImpl.close(); a fallback due after this point is
            // dropped rather than run.
            mHandlerThread.quitSafely();
            try {
                mHandlerThread.join();
            } catch (InterruptedException e) {
                mLogger.debug("DeviceDetection#close() interrupted");
            }

            mLogger.debug("DeviceDetection#close() leave");
        }

    }

}
