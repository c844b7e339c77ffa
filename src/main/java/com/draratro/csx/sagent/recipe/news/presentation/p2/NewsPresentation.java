/*
 * Declares what a news answer carries: the reading items, the fetched news info and a speech
 * message naming the news aggregate, with a concrete subclass supplying every value.
 */
package com.draratro.csx.sagent.recipe.news.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsInfo;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsReadingItem;

import java.util.List;

/**
 * Presentation of the news recipe (p2); the final Implement class holds the values.
 */
public abstract class NewsPresentation extends BasePresentation {

    public abstract List<NewsReadingItem> getReadingItemList();

    public abstract NewsInfo getNewsInfo();

    public abstract SpeechPresentationMessage getNewsAggregateName();
}
