/*
 * Immutable service status made of a StatusType flag plus title, description and URL strings, all
 * stored exactly as passed, with no null checks.
 */
package com.draratro.csx.sagent.util.common;

import com.draratro.csx.sagent.common.util.common.Transportable;

public class ServiceStatus extends ServiceInfo {
    /**
     * Only two states exist, and nothing in this class ties the text fields to either state.
     */
    public static enum StatusType implements Transportable {
        NO_ISSUES,
        SERVICE_OUTAGE;
    }

    private final StatusType mStatusType;
    private final String mTitle;
    private final String mDescription;
    private final String mUrl;

    public ServiceStatus(final StatusType statusType,
            final String title,
            final String description,
            final String url) {
        mStatusType = statusType;
        mTitle = title;
        mDescription = description;
        mUrl = url;
    }

    public StatusType getStatusType() {
        return mStatusType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getUrl() {
        return mUrl;
    }
}
