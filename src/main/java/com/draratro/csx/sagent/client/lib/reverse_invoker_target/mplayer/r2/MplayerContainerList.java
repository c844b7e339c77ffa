package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.r2;

import com.draratro.csx.sagent.recipe.mplayer.api.a2.MplayerContainerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is to store object retrieved from Music Player.
 */
public class MplayerContainerList {

    /**
     * Starts empty, so isEmpty works before any list is set.
     */
    private List<MplayerContainerItem> mContainerList = new ArrayList<MplayerContainerItem>();

    /**
     * Status of retrieving containers.
     * <p>
     * {@link #mMoreSearch} is true, when even if you search the next page,
     * there is potential to get subsequent items which is not yet retrieved.
     * </p>
     */
    private boolean mMoreSearch = false;

    public List<MplayerContainerItem> getContainerList() {
        return mContainerList;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show up here.
     */
    public void setContainerList(final List<MplayerContainerItem> mContainerList) {
        this.mContainerList = mContainerList;
    }

    public boolean isMoreSearch() {
        return mMoreSearch;
    }

    /**
     * true when the list was cut short and a next page may hold more items.
     */
    public void setMoreSearch(final boolean incompleteList) {
        this.mMoreSearch = incompleteList;
    }

    public boolean isEmpty() {
        return mContainerList.size() == 0;
    }
}
