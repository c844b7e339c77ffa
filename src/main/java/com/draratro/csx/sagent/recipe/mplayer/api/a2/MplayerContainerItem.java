/*
 * Holds one music entry as strings (file name, title, album, artist and playlist names, their IDs
 * and an attribute), plus a song count, a date value and search-side fields. An item comes from
 * the empty constructor, from a ten-element string array, or from a copy of another item that
 * leaves the search fields behind. getPlayType checks name and ID pairs in a fixed priority order
 * to pick how the entry is played. setMusicbyOtherAttr folds the first non-empty name into the
 * music field, so a later getPlayType can only report PLAY_BY_OTHER.
 */
package com.draratro.csx.sagent.recipe.mplayer.api.a2;

import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.common.util.common.Transportable;

import java.io.Serializable;

/**
 * 音楽情報を保持するクラス
 */
public final class MplayerContainerItem implements Serializable, Transportable {

    /**
     * Per-instance value used to reset the string fields; its initializer runs before any
     * constructor body, so every constructor can use it.
     */
    final String EMPTY_STR = "";
    /** 音楽ファイル名 */
    private String mMusic;
    /** タイトル名 */
    private String mTitle;
    /** アルバム名 */
    private String mAlbum;
    /** アーティスト名 */
    private String mArtist;
    /** プレイリスト名 */
    private String mPlaylist;
    /** 属性情報 */
    private String mAttribute;
    /** アルバムid */
    private String mAlbumId;
    /** アーティストid */
    private String mArtistId;
    /** プレイリストid */
    private String mPlaylistId;
    /** 音楽ファイルid */
    private String mMusicId;
    /** PlayListの曲数 */
    private int mNumSongs;
    /** 追加・変更日 */
    private long mIdate;
    /** 検索用の音楽ID */
    private String mSearchMusicIntId;
    /** 検索用のタイトルID */
    private String mSearchTitleIntId;
    /** 検索用のアルバムID */
    private String mSearchAlbumIntId;
    /** 検索用のアーティストID */
    private String mSearchArtistIntId;
    /** 検索用の音楽情報 */
    private String mSoundMusicInfoforSearch;

    /**
     * 全項目を空で生成する。
     */
    public MplayerContainerItem() {
        // mNumSongs keeps its default 0, and the search fields and search info stay null.
        mMusic = EMPTY_STR;
        mTitle = EMPTY_STR;
        mAlbum = EMPTY_STR;
        mArtist = EMPTY_STR;
        mPlaylist = EMPTY_STR;
        mAttribute = EMPTY_STR;
        mAlbumId = EMPTY_STR;
        mArtistId = EMPTY_STR;
        mPlaylistId = EMPTY_STR;
        mMusicId = EMPTY_STR;
        mIdate = 0l;
    }

    /**
     * 別のContainerItemの値をコピーする。検索用の項目はコピーしない。
     * 
     * @param src コピー元のContainerItem
     */
    public MplayerContainerItem(MplayerContainerItem src) {
        // Copies the string references and the two numbers only. The four search IDs and
        // mSoundMusicInfoforSearch stay null in the new item, and a null src throws
        // NullPointerException on the first read.
        this.mMusic = src.mMusic;
        this.mTitle = src.mTitle;
        this.mAlbum = src.mAlbum;
        this.mArtist = src.mArtist;
        this.mPlaylist = src.mPlaylist;
        this.mAttribute = src.mAttribute;
        this.mAlbumId = src.mAlbumId;
        this.mArtistId = src.mArtistId;
        this.mPlaylistId = src.mPlaylistId;
        this.mMusicId = src.mMusicId;
        this.mNumSongs = src.mNumSongs;
        this.mIdate = src.mIdate;
    }

