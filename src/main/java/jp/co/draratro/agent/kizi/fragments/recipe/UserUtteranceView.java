/*
 * Builds one user-side timeline row. It gets the voice model from the hosting activity, looks up
 * the quote format string for the model's current locale, formats the given text into it, and
 * shows the result in a UserTextView. When showLine is false, the separator line is made invisible
 * but still keeps its layout space.
 */
package jp.co.draratro.agent.kizi.fragments.recipe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.common.base.Preconditions;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.BaseActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.client.utils.ResourceUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserUtteranceView extends LinearLayout {

    private final Logger mLogger = LoggerFactory.getLogger(UserUtteranceView.class);

    private UserTextView mUserTextView;

    private VoiceModel mVoiceModel;

    public UserUtteranceView(Context context, String quotedResId, boolean showLine) {
        super(context);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(quotedResId);

        // The context must be a BaseActivity; Class.cast throws ClassCastException for any other
        // context.
        BaseActivity baseActivity = BaseActivity.class.cast(context);
        mVoiceModel = (VoiceModel) baseActivity.getModel(ModelType.VOICE);
        // The quote format is resolved for the voice model's current locale, not the app's
        // resource locale, so the quotes follow the speech language.
        String strFormat = ResourceUtil.getLangTypeString(context, mVoiceModel.getCurrentLocale().toString(),
                getResources().getString(R.string.sagent_samplephrase_quote));
        // The passed text fills the format's specifier; String.format ignores any extra arguments.
        String utteranceStr = String.format(strFormat, quotedResId);
        LayoutInflater.from(context).inflate(R.layout.sagent_utterance_user, this);
        mUserTextView = (UserTextView) findViewById(R.id.textview_utterance_user);
        mUserTextView.setText(utteranceStr);
        if(!showLine){
            // INVISIBLE, unlike GONE, keeps the line's space, so rows with and without the line
            // stay aligned.
            findViewById(R.id.line).setVisibility(View.INVISIBLE);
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
        // The reference to the text view is dropped once the view is detached.
        mUserTextView = null;
        super.onDetachedFromWindow();
    }
}
