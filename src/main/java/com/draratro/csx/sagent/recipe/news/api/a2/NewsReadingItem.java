package com.draratro.csx.sagent.recipe.news.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * <p>
 * News Reading itemClass for NewsRecipe.
 * 
 * For news item a recipe of newsreading, this component host for each for title, sentences and name.
 * For each options, putted item for TTS and display are for same, or separated.
 * 
 * NewsReadingItem has the following fields:
 *   mId           : ID of news item
 *   mURL          : linked URL.
 *   mTitleTts, mTitleDisp : title of news item for TTS and display.
 *   mSentencesTts, mSentencesDisp : sentences of news item for TTS and display.
 *   mNameTts, mNameDisp : linked name of news item for TTS and display. 
 * 
 * </p>
 */
public class NewsReadingItem implements Transportable, Cloneable {
	
	private String mId;
	
    private String mTitleTts;
    private String mTitleDisp;
    
    /** Sentences for TTS. */
    private String mSentencesTts;
    /** Sentences for display. */  
    private String mSentencesDisp;
    
    private String mNameTts;
    private String mNameDisp;
    
    /** URL of the news item. */
    private String mURL;
    
    
    /**
     * Leaves every field null until the setters fill them.
     */
    public NewsReadingItem() {
    	mId = null;
        mTitleTts  = null; 
        mTitleDisp = null;
        mSentencesTts  = null;
        mSentencesDisp = null;
        mNameTts  = null; 
        mNameDisp = null;
        mURL = null;

    }

    /**
     * Uses the same text for TTS and display in each pair: the title, the sentences and the name.
     */
    public NewsReadingItem(String id, String title, String sentences, String name, String url) {
    	this(id, title, title, sentences, sentences, name, name, url);
    }
    
    /**
     * Stores each TTS/display pair separately, so spoken and shown text may differ; nothing is
     * checked for null.
     */
    public NewsReadingItem(String id,
					        String titleTts, String titleDisp, 
					        String sentencesTts, String sentencesDisp, 
					        String nameTts, String nameDisp, 
					        String url) {
        mId = id;
        mTitleTts = titleTts;
        mTitleDisp = titleDisp;
        mSentencesTts  = sentencesTts;
        mSentencesDisp  = sentencesDisp;
        mNameTts  = nameTts; 
        mNameDisp = nameDisp;
        mURL = url;
    }
    
	/**
	 * get newsID
	 * @return
	 */
	public String getId() {
		return mId;
	}

	/**
	 * set newsID
	 * @param id 
	 */
	public void setId(String id) {
		this.mId = id;
	}

    /**
     * get News Title for TTS.
     * @return
     */
    public String getTitleTts() {
        return this.mTitleTts;
    }

    /**
     * get News Title for display.
     * @return
     */
    public String getTitleDisp() {
        return this.mTitleDisp;
    }
    
    /**
     * set News Title
     * @param titleTts 
     * @param titleDisp 
     */
    public void setTitle(String titleTts, String titleDisp) { 
    	// Sets both title forms at once; pass the same string twice to keep them equal.
    	this.mTitleTts = titleTts;
    	this.mTitleDisp = titleDisp;
    }

    /**
     * get News Sentences for tts.
     * @return
     */
    public String getSentencesTts() {
        return this.mSentencesTts;
    }

    /**
     * get News Sentences for display.
     * @return
     */
    public String getSentencesDisp() {
        return this.mSentencesDisp;
    }
    
    /**
     * set News Sentences
     * @param sentencesTts 
     * @param sentencesDisp 
     */
    public void setSentences(String sentencesTts, String sentencesDisp) { 
    	// Replaces both sentence forms together; one of them cannot be updated alone.
    	this.mSentencesTts = sentencesTts;
    	this.mSentencesDisp = sentencesDisp;
    }

    /**
     * get News Name for tts.
     * @return
     */
    public String getNameTts() {
        return this.mNameTts;
    }

    /**
     * get News Name for display.
     * @return
     */
    public String getNameDisp() {
        return this.mNameDisp;
    }

    /**
     * set News Name
     * @param nameTts 
     * @param nameDisp 
     */
    public void setName(String nameTts, String nameDisp) { 
    	// Replaces both name forms together, in the same way as setTitle.
    	this.mNameTts = nameTts;
    	this.mNameDisp = nameDisp;
    }

    @Override
    public NewsReadingItem clone() {
        try {
            NewsReadingItem c = (NewsReadingItem )super.clone();

            return c;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    } 
    
    public void setUrl(String url) { 
    	mURL = url;
    }
    
    public String getUrl() { 
    	return mURL;
    }
    
}
