/*
 * Adds a version number to the state inherited from MplayerApiBox, and exposes it through the
 * MplayerUiDoc interface along with the inherited editable flag, type and container item list. The
 * version is fixed by the constructor, and clone carries it into every copy.
 */
package com.draratro.csx.sagent.recipe.mplayer.presentation.p1;

import com.draratro.csx.sagent.recipe.mplayer.api.a1.MplayerApiBox;
import com.draratro.csx.sagent.recipe.mplayer.api.a1.MplayerContainerItem;
import com.draratro.csx.sagent.recipe.mplayer.api.a1.MplayerType;

import java.util.List;

/**
 * Implementation of {@link MplayerUiDoc}.
 */
public class MplayerUiDocImplement extends MplayerApiBox implements MplayerUiDoc, Cloneable {

    private int mWalkmanLimitVersion;

    public MplayerUiDocImplement(boolean waitFlag, MplayerType type, int ver) {
        super(waitFlag, type);
        mWalkmanLimitVersion = ver;
    }

    @Override
    public boolean isEditable() {
        return super.isEditable();
    }

    @Override
    public MplayerType getMplayerType() {
        return super.getMplayerType();
    }

    @Override
    public List<MplayerContainerItem> getMplayerContainerItemList() {
        return super.getMplayerContainerItemList();
    }

    @Override
    public int getWalkmanLimitVersion() {
        return mWalkmanLimitVersion;
    }

    @Override
    public MplayerUiDocImplement clone() {
        // getClass().cast gives the copy the runtime type of this object. The next line then sets
        // the copy's version to match this one, whatever the parent clone already copied.
        MplayerUiDocImplement ret = getClass().cast(super.clone());
        ret.mWalkmanLimitVersion = mWalkmanLimitVersion;
        return ret;
    }
}
