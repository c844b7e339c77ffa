package com.draratro.csx.sagent.recipe.mplayer.api.a1;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.ArrayList;
import java.util.List;

/**
 * A part of Mplayer recipe API.<br>
 * It holds a list of music items together with the mplayer type.<br>
 *
 */
public class MplayerApiBox implements Cloneable, Transportable {

    /** whether this box is editable */
    private boolean mIsEditable = false;

    /** music items */
    private List<MplayerContainerItem> mMplayerContainerItemList = null;

    /** mplayer type */
    private MplayerType mplayerType;

    /**
     * Constructor of MplayerApiBox
     *
     * @param isEditable
     *            whether this box is editable
     * @param mplayerType
     *            mplayer type
     */
    public MplayerApiBox(boolean isEditable, MplayerType mplayerType) {
        // The item list stays null until setMplayerContainerItemList is called.
        this.mIsEditable = isEditable;
        this.mplayerType = mplayerType;
    }

    /**
     * @return whether this box is editable
     */
    public boolean isEditable() {
        return mIsEditable;
    }

    /**
     * @return the mplayerType
     */
    public MplayerType getMplayerType() {
        return mplayerType;
    }

    /**
     * @return the mMplayerContainerItemList
     */
    public List<MplayerContainerItem> getMplayerContainerItemList() {
        // Returns the held list itself, which may be null, so changes made through it show up in
        // this box.
        return mMplayerContainerItemList;
    }

    /**
     * Sets the list of music items.
     *
     * @param mplayerContainerItemList
     *            music item list
     */
    public void setMplayerContainerItemList(List<MplayerContainerItem> mplayerContainerItemList) {
        // Keeps the given reference without copying it, so the caller and this box share one list.
        this.mMplayerContainerItemList = mplayerContainerItemList;
    }

    @Override
    public MplayerApiBox clone() {
        MplayerApiBox copy;
        try
        {
            copy = getClass().cast(super.clone());
        }
        catch (CloneNotSupportedException e)
        {
            // Cannot happen because the class implements Cloneable, and wrapping it keeps clone
            // free of checked exceptions.
            throw new RuntimeException(e);
        }
        // The copy always gets a fresh non-null list, so cloning a box whose list is null yields
        // an empty list, not null.
        copy.mMplayerContainerItemList = new ArrayList<MplayerContainerItem>();
        if (mMplayerContainerItemList != null)
        {
            for (MplayerContainerItem item : mMplayerContainerItemList)
            {
                // Each item is copied, so edits to the clone's items leave the original's items
                // unchanged.
                copy.mMplayerContainerItemList.add(new MplayerContainerItem(item));
            }
        }
        copy.mIsEditable = this.mIsEditable;
        copy.mplayerType = this.mplayerType;
        return copy;
    }
}
