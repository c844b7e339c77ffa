/*
 * Lists the saved email filters as one readable sentence per filter, or shows a placeholder layout
 * when there are none. The host activity's email filter setting loads the list each time
 * setListView runs. That happens once the view exists, and the method can also be called from
 * outside to rebuild the list. Each filter's type selects the sentence template, and the filter's
 * word is inserted into it.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.base.Preconditions;

import java.util.List;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.fragments.BaseFragment;
import jp.co.draratro.agent.kizi.activities.EmailFilterSettingActivity;
import jp.co.draratro.agent.kizi.model.setting.EmailFilterItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailFilterListFragment extends BaseFragment {

    /**
     * Logger
     */
    private final Logger mLogger = LoggerFactory.getLogger(EmailFilterListFragment.class);

    /**
     * EmailFilterSettingActivity
     */
    private EmailFilterSettingActivity mActivity;

    /**
     * RootViiew
     */
    private View mRootView;

    /**
     * Holder of ListVew
     */
    private LinearLayout mContentHolder;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Context context) {
        mLogger.debug("onAttach(Context context) is called.");
        super.onAttach(context);
        // The cast runs here on API 23 and later; onAttach(Activity) returns early on those
        // versions, so it happens once.
        onAttachActivity(getActivity());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Activity activity) {
        mLogger.debug("onAttach is called.");
        super.onAttach(activity);
        // Before API 23 only this overload performs the cast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        onAttachActivity(activity);
    }

    /**
     * onAttach
     * @param activity : Activity
     */
    private void onAttachActivity(Activity activity) {
        mLogger.debug("onAttachActivity is called.");
        // Throws ClassCastException unless the host is an EmailFilterSettingActivity.
        mActivity = EmailFilterSettingActivity.class.cast(activity);
    }

    /**
     * onCreateView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.sagent_emailfilter_list_fragment, container, false);
        mContentHolder = (LinearLayout) mRootView.findViewById(R.id.content_holder);
        return mRootView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Building the list here relies on mRootView and mContentHolder, which onCreateView
        // assigns.
        setListView();
    }

    /**
     * setListView
     */
    public void setListView() {
        // Clears the previous content so each call replaces the list instead of appending to it.
        mContentHolder.removeAllViews();

        // Loaded fresh on every call, so a rebuild reflects any filters saved since the last one.
        List<EmailFilterItem> list = mActivity.getEmailFilterSetting().loadFilterList();
        if (list.size() > 0) {
            mActivity.getLayoutInflater().inflate(R.layout.sagent_emailfilter_list_listview, mContentHolder);
            FilterListAdapter adapter = new FilterListAdapter(mActivity, list);
            // Looked up through the root view after the list layout has been inflated into the
            // holder.
            ListView listView = (ListView) mRootView.findViewById(R.id.filter_list);
            listView.setAdapter(adapter);
        } else {
            mActivity.getLayoutInflater().inflate(R.layout.sagent_emailfilter_list_nothing, mContentHolder);
        }
    }

    /**
     * getSentence
     * @param item EmailFilterItem
     * @return sentence
     */
    private String getSentence(EmailFilterItem item) {
        // A null type or word throws NullPointerException before the sentence is built.
        Preconditions.checkNotNull(item.getType());
        Preconditions.checkNotNull(item.getWord());

        String sentence = "";
        // The word fills a template chosen by the filter type; an unknown type yields an empty
        // sentence.
        switch (item.getType()) {
            case SENDER:
                sentence = getString(R.string.sagent_list_filter_sender, item.getWord());
                break;
            case SUBJECT:
                sentence = getString(R.string.sagent_list_filter_subject, item.getWord());
                break;
            default:
                break;
        }

        return sentence;
    }

    /**
     * FilterListAdapter
     */
    private class FilterListAdapter extends ArrayAdapter<EmailFilterItem> {
        /**
         * LayoutInflater
         */
        private LayoutInflater mLayoutInflater;

        /**
         * Constructor
         * @param context : Context
         * @param objects : objects
         */
        public FilterListAdapter(Context context, List<EmailFilterItem> objects) {
            // Resource id 0 is passed because getView inflates its own row layout.
            super(context, 0, objects);
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EmailFilterItem item = getItem(position);
            if (convertView == null) {
                // Uses the platform's single-line row layout, whose text view is
                // android.R.id.text1.
                convertView = mLayoutInflater.inflate(android.R.layout.simple_list_item_1, null);
            }
            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setText(getSentence(item));
            return convertView;
        }
    }
}
