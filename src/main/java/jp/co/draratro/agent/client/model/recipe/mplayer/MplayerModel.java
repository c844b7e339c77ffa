/*
 * Keeps the previous track's title on top of the base model; the value starts as an empty string,
 * so getPrevMusicTitle returns null only if null was stored.
 */
package jp.co.draratro.agent.client.model.recipe.mplayer;

import android.content.Context;

import jp.co.draratro.agent.client.model.BaseModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mplayer用のModel
 *
 */
public class MplayerModel extends BaseModel {
    private final Logger mLogger = LoggerFactory.getLogger(MplayerModel.class);
    private String mPrevMusicTitle = "";

    /**
     * constructor
     *
     * @param context {@link Context}
     */
    public MplayerModel(Context context) {
        super(context);
    }

    /**
     * 前の曲のタイトルを設定します。
     *
     * @param prevMusicTitle 前の曲のタイトル
     */
    public void setPrevMusicTitle(String prevMusicTitle) {
        this.mPrevMusicTitle = prevMusicTitle;
    }

    /**
     * 前の曲のタイトルを取得します。
     *
     * @return 曲タイトル
     */
    public String getPrevMusicTitle() {
        return mPrevMusicTitle;
    }
}
