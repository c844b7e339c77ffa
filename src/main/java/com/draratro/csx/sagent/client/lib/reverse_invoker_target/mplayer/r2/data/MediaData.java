/*
 * Wraps one track's raw fields and can derive lowercase normalized search forms of its album,
 * artist and title, plus four title-and-other compounds. The scoreMatch methods compare a query
 * against these forms and store the result in ScoreData's score. The search fields stay null until
 * createSearchStrings runs, either through the constructor flag or a later call, so scoring must
 * come after it. The sound ids are set only by their setters.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.data;

import com.draratro.csx.sagent.common.util.common.StringConverter;
import com.draratro.csx.sagent.common.util.common.StringUtil;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaData extends ScoreData {

	private MediaDataPrimitive mMediaDataPrimitive;

	private String mSearchAlbum;
	private String mSearchArtist;
	private String mSearchTitle;
	private String mRomanmojiSearchTitle;
	private String mRomanmojiSearchArtist;
	/**
	 * True when the normalized title is one to three printable ASCII characters.
	 */
	private boolean mAscii3Title;
	private String mSearchTitleArtist;
	private String mSearchArtistTitle;
	private String mSearchTitleAlbum;
	private String mSearchAlbumTitle;
	private String mSearchTitleSoundId;
	private String mSearchArtistSoundId;

	/**
	 * romanmoji decides whether kana-to-roman forms are built. craet_search_strings decides
	 * whether createSearchStrings runs now.
	 */
	public MediaData(MediaDataPrimitive mediaDataPrimitive,Locale locale,boolean romanmoji,boolean craet_search_strings) {
        super();
		mMediaDataPrimitive = mediaDataPrimitive;
		if (craet_search_strings){
		    createSearchStrings(locale,romanmoji);
		}
	}

	public String getAlbum() {
		return mMediaDataPrimitive.getAlbum();
	}

	public String getArtist() {
		return mMediaDataPrimitive.getArtist();
	}

	public String getTitle() {
		return mMediaDataPrimitive.getTitle();
	}

	public String getId() {
		return mMediaDataPrimitive.getId();
	}

	public String getAlbumId() {
		return mMediaDataPrimitive.getAlbumId();
	}

	public String getArtistId() {
		return mMediaDataPrimitive.getArtistId();
	}

	public long getIdate() {
		return mMediaDataPrimitive.getIdate();
	}

	public String getSearchAlbum() {
		return mSearchAlbum;
	}

	public String getSearchArtist() {
		return mSearchArtist;
	}

    public String getSearchTitle() {
        return mSearchTitle;
    }

	public String getRomanmojiSearchTitle() {
		return mRomanmojiSearchTitle;
	}

	public String getRomanmojiSearchArtist() {
		return mRomanmojiSearchArtist;
	}

	public boolean isAscii3Title() {
		return mAscii3Title;
	}

	/**
	 * Scores against the normalized title alone.
	 */
	public void scoreMatchTitleMusic(String search_string) {

		float title       = StringUtil.scoreSimilar(search_string, mSearchTitle);

		setScore(title);
	}

	/**
	 * The better of the artist-only and album-only scores is compared with the best of the four
	 * title compounds. If the compounds score strictly lower, the track gets 0, so a query that
	 * matches an artist or album better than any title pairing does not rank this track. Ties keep
	 * the compound score.
	 */
	public void scoreMatchConpundMusic(String search_string) {
		float artist_album = StringUtil.scoreSimilar(search_string, mSearchArtist);
		float album_artist = StringUtil.scoreSimilar(search_string, mSearchAlbum);
		float albumartist = Math.max(album_artist,artist_album);

		float title_artist = StringUtil.scoreSimilar(search_string, mSearchTitleArtist);
		float artist_title = StringUtil.scoreSimilar(search_string, mSearchArtistTitle);
		float title_album  = StringUtil.scoreSimilar(search_string, mSearchTitleAlbum);
		float album_title  = StringUtil.scoreSimilar(search_string, mSearchAlbumTitle);
		float titlenartist1 = Math.max(title_artist,artist_title);
		float titlenartist2 = Math.max(title_album,album_title);
		float titlenartist  = Math.max(titlenartist1,titlenartist2);

		if (titlenartist < albumartist) {
			setScore(0f);
		}
		else {
			setScore(titlenartist);
		}
	}

    public String getSearchTitleSoundId() {
        return mSearchTitleSoundId;
	}

	public void setSearchTitleSoundId(String searchTitleSoundId) {
		mSearchTitleSoundId = searchTitleSoundId;
	}

    public String getSearchArtistSoundId() {
        return mSearchArtistSoundId;
	}

	public void setSearchArtistSoundId(String searchArtistSoundId) {
		mSearchArtistSoundId = searchArtistSoundId;
	}

	/**
	 * Overwrites every search field from the primitive's values, which are never null. Album and
	 * artist use NOT_TITLE_REP_TARGET while the title uses TITLE_REP_TARGET. So the regex steps
	 * cut an album 'best (deluxe)' to 'best', but turn a title 'song (live)' into 'song live',
	 * because the title's opening bracket is blanked before truncation.
	 */
	public void createSearchStrings(Locale locale,boolean romanmoji) {
		String search_title = "";

		Pattern delimiter_pattern = Pattern.compile(TRUNC_REGEX);
		Matcher matcher = null;

		// Search album
		mSearchAlbum = mMediaDataPrimitive.getAlbum().toLowerCase(locale);
		// vol. is expanded first, because the punctuation replacement would otherwise blank its
		// period.
		mSearchAlbum = mSearchAlbum.replaceAll(VOL_REP_TARGET, VOL_REP_RESULT);
		mSearchAlbum = mSearchAlbum.replaceAll(NOT_TITLE_REP_TARGET, NOT_TITLE_REP_RESULT);
		mSearchAlbum = StringConverter.latin2ascii(mSearchAlbum);

		matcher = delimiter_pattern.matcher(mSearchAlbum);
		if (matcher.find()) {
			mSearchAlbum = matcher.group(1);
		}
		mSearchAlbum = mSearchAlbum.replaceAll(MULTI_SPACE, STR_SPACE).trim();

		// Search artist
		mSearchArtist = mMediaDataPrimitive.getArtist().toLowerCase(locale);
		mSearchArtist = mSearchArtist.replaceAll(NOT_TITLE_REP_TARGET, NOT_TITLE_REP_RESULT);
		mSearchArtist = StringConverter.latin2ascii(mSearchArtist);
		matcher = delimiter_pattern.matcher(mSearchArtist);
		if (matcher.find()) {
			mSearchArtist = matcher.group(1);
		}
		mSearchArtist = mSearchArtist.replaceAll(MULTI_SPACE, STR_SPACE).trim();

		// Search Title
		search_title = mMediaDataPrimitive.getTitle().toLowerCase(locale);
		search_title = search_title.replaceAll(VOL_REP_TARGET, VOL_REP_RESULT);
		search_title = search_title.replaceAll(TITLE_REP_TARGET,TITLE_REP_RESULT);
		search_title = StringConverter.latin2ascii(search_title);

		matcher = delimiter_pattern.matcher(search_title);
		if (matcher.find()) {
			search_title = matcher.group(1);
		}
		search_title  = search_title.replaceAll(MULTI_SPACE, STR_SPACE).trim();
		mSearchTitle = search_title;
		// The + in MATCH_ASCII needs at least one character, so an empty title gives false. For
		// example, 'abc' gives true and 'abcd' gives false.
		if (mSearchTitle.matches(MATCH_ASCII) && (mSearchTitle.length() <= 3) ) {
			mAscii3Title = true;
		}
		else {
			mAscii3Title = false;
		}

		// The compounds reuse the truncated forms. Only the title-artist compound is joined with '
		// by '.
		mSearchTitleArtist = search_title + STR_BY_SPACE + mSearchArtist;
		mSearchArtistTitle = mSearchArtist + STR_SPACE + search_title ;
		mSearchTitleAlbum  = search_title + STR_SPACE + mSearchAlbum;
		mSearchAlbumTitle  = mSearchAlbum + STR_SPACE + search_title;

		// When romanmoji is false these two fields keep their previous value, which is null on a
		// fresh object.
		if (romanmoji) {
			mRomanmojiSearchTitle  = StringConverter.kana2roman(mSearchTitle);
			mRomanmojiSearchArtist = StringConverter.kana2roman(mSearchArtist);
		}
		return;
	}

}
