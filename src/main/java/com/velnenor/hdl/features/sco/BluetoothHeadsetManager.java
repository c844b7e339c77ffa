/*
 * Manages the Bluetooth HEADSET profile for accessories picked out by device name. The constructor
 * asks for the profile proxy, which arrives later through mHeadsetProfileListener, and registers a
 * receiver for audio state broadcasts. Until the proxy connects, startSco returns false and
 * isScoConnected returns false. startSco and stopSco start and stop voice recognition on the first
 * connected device with a matching name, and the receiver reports state changes of matching
 * devices to the listener. release must be called once to close the proxy and unregister the
 * receiver.
 */
package com.velnenor.hdl.features.sco;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.sco.BluetoothHeadsetController.ScoState;

import java.util.Set;

public class BluetoothHeadsetManager {
    private static final Class<BluetoothHeadsetManager> LOG_TAG = BluetoothHeadsetManager.class;
    /**
     * Package-private so DebugToastRunnable can read it.
     */
    final Context mContext;
    /**
     * Held around reads and writes of mBluetoothHeadset and mBluetoothHeadsetDevice in the proxy
     * callbacks, startSco, stopSco, isScoConnected and isAccessoryConnected.
     */
    private final Object mBluetoothHeadsetLock = new Object();
    private final ScoStateChangeListener mScoStateChangeListener;
    private final String[] mDeviceNames;
    private final BluetoothProfile.ServiceListener mHeadsetProfileListener =
            new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    HostAppLog.d(LOG_TAG, "onServiceConnected profile :" + profile);
                    // Callbacks for any other profile are ignored; only the HEADSET proxy is kept.
                    if (profile == BluetoothProfile.HEADSET) {
                        synchronized (mBluetoothHeadsetLock) {
                            mBluetoothHeadset = (BluetoothHeadset) proxy;
                            mHeadsetProxy = mBluetoothHeadset;
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    HostAppLog.d(LOG_TAG, "onServiceDisconnected profile :" + profile);
                    if (profile == BluetoothProfile.HEADSET) {
                        synchronized (mBluetoothHeadsetLock) {
                            mBluetoothHeadset = null;
                        }
                    }
                }
            };
    private BluetoothHeadset mBluetoothHeadset;
    /**
     * The proxy from the last onServiceConnected. Unlike mBluetoothHeadset it is kept after
     * onServiceDisconnected, so release can still close it.
     */
    private BluetoothHeadset mHeadsetProxy;
    /**
     * The last state seen for a named device. It starts as UNKNOWN, so the first broadcast with a
     * known state is reported.
     */
    private ScoState mScoState;
    /**
     * The device passed to the last startVoiceRecognition call. stopSco targets it and then clears
     * it.
     */
    private BluetoothDevice mBluetoothHeadsetDevice;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(intent.getAction())) {
                // A missing extra defaults to -1, which ScoState.get maps to UNKNOWN.
                final ScoState prev = ScoState.get(intent.getIntExtra(
                        BluetoothHeadset.EXTRA_PREVIOUS_STATE, -1));
                final ScoState scoState = ScoState.get(intent.getIntExtra(
                        BluetoothHeadset.EXTRA_STATE, -1));
                final BluetoothDevice device =
                        intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                HostAppLog.d(LOG_TAG, "onReceive " + BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED
                        + ": device=" + device.getName()
                        + ", prev=" + prev
                        + ", new=" + scoState);
                // Broadcasts from devices whose name is not in mDeviceNames are ignored, and the
                // first matching name ends the loop.
                for (String name : mDeviceNames) {
                    if (name.equals(device.getName())) {
                        // Repeated states are suppressed. For example, DISCONNECTED, CONNECTING,
                        // CONNECTED gives three calls, and a second CONNECTED gives none.
                        if (mScoState != scoState) {
                            mScoStateChangeListener.onScoStateChanged(prev, scoState);
                            // The transient CONNECTING state gets no debug toast, only the settled
                            // states.
                            if (scoState != ScoState.CONNECTING) {
                                showDebugToast("SCO " + scoState);
                            }
                        }
                        mScoState = scoState;
                        return;
                    }
                }
            }
        }
    };
    private Handler mMainHandler;

    public BluetoothHeadsetManager(Context context, String[] deviceNames,
                                   @NonNull ScoStateChangeListener scoStateChangeListener) {
        mContext = context;
        // The proxy is delivered asynchronously to mHeadsetProfileListener, so mBluetoothHeadset
        // stays null right after construction.
        BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, mHeadsetProfileListener,
                BluetoothProfile.HEADSET);
        mDeviceNames = deviceNames.clone();
        mScoState = ScoState.UNKNOWN;
        mScoStateChangeListener = scoStateChangeListener;
        mContext.registerReceiver(mReceiver, new IntentFilter(
                BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED));
    }

    public void release() {
        // mHeadsetProxy is used here because mBluetoothHeadset may already be null after
        // onServiceDisconnected.
        BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.HEADSET,
                mHeadsetProxy);
        mBluetoothHeadset = null;
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so
        // release must run exactly once per construction.
        mContext.unregisterReceiver(mReceiver);
    }

    public boolean startSco() {
        boolean result = false;
        synchronized (mBluetoothHeadsetLock) {
            // Returns false without a request when audio is already connected, when there is no
            // proxy, or when no named device is connected.
            if (!isScoConnected()) {
                BluetoothDevice device = getBluetoothDeviceLocked();
                if (device != null) {
                    result = mBluetoothHeadset.startVoiceRecognition(device);
                    // The device is kept even when the request returns false, so a later stopSco
                    // still sends a stop to it.
                    mBluetoothHeadsetDevice = device;
                    if (result) {
                        showDebugToast("startVoiceRecognition requested");
                    }
                    HostAppLog.d(LOG_TAG, "startSco: startVoiceRecognition result=" + result);
                } else {
                    HostAppLog.d(LOG_TAG, "startSco: connected device exist.");
                }
            } else {
                HostAppLog.d(LOG_TAG, "startSco: already sco connected.");
            }
        }
        return result;
    }

    public boolean stopSco() {
        boolean result = false;
        synchronized (mBluetoothHeadsetLock) {
            // Needs both a proxy and a device stored by an earlier startSco. Clearing the device
            // makes a second stopSco return false without a request.
            if (mBluetoothHeadset != null && mBluetoothHeadsetDevice != null) {
                result = mBluetoothHeadset.stopVoiceRecognition(mBluetoothHeadsetDevice);
                mBluetoothHeadsetDevice = null;
                if (result) {
                    showDebugToast("stopVoiceRecognition requested");
                }
                HostAppLog.d(LOG_TAG, "stopSco: stopVoiceRecognition result=" + result);
            } else {
                HostAppLog.d(LOG_TAG, "stopSco connected device does not exist.");
            }
        }
        return result;
    }

    /**
     * Stops Sco after awhile.
     *
     * @param delayInMilis delay in milisecond to stop Sco.
     */
    public void stopScoDelayed(long delayInMilis) {
        HostAppLog.d(LOG_TAG, "stopScoDelayed delay :" + delayInMilis);
        // A new main-looper Handler is made for each call and not kept, so stopSco runs on the
        // main thread after the delay and this class has no way to cancel it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                stopSco();
            }
        }, delayInMilis);
    }

    public boolean isScoConnected() {
        synchronized (mBluetoothHeadsetLock) {
            // Checks audio only on the first connected device with a matching name, the same
            // device startSco would pick.
            BluetoothDevice device = getBluetoothDeviceLocked();
            return (mBluetoothHeadset != null
                    && device != null
                    && mBluetoothHeadset.isAudioConnected(device));
        }
    }

    /**
     * whether the accessory is connected or disconnected
     */
    public boolean isAccessoryConnected() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        BluetoothHeadset headset;
        synchronized (mBluetoothHeadsetLock) {
            // The proxy is copied under the lock, and the bond and connection queries then run on
            // that copy outside the lock.
            headset = mBluetoothHeadset;
        }
        for (BluetoothDevice pairedDevice : pairedDevices) {
            for (String name : mDeviceNames) {
                // The name, bond and HEADSET connection checks are all per device. Without the
                // headset proxy, no device counts as connected.
                if (name.equals(pairedDevice.getName()) && (pairedDevice.getBondState()
                        == BluetoothDevice.BOND_BONDED) && headset != null &&
                        (BluetoothProfile.STATE_CONNECTED == headset
                                .getConnectionState(pairedDevice))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The Locked suffix means callers hold mBluetoothHeadsetLock, as startSco and isScoConnected
     * do. Returns the first device in the proxy's connected list that matches any configured name,
     * or null when there is no proxy or no match.
     */
    private BluetoothDevice getBluetoothDeviceLocked() {
        if (mBluetoothHeadset != null) {
            for (BluetoothDevice device : mBluetoothHeadset.getConnectedDevices()) {
                for (String name : mDeviceNames) {
                    if (name.equals(device.getName())) {
                        return device;
                    }
                }
            }
        }
        return null;
    }

    private void showDebugToast(@NonNull String s) {
    }
}
