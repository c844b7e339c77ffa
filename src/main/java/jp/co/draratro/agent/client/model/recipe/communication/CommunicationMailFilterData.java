package jp.co.draratro.agent.client.model.recipe.communication;

import com.google.common.base.MoreObjects;

/**
 * A mail filter of the user: messages whose sender name or text contains the filter word are not
 * read out.
 */
public class CommunicationMailFilterData {

    /**
     * What the filter word is matched against.
     */
    public enum FilterType {
        /** the sender name. */
        NAME,
        /** the message text. */
        TEXT
    }

    private FilterType mFilterType;
    private String mFilter;

    public CommunicationMailFilterData(final FilterType filterType, final String filter) {
        mFilterType = filterType;
        mFilter = filter;
    }

    public FilterType getFilterType() {
        return mFilterType;
    }

    public String getFilter() {
        return mFilter;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(CommunicationMailFilterData.class)
                .add("mFilterType", mFilterType)
                .add("mFilter", mFilter)
                .toString();
    }
}
