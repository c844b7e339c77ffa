package com.draratro.csx.sagent.recipe.news.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * extracted NewsItem history element class.
 *
 */
public class NewsHistoryItemElement implements Transportable {
    
    //news time in literal millis
    private long mTimeInMillis;
    
    //news item id
    private String mId;
    
    /**
     * The id comes before the time here, the reverse of the field order; both are stored
     * unchecked.
     */
    public NewsHistoryItemElement(String id, long  timeInMillis) {
        mTimeInMillis = timeInMillis;
        mId = id;
    }

    public long getTimeInMillis() {
        return mTimeInMillis;
    }
    
    public String getId() {
        return mId;
    }
}
