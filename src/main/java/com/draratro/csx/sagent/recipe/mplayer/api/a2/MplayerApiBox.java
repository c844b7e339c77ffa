/*
 * Bundles an edit flag, a player type and a list of MplayerContainerItem values into one
 * Transportable object. The flag and the type are fixed at construction, while the list starts
 * null and is attached later through its setter. clone copies the list and every item in it, so
 * edits to the copy's items do not reach this box.
 */
package com.draratro.csx.sagent.recipe.mplayer.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.ArrayList;
import java.util.List;

/**
 * 音楽プレイヤーレシピから外部モジュールに渡す情報を一つにまとめるためのクラス。
 */
public class MplayerApiBox implements Cloneable, Transportable {
    /** 編集モード */
    private boolean mIsEditable = false;
    /** 音楽プレイヤー情報 */
    private List<MplayerContainerItem> mMplayerContainerItemList = null;
    /** mplayerのタイプ */
    private MplayerType mplayerType;

    /**
     * コンストラクター
     * 
     * @param isEditable 編集モード
     * @param mplayerType mplayerのタイプ
     */
    public MplayerApiBox(final boolean isEditable, final MplayerType mplayerType) {
        // The item list is not set here and stays null until setMplayerContainerItemList runs.
        super();
        this.mIsEditable = isEditable;
        this.mplayerType = mplayerType;
    }

    /**
     * 編集モードを返す。
     * 
     * @return 編集モード
     */
    public boolean isEditable() {
        return this.mIsEditable;
    }

    /**
     * mplayer typeを返す。
     * 
     * @return mplayerのタイプ
     */
    public MplayerType getMplayerType() {
        return this.mplayerType;
    }

    /**
     * 音楽プレイヤー情報リストを返す。
     * 
     * @return MplayerContainerItemのリスト
     */
    public List<MplayerContainerItem> getMplayerContainerItemList() {
        // Returns the stored list itself, not a copy, so edits made through it change this box.
        return this.mMplayerContainerItemList;
    }

    /**
     * 音楽プレイヤー情報リストを設定する。
     * 
     * @param list 音楽プレイヤー情報リスト
     */
    public void setMplayerContainerItemList( final List<MplayerContainerItem> list ) {
        this.mMplayerContainerItemList = list;
    }

    @Override
    public MplayerApiBox clone() {
        try {
            MplayerApiBox cloned = (MplayerApiBox) super.clone();
            // A null source list still gives the clone an empty list. Items go through the copy
            // constructor, so the cloned items lose their search IDs and search info.
            cloned.mMplayerContainerItemList = new ArrayList<MplayerContainerItem>();
            if ( this.mMplayerContainerItemList != null ) {
                for (MplayerContainerItem container : this.mMplayerContainerItemList) {
                    cloned.mMplayerContainerItemList.add(new MplayerContainerItem(container));
                }
            }
            cloned.mIsEditable = this.mIsEditable;
            cloned.mplayerType = this.mplayerType;
            return cloned;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
