/*
 * Presenter work item for text-to-speech that holds the sentence to speak and an optional
 * MessageKey set after construction.
 */
package jp.co.draratro.agent.client.model.dialog.presenter.work_item;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.draratro.csx.sagent.recipe.common.presentation.implement.MessageKey;

/**
 * TTS presenter work item class
 */
public class PresenterTtsWorkItem implements PresenterWorkItem {

    /**
     * Fixed by the constructor; the class has no setter for the sentence.
     */
    private String mSentence;
    /**
     * Stays null until setMessageKey is called, so readers of getMessageKey must allow for null.
     */
    private MessageKey mMessageKey;

    public PresenterTtsWorkItem(String sentence) {
        mSentence = sentence;
    }

    public String getSentence() {
        return mSentence;
    }

    /**
     * Can be called again to replace the key, or called with null to clear it.
     */
    public void setMessageKey(MessageKey messageKey) {
        mMessageKey = messageKey;
    }

    public MessageKey getMessageKey() {
        return mMessageKey;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(PresenterTtsWorkItem.class)
                .add("mSentence", mSentence)
                .add("mMessageKey", mMessageKey)
                .toString();
    }
}
