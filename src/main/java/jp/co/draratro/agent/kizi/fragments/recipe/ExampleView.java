/*
 * Builds a timeline card that shows sample phrases. It reads the caption of each confirm-document
 * item, quotes it in the format for the current voice locale, and joins the results with " / ".
 * The voice model is taken from the activity context and must be set before any localized lookup,
 * since getLangType reads it. If the joined text is empty, the card is hidden even when the caller
 * asked for it to be visible. On detach, the two text view references are dropped.
 */
package jp.co.draratro.agent.kizi.fragments.recipe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.uidoc.p2.ConfirmUiDocImplement;
import com.draratro.csx.sagent.recipe.common.uidoc.p2.ConfirmUiDocItem;

import java.util.Locale;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.BaseActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.client.utils.ResourceUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Example Class.
 */
public class ExampleView extends LinearLayout {

    private final Logger mLogger = LoggerFactory.getLogger(ExampleView.class);

    private VoiceModel mVoiceModel;

    private View mTimelineExample;
    private TextView mTitleTextView;
    private TextView mPhraseTextView;

    /**
     * Constructor.
     *
     * @param context
     *            A context
     * @param confirmUiDocImplement
     *            A ConfirmUiDocImplement
     * @param isExampleVisibility
     *            A example Visibility
     */
    public ExampleView(final Context context, final ConfirmUiDocImplement confirmUiDocImplement,
            final boolean isExampleVisibility) {
        super(context, null);

        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(isExampleVisibility);

        // The context must be a BaseActivity. getLangTypeString and getQuoteString below depend on
        // this model through getLangType, so this assignment has to come before them.
        mVoiceModel = (VoiceModel) BaseActivity.class.cast(context).getModel(ModelType.VOICE);

        mLogger.debug("Example phrase View");

        LayoutInflater.from(context).inflate(R.layout.sagent_timeline_example, this);

        mTimelineExample  = findViewById(R.id.timeline_example);
        mTitleTextView = (TextView) findViewById(R.id.example_title);
        mPhraseTextView = (TextView) findViewById(R.id.example_phrase);

        mTimelineExample.setVisibility((isExampleVisibility ? View.VISIBLE : View.GONE));
        // The title is looked up for the voice locale and left unquoted.
        mTitleTextView.setText(getLangTypeString(R.string.sagent_timeline_response_sample, false));

        String confirmUiDocItemString = "";
        mLogger.debug("ConfirmUiDocImplement {}", confirmUiDocImplement.toString());
        // Captions are trimmed, quoted, and joined. For example, "Play music" and " Stop " become
        // quote("Play music") + " / " + quote("Stop"). The separator is added only once something
        // has already been collected, so there is no leading " / ".
        for (ConfirmUiDocItem confirmUiDocItem : confirmUiDocImplement.getConfirmUiDocItems()) {
            mLogger.debug("ConfirmUiDocItem {}", confirmUiDocItem.toString());
            final String sampleSentence = confirmUiDocItem.getCaption().trim();
            if (!confirmUiDocItemString.equals("")) {
                confirmUiDocItemString += " / ";
            }
            confirmUiDocItemString += getQuoteString(getLangType(), sampleSentence);
        }
        confirmUiDocItemString = confirmUiDocItemString.trim();
        // When there are no items, or every quoted caption came out empty, the whole card is set
        // to GONE, overriding isExampleVisibility.
        if (0 < confirmUiDocItemString.length()) {
            mPhraseTextView.setText(confirmUiDocItemString);
        } else {
            mTimelineExample.setVisibility(View.GONE);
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
    }

    @Override
    protected void onDetachedFromWindow() {
        mLogger.debug("onDetachedFromWindow");

        // The constructor is the only place in this class that uses these fields, so clearing them
        // on detach affects nothing else here.
        mTitleTextView = null;
        mPhraseTextView = null;

        super.onDetachedFromWindow();
    }

    /**
     * Fetches the quote format string in the given language and fills in the text with
     * String.format. If either argument is null, the result is "", and the caller's join then
     * skips that entry.
     */
    private String getQuoteString(String language, String text) {
        if ((null == language) || (null == text)) {
            return "";
        }

        String langTypeString = ResourceUtil.getLangTypeString(getContext(), language, getResources().getString(R.string.sagent_samplephrase_quote));
        return String.format(langTypeString, text);
    }

    /**
     * Resolves the resource string for the given language, and wraps it with getQuoteString only
     * when isQuote is true.
     */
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
     * The int id is first turned into a string from the app's current resources, and that string
     * is passed on as the key to the String overloads.
     */
    private String getLangTypeString(int resourceId, boolean isQuote) {
        return getLangTypeString(getResources().getString(resourceId), isQuote);
    }

    private String getLangType() {
        Locale currentLocale = mVoiceModel.getCurrentLocale();
        // Falls back to Locale.US when the voice model has no locale. toString gives values such
        // as "en_US", so this method never returns null.
        return ((currentLocale != null) ? currentLocale : Locale.US).toString();
    }

}
