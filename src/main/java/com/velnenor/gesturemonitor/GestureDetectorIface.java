package com.velnenor.gesturemonitor;

/**
 * The interface of gesture detector.
 */
public interface GestureDetectorIface {
    /**
     * Engine types passed to init; DETECT_NOD_SWING_LEFT_RIGHT also turns on DeepDetector's
     * left/right hold-back.
     */
    int DETECT_NOD_SWING = 0;
    int DETECT_NOD_SWING_LEFT_RIGHT = 1;

    /* Definitions of gestures */
    int SKIPPED = -1;

    /**
     * SKIPPED means the result was withheld or not computed for this sample; NOT_DETECTED means
     * evaluation found no gesture.
     */
    int NOT_DETECTED = 0;

    int NOD = 1;
    int SWING = 2;

    int LEFT = 3;
    int RIGHT = 4;

    /**
     * Initialize the detector.
     *
     * @param engineType The type of detection engine.
     */
    void init(int engineType);

    /**
     * Set a parameter.
     */
    void set_config();

    /**
     * Detect gesture.
     *
     * @param idx The index of current sensor data.
     * @param ax The acceleration of x axis.
     * @param ay The acceleration of y axis.
     * @param az The acceleration of z axis.
     * @param gx The gyro roll the detector detected.
     * @param gy The gyro pitch the detector detected.
     * @param gz The gyro yaw the detector detected.
     *
     * @return The result of gesture.
     */
    int detect(int idx, float ax, float ay, float az, float gx, float gy, float gz);

    /**
     * Deinitialize the detector.
     */
    void deinit();
}
