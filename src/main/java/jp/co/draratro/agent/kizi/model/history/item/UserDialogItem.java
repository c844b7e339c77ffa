/*
 * Records one user utterance and the time it was made as an immutable, serializable history item.
 * The timestamp is either taken at construction or supplied by the caller.
 */
package jp.co.draratro.agent.kizi.model.history.item;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Calendar;

import jp.co.draratro.agent.client.model.history.item.DialogItem;
import jp.co.draratro.agent.client.model.logger.UserUtteranceLog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * Dialog item for Kizi.
 */
public class UserDialogItem implements DialogItem, UserUtteranceLog, Serializable {

    private final transient Logger mLogger = LoggerFactory.getLogger(UserDialogItem.class);
    private final String mUtterance;
    private final long mTimeStamp;

    private static final long serialVersionUID = -1L;

    /**
     * Constructor.
     * @param utterance uttarencestring.
     */
    public UserDialogItem(String utterance) {
        // Guava throws NullPointerException for a null utterance, so getUtterance never returns
        // null.
        Preconditions.checkNotNull(utterance);
        mUtterance = utterance;
        // Milliseconds since the epoch at the moment of construction.
        mTimeStamp = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Constructor
     * @param utterance uttarencestring.
     * @param timeStamp timestamp.
     */
    public UserDialogItem(String utterance, long timeStamp) {
        Preconditions.checkNotNull(utterance);
        mUtterance = utterance;
        // Stored as given without any check, unlike the constructor above, which takes the current
        // time.
        mTimeStamp = timeStamp;
    }

    /**
     * get utterance.
     * @return the utterance string.
     */
    @Override
    public String getUtterance() {
        return mUtterance;
    }

    /**
     * get time stamp.
     * @return the time stamp.
     */
    @Override
    public long getTimeStamp() {
        return mTimeStamp;
    }

}
