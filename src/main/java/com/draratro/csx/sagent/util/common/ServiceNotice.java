package com.draratro.csx.sagent.util.common;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.List;

/**
 * Service information carrying the notices the service publishes.
 */
public class ServiceNotice extends ServiceInfo {

    /**
     * The result of the notice request
     */
    public static enum ResultType implements Transportable {
        SUCCEEDED,
        FAILED,
    }

    private final ResultType mResult;
    private final List<ServiceNoticeItem> mItemList;

    public ServiceNotice(final ResultType result, final List<ServiceNoticeItem> itemList) {
        mResult = result;
        mItemList = itemList;
    }

    /** null when the request failed */
    public List<ServiceNoticeItem> getItemList() {
        return mItemList;
    }
}
