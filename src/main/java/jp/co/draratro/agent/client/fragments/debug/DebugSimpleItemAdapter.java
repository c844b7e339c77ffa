/*
 * List adapter that shows each DebugSimpleItem as two text views, main and sub, inflated from the
 * layout resource given to the constructor. That layout must contain views with the ids mainText
 * and subText. getView inflates a row only when no recycled view is given, caches both text views
 * in a holder stored as the row's tag, then fills them from the item at that position.
 */
package jp.co.draratro.agent.client.fragments.debug;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.draratro.agent.client.R;

public class DebugSimpleItemAdapter extends ArrayAdapter<DebugSimpleItemAdapter.DebugSimpleItem> {

    private int mResourceId;
    private List<DebugSimpleItem> mItems;
    private LayoutInflater mInflater;

    public DebugSimpleItemAdapter(Context context, int resourceId, List<DebugSimpleItem> items) {
        super(context, resourceId, items);
        mResourceId = resourceId;
        // The same list handed to ArrayAdapter; getView reads positions from this reference
        // directly.
        mItems = items;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so layout parameters from the row layout's root are not
            // applied.
            convertView = mInflater.inflate(mResourceId, null);
            holder = new ViewHolder();
            holder.mMainTextView = (TextView) convertView.findViewById(R.id.mainText);
            holder.mSubTextView = (TextView) convertView.findViewById(R.id.subText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DebugSimpleItem item = mItems.get(position);
        holder.mMainTextView.setText(item.getMainText());
        holder.mSubTextView.setText(item.getSubText());

        return convertView;
    }

    private static class ViewHolder {
        public TextView mMainTextView;
        public TextView mSubTextView;
    }

    public static final class DebugSimpleItem {
        private String mMainText;
        private String mSubText;

        public DebugSimpleItem(String mainText, String subText) {
            mMainText = mainText;
            mSubText = subText;
        }

        public String getMainText() {
            return mMainText;
        }

        public String getSubText() {
            return mSubText;
        }
    }
}
