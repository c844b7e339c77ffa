/*
 * Builds MplayerContainerItem objects from media, album and playlist records, or from an artist
 * name and id. Each factory fills the same ten-slot string array in a fixed order: title,
 * lyricist, album name, artist name, genre, playlist name, album id, artist id, playlist id, music
 * id. Slots that the source does not supply get ENMPTY_STR, and the array is passed to the
 * MplayerContainerItem constructor.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.data.AlbumData;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.data.MediaData;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.data.PlayListData;
import com.draratro.csx.sagent.recipe.mplayer.api.a2.MplayerContainerItem;

public final class CreateMplayerContainerItem {

    /**
     * Filler for unused slots, so the item receives empty strings rather than nulls for them.
     */
    private static final String ENMPTY_STR = "";

    /**
     * Prohibit Constructor
     */
    private CreateMplayerContainerItem() {
    }

    /**
     * Track variant: sets the album id, artist id and music id from mData, and leaves genre,
     * playlist name and playlist id empty.
     */
    public static MplayerContainerItem create(final MediaData mData) {
        String title = mData.getTitle();
        String lyricist = mData.getTitle();
        String albumName = mData.getAlbum();
        String artistName = mData.getArtist();
        String genre = ENMPTY_STR;
        String playlistName = ENMPTY_STR;
        String albumId = mData.getAlbumId();
        String artistId = mData.getArtistId();
        String playlistId = ENMPTY_STR;
        String musicId = mData.getId();
        // Position is the only link between each value and its field, so entries must stay in this
        // order.
        String str[] = {title, lyricist, albumName, artistName, genre, playlistName, albumId, artistId, playlistId, musicId};


        MplayerContainerItem retDate = new MplayerContainerItem(str);
        // Only this factory copies the idate value onto the item.
        retDate.setIdate(mData.getIdate());

        return retDate;
    }

    /**
     * Album variant: title and album name both take the album name, and the album id is the only
     * id that is set.
     */
    public static MplayerContainerItem create(final AlbumData aData) {
        String aTitle = aData.getAlbum();
        String aLyricist = ENMPTY_STR;
        String aAlbumName = aData.getAlbum();
        String aArtistName = aData.getArtist();
        String aGenre = ENMPTY_STR;
        String aPlaylistName = ENMPTY_STR;
        String aAlbumId = aData.getId();
        String aArtistId = ENMPTY_STR;
        String aPlaylistId = ENMPTY_STR;
        String aMusicId = ENMPTY_STR;
        String aStr[] = {aTitle, aLyricist, aAlbumName, aArtistName, aGenre, aPlaylistName, aAlbumId, aArtistId, aPlaylistId, aMusicId};

        MplayerContainerItem aRetData = new MplayerContainerItem(aStr);
        return aRetData;
    }

    /**
     * Same as the single-argument album variant, except that the artist id slot takes mArtistId
     * instead of an empty string.
     */
    public static MplayerContainerItem create(final AlbumData aData, final String mArtistId) {
        String aTitle = aData.getAlbum();
        String aLyricist = ENMPTY_STR;
        String aAlbumName = aData.getAlbum();
        String aArtistName = aData.getArtist();
        String aGenre = ENMPTY_STR;
        String aPlaylistName = ENMPTY_STR;
        String aAlbumId = aData.getId();
        String aArtistId = mArtistId;
        String aPlaylistId = ENMPTY_STR;
        String aMusicId = ENMPTY_STR;
        String aStr[] = {aTitle, aLyricist, aAlbumName, aArtistName, aGenre, aPlaylistName, aAlbumId, aArtistId, aPlaylistId, aMusicId};
        MplayerContainerItem aRetData = new MplayerContainerItem(aStr);
        return aRetData;
    }

    /**
     * Playlist variant: pData's name goes to title and genre, pData's id goes to the playlist id
     * slot, and the music id stays empty.
     */
    public static MplayerContainerItem create(final PlayListData pData) {
        String title = pData.getName();
        String lyricist = ENMPTY_STR;
        String albumName = ENMPTY_STR;
        String artistName = ENMPTY_STR;
        String genre = pData.getName();
        String playlistName = ENMPTY_STR;
        String albumId = ENMPTY_STR;
        String artistId = ENMPTY_STR;
        String playlistId = pData.getID();
        String musicId = ENMPTY_STR;
        String str[] = {title, lyricist, albumName, artistName, genre, playlistName, albumId, artistId, playlistId, musicId};

        MplayerContainerItem retData = new MplayerContainerItem(str);
        return retData;
    }

    /**
     * Artist variant: the name fills both title and artist name, and artistID fills the artist id
     * slot.
     */
    public static MplayerContainerItem createbyArtist(final String artistName, final String artistID) {
        String title = artistName;
        String lyricist = ENMPTY_STR;
        String albumName = ENMPTY_STR;
        String artist = artistName;
        String genre = ENMPTY_STR;
        String playlistName = ENMPTY_STR;
        String albumId = ENMPTY_STR;
        String artistId = artistID;
        String playlistId = ENMPTY_STR;
        String musicId = ENMPTY_STR;
        String str[] = {title, lyricist, albumName, artist, genre, playlistName, albumId, artistId, playlistId, musicId};
        MplayerContainerItem retData = new MplayerContainerItem(str);
        return retData;
    }
}
