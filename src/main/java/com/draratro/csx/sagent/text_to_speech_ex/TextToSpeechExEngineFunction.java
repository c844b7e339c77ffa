/*
 * Contract for one blocking engine step: execute() runs it, abort() stops it.
 */
package com.draratro.csx.sagent.text_to_speech_ex;

import java.util.concurrent.ExecutionException;

public interface TextToSpeechExEngineFunction {
    public void execute() throws InterruptedException, ExecutionException;

    public void abort();
}
