/*
 * Filters mono 16-bit audio samples in place. initialize picks a processor for the FilterType, and
 * inputMonoralAudioData passes each buffer to it with that type's parameter. Each processor keeps
 * state between calls, so consecutive buffers are filtered as one continuous stream. Calling
 * initialize again creates a new processor and discards that state.
 */
package com.velnenor.anytimetalk.core;

import android.support.annotation.NonNull;

class NoiseFilter {
    private static final boolean DEBUG = false;
    private static final String LOG_TAG = NoiseFilter.class.getSimpleName();

    static {
        LogCore.isDebugLogEnable();
    }

    private interface NoiseFilterProcessor {
        void inputData(@NonNull short data[], int dataSize, float... params);
    }

    private NoiseFilterProcessor mProcessor;
    /**
     * The type defaults to PASS_THROUGH, but mProcessor stays null until initialize, so input
     * before then is rejected.
     */
    private FilterType mFilterType = FilterType.PASS_THROUGH;

    /**
     * The parameter is the feedback weight for the RC low-pass types; PASS_THROUGH and
     * SIMPLE_MOVING_AVERAGE do not read it.
     */
    public enum FilterType {
        PASS_THROUGH(0f),
        RC_LOW_PASS_080(0.8f),
        RC_LOW_PASS_090(0.9f),
        RC_LOW_PASS_095(0.95f),
        SIMPLE_MOVING_AVERAGE(0);

        private float mParam;

        FilterType(float param) {
            mParam = param;
        }

        public float getParam() {
            return mParam;
        }
    }

    public void initialize(@NonNull FilterType filterType) {
        mFilterType = filterType;
        switch(filterType) {
            case PASS_THROUGH:
                mProcessor = PassThroughFilter.create();
                break;
            case RC_LOW_PASS_080:
            case RC_LOW_PASS_090:
            case RC_LOW_PASS_095:
                mProcessor = RCLowPassFilter.create();
                break;
            case SIMPLE_MOVING_AVERAGE:
                mProcessor = SimpleMovingAverageFilter.create();
                break;
            default:
                mProcessor = PassThroughFilter.create();
                break;
        }
    }

    public void inputMonoralAudioData(@NonNull short data[], int dataSize) {
        if(mProcessor == null) {
            LogCore.e(LOG_TAG, "inputMonoralAudioData failed: Not initialized yet");
            return;
        }
        // A dataSize larger than the array is rejected. A zero or negative dataSize passes this
        // check, but then the filter loops process nothing.
        if(data.length < dataSize) {
            LogCore.e(LOG_TAG, "inputMonoralAudioData failed: Buffer overflow");
            return;
        }

        mProcessor.inputData(data, dataSize, mFilterType.getParam());
    }

    /**
     * Leaves the samples unchanged.
     */
    private static class PassThroughFilter implements NoiseFilterProcessor {
        static PassThroughFilter create() {
            return new PassThroughFilter();
        }

        @Override
        public void inputData(@NonNull short[] data, int dataSize, float... params) {
            if(DEBUG) {
                LogCore.d(LOG_TAG, "inputData to PassThroughFilter");
            }
        }
    }

    private static class SimpleMovingAverageFilter implements NoiseFilterProcessor {
        static SimpleMovingAverageFilter create() {
            return new SimpleMovingAverageFilter();
        }

        /**
         * The four most recent original, unfiltered samples, carried between calls. They start at
         * zero, so the first outputs of a stream are pulled toward zero.
         */
        private short mPreviousSamples[] = new short[4];

        @Override
        public void inputData(@NonNull short[] data, int dataSize, float... params) {
            if(DEBUG) {
                LogCore.d(LOG_TAG, "inputData to SimpleMovingAverageFilter");
            }

            // Nine-sample window: four past originals plus data[i..i+4]. Only data[i] is
            // overwritten, so the samples ahead are still original. Near the end of the buffer,
            // positions past the last sample repeat the last sample.
            final int last = dataSize - 1;
            for(int i = 0; i < dataSize; i++) {
                // Example with zero history and data {9,9,9}: for i=0 the sum is 0+9+9+9+9+9 = 45,
                // and 45/9 gives 5. The history is then 0,0,0,9, so i=1 gives 54/9 = 6. The cast
                // to short truncates toward zero.
                final float averaged = (mPreviousSamples[0] + mPreviousSamples[1] + mPreviousSamples[2] + mPreviousSamples[3] + data[i] +
                                        data[Math.min(i + 1, last)] + data[Math.min(i + 2, last)] +
                                        data[Math.min(i + 3, last)] + data[Math.min(i + 4, last)]) / 9.0f;
                mPreviousSamples[0] = mPreviousSamples[1];
                mPreviousSamples[1] = mPreviousSamples[2];
                mPreviousSamples[2] = mPreviousSamples[3];
                mPreviousSamples[3] = data[i];
                data[i] = (short)averaged;
            }
        }
    }

    private static class RCLowPassFilter implements NoiseFilterProcessor {
        static RCLowPassFilter create() {
            return new RCLowPassFilter();
        }

        /**
         * Last output sample, carried between calls so the filter continues across buffer
         * boundaries; it starts at 0.
         */
        private short mPreviousOutput;

        @Override
        public void inputData(@NonNull short[] data, int dataSize, float... params) {
            if(DEBUG) {
                LogCore.d(LOG_TAG, "inputData to RCLowPassFilter");
            }

            // Exactly one parameter is needed. inputMonoralAudioData always passes one, the
            // feedback weight.
            if(params.length != 1) {
                LogCore.e(LOG_TAG, "inputData failed: invalid params");
                return;
            }

            // Fixed point with 8 fractional bits. For 0.9, COEF_IR is (int)230.4 = 230 and
            // COEF_FIR is 26. With a previous output of 1000 and an input of 2000,
            // (230000+52000)>>8 gives 1101. Because the shift rounds down, negative results move
            // toward minus infinity.
            final int COEF_IR = (int)(params[0] * (1 << 8));
            final int COEF_FIR = (1 << 8) - COEF_IR;
            short previousOutput = mPreviousOutput;

            for(int i = 0; i < dataSize; i++) {
                data[i] = (short)(((previousOutput * COEF_IR) + (data[i] * COEF_FIR)) >> 8);
                previousOutput = data[i];
            }

            mPreviousOutput = previousOutput;
        }
    }
}
