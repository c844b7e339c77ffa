/*
 * Immutable snapshot of one six-axis reading plus its timestamp. The values sit in a private
 * six-slot array indexed by the SensorDataColumns constants and are readable only through the
 * getters, so they cannot change after construction.
 */
package com.velnenor.gesturemonitor;

/**
 * The class holds sensor data.
 */
public class SensorData {
    private final float[] mData;
    private final long mTimeStamp;

    public SensorData(long timeStamp,
                      float ax, float ay, float az,
                      float gx, float gy, float gz) {
        mTimeStamp = timeStamp;
        // Three accelerometer slots followed by three gyroscope slots, matching indices 0 to 5 in
        // SensorDataColumns.
        mData = new float[3 + 3];
        mData[SensorDataColumns.AX] = ax;
        mData[SensorDataColumns.AY] = ay;
        mData[SensorDataColumns.AZ] = az;
        mData[SensorDataColumns.GX] = gx;
        mData[SensorDataColumns.GY] = gy;
        mData[SensorDataColumns.GZ] = gz;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public float getAccelerometerX() {
        return mData[SensorDataColumns.AX];
    }

    public float getAccelerometerY() {
        return mData[SensorDataColumns.AY];
    }

    public float getAccelerometerZ() {
        return mData[SensorDataColumns.AZ];
    }

    public float getGyroscopeX() {
        return mData[SensorDataColumns.GX];
    }

    public float getGyroscopeY() {
        return mData[SensorDataColumns.GY];
    }

    public float getGyroscopeZ() {
        return mData[SensorDataColumns.GZ];
    }
}
