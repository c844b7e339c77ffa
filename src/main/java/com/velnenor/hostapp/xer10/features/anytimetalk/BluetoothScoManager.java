package com.velnenor.hostapp.xer10.features.anytimetalk;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.sco.BluetoothHeadsetController;

/**
 * Starts and stops a Bluetooth SCO audio link through the headset controller feature. Each call
 * blocks the caller until the link reaches the wanted state or a polling limit runs out. Both
 * operations are synchronized, so a start and a stop cannot interleave on one instance. Each
 * returns true at once when the link is already in the wanted state.
 */
class BluetoothScoManager {
    private static final int CHECK_INTERVAL_MILLIS = 100;
    private static final int MAX_RETRY_COUNT = 20;
    private static final Class<BluetoothScoManager> LOG_TAG = BluetoothScoManager.class;

    private final BluetoothHeadsetController mBluetoothHeadsetController;

    BluetoothScoManager(@NonNull Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }
        //noinspection ConstantConditions
        mBluetoothHeadsetController = (BluetoothHeadsetController)Feature.get("hdl_feature_sco", context);
    }

    synchronized boolean isScoStarted() {
        return mBluetoothHeadsetController.isScoConnected();
    }

    /**
     * Blocks the calling thread while polling, for about two seconds at most.
     */
    synchronized boolean startSco() {
        HostAppLog.d(LOG_TAG, "startSco");
        if (isScoStarted()) {
            HostAppLog.d(LOG_TAG, "startSco: Already Sco started");
            return true;
        }
        mBluetoothHeadsetController.startSco();
        int rest = MAX_RETRY_COUNT;
        // Polls every 100 ms. Because the loop keeps going while rest counts from 20 down to 0, it
        // can sleep 21 times, about 2.1 seconds. The state is checked once more afterwards, so a
        // link that comes up during the last sleep still counts as started.
        while (!isScoStarted() && 0 <= rest) {
            SystemClock.sleep(CHECK_INTERVAL_MILLIS);
            rest--;
        }
        boolean isStarted = isScoStarted();
        if (!isStarted) {
            HostAppLog.w(LOG_TAG, "startSco: time out !");
        }
        return isStarted;
    }

    synchronized boolean stopSco() {
        HostAppLog.d(LOG_TAG, "stopSco");
        if (!isScoStarted()) {
            HostAppLog.d(LOG_TAG, "stopSco: Already Sco stopped");
            return true;
        }

        mBluetoothHeadsetController.stopSco();
        int rest = MAX_RETRY_COUNT;
        // Uses the same 21-sleep bound as startSco, here waiting for the link to drop.
        while (isScoStarted() && 0 <= rest) {
            SystemClock.sleep(CHECK_INTERVAL_MILLIS);
            rest--;
        }
        boolean isStopped = !isScoStarted();
        if (!isStopped) {
            HostAppLog.w(LOG_TAG, "stopSco: time out !");
        }
        return isStopped;
    }
}
