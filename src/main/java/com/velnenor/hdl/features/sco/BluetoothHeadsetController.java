package com.velnenor.hdl.features.sco;

import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.media.AudioManager;
import android.support.annotation.NonNull;

import com.velnenor.hdl.core.utils.HostAppLog;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Forwards SCO state changes from BluetoothHeadsetManager to the registered listeners. It also
 * switches the audio mode around SCO.
 */
public class BluetoothHeadsetController implements ScoStateChangeListener {
    public static final String FEATURE_NAME = "hdl_feature_sco";
    private static final Class<BluetoothHeadsetController> LOG_TAG =
            BluetoothHeadsetController.class;
    private final String[] mDeviceNames;
    private final Context mContext;
    private final AudioManager mAudioManager;
    /**
     * MODE_INVALID means startSco has not saved a mode since the last stopSco. In that case stopSco
     * leaves the mode unchanged.
     */
    private int mPreviousAudioMode = AudioManager.MODE_INVALID;
    /**
     * Copy-on-write lets listeners register or unregister during dispatch without a
     * ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<ScoStateChangeListener> mScoStateListeners =
            new CopyOnWriteArrayList<ScoStateChangeListener>();
    private BluetoothHeadsetManager mBluetoothHeadsetManager;

    public BluetoothHeadsetController(Context context, String[] deviceNames) {
        mContext = context;
        // Cloned so that later changes to the caller's array do not change which names match.
        mDeviceNames = deviceNames.clone();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onScoStateChanged(ScoState prev, ScoState scoState) {
        for (ScoStateChangeListener listener : mScoStateListeners) {
            listener.onScoStateChanged(prev, scoState);
        }
    }

    /**
     * Initialize this feature by creating the headset manager, which reports SCO state
     * changes to this instance.
     */
    public void init() {
        HostAppLog.d(LOG_TAG, "init");
        // init must run before startSco, stopSco or isScoConnected, because they use the manager
        // without a null check. release sets it back to null.
        mBluetoothHeadsetManager = new BluetoothHeadsetManager(mContext, mDeviceNames, this);
    }

    public void release() {
        HostAppLog.d(LOG_TAG, "release");
        mBluetoothHeadsetManager.release();
        mBluetoothHeadsetManager = null;
        // Listeners are dropped on release and must register again after the next init.
        mScoStateListeners.clear();
    }

    /**
     * Initiates the process of opening a Bluetooth Headset.
     * <p>
     * This method starts a voice recognition session, if there is a device connected.
     *
     * @return true if command is sent successfully, false otherwise
     */
    public boolean startSco() {
        HostAppLog.d(LOG_TAG, "startSco");
        // The current mode is saved before switching to MODE_IN_COMMUNICATION, so stopSco can
        // restore it. A second start before stopSco keeps the first saved mode. The switch
        // happens even when the start request returns false.
        if (mPreviousAudioMode == AudioManager.MODE_INVALID) {
            mPreviousAudioMode = mAudioManager.getMode();
        }
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        return mBluetoothHeadsetManager.startSco();
    }

    /**
     * This method closes the connection previously opened with calling
     * startVoiceRecognition.
     */
    public void stopSco() {
        HostAppLog.d(LOG_TAG, "stopSco");
        // mPreviousAudioMode is reset once restored, so the next startSco saves the mode afresh.
        if (mPreviousAudioMode != AudioManager.MODE_INVALID) {
            mAudioManager.setMode(mPreviousAudioMode);
            mPreviousAudioMode = AudioManager.MODE_INVALID;
        }
        mBluetoothHeadsetManager.stopSco();
    }

    /**
     * Checks if the SCO audio connection to the headset is up.
     *
     * @return true if SCO audio is connected, false otherwise
     */
    public boolean isScoConnected() {
        return mBluetoothHeadsetManager.isScoConnected();
    }

    /**
     * @param listener to register
     */
    public void registerScoStateChangeListener(@NonNull ScoStateChangeListener listener) {
        // addIfAbsent keeps a listener from being added twice and receiving duplicate callbacks.
        mScoStateListeners.addIfAbsent(listener);
    }

    /**
     * @param listener to unregister
     */
    public void unregisterScoStateChangeListener(@NonNull ScoStateChangeListener listener) {
        mScoStateListeners.remove(listener);
    }

    /**
     * SCO audio state of the Accessory.<br>
     * DISCONNECTED - audio is disconnected<br>
     * CONNECTING - audio is being connected<br>
     * CONNECTED - audio is connected<br>
     * UNKNOWN - an unsupported value was requested<br>
     */
    public enum ScoState {
        /**
         * These values are the BluetoothHeadset audio state constants, so broadcast extras map
         * directly.
         */
        DISCONNECTED(BluetoothHeadset.STATE_AUDIO_DISCONNECTED),
        CONNECTING(BluetoothHeadset.STATE_AUDIO_CONNECTING),
        CONNECTED(BluetoothHeadset.STATE_AUDIO_CONNECTED),
        UNKNOWN(-1);

        private final int mValue;

        ScoState(int value) {
            mValue = value;
        }

        /**
         * Any unlisted value returns UNKNOWN with a warning. The -1 used for missing extras
         * matches UNKNOWN directly, without the warning.
         */
        public static ScoState get(int value) {
            for (ScoState state : values()) {
                if (state.mValue == value) {
                    return state;
                }
            }
            HostAppLog.w(LOG_TAG, "ScoState#get: unsupported value requested");
            return UNKNOWN;
        }
    }
}
