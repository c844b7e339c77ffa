package com.velnenor.hostapp.xer10.gesture;

/**
 * This class listens to the Gesture detect request events.
 */
public interface GestureDetectRequestListener {

    /**
     * Called when Gesture detect is be requested.
     *
     * @param requestPause true: request pause / false: request resume
     */
    void onRequestGestureDetect(boolean requestPause, GestureController.OperationType opeType);
}
