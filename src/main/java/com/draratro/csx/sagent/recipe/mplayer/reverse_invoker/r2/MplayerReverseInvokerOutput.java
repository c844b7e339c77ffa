package com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.mplayer.api.a2.MplayerContainerItem;

import java.util.List;

/**
 * This Class encapsulate a data that is output value of reverse-invoke.
 */
public class MplayerReverseInvokerOutput implements Transportable {

    /** Result of reverse-invoke. */
    private boolean mExecFlg;

    /** List of MplayerContainerItem */
    private List<MplayerContainerItem> mContainerList;

    /** MusicPlayer package. */
    private String mMusicPlayerPkgName;

    /** MPlayer version value. */
    private int mVersion;

    /** Number of request player. */
    private int mRequestPlayerNum;

    /** Number of tracks below a container item. */
    private int mNumTracks;

    /**
     * Constructor.
     */
    private MplayerReverseInvokerOutput() {
    }

    /**
     * Constructor.
     * 
     * @param flg
     *            Set value to {@link #mExecFlg}.
     */
    public MplayerReverseInvokerOutput(boolean flg) {
        // Only mExecFlg is set. mContainerList stays null and the int fields stay 0 until their
        // setters run.
        this.mExecFlg = flg;
    }

    /**
     * Set result of reverse-invoke.
     * 
     * @param flg
     *            Set value to {@link #mExecFlg}.
     */
    public void setExecFlg(boolean flg) {
        this.mExecFlg = flg;
    }

    /**
     * @return {@link #mExecFlg}
     */
    public boolean isExecFlg() {
        return this.mExecFlg;
    }

    /**
     * @return {@link #mContainerList}
     */
    public List<MplayerContainerItem> getMplayerReverseInvokerContainerList() {
        // Null if the setter was never called. This is the caller's list, not a copy.
        return this.mContainerList;
    }

    /**
     * Set data to {@link #mContainerList}.
     * 
     * @param mplayerContainerItemList
     *            Set value to {@link #mContainerList}.
     */
    public void setMplayerReverseInvokerContainerList(List<MplayerContainerItem> mplayerContainerItemList) {
        // Stores the reference, so later changes to the passed list show through the getter.
        this.mContainerList = mplayerContainerItemList;
    }

    /**
     * @return {@link #mMusicPlayerPkgName}
     */
    public String getMusicPlayerPkgName() {
        return this.mMusicPlayerPkgName;
    }

    /**
     * Set data to {@link #mMusicPlayerPkgName}, keeping at most the first 80 characters.
     * A null value leaves the current value unchanged.
     */
    public void setMusicPlayerPkgName(String pkgName) {
        // The null check avoids a NullPointerException from length(), and it means null cannot
        // clear a name already set.
        if (pkgName != null) {
            // Math.min keeps the end index within bounds: 100 characters keep the first 80, and 12
            // characters are kept whole.
            this.mMusicPlayerPkgName = pkgName.substring(0, Math.min(pkgName.length(), 80));
        }
    }

    /**
     * @return {@link #mVersion}
     */
    public int getVersion() {
        return this.mVersion;
    }

    /**
     * @param version
     *            Set data to {@link #mVersion}
     */
    public void setVersion(int version) {
        this.mVersion = version;
    }

    /**
     * Returns number of request player.
     *
     * @return  number of request player
     */
    public int getRequestPlayerNum() {
        return this.mRequestPlayerNum;
    }

    /**
     * Set value to {@link #mRequestPlayerNum}.
     * @param num
     *      set data
     */
    public void setRequestPlayerNum(int num) {
        this.mRequestPlayerNum = num;
    }

    /**
     * Sets the number of tracks below a container item.
     * @param mNumTracks set data
     */
    public void setNumTracks(int mNumTracks){
        // The parameter hides the field, so "this." is required; without it the field would stay
        // 0.
        this.mNumTracks = mNumTracks;
    }

    /**
     * Returns number of the existing tracks below a container item.
     * @return number of tracks
     *
     */
    public int getNumTracks(){
        return this.mNumTracks;
    }

}
