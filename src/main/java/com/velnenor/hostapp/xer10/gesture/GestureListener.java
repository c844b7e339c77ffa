package com.velnenor.hostapp.xer10.gesture;

/**
 * This class listens to the Gesture events.
 */
public interface GestureListener {

    /**
     * Called when Gesture is detected.
     *
     * @param opeType started OperationType of Gesture detection state
     * @param detectedType detected GestureType
     */
    void onGestureDetected(GestureController.OperationType opeType, GestureController.GestureType detectedType, GestureController.GestureType foundType);

    /**
     * Called when GestureDetectionState is changed.
     *
     * @param opeType OperationType of Gesture detection state
     */
    void onGestureDetectionStateChanged(GestureController.OperationType opeType);
}
