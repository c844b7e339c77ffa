/*
 * Detects head gestures by keeping the last 20 six-axis samples in a ring buffer and passing them
 * to a native engine from the head_gesture library. detect stores each sample through detectOnce,
 * which may throttle the engine via skip, then filters the result. The left/right engine holds
 * back non-nod results, and any gesture within two seconds of the last accepted one becomes
 * SKIPPED. init resets the buffer and counters and creates the native engine, and deinit releases
 * it.
 */
package com.velnenor.gesturemonitor;

public class DeepDetector implements GestureDetectorIface {
    static {
        System.loadLibrary("head_gesture");
    }

    private static final int ROWS = 20;
    private static final int COLUMNS = 6;

    private static final int COLUMN_AX = 0;
    private static final int COLUMN_AY = 1;
    private static final int COLUMN_AZ = 2;
    private static final int COLUMN_GX = 3;
    private static final int COLUMN_GY = 4;
    private static final int COLUMN_GZ = 5;

    private static final int DETECTION_CYCLE = 2;
    private static final long THRES = 2000; // ms

    int mTail = 0;
    /**
     * Row-major 20×6 buffer: sample row r occupies indices r*6 to r*6+5 in AX, AY, AZ, GX, GY, GZ
     * order.
     */
    float[] mData = new float[ROWS * COLUMNS];

    long mPrevGesture = 0;
    int mCount = 0;

    int mEngineType = 0;

    /* Pending gesture state for the left/right engine */
    int mWaitingCount = 0;
    int mWaitingGesture = 0;
    static final int WAITING_MAX = 4;

    @Override
    public void init(int engineType) {
        mTail = 0;
        mPrevGesture = 0;
        mCount = 0;
        mWaitingCount = 0;
        mWaitingGesture = 0;

        for (int i = 0; i < mData.length; i++) {
            mData[i] = 0;
        }

        initEngine(engineType);

        mEngineType = engineType;
    }

    @Override
    public int detect(int index, float ax, float ay, float az, float gx, float gy, float gz) {
        int g = detectOnce(index, ax, ay, az, gx, gy, gz);

        // With the left/right engine, a result other than SKIPPED, NOT_DETECTED, NOD or SWING
        // (such as LEFT or RIGHT) is returned only when it is the fourth such result since the
        // last SKIPPED, NOD or SWING; the earlier ones return SKIPPED. For example, LEFT, LEFT,
        // RIGHT, LEFT gives SKIPPED three times, then LEFT.
        if (mEngineType == GestureDetectorIface.DETECT_NOD_SWING_LEFT_RIGHT) {
            if (g == GestureDetectorIface.SKIPPED ||
                g == GestureDetectorIface.NOD ||
                g == GestureDetectorIface.SWING) {

                mWaitingCount = 0;
            } else if (g == GestureDetectorIface.NOT_DETECTED) {
                if (mWaitingCount == WAITING_MAX) {
                    mWaitingCount = 0;
                    g = mWaitingGesture;
                }
            } else {
                mWaitingCount++;

                if (mWaitingCount == WAITING_MAX) {
                    mWaitingCount = 0;
                } else {
                    mWaitingGesture = g;
                    g = GestureDetectorIface.SKIPPED;
                }
            }
        }

        if (g == GestureDetectorIface.NOT_DETECTED || g == GestureDetectorIface.SKIPPED) {
            // Do nothing
        } else {
            /* Chatter cancel */
            long period = System.currentTimeMillis() - mPrevGesture;

            // Chatter cancel: a gesture within 2000 ms of the last accepted one becomes SKIPPED
            // and leaves mPrevGesture unchanged. Because mPrevGesture starts at 0, the first
            // gesture passes.
            if (period < THRES) {
                return GestureDetectorIface.SKIPPED;
            }

            mPrevGesture = System.currentTimeMillis();
        }

        return g;
    }

    @Override
    public void set_config()
    {
    }

    @Override
    public void deinit() {
        deinitEngine();
    }

    public int detectOnce(int index, float ax, float ay, float az, float gx, float gy, float gz) {
        int g;

        mData[mTail * COLUMNS + COLUMN_AX] = ax;
        mData[mTail * COLUMNS + COLUMN_AY] = ay;
        mData[mTail * COLUMNS + COLUMN_AZ] = az;
        mData[mTail * COLUMNS + COLUMN_GX] = gx;
        mData[mTail * COLUMNS + COLUMN_GY] = gy;
        mData[mTail * COLUMNS + COLUMN_GZ] = gz;

        mTail++;
        if (mTail >= ROWS) {
            mTail -= ROWS;
        }

        // After the increment, mTail indexes the oldest row, and it is passed with the whole
        // buffer to the native engine.
        if (skip()) {
            g = GestureDetectorIface.SKIPPED;
        } else {
            g = getGesture(mData, mTail);
        }

        return g;
    }

    private boolean skip() {
        boolean decision = false;

        // The left/right engine analyses every sample while fewer than WAITING_MAX results are
        // pending. Otherwise only every DETECTION_CYCLE-th sample is analysed: mCount going 0→1
        // skips, and 1→2 resets it to 0 and runs.
        if (mEngineType == GestureDetectorIface.DETECT_NOD_SWING_LEFT_RIGHT
                && mWaitingCount < WAITING_MAX) {
            // Do nothing
        } else {
            mCount++;
            if (mCount == DETECTION_CYCLE) {
                mCount -= DETECTION_CYCLE;
            } else {
                decision = true;
            }
        }

        return decision;
    }

    private native void initEngine(int engineType);
    private native void deinitEngine();
    private native int getGesture(float[] data, int tail);
}
