package com.draratro.csx.sagent.recipe.news.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.ArrayList;
import java.util.List;

/**
 * The news items fetched from a news service.
 */
public class NewsInfo implements Transportable {

    /** Empty until set. */
    private List<NewsItem> mNewsItems = new ArrayList<NewsItem>();

    public List<NewsItem> getNewsItems() {
        return mNewsItems;
    }

    public void setNewsItems(List<NewsItem> newsItems) {
        mNewsItems = newsItems;
    }
}
