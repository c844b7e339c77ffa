package com.draratro.csx.sagent.recipe.mplayer.api.a1;

import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.common.util.common.Transportable;

import java.io.Serializable;

/**
 * A part of Mplayer recipe API.<br>
 * This container holds one music item.
 */
public final class MplayerContainerItem implements Serializable, Transportable
{
    private String mMusic;

    private String mTitle;

    private String mAlbum;

    private String mArtist;

    private String mPlaylist;

    private String mAttribute;

    private String mAlbumId;

    private String mArtistId;

    private String mPlaylistId;

    private String mMusicId;

    private int mNumSongs;

    private long mIdate;

    private String mSearchMusicIntId;

    private String mSearchAlbumIntId;

    private String mSearchArtistIntId;

    private String mSearchTitleIntId;

    private String mSoundMusicInfoforSearch;

    /**
     * Constructor of MplayerContainerItem.
     *
     * @param music
     *            music
     * @param title
     *            title
     * @param album
     *            album
     * @param artist
     *            artist
     * @param playlist
     *            playlist
     * @param attribute
     *            attribute
     * @param albumId
     *            album id
     * @param artistId
     *            artist id
     * @param playlistId
     *            playlist id
     * @param musicId
     *            music id
     */
    public MplayerContainerItem(String music, String title, String album, String artist, String playlist,
            String attribute, String albumId, String artistId, String playlistId, String musicId)
    {
        mMusic = music;
        mTitle = title;
        mAlbum = album;
        mArtist = artist;
        mPlaylist = playlist;
        mAttribute = attribute;
        mAlbumId = albumId;
        mArtistId = artistId;
        mPlaylistId = playlistId;
        mMusicId = musicId;
        // mNumSongs stays 0 here, and the search ids and mSoundMusicInfoforSearch stay null.
        mIdate = 0;
    }

    /**
     * Constructor of MplayerContainerItem. Copy constructor.
     *
     * @param other
     *            the instance for copy.
     */
    public MplayerContainerItem(MplayerContainerItem other)
    {
        // other must not be null.
        this.mMusic = other.mMusic;
        this.mTitle = other.mTitle;
        this.mAlbum = other.mAlbum;
        this.mArtist = other.mArtist;
        this.mPlaylist = other.mPlaylist;
        this.mAttribute = other.mAttribute;
        this.mAlbumId = other.mAlbumId;
        this.mArtistId = other.mArtistId;
        this.mPlaylistId = other.mPlaylistId;
        this.mMusicId = other.mMusicId;
        this.mNumSongs = other.mNumSongs;
        this.mIdate = other.mIdate;
        this.mSearchMusicIntId = other.mSearchMusicIntId;
        this.mSearchAlbumIntId = other.mSearchAlbumIntId;
        this.mSearchArtistIntId = other.mSearchArtistIntId;
        this.mSearchTitleIntId = other.mSearchTitleIntId;
        this.mSoundMusicInfoforSearch = other.mSoundMusicInfoforSearch;
    }

    /**
     * @return the music
     */
    public String getMusic()
    {
        return mMusic;
    }

    /**
     * @return the title
     */
    public String getTitle()
    {
        return mTitle;
    }

    /**
     * @return the album
     */
    public String getAlbum()
    {
        return mAlbum;
    }

    /**
     * @return the artist
     */
    public String getArtist()
    {
        return mArtist;
    }

    /**
     * @return the playlist
     */
    public String getPlaylist()
    {
        return mPlaylist;
    }

    /**
     * @return the attribute
     */
    public String getAttribute()
    {
        return mAttribute;
    }

    /**
     * @param attribute the attribute to set
     */
    public void setAttribute(String attribute)
    {
        this.mAttribute = attribute;
    }

    /**
     * @return the mAlbumId
     */
    public String getAlbumId()
    {
        return mAlbumId;
    }

    /**
     * @return the mArtistId
     */
    public String getArtistId()
    {
        return mArtistId;
    }

    /**
     * @return the mPlaylistId
     */
    public String getPlaylistId()
    {
        return mPlaylistId;
    }

    /**
     * @return the mMusicId
     */
    public String getMusicId()
    {
        return mMusicId;
    }

    /**
     * @return the mNumSongs
     */
    public int getNumSongs()
    {
        return mNumSongs;
    }

