/*
 * Holds one notification entry in the dialog history: an id, a required caption, and optional
 * forward text and URL. All of these are fixed at construction together with the creation time.
 * The item is Serializable, and its logger is transient, so the logger is not part of the
 * serialized form.
 */
package jp.co.draratro.agent.client.model.history.item;

import static com.google.common.base.Preconditions.checkNotNull;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotifyDialogItem implements DialogItem, Serializable {
    /**
     * Explicit serial version, so serialized items stay compatible for as long as this value is
     * unchanged.
     */
    private static final long serialVersionUID = -99l;
    private final transient Logger mLogger = LoggerFactory.getLogger(NotifyDialogItem.class);
    private final long mTimeStamp;
    private final int mNotifyId;
    @NonNull
    private final String mCaptionText;
    private final String mForwardText;
    private final String mForwardUrl;

    public NotifyDialogItem(final int notifyId, final @NonNull String captionText, final String forwardText,
            final String forwardUrl) {
        // A null caption throws NullPointerException before any field is set; forward text and URL
        // are not checked and may be null.
        checkNotNull(captionText);

        // Creation time in milliseconds since the epoch, taken from the default calendar.
        mTimeStamp = Calendar.getInstance().getTimeInMillis();
        mNotifyId = notifyId;
        mCaptionText = captionText;
        mForwardText = forwardText;
        mForwardUrl = forwardUrl;
    }

    @Override
    public long getTimeStamp() {
        return mTimeStamp;
    }

    public int getNotifyId(){
        return mNotifyId;
    }

    @NonNull
    public String getCaptionText() {
        return mCaptionText;
    }

    public String getForwardText() {
        return mForwardText;
    }

    public String getForwardUrl() {
        return mForwardUrl;
    }
}
