/*
 * Holds one news article's title, sentence list, id, name and URL as a Transportable, cloneable
 * value. No setters exist, so fields are assigned only in the constructors and in clone.
 */
package com.draratro.csx.sagent.recipe.news.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * News itemClass for NewsRecipe decoupling
 * </p>
 */
public class NewsItem implements Transportable, Cloneable {
    private String mTitle;
    //0 or more sentences.
    private List<String> mSentences;
    /** ID of the news article */
    private String mId;
    /** Name linked to the news article */
    private String mName;
    /** URL of the news article */
    private String mURL;
    
    /**
     * Keeps the caller's list object itself rather than a copy, and sets name and URL to empty
     * strings.
     */
    public NewsItem(String title, List<String>  sentences, String id) {
        mTitle = title;
        mSentences = sentences;
        mId = id;
        mName = "";
        mURL = "";
    }
    
    public NewsItem(String title, String name, String id, String URL) {
        mTitle = title;
        mSentences = new ArrayList<String>();
        mId = id;
        mName = name;
        mURL = URL;
    }
    
    public String getTitle() {
        return mTitle;
    }
    
    public List<String> getSentences() {
        return mSentences;
    }
    
    public String getId() {
        return mId;
    }
    
    public String getName() {
        return mName;
    }
    
    public String getURL() {
        return mURL;
    }
    
    @Override
    public NewsItem  clone() {
        try {
            NewsItem c = (NewsItem )super.clone();
            // Gives the clone its own list holding the same String elements, so adding or removing
            // sentences on one item leaves the other's list unchanged; all other fields are shared
            // through super.clone().
            c.mSentences = new ArrayList<String> ();
            for (String sentence : mSentences) {
                c.mSentences.add(sentence);
            }
            return c;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    } 
}
