package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.soundsearch;

import java.io.Serializable;

/**
 * POJO for a sound search keyword
 */

public class MusicSoundSearchItem implements Cloneable, Serializable {

    /**
     * Cache key. updateCache keeps only one item per keyword.
     */
    private String mKeyWord;

    /**
     * Search id paired with the keyword. A different value for an existing keyword replaces the
     * whole item.
     */
    private String mSoundWord;

    /**
     * default constructor of POJO MusicSoundSearchItem
     */
    public MusicSoundSearchItem() {

    }

    /**
     * Constructor of POJO
     * 
     * @param keyWord
     *            The KeyWord of request
     * @param soundWord
     *            The SoundWord of request
     */
    public MusicSoundSearchItem(String keyWord, String soundWord) {
        this.mKeyWord = keyWord;
        this.mSoundWord = soundWord;
    }

    // Getter method
    public String getKeyWord() {
        return mKeyWord;
    }

    public String getSoundWord() {
        return mSoundWord;
    }
}
