/*
 * Decodes one motion sample from an event packet. An elapsed time is read with getShort at offset
 * 1, followed by six values: accelerometer X, Y, Z, then gyroscope X, Y, Z. Each starts two bytes
 * after the last, at odd offsets 3 through 13. All fields are read once in the constructor and are
 * final afterwards.
 */
package com.velnenor.hostapp.xer10.commands;

import com.calterex.gaia.library.GaiaPacket;

/**
 * This event carries accelerometer and gyroscope data from the device.
 */
public class MotionSensorDataEvent extends Command {


    private static final int OFFSET_ELAPSED_TIME = 1;
    private static final int OFFSET_ACCELEROMETER_X = 3;
    private static final int OFFSET_ACCELEROMETER_Y = 5;
    private static final int OFFSET_ACCELEROMETER_Z = 7;
    private static final int OFFSET_GYROSCOPE_X = 9;
    private static final int OFFSET_GYROSCOPE_Y = 11;
    private static final int OFFSET_GYROSCOPE_Z = 13;

    private final int mElapsedTime;
    private final short mAccelerometerX;
    private final short mAccelerometerY;
    private final short mAccelerometerZ;
    private final short mGyroscopeX;
    private final short mGyroscopeY;
    private final short mGyroscopeZ;


    public MotionSensorDataEvent(GaiaPacket packetFromDevice) {
        super(Type.MOTION_SENSOR_DATA_EVENT);

        // Kept as the int that getShort returns, without the short cast used for the axes below,
        // so it is not narrowed to 16 bits.
        mElapsedTime = packetFromDevice.getShort(OFFSET_ELAPSED_TIME);
        // The cast keeps the low 16 bits as a signed value, so if getShort yields 65535 the stored
        // axis value is -1.
        mAccelerometerX = (short) packetFromDevice.getShort(OFFSET_ACCELEROMETER_X);
        mAccelerometerY = (short) packetFromDevice.getShort(OFFSET_ACCELEROMETER_Y);
        mAccelerometerZ = (short) packetFromDevice.getShort(OFFSET_ACCELEROMETER_Z);
        mGyroscopeX = (short) packetFromDevice.getShort(OFFSET_GYROSCOPE_X);
        mGyroscopeY = (short) packetFromDevice.getShort(OFFSET_GYROSCOPE_Y);
        mGyroscopeZ = (short) packetFromDevice.getShort(OFFSET_GYROSCOPE_Z);
    }


    public int getElapsedTime() {
        return mElapsedTime;
    }

    public short getAccelerometerX() {
        return mAccelerometerX;
    }

    public short getAccelerometerY() {
        return mAccelerometerY;
    }

    public short getAccelerometerZ() {
        return mAccelerometerZ;
    }

    public short getGyroscopeX() {
        return mGyroscopeX;
    }

    public short getGyroscopeY() {
        return mGyroscopeY;
    }

    public short getGyroscopeZ() {
        return mGyroscopeZ;
    }

}
