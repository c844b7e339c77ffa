/*
 * Base for the scored data types. It holds one float score, 0 until setScore is called, and the
 * regex constants their constructors use to normalize names before similarity scoring.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.data;

public class ScoreData {

	/**
	 * A whole string of printable ASCII, from space to tilde, at least one character long.
	 */
	protected static final String MATCH_ASCII         = "^[\\u0020-\\u007E]+$";
	protected static final String TITLE_REP_TARGET    = "[\\.\\,\uFF08\u300C\u300E\u300A\uFF1C\uFF0F\uFF06\uFF3B\uFF65\u30FB\uFF01\u3000\u301C\\&\\'\\!\\(\\<\\[\\/;:]";
	protected static final String TITLE_REP_RESULT    = " ";
	protected static final String NOT_TITLE_REP_TARGET    = "[\\.\\,\uFF65\u30FB\uFF01\u3000\u301C\\&\\'\\!\\/;:]";
	protected static final String NOT_TITLE_REP_RESULT    = " ";
	/**
	 * Matches are replaced with an empty string, so these characters are deleted rather than
	 * turned into spaces.
	 */
	protected static final String PERIOD_REP_TARGET   = "[\\.\\,\uFF65\u30FB]";
	protected static final String PERIOD_REP_RESULT   = "";
	/**
	 * Matches the literal 'vol.'. The period is escaped so that it does not match any character.
	 */
	protected static final String VOL_REP_TARGET      = "vol\\.";
	protected static final String VOL_REP_RESULT      = "volume";
	protected static final String PLAYLIST_STR        = " playlist";
	protected static final String STR_BY_SPACE        = " by ";
	/**
	 * The lazy group keeps the shortest non-empty prefix before the first delimiter character, and
	 * everything from that delimiter on is dropped. A delimiter at index 0 cannot be the cut
	 * point, because the group needs at least one character.
	 */
	protected static final String TRUNC_REGEX         = "(.+?)[\\(\\<\\[\\)\\>\\]\\/;:\uFF09\uFF1E\u300D\u300F\u300B\uFF3D\uFF0F\uFF08\u300C\u300E\u300A\uFF1C\uFF3B\uFF65\u30FB].*";
	protected static final String MULTI_SPACE         = " +";
	protected static final String STR_SPACE           = " ";

	private float mScore;
	public ScoreData() {
	    mScore = 0f;
	}

	public float getScore() {
		return mScore;
	}
	public void setScore(float score) {
		mScore = score;
	}

}
