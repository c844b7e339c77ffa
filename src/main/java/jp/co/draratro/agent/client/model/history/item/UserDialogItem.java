/*
 * Holds one user utterance in the dialog history together with its time in milliseconds; the text
 * is required and both fields are fixed once the item is built.
 */
package jp.co.draratro.agent.client.model.history.item;

import static com.google.common.base.Preconditions.checkNotNull;

import android.support.annotation.NonNull;

import java.util.Calendar;

import jp.co.draratro.agent.client.model.logger.UserUtteranceLog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserDialogItem implements DialogItem, UserUtteranceLog {
    private final Logger mLogger = LoggerFactory.getLogger(UserDialogItem.class);

    private final String mUtterance;
    private final long mTimeStamp;

    /**
     * Stamps the item with the current time.
     */
    public UserDialogItem(final String text) {
        checkNotNull(text);
        mUtterance = text;
        mTimeStamp = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Keeps the given timestamp as is, so an item can carry a time other than the moment it was
     * built; the text must still be non-null.
     */
    public UserDialogItem(final String text, long timeStamp) {
        checkNotNull(text);
        mUtterance = text;
        mTimeStamp = timeStamp;
    }

    @Override
    @NonNull
    public String getUtterance() {
        return mUtterance;
    }

    @Override
    public long getTimeStamp() {
        return mTimeStamp;
    }
}
