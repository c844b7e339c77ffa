/*
 * Mutable result of a reverse invoke. The success flag is given at construction, and setters then
 * fill in the returned container list, target player package, version, requested player number and
 * track count. Int fields left unset stay 0, and reference fields left unset stay null.
 */
package com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r4;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.mplayer.api.a4.MplayerContainerItem;

import java.util.List;

public class MplayerReverseInvokerOutput implements Transportable {
    /** 正常終了フラグ(true: 正常終了、false: 異常終了) */
    private boolean mExecFlg;

    /** リバースインヴォークの結果 */
    private List<MplayerContainerItem> mContainerList;

    /** コマンドの送信先プレイヤーパッケージ(正常パターン) */
    private String mMusicPlayerPkgName;

    /** コマンドの送信種別(正常パターン) */
    private int mVersion;

    /** プレイヤーが要求したコマンドの返却値用種別 */
    private int mRequestPlayerNum;

    /** ウォークマンコマンドによるトラック抽出件数指定 */
    private int mNumTracks;

    /**
     * This constructor is private, so callers must pass the success flag through the public
     * constructor; here mExecFlg keeps its default of false.
     */
    private MplayerReverseInvokerOutput() {

    }

    public MplayerReverseInvokerOutput(boolean execFlg) {
        mExecFlg = execFlg;
    }

    public void setExecFlg(boolean execFlg) {
        this.mExecFlg = execFlg;
    }

    public boolean isExecFlg() {
        return mExecFlg;
    }

    public List<MplayerContainerItem> getMplayerReverseInvokerContainerList() {
        return mContainerList;
    }

    public void setMplayerReverseInvokerContainerList(List<MplayerContainerItem> reverseInvokerList) {
        mContainerList = reverseInvokerList;
    }

    public String getMusicPlayerPkgName() {
        return mMusicPlayerPkgName;
    }

    public void setMusicPlayerPkgName(String musicPlayerPkgName) {
        // A null name is ignored and any earlier value is kept. A longer name is cut to its first
        // 80 characters: a 100-character name keeps characters 0 to 79, while a 30-character name
        // is stored whole.
        if (musicPlayerPkgName != null) {
            this.mMusicPlayerPkgName = musicPlayerPkgName.substring(0, Math.min(musicPlayerPkgName.length(), 80));
        }
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        this.mVersion = version;
    }


    public int getRequestPlayerNum() {
        return mRequestPlayerNum;
    }

    public void setRequestPlayerNum(int requestPlayerNum) {
        this.mRequestPlayerNum = requestPlayerNum;
    }


    public void setNumTracks(int numTracks) {
        mNumTracks = numTracks;
    }

    public int getNumTracks() {
        return mNumTracks;
    }
}
