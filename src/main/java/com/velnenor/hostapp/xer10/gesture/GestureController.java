package com.velnenor.hostapp.xer10.gesture;

import com.velnenor.gesturemonitor.SensorData;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea10.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Class for controlling gesture detection state and listeners.
 */
public class GestureController {

    /** feature name. */
    public static final String FEATURE_NAME = "hostapp_feature_gesture";

    /** nod mask for gesture. */
    public static final int MASK_NOD = 1;

    /** swing mask for gesture. */
    public static final int MASK_SWING = 1 << 1;

    /** left mask for gesture. */
    public static final int MASK_LEFT = 1 << 2;

    /** right mask for gesture. */
    public static final int MASK_RIGHT = 1 << 3;

    /** all mask for gesture. */
    public static final int MASK_ALL = MASK_NOD | MASK_SWING | MASK_LEFT | MASK_RIGHT;

    /** Log tag */
    private static final Class<GestureController> LOG_TAG = GestureController.class;

    /** Gesture listeners. */
    private List<GestureListener> mGestureListeners;

    /** Motion data listeners. */
    private List<MotionDataListener> mMotionDataListeners;

    /** Gesture detect request listeners. */
    private List<GestureDetectRequestListener> mGestureDetectRequestListeners;

    /**
     * Set of gestures detection is armed for. Each constant ORs MASK_ bits, e.g. NOD_SWING = 1 | 2
     * = 3 and LEFT_RIGHT = 4 | 8 = 12.
     */
    public enum DetectionType {
        NONE(0),
        NOD(MASK_NOD),
        SWING(MASK_SWING),
        NOD_SWING(MASK_NOD | MASK_SWING),
        LEFT_RIGHT(MASK_LEFT | MASK_RIGHT),
        NOD_LEFT_RIGHT(MASK_NOD | MASK_LEFT | MASK_RIGHT),
        NOD_SWING_LEFT_RIGHT(MASK_NOD | MASK_SWING | MASK_LEFT | MASK_RIGHT);

        private int mMask = 0;
        private DetectionType(int mask) {
            mMask = mask;
        }

        /**
         * True only when every bit of the gesture's mask is set here. For LEFT_RIGHT (12): LEFT
         * (4) gives 12 & 4 = 4, so true; NOD (1) gives 12 & 1 = 0, so false.
         */
        public boolean isSupport(GestureType gestureType) {
            int testMask = gestureType.getMask();
            // GestureType.NONE has mask 0, so this test passes for every detection type,
            // DetectionType.NONE included.
            if ((mMask & testMask) == testMask) {
                return true;
            }
            return false;
        }
    }

    /**
     * Each single gesture uses one MASK_ bit, so it can be tested against a DetectionType
     * combination.
     */
    public enum GestureType {
        NONE(0),
        NOD(MASK_NOD),
        SWING(MASK_SWING),
        LEFT(MASK_LEFT),
        RIGHT(MASK_RIGHT);

        private int mMask = 0;
        private GestureType(int mask) {
            mMask = mask;
        }

        public int getMask() {
            return mMask;
        }
    }

    /**
     * Supported operation types.
     */
    public enum OperationType {
        /**
         * Each operation pairs a priority, the gestures it detects and an optional
         * gesture-to-sound map. getPriority only returns the number, so any ordering by it is up
         * to the callers.
         */
        NONE(
                0,
                DetectionType.NONE,
                null),
        ANYTIME_TALK(
                35,
                DetectionType.NOD_SWING,
                null),
        /**
         * The double-brace map is an anonymous HashMap subclass, filled once when the enum class
         * is loaded and then shared by every use of the constant.
         */
        USER_CONFIRM(
                20,
                DetectionType.NOD_SWING,
                new HashMap<GestureType, Integer>() {{
                    put(GestureType.NOD, R.raw.sf_13_answer_positive);
                    put(GestureType.SWING, R.raw.sf_12_answer_negative);
                }}),
        VOICE_INTERACTION(
                15,
                DetectionType.SWING,
                null),

