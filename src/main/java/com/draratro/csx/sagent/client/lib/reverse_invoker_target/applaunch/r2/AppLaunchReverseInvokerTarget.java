/*
 * Answers an app-launch request with an empty output object and does no work beyond a debug log.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.applaunch.r2;

import android.content.Context;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget;
import com.draratro.csx.sagent.recipe.applaunch.reverse_invoker.r2.AppLaunchReverseInvokerInput;
import com.draratro.csx.sagent.recipe.applaunch.reverse_invoker.r2.AppLaunchReverseInvokerOutput;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppLaunchReverseInvokerTarget extends ReverseInvokerTarget {

    private final Logger mLogger = LoggerFactory.getLogger(AppLaunchReverseInvokerTarget.class);

    @Override
    public Object invoke(Context context, Object param, Locale locale) {
        mLogger.debug("invoke");
        // Unlike targets that check with Preconditions, this one returns null instead of throwing
        // when param is of another type or is null.
        if (param instanceof AppLaunchReverseInvokerInput) {
            return new AppLaunchReverseInvokerOutput();
        }
        return null;
    }
}
