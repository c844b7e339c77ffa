/*
 * Immutable value object for a start-motion-sensing command, holding a sensor selection and a
 * frequency that are fixed at construction and read back through the getters.
 */
package com.velnenor.hostapp.xer10.commands;

/**
 * Request to start motion sensing.
 */
public class StartMotionSensingRequest extends Command {

    private final int mSensorType;
    private final int mFrequency;

    public static final int FREQ_5 = 5;
    public static final int FREQ_10 = 10;
    public static final int FREQ_20 = 20;
    public static final int FREQ_30 = 30;

    /**
     * Values meant for sensorType. The constructor does not check that the value given is one of
     * them.
     */
    public static final int BOTH = 0;
    public static final int ACCELEROMETER_ONLY = 1;
    public static final int GYROSCOPE_ONLY = 2;

    public StartMotionSensingRequest(int sensorType, int frequency) {
        super(Command.Type.START_MOTION_SENSING_REQUEST);
        mSensorType = sensorType;
        mFrequency = frequency;
    }

    /**
     * @return Get the sensor type.
     */
    public int getSensorType() {
        return mSensorType;
    }

    /**
     * @return the frequency.
     */
    public int getFrequency() {
        return mFrequency;
    }
}
