package com.velnenor.hdl.uicomponents.firstpage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * Abstract class representing a controller for host application fragments on the first screen. <br>
 * A fragment consists of an implementation of {@link RecyclerView.ViewHolder} (created by {@link ViewHolderFactory#createViewHolder(ViewGroup)}) by this controller
 * and the controller itself.
 * There must exist one implementation of this class for each type of fragment to be displayed by the host application.
 */
public abstract class FirstPageItem {
    /**
     * Key into the factory map from getViewHolderFactories. Fixed at construction.
     */
    private final int mItemViewType;

    public FirstPageItem(int itemViewType) {
        mItemViewType = itemViewType;
    }

    /**
     * Final, so a subclass cannot report a type other than the one given to the constructor.
     */
    public final int getItemViewType() {
        return mItemViewType;
    }

    /**
     * Called when a viewholder is being bound and should be used by the controller implementation to set values in the views of the
     * viewholder.
     * 
     * @param context A context to use for loading extra contents.
     * @param holder The viewholder used by this controller.
     */
    public abstract void bindViewHolder(Context context, RecyclerView.ViewHolder holder);
}
