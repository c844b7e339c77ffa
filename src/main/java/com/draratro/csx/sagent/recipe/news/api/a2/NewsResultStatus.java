/*
 * Result status of a news fetch, with numeric ids 0 and 10. Lookups by constant name or by id
 * string fall back to FAIL_GET_NEWS when nothing matches.
 */
package com.draratro.csx.sagent.recipe.news.api.a2;

import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.common.util.common.Transportable;

public enum NewsResultStatus implements Transportable{
    
    SUCCESS_GET_NEWS (0),
    FAIL_GET_NEWS (10);

    private final int mId;
    NewsResultStatus(int id) { this.mId = id; }
    private int toValue() { return mId; }
    public String toStrValue() {
        return Integer.toString(this.mId);
    }
    public static NewsResultStatus getEnum(String text) {
        NewsResultStatus rt = FAIL_GET_NEWS;  //default value
        for (NewsResultStatus e : values()) {
            if (e.name().equals(text)) {
                rt = e;
                break;
            }
        }
        return rt;
    }

    private static NewsResultStatus fromValue(int i) {
        NewsResultStatus result_status = FAIL_GET_NEWS;  //default value
        for (NewsResultStatus e : values()) {
            if (e.toValue() == i) {
                result_status = e;
                break;
            }
        }
        return result_status;
    }

    /**
     * Parses id text back into a status. "0" gives SUCCESS_GET_NEWS, while "10" or an unknown
     * number such as "5" gives FAIL_GET_NEWS. Text that StringUtil.isNotEmpty rejects uses id 10,
     * and non-numeric text throws NumberFormatException.
     */
    public static NewsResultStatus fromValueString(String idStr) {
        int id = FAIL_GET_NEWS.toValue();
        if (StringUtil.isNotEmpty(idStr)) {
            id = Integer.parseInt(idStr);
        }
        return fromValue(id);
    }

}