    /**
     * @return the mIdate
     */
    public long getIdate()
    {
        return mIdate;
    }

    /**
     * @param idate the idate to set
     */
    public void setIdate(long idate)
    {
        this.mIdate = idate;
    }

    /**
     * @param numSongs the numSongs to set
     */
    public void setNumSongs(int numSongs)
    {
        this.mNumSongs = numSongs;
    }

    /**
    * PLAY_BY_TITLE
    * PLAY_BY_ALBUM
    * PLAY_BY_ARTIST
    * PLAY_BY_PLAYLIST
    * PLAY_BY_OTHER
    *
    * @return MplayerPlayType
    */
    public MplayerPlayType getPlayType() {

        // The order sets precedence: title, then album, then artist, then playlist. Each needs
        // both its name and its id to be non-empty, so a title with an empty music id falls
        // through to the album check.
        if (isNotEmptyTwoWords(mTitle, mMusicId))
        {
            return MplayerPlayType.PLAY_BY_TITLE;
        }
        else if (isNotEmptyTwoWords(mAlbum, mAlbumId))
        {
            return MplayerPlayType.PLAY_BY_ALBUM;
        }
        else if (isNotEmptyTwoWords(mArtist, mArtistId))
        {
            return MplayerPlayType.PLAY_BY_ARTIST;
        }
        else if (isNotEmptyTwoWords(mPlaylist, mPlaylistId))
        {
            return MplayerPlayType.PLAY_BY_PLAYLIST;
        }
        else if (StringUtil.isNotEmpty(mMusic))
        {
            return MplayerPlayType.PLAY_BY_OTHER;
        }
        else
        {
            // Callers must handle null when no name and id pair and no music text is present.
            return null;
        }
    }

    /**
     * test of string and corresponding id are not empty.
     * @return true if both of them are not empty. false if one of them is null or empty
     */
    private boolean isNotEmptyTwoWords(String string, String id) {
        return StringUtil.isNotEmpty(string) && StringUtil.isNotEmpty(id);
    }

    /**
     * Copies the first non-empty of title, album, artist and playlist into music,
     * then clears title, album, artist and playlist.
     */
    public void setMusicbyOtherAttr()
    {
        // Same precedence as getPlayType, but ids are ignored. If all four are empty, mMusic keeps
        // its earlier value.
        if (StringUtil.isNotEmpty(mTitle))
        {
            mMusic = mTitle;
        }
        else if (StringUtil.isNotEmpty(mAlbum))
        {
            mMusic = mAlbum;
        }
        else if (StringUtil.isNotEmpty(mArtist))
        {
            mMusic = mArtist;
        }
        else if (StringUtil.isNotEmpty(mPlaylist))
        {
            mMusic = mPlaylist;
        }

        // These are cleared to "" rather than null, and the ids are left as they were. Afterwards
        // getPlayType can only return PLAY_BY_OTHER or null.
        mTitle = "";
        mAlbum = "";
        mArtist = "";
        mPlaylist = "";
    }

    public String getSearchTitleIntId()
    {
        return mSearchTitleIntId;
    }

    public String getSearchAlbumIntId()
    {
        return mSearchAlbumIntId;
    }

    public String getSearchArtistIntId()
    {
        return mSearchArtistIntId;
    }

    public String getSearchMusicIntId()
    {
        return mSearchMusicIntId;
    }

    /**
     * Sets the search ids of music, title, album and artist.
     */
    public void setSearchMusicInfo(String searchMusicIntId, String searchTitleIntId, String searchAlbumIntId,
            String searchArtistIntId) {
        this.mSearchMusicIntId = searchMusicIntId;
        this.mSearchTitleIntId = searchTitleIntId;
        this.mSearchAlbumIntId = searchAlbumIntId;
        this.mSearchArtistIntId = searchArtistIntId;
    }

    /**
     * @return the soundMusicInfoforSearch
     */
    public String getSoundMusicInfoforSearch()
    {
        return mSoundMusicInfoforSearch;
    }

    /**
     * @param soundMusicInfoforSearch the soundMusicInfoforSearch to set
     */
    public void setSoundMusicInfoforSearch(String soundMusicInfoforSearch)
    {
        this.mSoundMusicInfoforSearch = soundMusicInfoforSearch;
    }
}