    /**
     * 音楽プレイヤー情報保持クラスの生成子。要素数が10でないときは全項目を空にする。
     * 
     * @param splitLineAtComma splitした音楽情報
     */
    public MplayerContainerItem(String[] splitLineAtComma) {
        // Fields map by position: 0 music, 1 title, 2 album, 3 artist, 4 playlist, 5 attribute, 6
        // album ID, 7 artist ID, 8 playlist ID, 9 music ID. A null array throws
        // NullPointerException here, and mNumSongs stays 0 in both branches.
        if ( splitLineAtComma.length == 10 ) {
            mMusic = splitLineAtComma[0];
            mTitle = splitLineAtComma[1];
            mAlbum = splitLineAtComma[2];
            mArtist = splitLineAtComma[3];
            mPlaylist = splitLineAtComma[4];
            mAttribute = splitLineAtComma[5];
            mAlbumId = splitLineAtComma[6];
            mArtistId = splitLineAtComma[7];
            mPlaylistId = splitLineAtComma[8];
            mMusicId = splitLineAtComma[9];
            mIdate = 0l;
        } else {
            // Any length other than exactly 10, such as 9 or 11 elements, discards the whole array
            // and leaves every string field empty.
            mMusic = EMPTY_STR;
            mTitle = EMPTY_STR;
            mAlbum = EMPTY_STR;
            mArtist = EMPTY_STR;
            mPlaylist = EMPTY_STR;
            mAttribute = EMPTY_STR;
            mAlbumId = EMPTY_STR;
            mArtistId = EMPTY_STR;
            mPlaylistId = EMPTY_STR;
            mMusicId = EMPTY_STR;
            mIdate = 0l;
        }
    }

    /**
     * mMusicのゲッタ
     * 
     * @return 音楽プレイヤーの情報を返す
     */
    public String getMusic() {
        return mMusic;
    }

    /**
     * mTitleのゲッタ
     * 
     * @return 音楽プレイヤーの情報を返す
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * mAlbumのゲッタ
     * 
     * @return 音楽プレイヤーの情報を返す
     */
    public String getAlbum() {
        return mAlbum;
    }

    /**
     * mArtistのゲッタ
     * 
     * @return 音楽プレイヤーの情報を返す
     */
    public String getArtist() {
        return mArtist;
    }

    /**
     * mPlaylistのゲッタ
     * 
     * @return 音楽プレイヤーの情報を返す
     */
    public String getPlaylist() {
        return mPlaylist;
    }

    /**
     * mAttributeのゲッタ
     * 
     * @return 属性情報を返す
     */
    public String getAttribute() {
        return mAttribute;
    }

    /**
     * mAttributeのセッタ
     * 
     * @param attribute 属性情報
     */
    public void setAttribute( String attribute ) {
        mAttribute = attribute;
    }

    /**
     * mAlbumIdのゲッタ
     * 
     * @return 音楽プレイヤーの情報を返す
     */
    public String getAlbumId() {
        return mAlbumId;
    }

    /**
     * mArtistIdのゲッタ
     * 
     * @return 音楽プレイヤーの情報を返す
     */
    public String getArtistId() {
        return mArtistId;
    }

    /**
     * mPlaylistIdのゲッタ
     * 
     * @return プレイリストIdを返す
     */
    public String getPlaylistId() {
        return mPlaylistId;
    }

    /**
     * mMusicIdのゲッタ
     * 
     * @return musicIdを返す
     */
    public String getMusicId() {
        return mMusicId;
    }

    /**
     * mNumSongsのゲッタ
     * 
     * @return PlayListの曲数を返す
     */
    public int getNumSongs() {
        return mNumSongs;
    }

    /**
     * mIdateのゲッタ
     * 
     * @return 追加・変更日を返す
     */
    public long getIdate() {
        return mIdate;
    }

    /**
     * mIdateのセッタ
     * 
     * @param idate 追加・変更日
     */
    public void setIdate( final long idate ) {
        mIdate = idate;
    }

    /**
     * mNumSongsのセッタ
     * 
     * @param numSongs PlayListの曲数
     */
    public void setNumSongs( final int numSongs ) {
        mNumSongs = numSongs;
    }

