/*
 * Holds one track row's raw values. Null text becomes an empty string and null ids become "0", so
 * no getter returns null; MediaData relies on this when it lowercases album, artist and title.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2.data;

public class MediaDataPrimitive {

	private String mAlbum;
	private String mArtist;
	private String mTitle;
	private String mId;
	private String mAlbumId;
	private String mArtistId;
	/**
	 * Date-modified value parsed by MusicDataAccess; it is 0 when the value is missing or not
	 * numeric.
	 */
	private long   mIdate;
	private final String EMPTY_STR = "";
	private final String ZERO_STR  = "0";

    public MediaDataPrimitive(String album, String artist, String title, String id,String album_id, String artist_id,long idate) {
        mAlbum    = (null == album)     ? EMPTY_STR : album;
        mArtist   = (null == artist)    ? EMPTY_STR : artist;
        mTitle    = (null == title)     ? EMPTY_STR : title;
        mId       = (null == id)        ? ZERO_STR  : id;
		mAlbumId  = (null == album_id)  ? ZERO_STR  : album_id;
		mArtistId = (null == artist_id) ? ZERO_STR  : artist_id;

		mIdate    = idate;
    }
    public String getAlbum() {
		return mAlbum;
	}

	public String getArtist() {
		return mArtist;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getId() {
		return mId;
	}

	public String getAlbumId() {
		return mAlbumId;
	}

	public String getArtistId() {
		return mArtistId;
	}

	public long getIdate() {
		return mIdate;
	}


}
