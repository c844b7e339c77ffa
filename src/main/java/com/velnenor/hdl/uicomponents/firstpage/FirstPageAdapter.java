package com.velnenor.hdl.uicomponents.firstpage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An adapter class to present fragment items in a {@link RecyclerView}.
 * <p>
 * Used by the {@link FirstPageActivity}.
 * 
 */
public class FirstPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty, so getItemCount is 0 before the first load.
     */
    private List<FirstPageItem> mItems = new ArrayList<>();
    private final SparseArray<ViewHolderFactory> mFactories;
    private final Context mContext;

    /**
     * Creates a new containing adapter with no fragments.
     * 
     * @param context The context.
     * @param factories A map where the keys represent the fragments' view types and the values are used to inflate and manage fragment view holders.
     */
    public FirstPageAdapter(Context context, SparseArray<ViewHolderFactory> factories) {
        mFactories = factories;
        mContext = context;
    }

    /**
     * Sets the fragment items used in this adapter.
     * 
     * @param items The items to add.
     */
    public void setItems(List<FirstPageItem> items) {
        // Stored as given, not copied. The list must not be null, because getItemCount calls
        // size() on it.
        mItems = items;
        // Full refresh with no per-item diffing, so every visible row is rebound.
        notifyDataSetChanged();
    }

    /**
     * Removes all items.
     */
    public void clearItems() {
        setItems(Collections.<FirstPageItem> emptyList());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolderFactory factory = mFactories.get(viewType);
        // Every view type an item reports needs a factory under the same key. Otherwise, creating
        // its view fails here.
        if (factory == null) {
            throw new IllegalStateException("Unknown view type: " + viewType);
        }

        return factory.createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        // Binding is delegated to the item, which must cast the holder to the type its factory
        // creates.
        FirstPageItem controller = mItems.get(index);
        controller.bindViewHolder(mContext, viewHolder);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        FirstPageItem controller = mItems.get(position);
        return controller.getItemViewType();
    }

}
