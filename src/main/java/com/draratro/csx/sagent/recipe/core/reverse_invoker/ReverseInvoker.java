/*
 * Wraps a ReverseInvokerListener: reverseInvoke passes its arguments to the listener, logs the
 * simple class names of the input and the output at debug level, and returns the listener's result
 * unchanged. The listener is fixed at construction and has no setter.
 */
package com.draratro.csx.sagent.recipe.core.reverse_invoker;

import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *リスナーを介して値オブジェクトを引揚げ、返す。
 *またその際に入出力オブジェクトの型名をログ出力する。
 *
 */
public final class ReverseInvoker {

    private final Logger mLogger = LoggerFactory.getLogger(ReverseInvoker.class);

    private ReverseInvokerListener mListener;

    public ReverseInvoker(ReverseInvokerListener listener) {
        // A null listener is logged as an error and rejected with IllegalArgumentException, so
        // mListener is never null once construction succeeds.
        if (listener == null) {
            mLogger.error("listener is null");
            throw new IllegalArgumentException("listener is null");
        } else {
            this.mListener = listener;
        }
    }

    /**
     * 引揚げ元のランタイムを利用して値オブジェクトを引き揚げる。
     *
     * @param item
     * @param inputString
     * @param locale
     */
    public Object reverseInvoke(ComponentConfigItem item, Object inputString, Locale locale) throws InterruptedException {
        // An InterruptedException thrown by the listener propagates before any logging takes
        // place.
        Object outputString = mListener.onReverseInvoke(item, inputString, locale);

        // The four branches cover every null combination so getClass is never called on null; for
        // example a String input with a null output logs "reverseInvoke input:String
        // output:null.".
        if (inputString != null && outputString != null) {
            mLogger.debug(String.format("reverseInvoke input:%s output:%s.",
                    inputString.getClass().getSimpleName(), outputString.getClass().getSimpleName()));
        } else if (inputString != null) {
            mLogger.debug(String.format("reverseInvoke input:%s output:null.",
                    inputString.getClass().getSimpleName()));
        } else if (outputString != null) {
            mLogger.debug(String.format("reverseInvoke input:null output:%s.",
                    outputString.getClass().getSimpleName()));
        } else {
            mLogger.debug("reverseInvoke input:null output:null.");
        }

        return outputString;
    }
}
