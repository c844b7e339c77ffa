/*
 * Records news already read as one history item typed READ_NEWS.
 */
package com.draratro.csx.sagent.recipe.news.api.a2;

import com.draratro.csx.sagent.recipe.common.api.HistoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * History of the news already read, stored under {@link NewsHistoryType#READ_NEWS}.
 */
public class NewsHistoryItem extends HistoryItem {

    /**
     * Never reassigned, so callers add elements through the live list the getter returns.
     */
    private List<NewsHistoryItemElement> mNewsHistoryItemElementList = new ArrayList<NewsHistoryItemElement>();

    public NewsHistoryItem() {
        // The type value is 1, taken from NewsHistoryType.
        super(NewsHistoryType.READ_NEWS.getIntValue());
    }

    public List<NewsHistoryItemElement> getNewsHistoryItemElementList() {
        return mNewsHistoryItemElementList;
    }
}
