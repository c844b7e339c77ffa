package com.draratro.csx.sagent.recipe.applaunch.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Output of the app-launch reverse invoker: tells the recipe that the client got the request.
 */
public class AppLaunchReverseInvokerOutput implements Transportable {

    public AppLaunchReverseInvokerOutput() {
    }
}
