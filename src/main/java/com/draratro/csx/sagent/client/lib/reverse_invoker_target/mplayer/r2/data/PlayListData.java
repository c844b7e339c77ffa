/*
 * Holds one playlist, a lowercase search name with period-like characters removed, and that search
 * name with PLAYLIST_STR appended. This lets both 'road trip playlist' and plain 'road trip'
 * match. The score is the better of the two comparisons.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.data;

import com.draratro.csx.sagent.common.util.common.StringUtil;

import java.util.Locale;

public class PlayListData extends ScoreData {

	private String mID;
	private String mName;
	private String mSearchName;
	private String mSearchAltName;

	/**
	 * name must not be null. MusicDataAccess passes only non-empty names.
	 */
	public PlayListData(String id, String name, Locale locale) {
    super();
		mID         = id;
		mName       = name;
		mSearchName = name.toLowerCase(locale);
		mSearchName = mSearchName.replaceAll(PERIOD_REP_TARGET, PERIOD_REP_RESULT);
		mSearchAltName = mSearchName + PLAYLIST_STR;
	}

	public String getID() {
		return mID;
	}

	public String getName() {
		return mName;
	}

	public String getSearchName() {
		return mSearchName;
	}

	public void scoreMatchConpundPlayList(String search_string) {
		float one  = StringUtil.scoreSimilar(search_string,mSearchAltName);
		float two  = StringUtil.scoreSimilar(search_string,mSearchName);
		float onetwo = Math.max(one,two);

		setScore(onetwo);


	}
}
