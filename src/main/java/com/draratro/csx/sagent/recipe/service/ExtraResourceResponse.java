package com.draratro.csx.sagent.recipe.service;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.List;

/**
 * One answer to an {@link ExtraResourceRequest}: its key with a value and a list of values.
 */
public class ExtraResourceResponse implements Transportable {

    private String mKey;

    private String mValue;

    private List<String> mValueList;

    public ExtraResourceResponse(String key, String value, List<String> valueList) {
        mKey = key;
        mValue = value;
        mValueList = valueList;
    }

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }

    public List<String> getValueList() {
        return mValueList;
    }
}
