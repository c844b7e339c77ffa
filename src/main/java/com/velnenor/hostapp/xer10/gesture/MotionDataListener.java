package com.velnenor.hostapp.xer10.gesture;

import com.velnenor.gesturemonitor.SensorData;

/**
 * This class listens to the MotionData events.
 */
public interface MotionDataListener {

    /**
     * Called when MotionData is detected.
     *
     * @param data sensor data
     */
    void onSensorData(SensorData data);
}
