package com.velnenor.hdl.uicomponents.firstpage;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Creates the view holder of one view type of the first page.
 */
public interface ViewHolderFactory {

    /**
     * @param parent The RecyclerView the view will be attached to.
     * @return a new view holder, its view not attached.
     */
    RecyclerView.ViewHolder createViewHolder(ViewGroup parent);
}
