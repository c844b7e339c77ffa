package com.velnenor.gesturemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Head-gesture samples fed to the detector (with the native engine's stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class DeepDetectorTest {

    /** Feeds one sample per entry, rates in rad/s on the given axis, and returns the results. */
    private static List<Integer> feed(DeepDetector detector, boolean pitch, float... rates) {
        List<Integer> results = new ArrayList<>();
        for (int i = 0; i < rates.length; i++) {
            float gy = pitch ? rates[i] : 0;
            float gz = pitch ? 0 : rates[i];
            results.add(detector.detect(i, 0, 0, 9.81f, 0, gy, gz));
        }
        return results;
    }

    private static float[] still(int count) {
        return new float[count];
    }

    private static final float[] BACK_AND_FORTH = {0, 1, 2, 2.5f, 2, 1, 0, -1, -2, -2.5f, -2, -1, 0};

    @Test
    public void nodIsDetectedOnceWithinTheChatterTime() {
        DeepDetector detector = new DeepDetector();
        detector.init(GestureDetectorIface.DETECT_NOD_SWING);

        assertFalse(feed(detector, true, still(20)).stream().anyMatch(g -> g > 0));
        List<Integer> results = feed(detector, true, BACK_AND_FORTH);
        assertTrue(results.contains(GestureDetectorIface.NOD));
        // the same nod stays in the window, but a second report within 2 s is held back
        assertEquals(1, results.stream().filter(g -> g == GestureDetectorIface.NOD).count());
        assertTrue(results.subList(results.indexOf(GestureDetectorIface.NOD) + 1, results.size())
                .stream().allMatch(g -> g <= 0));
        detector.deinit();
    }

    @Test
    public void oneWayTurnIsHeldBackThenReported() {
        DeepDetector detector = new DeepDetector();
        detector.init(GestureDetectorIface.DETECT_NOD_SWING_LEFT_RIGHT);

        List<Integer> results = feed(detector, false, 0, 1, 2, 2.5f, 2.5f, 2.5f, 2.5f, 2.5f);
        // the first three LEFT results are held back as SKIPPED, the fourth is reported
        assertEquals(GestureDetectorIface.SKIPPED, (int) results.get(2));
        assertTrue(results.contains(GestureDetectorIface.LEFT));
        assertEquals(1, results.stream().filter(g -> g == GestureDetectorIface.LEFT).count());
        detector.deinit();
    }

    @Test
    public void aNewSessionStartsWithNoHeldBackTurn() {
        DeepDetector detector = new DeepDetector();
        detector.init(GestureDetectorIface.DETECT_NOD_SWING_LEFT_RIGHT);
        // two LEFT results are held back, then sensing stops and starts again
        feed(detector, false, 0, 1, 2, 2.5f);
        detector.deinit();
        detector.init(GestureDetectorIface.DETECT_NOD_SWING_LEFT_RIGHT);

        // two more LEFT results are again fewer than four: nothing is reported
        List<Integer> results = feed(detector, false, 0, 1, 2, 2.5f);
        assertFalse(results.contains(GestureDetectorIface.LEFT));
        detector.deinit();
    }
}
