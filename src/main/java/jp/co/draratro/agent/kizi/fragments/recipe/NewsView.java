package jp.co.draratro.agent.kizi.fragments.recipe;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsReadingItem;
import com.draratro.csx.sagent.recipe.news.presentation.p2.NewsPresentation;

import java.util.List;
import java.util.Locale;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.BaseActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.client.utils.ResourceUtil;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * News View
 */
public class NewsView extends LinearLayout {

    /**
     * Logger
     */
    private final Logger mLogger = LoggerFactory.getLogger(NewsView.class);

    /**
     * Context
     */
    private Context mContext;

    /**
     * News ListView
     */
    private ListView mNewsListView;

    /**
     * News View Holder
     */
    private ViewHolder mViewHolder;

    /**
     * Voice Model
     */
    private VoiceModel mVoiceModel;

    /**
     * News Aggregate Name
     */
    private SpeechPresentationMessage mNewsAggregateNameText;
    /**
     * News Item List
     */
    private List<NewsReadingItem> mNewsReadingItems;

    /**
     * Constructor
     *
     * @param context
     * @param newsPresentation
     */
    public NewsView(final Context context, final NewsPresentation newsPresentation) {
        super(context, null);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(newsPresentation);

        mLogger.debug("News View");

        mContext = context;
        // The item list is kept in a field because both the adapter and the click handler index it
        // by list position.
        mNewsAggregateNameText = newsPresentation.getNewsAggregateName();
        mNewsReadingItems = newsPresentation.getReadingItemList();

        LayoutInflater.from(context).inflate(R.layout.sagent_timeline_news_list, this);

        // The context must be a BaseActivity, or Class.cast throws ClassCastException. The voice
        // model is used only by getLangType.
        mVoiceModel = (VoiceModel) BaseActivity.class.cast(context).getModel(ModelType.VOICE);
        NewsListViewAdapter newsListViewAdapter = new NewsListViewAdapter(mContext, mNewsReadingItems);

        mNewsListView = (ListView) findViewById(R.id.timeline_news_list_view);
        mNewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight onto mNewsReadingItems, since no header rows are added
                // here. A blank or missing URL does nothing; any other URL is opened through
                // ACTION_VIEW.
                String urlAddr = mNewsReadingItems.get(position).getUrl();
                if (StringUtils.isNotBlank(urlAddr)) {
                    Uri uri = Uri.parse(urlAddr) ;
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri) ;
                    getContext().startActivity(intent) ;
                }
            }
        });
        mNewsListView.setAdapter(newsListViewAdapter);
        // Must run after setAdapter, because the height is built from the adapter's rows.
        listMeasureHeight();
    }

    /**
     * Measures height of list for view
     */
    private void listMeasureHeight() {
        mLogger.debug("listMeasureHeight");
        // Sets the list to the full height of all rows, the dividers between them and its own top
        // and bottom padding, so every item is laid out without the list scrolling. Example: three
        // rows of 120 px with no dividers and 8 px padding top and bottom give 3 × 120 + 16 = 376 px.
        int totalHeight = 0;
        int paddingHeight = mNewsListView.getPaddingTop() + mNewsListView.getPaddingBottom();
        int listWidth = mNewsListView.getWidth() > 0 ? mNewsListView.getWidth()
                : getResources().getDisplayMetrics().widthPixels;
        int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, listWidth
                - mNewsListView.getPaddingLeft() - mNewsListView.getPaddingRight()), MeasureSpec.AT_MOST);

        for (int i = 0; i < mNewsListView.getCount(); i++) {
            // Each call builds a new row, binds it through initNews and replaces mViewHolder.
            // After this loop the field holds the last row's holder.
            View listItem = mNewsListView.getAdapter().getView(i, null, mNewsListView);
            // Rows are measured within the list width, with no height limit.
            listItem.measure(widthSpec,
                             MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            totalHeight += listItem.getMeasuredHeight();
            mLogger.debug("totalHeight({}) = {}", i, totalHeight);
        }
        if (mNewsListView.getCount() > 1) {
            totalHeight += mNewsListView.getDividerHeight() * (mNewsListView.getCount() - 1);
        }

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                totalHeight + paddingHeight);

        mNewsListView.setLayoutParams(params);
    }

    /**
     * Initialize news display
     * @param newsAggregateName
     * @param newsReadingItems
     * @param num
     */
    private void initNews(SpeechPresentationMessage newsAggregateName, List<NewsReadingItem> newsReadingItems, int num) {
        mLogger.debug("initNews");

        // mViewHolder must already hold the holder for row num; getView sets it just before
        // calling here.
        NewsReadingItem newsReadingItem = newsReadingItems.get(num);
        mViewHolder.mTitleTextView.setText("");
        mViewHolder.mSiteNameTextView.setText("");
        mViewHolder.mAggregateNameTextView.setText("");
        //URL blank
        if(StringUtils.isBlank(newsReadingItem.getUrl())) {
            // A row without a URL hides its link icon and is disabled with no click listener.
            mViewHolder.mNewsLinkView.setVisibility(View.GONE);
            mViewHolder.mParentView.setEnabled(false);
            mViewHolder.mParentView.setOnClickListener(null);
        } else {
            mViewHolder.mNewsLinkView.setVisibility(View.VISIBLE);
            mViewHolder.mParentView.setEnabled(true);
            mViewHolder.mParentView.setClickable(false);
        }

        // There are two layouts. With display sentences, the title view shows the sentences and
        // the site view shows the display title. Otherwise the title view shows the display title
        // and the site view shows the display name. In both cases the display title must be
        // non-empty, or no text is set.
        if (newsReadingItem.getSentencesDisp() != null && !newsReadingItem.getSentencesDisp().isEmpty()) {
            if(newsReadingItem.getTitleDisp() != null && !newsReadingItem.getTitleDisp().isEmpty()) {
                mViewHolder.mTitleTextView.setText(newsReadingItem.getSentencesDisp());
                mViewHolder.mSiteNameTextView.setText(newsReadingItem.getTitleDisp());
                if(newsReadingItems.size() > 0) {
                    // The aggregate name is shown only when it is given and non-empty.
                    if(newsAggregateName != null && !newsAggregateName.getDispText().isEmpty()) {
                        mViewHolder.mAggregateNameTextView.setText(newsAggregateName.getDispText());
                    }
                }
            }
        }
        else {
            if(newsReadingItem.getNameDisp() != null && !newsReadingItem.getNameDisp().isEmpty()) {
                if(newsReadingItem.getTitleDisp() != null && !newsReadingItem.getTitleDisp().isEmpty()) {
                    mViewHolder.mTitleTextView.setText(newsReadingItem.getTitleDisp());
                    mViewHolder.mSiteNameTextView.setText(newsReadingItem.getNameDisp());
                    if(newsReadingItems.size() > 0) {
                        if(newsAggregateName != null && !newsAggregateName.getDispText().isEmpty()) {
                            mViewHolder.mAggregateNameTextView.setText(newsAggregateName.getDispText());
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLogger.debug("onFinishInflate");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mLogger.debug("onAttachedToWindow");
        if (mViewHolder != null && mViewHolder.mTitleTextView == null) {
            mViewHolder.mTitleTextView = (TextView) mViewHolder.mParentView.findViewById(R.id.timeline_title);
            mViewHolder.mSiteNameTextView = (TextView) mViewHolder.mParentView.findViewById(R.id.site_name);
            mViewHolder.mAggregateNameTextView = (TextView) mViewHolder.mParentView.findViewById(R.id.aggregate_name);
            mViewHolder.mNewsLinkView = (ImageView) mViewHolder.mParentView.findViewById(R.id.news_link);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mLogger.debug("onDetachedFromWindow");
        // No holder exists when the list had no items
        if (mViewHolder != null) {
            mViewHolder.mTitleTextView = null;
            mViewHolder.mSiteNameTextView = null;
            mViewHolder.mAggregateNameTextView = null;
            mViewHolder.mNewsLinkView = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Get Quote string (private class method)
     *
     * @param langType The current language code
     * @param origStr string as translation key
     * @return String The bracketed string
     */
    private String getQuoteString(final String langType, final String origStr) {
        // Returns an empty string when either input is null. Otherwise origStr is the single
        // format argument of the localized quote pattern.
        String result = "";
        if (langType != null && origStr != null) {
            String resultFormat = ResourceUtil.getLangTypeString(getContext(), langType,
                    getResources().getString(R.string.sagent_samplephrase_quote));
            result = String.format(resultFormat, origStr);
        }

        return result;
    }

    /**
     * Acquire the language-specific string resource
     *
     * @param langType language code
     * @param strId
     *            localized key
     * @param isQuote if quote
     * @return the corresponding string resources
     */
    private String getLangTypeString(final String langType, final String strId, boolean isQuote) {
        // Resolves the key for the given language, then optionally wraps the result with
        // getQuoteString.
        String originStr = ResourceUtil.getLangTypeString(getContext(), langType, strId);
        if(isQuote){
            originStr = getQuoteString(langType, originStr);
        }
        return originStr;
    }

    /**
     * Protected method to return the string resources of the specified localized key,
     * based on the current language
     *
     * @param strId key
     * @param isQuote if quote
     * @return the corresponding string resources
     */
    private String getLangTypeString(final String strId, boolean isQuote) {
        // Uses the voice model's current language.
        return getLangTypeString(getLangType(), strId, isQuote);
    }

    /**
     * Protected method to return the string resources of the specified localized key,
     * based on the current language
     *
     * @param strResId the resource id of the key
     * @param isQuote if quote
     * @return the corresponding string resources
     */
    private String getLangTypeString(final int strResId, boolean isQuote) {
        // Turns the resource id into its key string, then resolves that key for the current
        // language.
        String strId = getResources().getString(strResId);
        return getLangTypeString(strId, isQuote);
    }

    /**
     * Get language code
     * @return langType language code.
     */
    private String getLangType() {
        String langType;
        // Falls back to Locale.US when no locale is set. The code is Locale.toString(), for
        // example "en_US" for the fallback or "ja_JP" for Locale.JAPAN.
        Locale targetLocale = mVoiceModel.getCurrentLocale();
        if (targetLocale == null) {
            targetLocale = Locale.US;
        }
        langType = targetLocale.toString();
        return langType;
    }

    /**
     * News list view adapter
     */
    public class NewsListViewAdapter extends ArrayAdapter<NewsReadingItem> {

        /**
         * Layout inflator
         */
        private LayoutInflater mLayoutInflater;

        /**
         * Constructor
         *
         * @param context
         * @param newsReadingItemList
         */
        public NewsListViewAdapter(final Context context, final List<NewsReadingItem> newsReadingItemList) {
            // Resource id 0 is passed because getView inflates its own row layout rather than
            // using ArrayAdapter's default one.
            super(context, 0, newsReadingItemList);
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            mLogger.debug("getView");

            if(convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.sagent_timeline_news, null);
                // The holder goes into the shared mViewHolder field as well as the row tag,
                // because initNews reads the field. It must be set before initNews runs.
                mViewHolder = new ViewHolder(convertView);
                convertView.setTag(mViewHolder);
            } else {
                // A recycled row reuses the holder stored in its tag.
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            initNews(mNewsAggregateNameText, mNewsReadingItems, position);

            return convertView;
        }
    }

    /**
     * View Holder for resuing views
     */
    private class ViewHolder {

        /**
         * Parent View
         */
        View mParentView;

        /**
         * News item article Title textview
         */
        TextView mTitleTextView;

        /**
         * News item article provider textview
         */
        TextView mSiteNameTextView;

        /**
         * News item aggregate name textview
         */
        TextView mAggregateNameTextView;

        /**
         * News Item Link button
         */
        ImageView mNewsLinkView;

        public ViewHolder(View parentView) {
            this.mParentView = parentView;
            mTitleTextView = (TextView) parentView.findViewById(R.id.timeline_title);
            mSiteNameTextView = (TextView) parentView.findViewById(R.id.site_name);
            mAggregateNameTextView = (TextView) parentView.findViewById(R.id.aggregate_name);
            mNewsLinkView = (ImageView) parentView.findViewById(R.id.news_link);
        }
    }

}
