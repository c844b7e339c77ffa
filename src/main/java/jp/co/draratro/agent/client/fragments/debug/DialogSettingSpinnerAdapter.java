/*
 * Spinner adapter over a caller-supplied array of dialog type debug settings, with the closed
 * spinner showing each setting's getName. getItem and getView index the stored array directly.
 * getView inflates the platform spinner item layout only when no recycled view is given, and keeps
 * its text view in a holder set as the tag.
 */
package jp.co.draratro.agent.client.fragments.debug;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draratro.csx.sagent.client.api.dialog_type.DialogTypeDebugSetting;

final class DialogSettingSpinnerAdapter extends ArrayAdapter<DialogTypeDebugSetting> {

    private LayoutInflater mLayoutInflater;
    /**
     * The same array passed to ArrayAdapter; a position outside it throws from getItem.
     */
    private DialogTypeDebugSetting[] mItems;

    public DialogSettingSpinnerAdapter(Context context, DialogTypeDebugSetting[] items) {
        super(context, android.R.layout.simple_spinner_item, android.R.id.text1, items);
        mItems = items;
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLayoutInflater = LayoutInflater.class.cast(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    @Override
    public DialogTypeDebugSetting getItem(int position) {
        return mItems[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(android.R.layout.simple_spinner_item, parent, false);
            convertView.setTag(new ViewHolder(
                    TextView.class.cast(convertView.findViewById(android.R.id.text1))
            ));
        }
        ViewHolder vh = ViewHolder.class.cast(convertView.getTag());
        // Drop-down rows are built by ArrayAdapter's own code, which labels items with toString
        // rather than getName.
        vh.getTextView().setText(getItem(position).getName());
        return convertView;
    }

    private static final class ViewHolder {
        private TextView mTextView;

        ViewHolder(TextView textView) {
            mTextView = textView;
        }

        TextView getTextView() {
            return mTextView;
        }
    }

}
