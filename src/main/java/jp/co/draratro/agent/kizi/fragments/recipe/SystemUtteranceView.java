/*
 * Builds one system-side timeline row. It inflates a layout holding a text view and an icon, fills
 * the text either from a plain string or from a list of speech messages, and hides the whole
 * timeline_system block when the resulting text is empty. In the string constructor an icon id of
 * 0 hides the icon and restyles the text; the list constructor always passes the id to the icon.
 */
package jp.co.draratro.agent.kizi.fragments.recipe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.recipe.core.DialogState;

import java.util.List;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.utils.ResourceUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemUtteranceView extends LinearLayout {

    private final Logger mLogger = LoggerFactory.getLogger(SystemUtteranceView.class);

    private TextView mSystemTextView;
    private ImageView mRecipeIcon;

    public SystemUtteranceView(Context context, String utterance, int iconId, DialogState state) {
        super(context);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(utterance);
        LayoutInflater.from(context).inflate(R.layout.sagent_utterance_system, this);
        mSystemTextView = (TextView) findViewById(R.id.textview_utterance_system);

        mRecipeIcon = (ImageView) findViewById(R.id.recipe_icon);

        // An empty utterance hides the whole timeline_system container rather than only the text
        // view, so no part of the row is shown.
        if (StringUtil.isEmpty(utterance)) {
            findViewById(R.id.timeline_system).setVisibility(View.GONE);
        } else {
            mSystemTextView.setText(utterance);
            mSystemTextView.setVisibility(View.VISIBLE);
            // An icon id of 0 is taken to mean "no icon": the icon is hidden and the text is drawn
            // in the tertiary colour at 12 (the one-argument setTextSize uses sp units).
            if (iconId == 0) {
                mSystemTextView.setTextColor(ResourceUtil.getColor(context, R.color.sagent_font_tertiary_white));
                mSystemTextView.setTextSize(12);
                mRecipeIcon.setVisibility(View.GONE);
            } else {
                mRecipeIcon.setImageResource(iconId);
            }
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mLogger.debug("onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        mLogger.debug("onDetachedFromWindow");
        // The text view reference is dropped on detach; the class reads the field only during
        // construction.
        mSystemTextView = null;
        super.onDetachedFromWindow();
    }

    public SystemUtteranceView(Context context, List<SpeechPresentationMessage> utterMessage, int iconId, DialogState state) {
        super(context);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(utterMessage);
        LayoutInflater.from(context).inflate(R.layout.sagent_utterance_system, this);
        mSystemTextView = (TextView) findViewById(R.id.textview_utterance_system);

        mRecipeIcon = (ImageView) findViewById(R.id.recipe_icon);
        // The message list is flattened into a single string first, and that string's emptiness
        // decides whether the row is shown at all.
        String speech = createAgentSpeech(utterMessage);
        if(StringUtil.isEmpty(speech)) {
            findViewById(R.id.timeline_system).setVisibility(View.GONE);
        }else {
            mSystemTextView.setText(speech);
            mSystemTextView.setVisibility(VISIBLE);
            mRecipeIcon.setImageResource(iconId);
        }
    }

    /**
     * Concatenates messages with no separator between them, using the display text when it is
     * non-null and the sentence otherwise, and wraps remark messages in parentheses. For example,
     * "Hi", then a remark "note", then a message with an empty sentence, then "Bye" gives
     * "Hi(note)". The result is passed through StringUtil.trimStr, and a null list yields the
     * trimmed empty string.
     */
    private String createAgentSpeech(List<SpeechPresentationMessage> utterMessage) {
        StringBuilder mBuilder = new StringBuilder("");
        if (utterMessage != null) {
            for (SpeechPresentationMessage speechMessage : utterMessage) {
                mLogger.debug("SpeechPresentationMessage speechMessage.getDispText = {} speechMessage.getSentence = {}",speechMessage.getDispText(),speechMessage.getSentence());
                // This is a break, not a continue: the first message with a null or empty sentence
                // ends the loop, and any later messages are dropped even if they have text.
                if(speechMessage.getSentence() == null || speechMessage.getSentence().isEmpty()){
                    break;
                }
                String sentence = (speechMessage.getDispText() != null) ? speechMessage.getDispText() : speechMessage.getSentence();
                if (speechMessage.isRemarks()) {
                    mBuilder.append("(");
                    mBuilder.append(sentence);
                    mBuilder.append(")");
                } else {
                    mBuilder.append(sentence);
                }
            }
        }
        return StringUtil.trimStr(mBuilder.toString());
    }
}
