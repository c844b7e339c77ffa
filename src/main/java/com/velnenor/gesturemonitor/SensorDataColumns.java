package com.velnenor.gesturemonitor;

/**
 * A definition container of sensor data columns.
 */
public interface SensorDataColumns {
    /**
     * Indices into SensorData's six-float array; accelerometer axes come before gyroscope axes.
     */
    int AX = 0;
    int AY = 1;
    int AZ = 2;
    int GX = 3;
    int GY = 4;
    int GZ = 5;
}
