/*
 * Result value for a news request that bundles the result status, the news content, the service
 * type and the history items. All four are set once through the public constructor and are only
 * read afterwards.
 */
package com.draratro.csx.sagent.recipe.news.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsHistoryItemElement;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsInfo;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsResultStatus;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsServiceType;

import java.util.List;

public class NewsReverseInvokerOutput implements Transportable {

    private NewsResultStatus mNewsResultStatus;

    private NewsInfo mNewsInfo;

    private NewsServiceType mServiceType;

    private List<NewsHistoryItemElement> mNewsHistoryItems;

    /**
     * Leaves every field null. Because it is private, it can be reached only from inside the class
     * or through reflection.
     */
    private NewsReverseInvokerOutput(){
    }

    /**
     * @param newsResultStatus status of news result.
     * @param newsInfo information of news result.
     * @param serviceType the news service type.
     * @param newsHistoryItems items of the news.
     */
    public NewsReverseInvokerOutput(final NewsResultStatus newsResultStatus, final NewsInfo newsInfo,
            final NewsServiceType serviceType, List<NewsHistoryItemElement> newsHistoryItems){
        // No argument is checked, so any getter may return null.
        super();
        mNewsResultStatus = newsResultStatus;
        mNewsInfo = newsInfo;
        mServiceType = serviceType;
        mNewsHistoryItems = newsHistoryItems;
    }

    public NewsResultStatus getNewsResultStatus(){
        return mNewsResultStatus;
    }

    public NewsInfo getNewsInfo(){
        return mNewsInfo;
    }

    public NewsServiceType getServiceType(){
        return mServiceType;
    }

    public List<NewsHistoryItemElement> getNewsHistoryItems(){
        // Returns the list reference given to the constructor, so changes made through it are seen
        // by every holder of this object.
        return mNewsHistoryItems;
    }
}
