/*
 * Renders a first-page card for a connection problem of one ResolveType. Its text, subtext and
 * image are picked from that type, and a mask covers the card while a resolve runs. Tapping the
 * card looks up the ConnectionController feature and asks it to resolve that same type. The nested
 * factory inflates the buttonless card layout and passes its view ids to the ViewHolder, which
 * bindViewHolder then fills.
 */
package com.velnenor.hostapp.xer10.connection.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hdl.uicomponents.firstpage.ViewHolderFactory;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.connection.ConnectionController;

public class ConnectionProblemCardItem extends FirstPageItem {

    /**
     * When true, the disabled mask covers the card, but the click listener is still attached, so
     * taps still request a resolve.
     */
    private final boolean mIsResolving;
    private final ConnectionController.ResolveType mResolveType;

    public ConnectionProblemCardItem(
        int viewType, boolean isResolving, ConnectionController.ResolveType resolveType) {
        super(viewType);
        mIsResolving = isResolving;
        mResolveType = resolveType;
    }

    @Override
    public void bindViewHolder(final Context context, RecyclerView.ViewHolder viewHolder) {
        ViewHolder holder = (ViewHolder) viewHolder;

        // Only INCOMPLETE_CONNECTION has resources; every other type maps to 0 in the three
        // lookups used here.
        holder.mText.setText(getTextResId());
        holder.mSubText.setText(getSubTextResId());
        holder.mImage.setImageResource(getImageResId());
        holder.mDisabledViewMask.setVisibility(mIsResolving ? View.VISIBLE : View.GONE);
        // A new listener is set on each bind, so a recycled holder always requests the resolve
        // type of the item bound last, using that bind's context.
        holder.mTouchableArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resolveProblem(context);
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView mImage;
        public final TextView mText;
        public final TextView mSubText;
        public final View mDisabledViewMask;
        public final View mTouchableArea;

        /**
         * The image, header and subtext ids come from the factory, while the mask id is fixed and
         * the whole card root serves as the touch target.
         */
        public ViewHolder(View view, int imageResId, int textResId, int subTextResId) {
            super(view);
            mImage = (ImageView) view.findViewById(imageResId);
            mText = (TextView) view.findViewById(textResId);
            mSubText = (TextView) view.findViewById(subTextResId);
            mDisabledViewMask = view.findViewById(R.id.uc_disabled_view_mask);
            mTouchableArea = view;
        }
    }

    public static class ConnectionProblemCardItemViewHolderFactory implements ViewHolderFactory {

        @Override
        public ViewHolder createViewHolder(ViewGroup parent) {
            // With attachToRoot false, the RecyclerView attaches the view itself, while the parent
            // still supplies the layout params.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.big_information_card_buttonless, parent, false);
            return new ViewHolder(view, R.id.ui_buttonless_card_image, R.id.ui_buttonless_card_header, R.id.ui_buttonless_card_text);
        }
    }

    /**
     * Maps the resolve type to the header string: INCOMPLETE_CONNECTION gives the
     * incomplete-connection title, and any other type returns 0.
     */
    private int getTextResId() {
        switch (mResolveType) {
            case INCOMPLETE_CONNECTION:
                return R.string.host_strings_incomplete_connection_title_txt;
            default:
                return 0;
        }
    }

    private int getSubTextResId() {
        switch (mResolveType) {
            case INCOMPLETE_CONNECTION:
                return R.string.host_strings_incomplete_connection_description_txt;
            default:
                return 0;
        }
    }

    private int getImageResId() {
        switch (mResolveType) {
            case INCOMPLETE_CONNECTION:
                return R.drawable.host_incomplete_connection_image;
            default:
                return 0;
        }
    }

    /**
     * The controller is fetched by its feature key on each tap, so the item holds no reference to
     * it.
     */
    private void resolveProblem(Context context) {
        ConnectionController connectionController =
            (ConnectionController) Feature.get("hostapp_feature_connection", context);
        connectionController.notifyRequestResolve(mResolveType);
    }
}
