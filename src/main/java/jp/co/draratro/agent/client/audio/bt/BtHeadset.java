/*
 * Wraps a BluetoothHeadset, converts its connected devices into BtDevice objects, and returns
 * false for a null device instead of calling the platform. startVoiceRecognition stamps the time
 * of each start attempt. stopVoiceRecognition first blocks until
 * START_STOP_VOICE_RECOGNITION_SAFE_DURATION (500 ms) has passed since that stamp, so calls must
 * go start before stop for the wait to apply.
 */
package jp.co.draratro.agent.client.audio.bt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bluetooth Headset Class
 *
 * Class wrapping BluetoothHeadset of AndroidSDK
 */
public class BtHeadset {
    /**
     * Milliseconds that must pass after the last start attempt before stop is sent.
     */
    private static final long START_STOP_VOICE_RECOGNITION_SAFE_DURATION = 500;
    private final Logger mLogger = LoggerFactory.getLogger(BtHeadset.class.getSimpleName());
    @NonNull
    private final BluetoothHeadset mBluetoothHeadset;
    /**
     * Stays 0 until the first start attempt, so a stop with no prior start does not wait.
     */
    private volatile long mLastStartVoiceRecognitionTime;

    private BtHeadset(@NonNull final BluetoothHeadset bluetoothHeadset) {
        mBluetoothHeadset = bluetoothHeadset;
    }

    @NonNull
    public BluetoothHeadset getBluetoothHeadset() {
        return mBluetoothHeadset;
    }

    public List<BtDevice> getConnectedDevices() {
        final List<BtDevice> results = new ArrayList<>();
        // Wraps each connected device in the platform's order; the platform never hands back a
        // null element here, so none is added.
        for (BluetoothDevice device : mBluetoothHeadset.getConnectedDevices()) {
            results.add(BtDevice.from(device));
        }
        return results;
    }

    public boolean isAudioConnected(@SuppressWarnings("UnusedParameters") final BtDevice device) {
        // A null device gives false without touching the platform.
        return (device != null) && mBluetoothHeadset.isAudioConnected(device.getBluetoothDevice());
    }

    public boolean startVoiceRecognition(@SuppressWarnings("UnusedParameters") final BtDevice device) {
        mLogger.debug("startVoiceRecognition() enter");
        boolean isSucceeded = false;

        if (device != null) {
            isSucceeded = mBluetoothHeadset.startVoiceRecognition(device.getBluetoothDevice());
            // Stamped after the platform call returns, even when the start fails.
            mLastStartVoiceRecognitionTime = System.currentTimeMillis();
        }

        mLogger.debug("startVoiceRecognition() leave isSucceeded:{}", isSucceeded);
        return isSucceeded;
    }

    public boolean stopVoiceRecognition(@SuppressWarnings("UnusedParameters") final BtDevice device) {
        mLogger.debug("stopVoiceRecognition() enter");
        boolean isSucceeded = false;
        boolean isInterrupted = false;

        if (device != null) {
            // The stop is still sent after the wait, even if the wait was interrupted.
            isInterrupted = waitForSafeStopVoiceRecognitionTiming();
            isSucceeded = mBluetoothHeadset.stopVoiceRecognition(device.getBluetoothDevice());
        }

        mLogger.debug("stopVoiceRecognition() leave isSucceeded:{} isInterrupted:{}", isSucceeded, isInterrupted);
        return isSucceeded;
    }

    @Nullable
    public static BtHeadset from(@Nullable final BluetoothHeadset bluetoothHeadset) {
        return (bluetoothHeadset != null) ? new BtHeadset(bluetoothHeadset) : null;
    }

    /**
     * Waits until START_STOP_VOICE_RECOGNITION_SAFE_DURATION has passed since voice recognition was started,
     * so that it can be stopped safely. An interruption during the wait is restored on the thread.
     *
     * @return true if the wait was interrupted
     */
    private boolean waitForSafeStopVoiceRecognitionTiming() {
        mLogger.debug("waitForSafeStopVoiceRecognitionTiming() enter");
        boolean isInterrupted = false;
        final long startTime = System.currentTimeMillis();
        // Example: with the last start at t=1000 and the wait beginning at t=1200, the loop sleeps
        // until now is at least 1500, about three 100 ms sleeps.
        while (System.currentTimeMillis() < mLastStartVoiceRecognitionTime + START_STOP_VOICE_RECOGNITION_SAFE_DURATION) {
            try {
                // Polling in 100 ms steps can overshoot the deadline by up to one step.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // The loop keeps going after an interruption, so an interrupt does not shorten the
                // wait.
                isInterrupted = true;
            }
        }
        if (isInterrupted) {
            // Sleep cleared the interrupt status when it threw, so it is set again here for the
            // caller to see.
            Thread.currentThread().interrupt();
        }
        final long duration = System.currentTimeMillis() - startTime;
        mLogger.debug("waitForSafeStopVoiceRecognitionTiming() leave duration:{} isInterrupted:{}", duration, isInterrupted);
        return isInterrupted;
    }
}
