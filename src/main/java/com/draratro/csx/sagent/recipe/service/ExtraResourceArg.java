/*
 * Collects outgoing resource requests in a list and stores incoming responses in two maps keyed by
 * the response key. putContainer writes a response's single value and its value list under the
 * same key. The two getters read back whatever the last response for that key held.
 */
package com.draratro.csx.sagent.recipe.service;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtraResourceArg implements Transportable {

    /**
     * Returned directly by getRequestList, so a caller's changes to that list show up here.
     */
    private List<ExtraResourceRequest> mRequestList = new ArrayList<ExtraResourceRequest>();
    private Map<String, String> mContainerMap = new HashMap<String, String>();
    /**
     * Shares its keys with mContainerMap, since putContainer writes both maps in one call.
     */
    private Map<String, List<String>> mContainerValueListMap = new HashMap<String, List<String>>();

    /**
     * 利用要求パラメータを取得
     *
     * @return request list
     */
    public List<ExtraResourceRequest> getRequestList() {
        return mRequestList;
    }

    /**
     * 利用要求パラメータを追加
     *
     * @param request
     */
    public void addExtraResourceRequest(ExtraResourceRequest request) {
        mRequestList.add(request);
    }

    /**
     * keyが一致するものを取得
     *
     * @param key
     * @return string
     */
    public String getExtraResourceValue(String key) {
        // Returns null when no response with this key has been stored, or when the stored value
        // itself was null.
        return mContainerMap.get(key);
    }

    /**
     * keyが一致するものを取得
     *
     * @param key
     * @return string list
     */
    public List<String> getExtraResourceValueList(String key) {
        return mContainerValueListMap.get(key);
    }

    /**
     * 応答を格納
     *
     * @param response 応答
     */
    public void putContainer(ExtraResourceResponse response) {
        // A second response with an equal key replaces both entries. Without this, the value and
        // the list for one key could come from different responses.
        mContainerMap.put(response.getKey(), response.getValue());
        mContainerValueListMap.put(response.getKey(), response.getValueList());
    }
}
