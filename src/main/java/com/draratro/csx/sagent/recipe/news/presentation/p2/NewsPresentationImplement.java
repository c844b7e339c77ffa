/*
 * Concrete news presentation that stores the aggregate name message, the news info and the reading
 * item list given to its setters, and returns them from the overridden getters. Each getter
 * returns null until its setter has run, and the list is kept by reference, so later changes by
 * the caller show through.
 */
package com.draratro.csx.sagent.recipe.news.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsInfo;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsReadingItem;

import java.util.List;

/**
 * Presentation of the news recipe.
 * 
 */
public final class NewsPresentationImplement  extends NewsPresentation {

    private SpeechPresentationMessage mNewsAggregateName;
    private NewsInfo mNewsInfo;
    private List<NewsReadingItem> mReadingItemList;

    @Override
    public SpeechPresentationMessage getNewsAggregateName() {
        return mNewsAggregateName;
    }

    public void setNewsAggregateName(SpeechPresentationMessage newsAggregateName) {
        mNewsAggregateName = newsAggregateName;
    }

    @Override
    public NewsInfo getNewsInfo() {
        return mNewsInfo;
    }

    public void setNewsInfo(NewsInfo newsInfo) {
        mNewsInfo = newsInfo;
    }

    @Override
    public List<NewsReadingItem> getReadingItemList() {
        return mReadingItemList;
    }

    public void setReadingItemList(List<NewsReadingItem> readingItemList) {
        mReadingItemList = readingItemList;
    }
    
}