        RING_CONFIRM(
                200,
                DetectionType.NOD_SWING,
                new HashMap<GestureType, Integer>() {{
                    put(GestureType.NOD, R.raw.sf_13_answer_positive);
                    put(GestureType.SWING, R.raw.sf_12_answer_negative);
                }}),

        MEDIA_CONTROL(
                10,
                DetectionType.LEFT_RIGHT,
                new HashMap<GestureType, Integer>() {{
                    put(GestureType.LEFT, R.raw.sf_14_action_minus);
                    put(GestureType.RIGHT, R.raw.sf_15_action_plus);
                }}),
        EXTERNAL_API(
                30,
                DetectionType.NOD_SWING,
                new HashMap<GestureType, Integer>() {{
                    put(GestureType.NOD, R.raw.sf_13_answer_positive);
                    put(GestureType.SWING, R.raw.sf_12_answer_negative);
                }}),

        TRAINING(
                40,
                DetectionType.NOD_SWING,
                new HashMap<GestureType, Integer>() {{
                    put(GestureType.NOD, R.raw.sf_13_answer_positive);
                    put(GestureType.SWING, R.raw.sf_12_answer_negative);
                }}),

        DEBUG(
                300,
                DetectionType.NOD_SWING_LEFT_RIGHT,
                new HashMap<GestureType, Integer>() {{
                    put(GestureType.NOD, R.raw.sf_13_answer_positive);
                    put(GestureType.SWING, R.raw.sf_12_answer_negative);
                    put(GestureType.LEFT, R.raw.sf_13_answer_positive);
                    put(GestureType.RIGHT, R.raw.sf_13_answer_positive);
                }});

        private int mPriority = 0;
        private DetectionType mDetectionType = DetectionType.NONE;
        private Map<GestureType, Integer> mSoundMap = null;

        /**
         * A null soundMap is allowed and makes getSoundId return 0 for every gesture.
         */
        OperationType(int priority, DetectionType detectionType, Map<GestureType, Integer> soundMap) {
            mPriority = priority;
            mDetectionType = detectionType;
            mSoundMap = soundMap;
        }

        public int getPriority() {
            return mPriority;
        }

        public DetectionType getDetectionType() {
            return mDetectionType;
        }

        /**
         * Returns 0 both when the operation has no map and when the map has no entry for the
         * gesture, e.g. MEDIA_CONTROL with NOD.
         */
        public int getSoundId(GestureType type) {
            if(mSoundMap == null) {
                return 0;
            }
            Integer value = mSoundMap.get(type);
            if (value == null) {
                return 0;
            }
            return value;
        }

        /**
         * Delegates to the operation's DetectionType, so it follows the same mask rule. For
         * example, VOICE_INTERACTION (SWING only) rejects NOD.
         */
        public boolean isSupport(GestureType gestureType) {
            return mDetectionType.isSupport(gestureType);
        }
    }

    /**
     * Starts as NONE and changes only through the setters below. Nothing here ties it to
     * mOperationType.
     */
    private DetectionType mDetectionType = DetectionType.NONE;
    private OperationType mOperationType = OperationType.NONE;
    private boolean mIsSensing;

    /**
     * Creates the instance to store data of the Gesture controller.
     */
    public GestureController() {
        // Copy-on-write lists let the notify loops walk a snapshot. A listener may register or
        // unregister from inside a callback without ConcurrentModificationException, and the
        // change applies from the next notification.
        mGestureListeners = new CopyOnWriteArrayList<GestureListener>();
        mMotionDataListeners = new CopyOnWriteArrayList<MotionDataListener>();
        mGestureDetectRequestListeners = new CopyOnWriteArrayList<GestureDetectRequestListener>();
    }

    /**
     * Registers for the Gesture event from Gesture API.
     *
     * @param listener the listener to be set
     */
    public void registerGestureListener(GestureListener listener) {
        // Duplicates are kept, so registering the same listener twice delivers each event twice.
        mGestureListeners.add(listener);
    }

