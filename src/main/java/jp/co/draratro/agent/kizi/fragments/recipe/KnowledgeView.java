/*
 * Builds a timeline card for a knowledge result. The title is made from the presentation's speech
 * messages. When there is a URL, a one-row list is added whose row shows a localized caption and
 * the decoded link, and opens the URL on tap. If there is no title text, the whole card is hidden;
 * if there is no URL, the list group is hidden; each of these ends the constructor early. The
 * nested adapter fills its row through this view's updateViewItem, which shares the voice model
 * used for locale lookups.
 */
package jp.co.draratro.agent.kizi.fragments.recipe;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.BaseActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.client.utils.ResourceUtil;
import jp.co.draratro.agent.recipe.knowledge.presentation.p2.KnowledgePresentation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A KnowledgeView Class.
 *
 */
public class KnowledgeView extends LinearLayout {

    private final Logger mLogger = LoggerFactory.getLogger(KnowledgeView.class);
    private final VoiceModel mVoiceModel;
    private final Context mContext;

    /**
     * A constructor.
     *
     * @param context A context
     * @param knowledgePresentationItem A Knowledge Presentation Item
     */
    public KnowledgeView(final Context context,
                         final KnowledgePresentation knowledgePresentationItem) {
        super(context, null);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(knowledgePresentationItem);

        mLogger.debug("Knowledge View");
        mContext = context;
        // The context must be a BaseActivity, and the same context later starts the link intent.
        mVoiceModel = (VoiceModel) BaseActivity.class.cast(context).getModel(ModelType.VOICE);
        LayoutInflater.from(context).inflate(R.layout.sagent_timeline_knowledge_list, this);

        // Set Title
        TextView knowledgeTitle = (TextView) findViewById(R.id.knowledge_title);
        List<SpeechPresentationMessage> speechMessageList = knowledgePresentationItem.getMessages();
        String agentSpeech = createAgentSpeech(speechMessageList);

        // The card is hidden whenever there are no messages or the joined speech text is null or
        // empty, and nothing below runs.
        if ((speechMessageList == null) ||
                (agentSpeech == null) || agentSpeech.isEmpty()) {
            View knowledgeView = findViewById(R.id.timeline_knowledge);
            knowledgeView.setVisibility(View.GONE);
            return;
        }

        knowledgeTitle.setText(agentSpeech);

        // Set Url
        if (knowledgePresentationItem.getUrl() == null || knowledgePresentationItem.getUrl().isEmpty()) {
            // With no URL, only the link list is hidden and its ListView is left without an
            // adapter, while the title stays visible.
            View knowledgeListGroup = findViewById(R.id.knowledge_list_group);
            knowledgeListGroup.setVisibility(View.GONE);
            return;
        }

        // This single-item list is shared by the adapter and the click listener, so position 0 in
        // both refers to this presentation.
        final List<KnowledgePresentation> knowledgePresentationItemList = new ArrayList<KnowledgePresentation>();
        knowledgePresentationItemList.add(knowledgePresentationItem);
        KnowledgeAdapter itemsAdapter = new KnowledgeAdapter(mContext, knowledgePresentationItemList);

        ListView peopleList = (ListView) findViewById(R.id.knowledge_list);
        peopleList.setAdapter(itemsAdapter);

        peopleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                KnowledgePresentation knowledgePresentation = knowledgePresentationItemList.get(position);
                if (knowledgePresentation == null || knowledgePresentation.getUrl() == null) {
                    return;
                }
                // The raw, undecoded URL is what the ACTION_VIEW intent opens, while the row
                // displays the decoded form.
                Uri uri = Uri.parse(knowledgePresentation.getUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mContext.startActivity(intent);
            }
        });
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
    }

    @Override
    protected void onDetachedFromWindow() {
        mLogger.debug("onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    /**
     * Fills one list row: a localized caption from the resource key and, when a URL exists, the
     * decoded link, underlined.
     */
    private void updateViewItem(final KnowledgePresentation knowledgePresentationItem, View view) {
        TextView knowledgeOpenTextView = (TextView) view.findViewById(R.id.knowledge_open);
        TextView knowledgeLinkTextView = (TextView) view.findViewById(R.id.knowledge_link);

        knowledgeOpenTextView.setText(getLangTypeString(R.string.sagent_timeline_see_wikipedia_topic, false));
        String url = knowledgePresentationItem.getUrl();

        if (url == null || url.isEmpty()) {
            // An empty or null URL hides the link text while still showing the caption.
            knowledgeLinkTextView.setVisibility(View.GONE);
            return;
        } else {
            knowledgeLinkTextView.setVisibility(View.VISIBLE);
        }

        try {
            // The URL is percent-decoded only for display; a click opens the raw URL. URLDecoder
            // also turns '+' into a space. If the URL cannot be decoded, the raw URL is shown.
            url = URLDecoder.decode(url, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        knowledgeLinkTextView.setText(url);

        // OR-ing keeps the existing paint flags and adds underlining.
        knowledgeLinkTextView.setPaintFlags(knowledgeLinkTextView.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Fetches the quote format string in the given language and fills in the text with
     * String.format; a null argument gives "".
     */
    private String getQuoteString(String language, String text) {
        if ((null == language) || (null == text)) {
            return "";
        }

        String langTypeString = ResourceUtil.getLangTypeString(getContext(), language, getResources().getString(R.string.sagent_samplephrase_quote));
        return String.format(langTypeString, text);
    }

    private String getLangTypeString(String language, String resourceId, boolean isQuote) {
        String langTypeString = ResourceUtil.getLangTypeString(getContext(), language, resourceId);
        if (!isQuote) {
            return langTypeString;
        }
        return getQuoteString(language, langTypeString);
    }

    private String getLangTypeString(String resourceId, boolean isQuote) {
        return getLangTypeString(getLangType(), resourceId, isQuote);
    }

    /**
     * The int id is resolved to a string from the app's current resources before being passed on
     * as the key.
     */
    private String getLangTypeString(int resourceId, boolean isQuote) {
        return getLangTypeString(getResources().getString(resourceId), isQuote);
    }

    private String getLangType() {
        Locale currentLocale = mVoiceModel.getCurrentLocale();
        // Uses Locale.US when the voice model has no locale, so this never returns null.
        return ((currentLocale != null) ? currentLocale : Locale.US).toString();
    }

    /**
     * Concatenates message texts without separators and puts remarks in parentheses; for example,
     * "Here is" followed by the remark "source" gives "Here is(source)". The loop stops at the
     * first message whose sentence is null or empty, dropping that message and every later one.
     * The result is passed through StringUtil.trimStr.
     */
    private String createAgentSpeech(List<SpeechPresentationMessage> speechMessageList) {
        StringBuilder sb = new StringBuilder("");

        if(speechMessageList != null) {
            for (SpeechPresentationMessage speechMessage : speechMessageList) {
                mLogger.debug("SpeechPresentationMessage speechMessage.getDispText = {} speechMessage.getSentence = {}",
                        speechMessage.getDispText(), speechMessage.getSentence());
                if ((speechMessage.getSentence() == null) || speechMessage.getSentence().isEmpty()) {
                    break;
                }

                // Use the dispText if it is available. If not, use the sentence
                String message = speechMessage.getDispText();
                if (message == null) {
                    message = speechMessage.getSentence();
                }

                if (speechMessage.isRemarks()) {
                    sb.append("(");
                    sb.append(message);
                    sb.append(")");
                } else {
                    sb.append(message);
                }
            }
        }

        String retval = sb.toString();
        return StringUtil.trimStr(retval);
    }

    /**
     * This is a non-static inner class so getView can call the enclosing view's updateViewItem.
     * The resource id 0 is never used for inflation because getView supplies its own layout.
     */
    public class KnowledgeAdapter extends ArrayAdapter<KnowledgePresentation> {

        private final LayoutInflater mLayoutInflater;

        public KnowledgeAdapter(final Context context, List<KnowledgePresentation> values) {
            super(context, 0, values);

            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final KnowledgePresentation knowledgePresentationItem = getItem(position);
            if (convertView == null) {
                // With a null parent, the layout params declared on the item layout's root are not
                // applied.
                convertView = mLayoutInflater.inflate(R.layout.sagent_timeline_knowledge_item, null);
            }
            // This runs for both new and recycled rows, so a reused row always shows the item at
            // this position.
            updateViewItem(knowledgePresentationItem, convertView);
            return convertView;
        }
    }

}
