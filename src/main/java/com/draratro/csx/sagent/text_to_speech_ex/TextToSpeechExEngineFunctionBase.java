/*
 * Runs a subclass's call() on its own single-thread executor, with execute() blocking the caller
 * until that work ends. abort() sets a flag and cancels any submitted future without interrupting
 * it, then shuts the executor down. mFutureSync guards the flag and the future, so an abort that
 * comes before execute() makes execute() throw InterruptedException instead of submitting. A
 * cancelled run also comes out of execute() as InterruptedException, and an exception thrown by
 * call() comes out as ExecutionException.
 */
package com.draratro.csx.sagent.text_to_speech_ex;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TextToSpeechExEngineFunctionBase implements TextToSpeechExEngineFunction, Callable<Void> {
    private final Logger mLogger = LoggerFactory.getLogger(TextToSpeechExEngineFunctionBase.class.getSimpleName());

    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    private final Object mFutureSync = new Object();

    private Future<Void> mFuture;
    private boolean mIsAbortRequested;

    protected TextToSpeechExEngineFunctionBase() {
        mLogger.debug("<{}>ctor() enter", Integer.toHexString(hashCode()));
        mLogger.debug("<{}>ctor() leave", Integer.toHexString(hashCode()));
    };

    @Override
    public void execute() throws InterruptedException, ExecutionException {
        try {
            mLogger.debug("<{}>execute() enter", Integer.toHexString(hashCode()));
            final Future<Void> future;
            synchronized (mFutureSync) {
                mLogger.debug("<{}>execute() mIsAbortRequested:{}", Integer.toHexString(hashCode()), mIsAbortRequested);
                if (mIsAbortRequested) {
                    mLogger.debug("<{}>execute() interrupt", Integer.toHexString(hashCode()), mIsAbortRequested);
                    throw new InterruptedException();
                }
                // Submitting inside the lock means abort() either sees this future and cancels it,
                // or has already set the flag and this method threw above.
                future = mFuture = mExecutorService.submit(this);
            }
            // The wait happens outside the lock so that abort() can take it meanwhile; after
            // cancel(false), get() throws CancellationException at once even if call() is still
            // running.
            future.get();
        } catch (CancellationException e) {
            mLogger.debug("<{}>execute() canceled", Integer.toHexString(hashCode()));
            // Reported as an interruption so callers handle a cancelled run the same way as an
            // abort before submission.
            throw new InterruptedException();
        } catch (InterruptedException e) {
            mLogger.debug("<{}>execute() interrupted", Integer.toHexString(hashCode()));
            throw e;
        } catch (ExecutionException e) {
            mLogger.debug("<{}>execute() error cause:{}", Integer.toHexString(hashCode()), e.getCause());
            throw e;
        } finally {
            mLogger.debug("<{}>execute() leave", Integer.toHexString(hashCode()));
        }
    }

    @Override
    public void abort() {
        mLogger.debug("<{}>abort() enter", Integer.toHexString(hashCode()));
        synchronized (mFutureSync) {
            mIsAbortRequested = true;
            if (mFuture != null) {
                // Passing false leaves a running call() uninterrupted, so a subclass must end its
                // own wait, as the sound player does with its latch.
                mFuture.cancel(false);
            }
        }
        mExecutorService.shutdown();
        mLogger.debug("<{}>abort() leave", Integer.toHexString(hashCode()));
    }

    @Override
    public abstract Void call() throws Exception;
}
