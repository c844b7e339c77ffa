/*
 * Spinner adapter offering every constant of the headset audio control type setting, in enum
 * declaration order, labelled by each constant's toString. The list is built once in a static
 * initializer and passed to ArrayAdapter as its backing data, while getItem and getView also read
 * it directly. getView inflates the platform spinner item layout only when no recycled view is
 * given, and stores a holder with its text view as the view's tag for reuse. Drop-down rows come
 * from ArrayAdapter's own handling.
 */
package jp.co.draratro.agent.client.fragments.debug;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.audio.bt.BtHeadsetAudioControlTypePreferenceSetting;

final class BtHeadsetAudioControlTypePreferenceSettingSpinnerAdapter extends ArrayAdapter<BtHeadsetAudioControlTypePreferenceSetting> {

    /**
     * Shared by every instance of this adapter, so a change to it would reach all spinners built
     * from it.
     */
    private static final List<BtHeadsetAudioControlTypePreferenceSetting> ITEMS;

    static {
        ITEMS = new ArrayList<>();
        for (BtHeadsetAudioControlTypePreferenceSetting e : BtHeadsetAudioControlTypePreferenceSetting.values()) {
            ITEMS.add(e);
        }
    }

    private LayoutInflater mLayoutInflater;

    public BtHeadsetAudioControlTypePreferenceSettingSpinnerAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item, android.R.id.text1, ITEMS);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLayoutInflater = LayoutInflater.class.cast(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    @Override
    public BtHeadsetAudioControlTypePreferenceSetting getItem(int position) {
        return ITEMS.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only freshly inflated rows get a holder here, and recycled rows already carry one from
        // this branch, so the cast below finds it.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(android.R.layout.simple_spinner_item, parent, false);
            convertView.setTag(new ViewHolder(
                    TextView.class.cast(convertView.findViewById(android.R.id.text1))
            ));
        }
        ViewHolder vh = ViewHolder.class.cast(convertView.getTag());
        vh.getTextView().setText(getItem(position).toString());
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
