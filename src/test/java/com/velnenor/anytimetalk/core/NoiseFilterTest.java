/*
 * Exercises NoiseFilter on mono 16-bit buffers that it filters in place. Each call continues from
 * the state the previous call left, initialize resets that state, and a length longer than the
 * array leaves the buffer as it was.
 */
package com.velnenor.anytimetalk.core;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class NoiseFilterTest {

    @Test
    public void lowPassCarriesItsHistoryAcrossBuffersAndReinitializeClearsIt() {
        NoiseFilter filter = new NoiseFilter();
        filter.initialize(NoiseFilter.FilterType.RC_LOW_PASS_080);
        short[] first = {1000, 1000};
        filter.inputMonoralAudioData(first, first.length);
        // (prev*204 + x*52) >> 8: 0 -> 203 -> 364
        assertArrayEquals(new short[] {203, 364}, first);
        short[] second = {1000};
        filter.inputMonoralAudioData(second, 1);
        // The 364 left by the first buffer carries over into this one: (364*204 + 1000*52) >> 8 =
        // 126256 >> 8 = 493.
        assertArrayEquals(new short[] {493}, second);

        // Initializing again drops that history, so the same input gives 203, as it would from a
        // new filter.
        filter.initialize(NoiseFilter.FilterType.RC_LOW_PASS_080);
        short[] third = {1000};
        filter.inputMonoralAudioData(third, 1);
        assertArrayEquals(new short[] {203}, third);
    }

    @Test
    public void oversizedLengthLeavesTheBufferUntouched() {
        NoiseFilter filter = new NoiseFilter();
        filter.initialize(NoiseFilter.FilterType.SIMPLE_MOVING_AVERAGE);
        short[] data = {9, 9, 9};
        // The length of 4 exceeds the 3-sample array, so no sample is filtered.
        filter.inputMonoralAudioData(data, 4);
        assertArrayEquals(new short[] {9, 9, 9}, data);
    }

    @Test
    public void movingAverageFiltersTheWholeBufferAndCarriesItsLastSamples() {
        NoiseFilter filter = new NoiseFilter();
        filter.initialize(NoiseFilter.FilterType.SIMPLE_MOVING_AVERAGE);
        short[] first = {0, 0, 0, 0, 0, 0, 0, 0, 900};
        // The expected values fit a nine-sample mean centred on each sample. At index 4 the window
        // is all nine inputs: 900/9 = 100. At index 8 it holds 900 five times, once real and four
        // times repeated: 4500/9 = 500.
        filter.inputMonoralAudioData(first, first.length);
        // the last four samples are averaged too, the end repeating the last sample
        assertArrayEquals(new short[] {0, 0, 0, 0, 100, 200, 300, 400, 500}, first);
        // the next window starts with the last four originals: 0, 0, 0, 900
        short[] second = {0};
        // The window is 0, 0, 0, 900, then the new 0, then four repeats of it, which gives 900/9 =
        // 100.
        filter.inputMonoralAudioData(second, 1);
        assertArrayEquals(new short[] {100}, second);
    }
}
