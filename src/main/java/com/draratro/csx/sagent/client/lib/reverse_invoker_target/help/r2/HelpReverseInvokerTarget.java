/*
 * Handles help reverse-invoke commands. invoke accepts only a HelpReverseInvokerInput. For
 * GET_DATA it serializes to JSON the history returned by the inherited
 * loadHistoryOrderByDateDesc(null, 1) and wraps that string in a HelpReverseInvokerOutput.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.help.r2;

import android.content.Context;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget;
import com.draratro.csx.sagent.recipe.core.history.HistoryObject;
import com.draratro.csx.sagent.recipe.help.reverse_invoker.r2.HelpReverseInvokerInput;
import com.draratro.csx.sagent.recipe.help.reverse_invoker.r2.HelpReverseInvokerOutput;

import java.util.Locale;

/**
 * The ReverseInvoker class for Help
 */
public class HelpReverseInvokerTarget extends ReverseInvokerTarget {

    @Override
    public Object invoke(Context applicationContext, Object command, Locale locale) {
        if (command instanceof HelpReverseInvokerInput) {
            return invokeHelpRequest((HelpReverseInvokerInput) command, locale);
        } else {
            // Any other command object, including null, is not handled and yields null.
            return null;
        }
    }

    private HelpReverseInvokerOutput invokeHelpRequest(HelpReverseInvokerInput input, Locale locale) {
        HelpReverseInvokerOutput output = null;

        switch (input.getCommandType()) {

            case GET_DATA:
                String data = HistoryObject.toJson(loadHistoryOrderByDateDesc(null, 1));
                output = new HelpReverseInvokerOutput(data);
                break;

            // Other command types leave output null, so invoke returns null to its caller.
            default:
                break;
        }

        return output;
    }
}
