package com.draratro.csx.sagent.recipe.help.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Output of the help reverse invoker: the client's latest history as JSON.
 */
public class HelpReverseInvokerOutput implements Transportable {

    private String mData;

    public HelpReverseInvokerOutput(String data) {
        mData = data;
    }

    public String getData() {
        return mData;
    }
}