    /**
     * 音楽再生に必要な情報の有無を確認して、 MplayerPlayTypeを返す。
     * 
     * @return 該当するMplayerPlayType。どれにも該当しないときnull
     */
    public MplayerPlayType getPlayType() {
        // The first complete pair wins: title with music ID, then album with album ID, then artist
        // with artist ID, then playlist with playlist ID. For example, title "A" with an empty
        // music ID and album "B" with album ID "7" gives PLAY_BY_ALBUM, because the title pair
        // fails on its ID.
        if ( this.isNotEmptyTwoWords(this.mTitle, this.mMusicId) ) {
            return MplayerPlayType.PLAY_BY_TITLE;
        } else if ( this.isNotEmptyTwoWords(this.mAlbum, this.mAlbumId) ) {
            return MplayerPlayType.PLAY_BY_ALBUM;
        } else if ( this.isNotEmptyTwoWords(this.mArtist, this.mArtistId) ) {
            return MplayerPlayType.PLAY_BY_ARTIST;
        } else if ( this.isNotEmptyTwoWords(this.mPlaylist, this.mPlaylistId) ) {
            return MplayerPlayType.PLAY_BY_PLAYLIST;
        } else {
            // This is reached only when no name-ID pair is complete, and a non-empty music field
            // alone is then enough for PLAY_BY_OTHER.
            if ( StringUtil.isNotEmpty(this.mMusic) ) {
                return MplayerPlayType.PLAY_BY_OTHER;
            }
        }
        // Callers must handle null, which comes back when no pair is complete and the music field
        // is empty.
        return null;
    }

    /**
     * 引数の二つの文字列がどちらも空文字列でないか確認する。
     * 
     * @param stringItem1 文字列1
     * @param stringItem2 文字列2
     * @return 引数の文字列が両方とも非空文字列のときtrue。そうでないときfalse
     */
    private boolean isNotEmptyTwoWords(String stringItem1, String stringItem2) {
        // Both strings must pass StringUtil.isNotEmpty, and the second is not checked when the
        // first fails.
        return StringUtil.isNotEmpty(stringItem1) && StringUtil.isNotEmpty(stringItem2);
    }

    /**
     * タイトル・アルバム・アーティスト・プレイリストの順で最初の非空の値をmMusicに移し、それらの項目を空にする。
     */
    public void setMusicbyOtherAttr() {
        // The chain stops at the first non-empty name; if all four are empty, mMusic keeps its
        // current value.
        if ( StringUtil.isNotEmpty(mTitle) ) {
            this.mMusic = this.mTitle;
        } else if ( StringUtil.isNotEmpty(mAlbum) ) {
            this.mMusic = this.mAlbum;
        } else if ( StringUtil.isNotEmpty(mArtist) ) {
            this.mMusic = this.mArtist;
        } else if ( StringUtil.isNotEmpty(mPlaylist) ) {
            this.mMusic = this.mPlaylist;
        }
        // The four names are cleared whichever branch ran, so getPlayType can no longer match any
        // name-ID pair and falls back to the music field. Example: an empty title and album "X"
        // give mMusic "X", with title, album, artist and playlist all empty.
        this.mTitle = this.EMPTY_STR;
        this.mAlbum = this.EMPTY_STR;
        this.mArtist = this.EMPTY_STR;
        this.mPlaylist = this.EMPTY_STR;
    }

    /**
     * No constructor fills the four search IDs. They are set together only through
     * setSearchMusicInfo, so these getters return null until it is called.
     */
    public String getSearchTitleIntId() {
        return mSearchTitleIntId;
    }

    public String getSearchAlbumIntId() {
        return mSearchAlbumIntId;
    }

    public String getSearchArtistIntId() {
        return mSearchArtistIntId;
    }

    public String getSearchMusicIntId() {
        return mSearchMusicIntId;
    }

    public void setSearchMusicInfo( String searchMusicIntId, String searchTitleIntId, String searchAlbumIntId, String searchArtistIntId ) {

        mSearchMusicIntId = searchMusicIntId;
        mSearchTitleIntId = searchTitleIntId;
        mSearchAlbumIntId = searchAlbumIntId;
        mSearchArtistIntId = searchArtistIntId;
    }

    /**
     * 検索用の音楽情報を返す。
     * 
     * @return 検索用の音楽情報
     */
    public String getSoundMusicInfoforSearch() {
        return mSoundMusicInfoforSearch;
    }

    /**
     * 検索用の音楽情報を設定する。
     * 
     * @param soundMusicInfoforSearch 検索用の音楽情報
     */
    public void setSoundMusicInfoforSearch( String soundMusicInfoforSearch ) {
        mSoundMusicInfoforSearch = soundMusicInfoforSearch;
    }
}
