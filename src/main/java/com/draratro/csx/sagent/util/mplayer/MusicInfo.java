/*
 * Carries the title, artist, album and file-extension text of one music item as a ValueObject that
 * is also Transportable. The values are set once through the constructor and read back through
 * getters. There are no setters, so changing a value means building a new instance.
 */
package com.draratro.csx.sagent.util.mplayer;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.fw.common.ValueObject;

public class MusicInfo extends ValueObject implements Transportable {

    /**
     * タイトルテキスト
     */
    private String mTitleText = "";

    /**
     * 歌手名テキスト
     */
    private String mArtistText = "";

    /**
     * アルバムテキスト
     */
    private String mAlbumText = "";

    /**
     * 音楽の拡張子テキスト
     */
    private String mExtention = "";

    /**
     * コンストラクタ
     */
    public MusicInfo(String titleText,
            String artistText,
            String albumText,
            String extention) {
        // Arguments are stored as given, so the empty-string field defaults hold only until here;
        // passing null makes the matching getter return null.
        this.mTitleText = titleText;
        this.mArtistText = artistText;
        this.mAlbumText = albumText;
        this.mExtention = extention;
    }

    /**
     * タイトルを取得します
     *
     * @return タイトル
     */
    public String getTitle() {
        return this.mTitleText;
    }

    /**
     * アーティスト名を取得します
     *
     * @return 歌手名
     */
    public String getArtist() {
        return this.mArtistText;
    }

    /**
     * アルバム名を取得します
     *
     * @return アルバム
     */
    public String getAlbum() {
        return this.mAlbumText;
    }

    /**
     * 音楽の拡張子を取得します
     *
     * @return 拡張子
     */
    public String getExtension() {
        return this.mExtention;
    }
}
