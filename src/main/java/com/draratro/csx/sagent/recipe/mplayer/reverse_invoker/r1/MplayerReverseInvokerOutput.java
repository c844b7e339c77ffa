/*
 * Collects the result of a reverse-invoke as a Transportable value: an execution flag, a container
 * item list, a player package name and three counts. Every field has a setter, so a producer can
 * fill it in step by step after construction.
 */
package com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.mplayer.api.a1.MplayerContainerItem;

import java.util.List;

public class MplayerReverseInvokerOutput implements Transportable {

    private boolean mExecFlg;
    private List<MplayerContainerItem> mContainerList;
    private String mMusicPlayerPkgName;
    private int mVersion;
    private int mRequestPlayerNum;
    private int mNumTracks;

    private MplayerReverseInvokerOutput() {

    }

    /**
     * Only the flag is set here. The list and the package name stay null, and the three counts
     * stay 0, until their setters run.
     */
    public MplayerReverseInvokerOutput(boolean exec) {
        mExecFlg = exec;
    }

    public void setExecFlg(boolean exec) {
        mExecFlg = exec;
    }

    public boolean isExecFlg() {
        return mExecFlg;
    }

    public List<MplayerContainerItem> getMplayerReverseInvokerContainerList() {
        return mContainerList;
    }

    public void setMplayerReverseInvokerContainerList(List<MplayerContainerItem> list) {
        mContainerList = list;
    }

    public String getMusicPlayerPkgName() {
        return mMusicPlayerPkgName;
    }

    public void setMusicPlayerPkgName(String name) {
        // Keep at most the first 80 characters; null leaves the current value
        if (name != null) {
            // For example, a 100-character name keeps characters 0 to 79, while a 12-character
            // name is stored whole. Math.min keeps the end index inside the string, so substring
            // never throws here.
            mMusicPlayerPkgName = name.substring(0, Math.min(name.length(), 80));
        }
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    public int getRequestPlayerNum() {
        return mRequestPlayerNum;
    }

    public void setRequestPlayerNum(int number) {
        mRequestPlayerNum = number;
    }

    /**
     * Sets and gets the number of tracks below a container item.
     */
    public void setNumTracks(int numTracks){
        mNumTracks = numTracks;
    }

    public int getNumTracks(){
        return mNumTracks;
    }

}
