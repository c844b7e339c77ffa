/*
 * Builds the screen for entering one email filter word, with a list of recent senders or subjects
 * under the input that the user can tap to fill it in. The host activity's filter type picks the
 * description, the captions, the history list and the empty message, and the notification model
 * supplies the history. Each text change, and the first view creation, enables or disables the
 * activity's Add menu depending on whether the field is empty; getWord hands the typed text back.
 * Each resume rebuilds the history area, and after its first layout the list is resized to the
 * full height of its rows.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.fragments.BaseFragment;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.notification.NotificationModel;
import jp.co.draratro.agent.kizi.activities.EmailFilterAddActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailFilterAddFragment extends BaseFragment
        implements View.OnFocusChangeListener {

    /**
     * Logger
     */
    private final Logger mLogger = LoggerFactory.getLogger(MagicwordEditFragment.class);

    /**
     * EmailFilterAddActivity
     */
    private EmailFilterAddActivity mActivity;

    /**
     * NotificationModel
     */
    private NotificationModel mNotificationModel;

    /**
     * EditText
     */
    private EditText mEditText;

    /**
     * Holder of ListVew
     */
    private LinearLayout mListViewHolder;

    /**
     * Adapter
     */
    private HistoryListAdapter mAdapter;

    /**
     * ListView
     */
    ListView mListView;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Context context) {
        // On API 23 and later this overload does the cast. Its super call may reach
        // onAttach(Activity), which returns early on those versions, so the cast runs once per
        // attach.
        mLogger.debug("onAttach(Context context) is called.");
        super.onAttach(context);
        onAttachActivity(getActivity());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Activity activity) {
        mLogger.debug("onAttach is called.");
        super.onAttach(activity);
        // Before API 23 the cast happens here; from API 23 on it is left to onAttach(Context) so
        // it is not repeated.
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
        // Class.cast throws ClassCastException if the host is not an EmailFilterAddActivity, so
        // this fragment can only be attached to that activity.
        mActivity = EmailFilterAddActivity.class.cast(activity);
    }

    /**
     * onCreateView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sagent_emailfilter_add_fragment, container, false);
        mListViewHolder = (LinearLayout) view.findViewById(R.id.listview_holder);
        // Relies on mActivity having been set by one of the onAttach paths, which the lifecycle
        // runs before onCreateView.
        mNotificationModel = (NotificationModel) mActivity.getModel(ModelType.NOTIFICATION);
        mEditText = (EditText) view.findViewById(R.id.edit_text);
        mEditText.addTextChangedListener(new TextWatcher() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including text set in code by a history tap, so the Add
                // menu always follows the field's content.
                updateAddMenu();
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        TextView explain = (TextView) view.findViewById(R.id.emailfilter_description);
        TextView caption = (TextView) view.findViewById(R.id.caption_condition);
        TextView recentCaption = (TextView) view.findViewById(R.id.caption_list);
        // A filter type other than SENDER or SUBJECT leaves all three texts as the layout defines
        // them.
        switch (mActivity.getFilterType()) {
            case SENDER:
                explain.setText(getString(R.string.sagent_mailfilter_input_desc_sender));
                caption.setText(getString(R.string.sagent_mailfilter_section_sender));
                recentCaption.setText(getString(R.string.sagent_mailfilter_section_recentsender));
                break;
            case SUBJECT:
                explain.setText(getString(R.string.sagent_mailfilter_input_desc_subject));
                caption.setText(getString(R.string.sagent_mailfilter_section_subject));
                recentCaption.setText(getString(R.string.sagent_mailfilter_section_recentsubject));
                break;
            default:
                break;
        }

        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The TextWatcher fires only on changes, so this call sets the Add menu state for the
        // field's starting text.
        updateAddMenu();
    }

    /**
     * onResume
     */
    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume shows any history entries added while the screen was away.
        updateList();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * updateAddMenu
     */
    private void updateAddMenu() {
        // Any character counts, so a field holding only spaces still enables Add.
        if (mEditText.length() > 0) {
            mActivity.enableMenuAdd();
        } else {
            mActivity.disableMenuAdd();
        }
    }

    /**
     * updateList
     */
    private void updateList() {

        // Stays null for an unknown filter type, which then falls through to the empty-message
        // branch with an empty string.
        List<String> list = null;
        String nothingMsg = "";
        switch (mActivity.getFilterType()) {
            case SENDER:
                list = mNotificationModel.getMailNameHistoryList();
                nothingMsg = getString(R.string.sagent_mailfilter_recentsender_zero);
                break;
            case SUBJECT:
                list = mNotificationModel.getMailTextHistoryList();
                nothingMsg = getString(R.string.sagent_mailfilter_recentsubject_zero);
                break;
            default:
                break;
        }

        // Clears the previous list or empty message so that repeated resumes do not stack inflated
        // layouts in the holder.
        mListViewHolder.removeAllViews();
        if (list != null && list.size() > 0) {
            // Inflating with the holder as root attaches the layout to it, which is why the list
            // is then looked up through the holder.
            mActivity.getLayoutInflater().inflate(R.layout.sagent_emailfilter_add_listview, mListViewHolder);
            mAdapter = new HistoryListAdapter(mActivity, list);
            mListView = (ListView) mListViewHolder.findViewById(R.id.canditate_list);
            mListView.setAdapter(mAdapter);

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Writing the entry into the field triggers afterTextChanged, so tapping a
                    // history row also enables the Add menu.
                    String word = (String) mListView.getItemAtPosition(position);
                    mEditText.setText(word);
                }
            });

            ViewTreeObserver vto =mListView.getViewTreeObserver();
            // Row heights can only be measured once the list is attached and laid out, so the
            // resize waits for a global layout pass.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    makeFixedListView();
                    // Removing the listener makes the resize run once. setLayoutParams inside
                    // makeFixedListView requests another layout, which would otherwise call it
                    // again on every pass.
                    mListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

        } else {
            mActivity.getLayoutInflater().inflate(R.layout.sagent_emailfilter_add_nothing, mListViewHolder);
            TextView textView = (TextView) mListViewHolder.findViewById(R.id.nothing_msg);
            textView.setText(nothingMsg);
        }
    }

    /**
     * makeFixedListView
     */
    private void makeFixedListView() {
        // Sizes the list to the sum of its row heights plus its dividers, so every row shows
        // without the list scrolling on its own. For example, three rows of 48 px with a 2 px
        // divider give 144 + 2 × 2 = 148 px.
        int totalHeight = 0;
        int topCount = mListView.getHeaderViewsCount();
        int bottomCount = mListView.getFooterViewsCount();
        int itemSize = mAdapter.getCount();

        for (int i = 0; i < itemSize; i++) {
            // Each row is built fresh with no recycled view. Rows from HistoryListAdapter are
            // inflated without a parent, so they carry no layout params until they are set here.
            View listItem = mAdapter.getView(i, null, mListView);

            // Adapter positions below the header count, or within the footer count from the end,
            // get full-width AbsListView params. The other rows get wrap-content params, but only
            // when the row is a ViewGroup.
            if (i < topCount || i >= itemSize - bottomCount) {
                listItem.setLayoutParams(new AbsListView.LayoutParams (
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT
                ));
            } else {
                if (listItem instanceof ViewGroup) {
                    listItem.setLayoutParams(new ViewGroup.LayoutParams (
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    ));
                }
            }

            // UNSPECIFIED specs let each row report its natural size instead of a size constrained
            // by the list.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            listItem.measure(widthSpec, heightSpec);

            totalHeight += listItem.getMeasuredHeight();
            mLogger.debug("totalHeight={} listItem.getMeasuredHeight({})={}", totalHeight, i, listItem.getMeasuredHeight());
        }

        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        // n rows have n - 1 dividers between them, so the divider height is added once per gap.
        params.height = totalHeight + (mListView.getDividerHeight() * (mAdapter.getCount() - 1));
        mListView.setLayoutParams(params);
    }

    /**
     * getWord
     * @return word
     */
    public String getWord() {
        return mEditText.getText().toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    /**
     * HistoryListAdapter
     */
    private class HistoryListAdapter extends ArrayAdapter<String> {
        /**
         * LayoutInflater
         */
        private LayoutInflater mLayoutInflater;

        /**
         * Constructor
         * @param context : Context
         * @param objects : objects
         */
        public HistoryListAdapter(Context context, List<String> objects) {
            // Resource id 0 is passed because getView inflates its own row layout and never uses
            // the base class's default.
            super(context, 0, objects);
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String word = getItem(position);
            if (convertView == null) {
                // Inflates only when no recycled view is supplied; a reused row just has its text
                // replaced.
                convertView = mLayoutInflater.inflate(R.layout.sagent_emailfilter_add_list_row, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.row_textview);
            textView.setText(word);
            return convertView;
        }
    }
}
