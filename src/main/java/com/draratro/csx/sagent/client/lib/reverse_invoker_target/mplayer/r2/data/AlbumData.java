/*
 * Holds one album row and, at construction, derives lowercase normalized search forms of its name
 * and artist. It also builds two compound strings, album-by-artist and artist-then-album, which
 * scoreMatchConpundAlbum compares a query against, storing the result through ScoreData's score.
 * Both album and artist must be non-null. The sound id is filled in only by its setter.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.data;

import com.draratro.csx.sagent.common.util.common.StringConverter;
import com.draratro.csx.sagent.common.util.common.StringUtil;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlbumData extends ScoreData {
    private String mAlbum;
    private String mArtist;
    private String mId;

    private String mSearchAlbum;
    private String mSearchArtist;
    private String mRomanmojiSearchAlbum;

    private String mSearchAlbumArtist;
    private String mSearchArtistAlbum;
    private String mSearchAlbumSoundId;

    public AlbumData(String id, String artist, String album, Locale locale) {
        super();
        mAlbum  = album;
        mArtist = artist;
        mId     = id;

        Pattern delimiter_pattern = Pattern.compile(TRUNC_REGEX);
        Matcher matcher = null;

        // Search album
        mSearchAlbum = album.toLowerCase(locale);
        // vol. is expanded before punctuation is replaced. In the other order the period would
        // already be blanked and vol. would no longer match.
        mSearchAlbum = mSearchAlbum.replaceAll(VOL_REP_TARGET, VOL_REP_RESULT);
        mSearchAlbum = mSearchAlbum.replaceAll(TITLE_REP_TARGET, TITLE_REP_RESULT);
        mSearchAlbum = StringConverter.latin2ascii(mSearchAlbum);

        // TITLE_REP_TARGET has already turned opening brackets into spaces, so the cut usually
        // lands at the closing one. The regex steps turn 'best [deluxe]' into 'best deluxe'.
        matcher = delimiter_pattern.matcher(mSearchAlbum);
        if (matcher.find()) {
            mSearchAlbum = matcher.group(1);
        }
        mSearchAlbum = mSearchAlbum.replaceAll(MULTI_SPACE, STR_SPACE).trim();

        // Search artist
        mSearchArtist = artist.toLowerCase(locale);
        // Period-like characters are removed rather than turned into spaces, so 'r.e.m.' becomes
        // 'rem'.
        mSearchArtist = mSearchArtist.replaceAll(PERIOD_REP_TARGET, PERIOD_REP_RESULT);
        mSearchArtist = StringConverter.latin2ascii(mSearchArtist);

        matcher = delimiter_pattern.matcher(mSearchArtist);
        if (matcher.find()) {
            mSearchArtist = matcher.group(1);
        }
        mSearchArtist = mSearchArtist.replaceAll(MULTI_SPACE, STR_SPACE).trim();

        // Search album artist
        String search_album = album.toLowerCase(locale);
        search_album = search_album.replaceAll(VOL_REP_TARGET, VOL_REP_RESULT);
        // This copy uses NOT_TITLE_REP_TARGET, which keeps opening brackets, so truncation drops
        // the bracketed part. Here 'best [deluxe]' yields 'best', while mSearchAlbum keeps 'best
        // deluxe'.
        search_album = search_album.replaceAll(NOT_TITLE_REP_TARGET, NOT_TITLE_REP_RESULT);
        search_album = StringConverter.latin2ascii(search_album);

        matcher = delimiter_pattern.matcher(search_album);
        if (matcher.find()) {
            search_album = matcher.group(1);
        }
        search_album = search_album.replaceAll(MULTI_SPACE, STR_SPACE).trim();

        mSearchAlbumArtist = search_album + STR_BY_SPACE + mSearchArtist;
        mSearchArtistAlbum = mSearchArtist + STR_SPACE + search_album;

         // The romanized form is derived from the already normalized album.
         mRomanmojiSearchAlbum = StringConverter.kana2roman(mSearchAlbum);
    }

    public String getAlbum() {
        return mAlbum;
    }

    public String getArtist() {
        return mArtist;
    }

    public String getId() {
        return mId;
    }

    public String getSearchAlbum() {
        return mSearchAlbum;
    }

    public String getSearchArtist() {
        return mSearchArtist;
    }

    public String getRomanmojiSearchAlbum() {
        return mRomanmojiSearchAlbum;
    }

    /**
     * Scores the query against both compound orders and against the artist alone. When the artist
     * alone matches strictly better, the score is 0, so the query is taken as naming the artist
     * rather than this album. Ties keep the compound score.
     */
    public void scoreMatchConpundAlbum(String search_string) {
        float album_artist = StringUtil.scoreSimilar(search_string, mSearchAlbumArtist);
        float artist_album = StringUtil.scoreSimilar(search_string, mSearchArtistAlbum);
        float artist       = StringUtil.scoreSimilar(search_string, mSearchArtist);
        float album        = Math.max(album_artist,artist_album);

        if (artist > album) {
            setScore(0f);
        }
        else {
            setScore(album);
        }
    }

    public String getSearchAlbumSoundId() {
        return mSearchAlbumSoundId;
    }
    public void setSearchAlbumSoundId(String soundId) {
        mSearchAlbumSoundId = soundId;
    }


}
