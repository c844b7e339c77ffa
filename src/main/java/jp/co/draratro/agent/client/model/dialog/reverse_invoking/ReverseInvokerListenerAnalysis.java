/*
 * Wraps the inherited invoke so each reverse invocation is timed with the wall clock and the
 * elapsed milliseconds are passed to storeProcessTime under time_server_req2return.
 */
package jp.co.draratro.agent.client.model.dialog.reverse_invoking;

import android.content.Context;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerHelper;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.ReverseInvokerListenerImpl;

import java.util.Locale;

import jp.co.draratro.agent.service.SAgentGoogleAnalyticsManager;

/**
 * Intercept {@link ReverseInvokerListenerImpl} to make a log of reverse Invoking time.
 */
public final class ReverseInvokerListenerAnalysis extends ReverseInvokerListenerImpl {

    /**
     * Constructor.
     *
     * @param context  the context.
     * @param helper   {@link ReverseInvokerHelper}.
     */
    public ReverseInvokerListenerAnalysis(Context context, ReverseInvokerHelper helper) {
        super(context, helper);
    }

    @Override
    protected Object invoke(ReverseInvokerTarget target, Context context,
            Object invokerInfo, Locale currentLocale) throws InterruptedException {
        // If super.invoke throws, the exception propagates and no time is stored. Example: a start
        // of 1000 and an end of 1250 record 250; a wall-clock change during the call can skew the
        // figure.
        long startReverseInvokeTime = System.currentTimeMillis();
        Object result = super.invoke(target, context, invokerInfo, currentLocale);
        long endReverseInvokeTime = System.currentTimeMillis();
        SAgentGoogleAnalyticsManager.storeProcessTime(context,
                "time_server_req2return",
                endReverseInvokeTime - startReverseInvokeTime);
        return result;
    }
}
