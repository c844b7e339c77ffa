/*
 * Carries MusicInfo's title, artist, album and extension through a Parcel as four strings. The
 * MusicInfo constructor copies them out of a MusicInfo, and getMusicInfo builds a new MusicInfo
 * from them. writeToParcel and readFromParcel use the same field order, and they must change
 * together.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.util.mplayer.MusicInfo;

public final class MusicInfoParcelable implements Parcelable {

    private MusicInfoParcelable(final Parcel source) {
        readFromParcel(source);
    }

    /**
     * Each getter is read once here, so later changes to musicInfo are not reflected in this copy.
     * A null musicInfo throws NullPointerException.
     */
    public MusicInfoParcelable(final MusicInfo musicInfo) {
        super();
        mTitleText = musicInfo.getTitle();
        mArtistText = musicInfo.getArtist();
        mAlbumText = musicInfo.getAlbum();
        mExtention = musicInfo.getExtension();
    }

    public MusicInfoParcelable(final String aTitleText, final String anArtistText, final String aAlbumText, final String aExtention) {
        super();
        mTitleText = aTitleText;
        mArtistText = anArtistText;
        mAlbumText = aAlbumText;
        mExtention = aExtention;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; swapping two reads silently
     * exchanges their values.
     */
    private void readFromParcel(final Parcel source) {
        mTitleText = source.readString();
        mArtistText = source.readString();
        mAlbumText = source.readString();
        mExtention = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mTitleText);
        dest.writeString(mArtistText);
        dest.writeString(mAlbumText);
        dest.writeString(mExtention);
    }

    /**
     * Returns a new MusicInfo on each call rather than a stored instance.
     */
    public MusicInfo getMusicInfo() {
        return new MusicInfo(mTitleText, mArtistText, mAlbumText, mExtention);
    }

    public static final Creator<MusicInfoParcelable> CREATOR = new Creator<MusicInfoParcelable>() {
        @Override
        public MusicInfoParcelable createFromParcel(final Parcel source) {
            return new MusicInfoParcelable(source);
        }

        @Override
        public MusicInfoParcelable[] newArray(final int size) {
            return new MusicInfoParcelable[size];
        }
    };

    /**
     * Every constructor overwrites these defaults. After unparceling, each field holds whatever
     * readString returned, including null when a null string was written.
     */
    private String mTitleText = "";
    private String mArtistText = "";
    private String mAlbumText = "";
    private String mExtention = "";
}