    /**
     * Unregisters for the Gesture event from Gesture API.
     *
     * @param listener the listener to be set
     */
    public void unregisterGestureListener(GestureListener listener) {
        // Removes one occurrence only and does nothing if the listener was never registered.
        mGestureListeners.remove(listener);
    }

    /**
     * Registers for the Gesture detect request event from Gesture API.
     *
     * @param listener the listener to be set
     */
    public void registerGestureDetectRequestListener(GestureDetectRequestListener listener) {
        mGestureDetectRequestListeners.add(listener);
    }

    /**
     * Unregisters for the Gesture detect request event from Gesture API.
     *
     * @param listener the listener to be removed
     */
    public void unregisterGestureDetectRequestListener(GestureDetectRequestListener listener) {
        mGestureDetectRequestListeners.remove(listener);
    }

    /**
     * Registers for the MotionData event from Gesture API.
     *
     * @param listener the listener to be set
     */
    public void registerMotionDataListener(MotionDataListener listener) {
        mMotionDataListeners.add(listener);
    }

    /**
     * Unregisters for the MotionData event from Gesture API.
     *
     * @param listener the listener to be set
     */
    public void unregisterMotionDataListener(MotionDataListener listener) {
        mMotionDataListeners.remove(listener);
    }

    /**
     * Notify the OperationType and GestureType to all listeners.
     *
     * @param operationType Operation type
     * @param gestureType Gesture type
     */
    public void notifyGesture(OperationType operationType, GestureType gestureType, GestureType subGestureType) {
        HostAppLog.d(LOG_TAG, "notifyGesture gestureType:" + gestureType);
        // Listeners are called in registration order on the caller's thread. An exception from one
        // stops delivery to the rest.
        for (GestureListener listener : mGestureListeners) {
            listener.onGestureDetected(operationType, gestureType, subGestureType);
        }
    }

    /**
     * Notify the OperationType the detection state for the all listeners.
     *
     * @param opeType the OperationType to notify with detection state form Gesture Controller
     */
    public void notifyGestureDetectionStateChanged(OperationType opeType) {
        HostAppLog.d(LOG_TAG, "notifyGestureDetectionStateChanged opeType:" + opeType);
        for (GestureListener listener : mGestureListeners) {
            listener.onGestureDetectionStateChanged(opeType);
        }
    }

    /**
     * Notify the sensor data to all listeners.
     *
     * @param data the sensor data
     */
    public void notifySensorData(SensorData data) {
        for (MotionDataListener listener : mMotionDataListeners) {
            listener.onSensorData(data);
        }
    }

    /**
     * Notify the gesture detection request.
     * @param isThough is into though mode
     */
    public void requestGestureDetect(boolean isThough, OperationType opeType) {
        for (GestureDetectRequestListener listener : mGestureDetectRequestListeners) {
            // isThough is passed to the listener as requestPause, so true asks listeners to pause
            // detection and false to resume.
            listener.onRequestGestureDetect(isThough, opeType);
        }
    }

    /**
     * Set current detect status.
     *
     * @param sensing the detect status to be set
     */
    public void setSensing(boolean sensing) {
        // Only stores the flag. Starting or stopping detection is not triggered from here.
        mIsSensing = sensing;
    }

    /**
     * Get current detect status.
     *
     * @return the detect status
     */
    public boolean isSensing() {
        return mIsSensing;
    }

    /**
     * Register the current started gesture detection
     * @param detectionType DetectionType of current gesture detection
     */
    public void setDetectionType(DetectionType detectionType) {
        mDetectionType = detectionType;
    }

    /**
     * Get current detection type
     * @return DetectionType of current gesture detection
     */
    public DetectionType getDetectionType() {
        return mDetectionType;
    }

    /**
     * Register the current operation type
     * @param opeType operation type of current gesture detection
     */
    public void setOperationType(OperationType opeType) {
        mOperationType = opeType;
    }

    /**
     * Get current operation type
     * @return operation type of current gesture detection
     */
    public OperationType getOperationType() {
        return mOperationType;
    }

}
