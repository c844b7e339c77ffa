/*
 * Builds a timeline card for one notification, with its text as a caption and a one-row list below
 * it. The row shows the forward text and an arrow. When NotificationUtil judges the notification
 * id and forward URL forwardable, tapping the row asks NotificationUtil to forward. Otherwise the
 * arrow is hidden and no click listener is set. isForwardable is consulted twice: once when the
 * listener is wired and again each time a row is drawn.
 */
package jp.co.draratro.agent.kizi.fragments.recipe;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.kizi.utils.NotificationUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View for Notify Display
 */
public class NotifyView extends LinearLayout {

    /**
     * Logger
     */
    private final Logger mLogger = LoggerFactory.getLogger(NotifyView.class);

    // Context
    private Context mContext;

    // Notify Id
    private int mNotifyId;

    // Forward Text
    private String mForwardText;

    // Forward Url
    private String mForwardUrl;

    /**
     * Constructor
     * @param context
     * @param notifyId
     * @param notifyText
     * @param forwardText
     * @param forwardUrl
     * @param homePageMode
     */
    public NotifyView(Context context, int notifyId, String notifyText, String forwardText, String forwardUrl, boolean homePageMode) {
        super(context);
        Preconditions.checkNotNull(context);
        // Only the notification text is required, while the forward text and forward URL may be
        // null.
        Preconditions.checkNotNull(notifyText);

        mContext = context;

        LayoutInflater.from(context).inflate(R.layout.sagent_timeline_notify, this);

        // Stored in fields because both the click listener and the adapter's getView read them
        // later.
        mNotifyId = notifyId;
        mForwardText = forwardText;
        mForwardUrl = forwardUrl;

        TextView sampletextView = (TextView) findViewById(R.id.timeline_notify_caption_text);
        sampletextView.setText(notifyText);

        // The single entry means the list always shows exactly one row.
        List<String> sampleList = new ArrayList<>();
        sampleList.add(notifyText);

        NotifyAdapter notifyListadapter = new NotifyAdapter(mContext, sampleList);
        ListView notifyListView = (ListView) findViewById(R.id.notify_listview);
        notifyListView.setAdapter(notifyListadapter);

        // Rows get no click handler from this view when forwarding is not possible.
        if (isForwardable()) {
            notifyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The view must be built with an Activity context, or this cast throws when
                    // the row is tapped.
                    Activity activity = (Activity) getContext();
                    NotificationUtil.getInstance().doForward(mNotifyId, mForwardUrl, activity);
                }
            });
        }
    }

    /**
     * Method to determine display arrow
     * @return boolean
     */
    private boolean isForwardable() {

        if (NotificationUtil.getInstance().isForwardable(mNotifyId, mForwardUrl)) {
            return true;
        }

        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mLogger.debug("onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        mLogger.debug("onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    /**
     * Adapter for ListView for Notification
     */
    public class NotifyAdapter extends ArrayAdapter<String> {

        /**
         * LayoutInflater
         */
        private final LayoutInflater mLayoutInflater;

        /**
         * Constructor
         *
         * @param context
         * @param objects
         */
        public NotifyAdapter(final Context context, final List<String> objects) {
            super(context, 0, objects);
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /* (non-Javadoc)
         * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            String text = getItem(position);

            View rowView = convertView;
            if (rowView == null) {
                rowView = mLayoutInflater.inflate(R.layout.sagent_timeline_notify_item, null);
            }

            TextView textView = (TextView) rowView.findViewById(R.id.textview_notify_forward_text);
            // The row label is the forward text, not the list item; when it is null the layout's
            // own text remains.
            if (mForwardText != null) {
                textView.setText(mForwardText);
            }

            ImageView imageView = (ImageView) rowView.findViewById(R.id.timeline_notify_item_arrow);
            // INVISIBLE keeps the arrow's space, so the label does not shift between forwardable
            // and non-forwardable cards.
            if (!isForwardable()) {
                imageView.setVisibility(View.INVISIBLE);
            }

            return rowView;
        }
    }

}
