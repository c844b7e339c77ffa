/*
 * An immutable value describing one published notice, used as the item type of ServiceNotice's
 * list. All four fields are set once in the constructor. Getters expose the title, description and
 * URL, and the per-language texts stay packed in a single string for whoever reads them.
 */
package com.draratro.csx.sagent.util.common;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.fw.common.ValueObject;

/**
 * One notice. Title and description hold one text per language ("[TAG:lang]text|...").
 */
public class ServiceNoticeItem extends ValueObject implements Transportable {
    private final long mId;
    private final String mTitle;
    private final String mDescription;
    private final String mUrl;

    public ServiceNoticeItem(final long id, final String title, final String description, final String url) {
        mId = id;
        mTitle = title;
        mDescription = description;
        mUrl = url;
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
