package com.draratro.csx.sagent.speech_recognizer_ex.google;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class GoogleNowBtHeadsetAudio.<br>
 * 
 */
public final class GoogleNowBtHeadsetAudio {

    /** The Constant LOGGER. */
    private static final Logger LOGGER = LoggerFactory.getLogger(GoogleNowBtHeadsetAudio.class.getSimpleName());

    /** The Constant DURATION_CONTROL. */
    private static final long DURATION_CONTROL = 600;

    /** The time of control begun. */
    private static long sTimeOfControlBegun;

    /**
     * Instantiates a new google now bt headset audio.
     */
    private GoogleNowBtHeadsetAudio() {
        // Can not call constructor.
    }

    /**
     * Records the time at which the control began.
     */
    public static void notifyControlBegun() {
        sTimeOfControlBegun = System.currentTimeMillis();
        LOGGER.debug("notifyControlBegun()");
    }

    /**
     * Gets the duration until control end.
     * 
     * @return the duration until control end
     */
    public static long getDurationUntilControlEnd() {
        long now = System.currentTimeMillis();

        // Remaining part of the 600 ms window; for example, begun at 1000 and now 1200 gives 400.
        long diff = sTimeOfControlBegun + DURATION_CONTROL - now;
        // Once the window has passed, or if notifyControlBegun() never ran and the start is still
        // 0, the result is 0 instead of negative.
        diff = Math.max(0, diff);

        LOGGER.debug("getDurationUntilControlEnd() return {}", diff);

        return diff;
    }

}
