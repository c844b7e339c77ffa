package com.draratro.csx.sagent.util.communication;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.fw.common.ValueObject;

/**
 * <pre>
 * A notification message
 * </pre>
 */
public class NotifiedMsgItem extends ValueObject implements Transportable {
    private String mId;
    private long mDate;
    private String mName;

    /**
     * usually the content of this 'message'
     */
    private String mBody;

    /**
     * provider of this notification, e.g. Gmail, SMS
     */
    private String mProvider;

    /**
     * provider name of this notification, e.g. Gmail, SMS
     */
    private String mProviderName;

    private boolean mIsRead;

    /**
     * This form stores an empty string, not null, as the provider name.
     */
    public NotifiedMsgItem(final String id, final long date, final String name, final String body, final String provider, final boolean isRead) {
        this(id, date, name, body, provider, "", isRead);
    }

    /**
     * No argument is checked, so null id, name, body or provider are stored and returned as given.
     */
    public NotifiedMsgItem(final String id, final long date, final String name, final String body, final String provider, final String providerName, final boolean isRead) {
        mId = id;
        mDate = date;
        mName = name;
        mBody = body;
        mProvider = provider;
        mProviderName = providerName;
        mIsRead = isRead;
    }

    public String getId() {
        return mId;
    }

    public long getDate() {
        return mDate;
    }

    public String getName() {
        return mName;
    }

    public String getBody() {
        return mBody;
    }

    public String getProvider() {
        return mProvider;
    }

    /**
     * @return provider name of this notification, e.g. Gmail, SMS
     */
    public String getProviderName() {
        return mProviderName;
    }

    public boolean isRead() {
        return mIsRead;
    }
}
