/*
 * Pauses for a fixed number of milliseconds by sleeping on the base class's worker thread, so
 * execute() blocks for that long. The duration must be zero or more; zero returns at once.
 */
package com.draratro.csx.sagent.text_to_speech_ex;

import com.google.common.base.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TextToSpeechExEngineFunctionPlaySilence extends TextToSpeechExEngineFunctionBase {
    private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());

    private final long mDuration;

    public TextToSpeechExEngineFunctionPlaySilence(final long duration) {
        mLogger.debug("<{}>ctor({}) enter", Integer.toHexString(hashCode()), duration);
        Preconditions.checkArgument(0 <= duration);
        mDuration = duration;
        mLogger.debug("<{}>ctor() leave", Integer.toHexString(hashCode()));
    };

    @Override
    public Void call() throws Exception {
        try {
            mLogger.debug("<{}>call() enter", Integer.toHexString(hashCode()));
            // abort() does not interrupt this sleep; execute() still returns early through the
            // cancelled future while the sleep runs out.
            Thread.sleep(mDuration);
        } catch (Exception e) {
            mLogger.debug("<{}>call() error thrown:{}", Integer.toHexString(hashCode()), e.getClass().getSimpleName());
            throw e;
        } finally {
            mLogger.debug("<{}>call() leave", Integer.toHexString(hashCode()));
        }
        return null;
    }
}
