/*
 * Carries which command to run and for which news service, both fixed at construction. The
 * constructor rejects null for either, so neither getter can return null.
 */
package com.draratro.csx.sagent.recipe.news.reverse_invoker.r2;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsServiceType;

public class NewsReverseInvokerInput implements Transportable {

    private NewsReverseInvokerCommand mCommandType;

    private NewsServiceType mServiceType;

    /**
     * @throws NullPointerException if any argument is null
     */
    public NewsReverseInvokerInput(final NewsReverseInvokerCommand commandType, final NewsServiceType serviceType){
        super();
        // Both checks run before any field is assigned, so a failing call leaves no half-built
        // object.
        Preconditions.checkNotNull(commandType);
        Preconditions.checkNotNull(serviceType);
        mCommandType = commandType;
        mServiceType = serviceType;
    }

    public NewsReverseInvokerCommand getCommandType(){
        return mCommandType;
    }

    public NewsServiceType getServiceType(){
        return mServiceType;
    }

}
