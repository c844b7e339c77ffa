/*
 * Wraps the item list in one Serializable object, so MusicSoundSearchUtil can write the whole
 * cache to its file and recognise it on load with an instanceof check.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.soundsearch;

import java.io.Serializable;
import java.util.List;

/**
 * POJO for data of the music sound search cache
 */

public class MusicSoundSearchDataPack implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    private List<MusicSoundSearchItem> mMusicSoundSearchItemList;

    public List<MusicSoundSearchItem> getMusicSoundSearchItemList() {
        return mMusicSoundSearchItemList;
    }

    public void setMusicSoundSearchItemList(List<MusicSoundSearchItem> musicSoundSearchItemList) {
        // The list is stored by reference, not copied.
        this.mMusicSoundSearchItemList = musicSoundSearchItemList;
    }

}
