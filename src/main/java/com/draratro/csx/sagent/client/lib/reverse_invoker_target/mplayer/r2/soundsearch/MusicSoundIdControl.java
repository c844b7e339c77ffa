/*
 * Collects name-and-id pairs from the reverse-invoker input's container and merges them into the
 * shared sound-search cache kept by MusicSoundSearchUtil. Both public methods follow the same
 * sequence. They build a list of MusicSoundSearchItem, call getMusicSoundSearchItemList so the
 * static list is loaded from the cache file if it is not yet in memory, merge with updateCache,
 * and write the file with saveMusicSoundSearchItems only when the merge reports a change.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.soundsearch;

import android.content.Context;

import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r2.MplayerReverseInvokerInput;

import java.util.ArrayList;
import java.util.List;

public class MusicSoundIdControl {

    /**
     * Held only so MusicSoundSearchUtil can find the cache directory.
     */
    private Context mContext;

    private Context getContext() {
        return mContext;
    }

    public MusicSoundIdControl(Context context) {
        mContext = context;
    }

    /**
     * Save the item of search word
     * 
     * @param input
     *            API interface input
     */
    public void saveMusicSoundId(MplayerReverseInvokerInput input) {
        List<MusicSoundSearchItem> newItemList = new ArrayList<MusicSoundSearchItem>();

        String title = input.getContainer().getTitle();
        String titleId = input.getContainer().getSearchTitleIntId();

        // check and set Title
        if (StringUtil.isNotEmpty(title) && StringUtil.isNotEmpty(titleId)) {
            newItemList.add(new MusicSoundSearchItem(title, titleId));
        }

        String artist = input.getContainer().getArtist();
        String artistId = input.getContainer().getSearchArtistIntId();
        // check and set artist
        if (StringUtil.isNotEmpty(artist) && StringUtil.isNotEmpty(artistId)) {
            newItemList.add(new MusicSoundSearchItem(artist, artistId));
        }

        String album = input.getContainer().getAlbum();
        String albumId = input.getContainer().getSearchAlbumIntId();
        // check and set album
        if (StringUtil.isNotEmpty(album) && StringUtil.isNotEmpty(albumId)) {
            newItemList.add(new MusicSoundSearchItem(album, albumId));
        }

        // Save result
        if (newItemList.size() > 0) {
            // The return value is discarded. The call is there so that, on first use, the static
            // list is filled from the cache file before merging; without it updateCache would
            // start from an empty list and the save would overwrite the file with only the new
            // items.
            MusicSoundSearchUtil.getMusicSoundSearchItemList(getContext());
            boolean isCacheUpdate = MusicSoundSearchUtil.updateCache(newItemList);
            // updateCache returns false when every keyword is already cached with the same id, so
            // an unchanged cache causes no file write.
            if (isCacheUpdate) {
                MusicSoundSearchUtil.saveMusicSoundSearchItems(getContext());
            }

        }
    }

    /**
     * Save the item of search word
     * 
     * @param input
     *            API interface input
     */
    public void saveMusicSoundIdinSearchProcess(MplayerReverseInvokerInput input) {

        List<MusicSoundSearchItem> newItemList = new ArrayList<MusicSoundSearchItem>();
        String musicTitle = input.getContainer().getSoundMusicInfoforSearch();
        String musicId = null;

        // Only null is rejected here; an empty string goes on and can become a keyword.
        if (musicTitle == null) {
            return;
        }

        // The first non-null id wins, in the order music, title, artist, album; with both a title
        // id and an album id set, the title id is used. Unlike saveMusicSoundId, an empty id
        // counts as present.
        if (input.getContainer().getSearchMusicIntId() != null) {
            musicId = input.getContainer().getSearchMusicIntId();
        } else if (input.getContainer().getSearchTitleIntId() != null) {
            musicId = input.getContainer().getSearchTitleIntId();
        } else if (input.getContainer().getSearchArtistIntId() != null) {
            musicId = input.getContainer().getSearchArtistIntId();

        } else if (input.getContainer().getSearchAlbumIntId() != null) {
            musicId = input.getContainer().getSearchAlbumIntId();
        }
        // With no id at all, nothing is merged or saved.
        if (musicId != null) {
            newItemList.add(new MusicSoundSearchItem(musicTitle, musicId));

            MusicSoundSearchUtil.getMusicSoundSearchItemList(getContext());
            boolean isCacheUpdate = MusicSoundSearchUtil.updateCache(newItemList);
            if (isCacheUpdate) {
                MusicSoundSearchUtil.saveMusicSoundSearchItems(getContext());
            }
        }

    }
}
