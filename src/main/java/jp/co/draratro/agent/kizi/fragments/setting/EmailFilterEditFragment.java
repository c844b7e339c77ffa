/*
 * Shows the saved email filters as a checkable list so the user can select entries to delete. The
 * host activity supplies the filter list, and in return it receives the number of checked rows for
 * its title and the enabled state of its Delete menu. A boolean array, with one flag per filter
 * indexed by list position, holds the check state, because row views are recycled and cannot keep
 * it themselves. Each tap toggles the row's checkbox, records the new state in the array, then
 * refreshes the title and the menu.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.base.Preconditions;

import java.util.List;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.fragments.BaseFragment;
import jp.co.draratro.agent.kizi.activities.EmailFilterEditActivity;
import jp.co.draratro.agent.kizi.model.setting.EmailFilterItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailFilterEditFragment extends BaseFragment {

    /**
     * Logger
     */
    private final Logger mLogger = LoggerFactory.getLogger(MagicwordEditFragment.class);

    /**
     * EmailFilterEditActivity
     */
    private EmailFilterEditActivity mActivity;

    /**
     * RootViiew
     */
    private View mRootView;

    /**
     * Holder of ListVew
     */
    private LinearLayout mContentHolder;

    /**
     * Created in setListView, so this array and every method that reads it are valid only after
     * the view is created. All entries start false.
     */
    private boolean[] mCheckedArray;

    public boolean[] getCheckedArray() {
        return mCheckedArray;
    }

    /**
     * Counts the true flags; for example, [true, false, true] gives 2.
     */
    public int getCheckedCount() {
        int count = 0;
        for (int index = 0; index < mCheckedArray.length; index++) {
            if (mCheckedArray[index]) {
                count++;
            }
        }
        return count;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Context context) {
        mLogger.debug("onAttach(Context context) is called.");
        super.onAttach(context);
        // The cast runs here on API 23 and later; onAttach(Activity) returns early on those
        // versions, so the cast happens once per attach.
        onAttachActivity(getActivity());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Activity activity) {
        mLogger.debug("onAttach is called.");
        super.onAttach(activity);
        // Before API 23 the cast is done by this overload instead.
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
        // Throws ClassCastException unless the host is an EmailFilterEditActivity.
        mActivity = EmailFilterEditActivity.class.cast(activity);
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
        // setListView must run first, because the title count and the menu state both read the
        // array it creates.
        setListView();
        mActivity.updateTitle(getCheckedCount());
        updateDeleteMenu();
    }

    /**
     * setListView
     */
    private void setListView() {
        mContentHolder.removeAllViews();

        // Reallocating resets every selection whenever the list is rebuilt. The array length
        // matches the list that is handed to the adapter.
        mCheckedArray = new boolean[mActivity.getFilterList().size()];
        mActivity.getLayoutInflater().inflate(R.layout.sagent_emailfilter_list_listview, mContentHolder);
        FilterListAdapter adapter = new FilterListAdapter(mActivity, mActivity.getFilterList());
        ListView listView = (ListView) mRootView.findViewById(R.id.filter_list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The view passed in is the row that getView filled, so before the toggle its
                // checkbox matches the array.
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.row_checkbox);
                checkBox.setChecked(!checkBox.isChecked());
                // Storing the state lets getView restore it when this row view is recycled for
                // another position.
                mCheckedArray[position] = checkBox.isChecked();
                mActivity.updateTitle(getCheckedCount());
                updateDeleteMenu();
            }
        });
    }

    /**
     * updateDeleteMenu
     */
    private void updateDeleteMenu() {
        // Delete is offered only while at least one row is checked.
        if (getCheckedCount() > 0) {
            mActivity.enableDeleteMenu();
        } else {
            mActivity.disableDeleteMenu();
        }
    }

    /**
     * getSentence
     * @param item EmailFilterItem
     * @return sentence
     */
    private String getSentence(EmailFilterItem item) {
        // A null type or word throws NullPointerException before any formatting happens.
        Preconditions.checkNotNull(item.getType());
        Preconditions.checkNotNull(item.getWord());

        String sentence = "";
        // The word is inserted into a format string chosen by the filter type; an unknown type
        // yields an empty sentence.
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
                convertView = mLayoutInflater.inflate(R.layout.sagent_emailfilter_edit_list_row, null);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.row_textview);
            textView.setText(getSentence(item));

            CheckBox checkBox =(CheckBox) convertView.findViewById(R.id.row_checkbox);
            // Setting the checkbox from the array on every bind stops a recycled row from showing
            // another position's state.
            checkBox.setChecked(mCheckedArray[position]);

            return convertView;
        }
    }
}
