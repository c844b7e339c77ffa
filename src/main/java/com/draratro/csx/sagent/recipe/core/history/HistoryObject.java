/*
 * Keeps an ordered list of HistoryItemContainer wrappers, one per added HistoryItem, and converts
 * the whole object to and from JSON with the SIMPLEJSON_1 character serializer. addHistoryItem
 * wraps each item before storing it, and getHistoryItemList unwraps them into a fresh list. The
 * container list getter and setter hand over the live list itself rather than a copy. clone builds
 * a new list of cloned containers, so a copy and its original never share the list.
 */
package com.draratro.csx.sagent.recipe.core.history;

import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerialization;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationParseException;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentCharacterBasedSerializer;
import com.draratro.csx.sagent.recipe.common.api.HistoryItem;
import com.draratro.csx.sagent.recipe.container.HistoryItemContainer;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 今まで行った処理の履歴をリスト(リスト内にHistoryをラップしたHistoryItemContainerを保存)として
 * 保存しておくことができるオブジェクト。
 *
 */
public final class HistoryObject implements History {

    private static final Logger LOGGER = LoggerFactory.getLogger(HistoryObject.class.getSimpleName());

    /**
     * Replaced wholesale by setHistoryItemContainerList, so a list obtained earlier from the
     * getter stops reflecting this history after a set.
     */
    private List<HistoryItemContainer> mContainerList = new ArrayList<HistoryItemContainer>();

    /**
     * 履歴をJSON文字列に変換する。
     *
     * @param instance 履歴情報
     */
    public static String toJson(HistoryObject instance) {
        // A new serializer is built on every call; the spec must match the one in fromJson for a
        // JSON string to round-trip.
        SAgentCharacterBasedSerializer serial = SAgentSerialization.createCharacterBasedSerializer(DefaultSpec.SIMPLEJSON_1);
        return serial.serializeToString(instance, HistoryObject.class);
    }

    /**
     * JSON文字列を履歴に変換する。
     *
     * @param json JSON文字列
     */
    public static HistoryObject fromJson(String json) {
        // When StringUtil.isEmpty reports the input empty, the result is null rather than an empty
        // history, so callers must check for null.
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        SAgentCharacterBasedSerializer serial =
            SAgentSerialization.createCharacterBasedSerializer(DefaultSpec.SIMPLEJSON_1);
        HistoryObject returnObject = null;
        // A parse failure is logged at warn level without the exception and yields null, the same
        // result as empty input.
        try {
            returnObject = serial.deserialize(json, HistoryObject.class);
        } catch (SAgentSerializationParseException e) {
            LOGGER.warn("HistoryObject deserialize");
        }
        return returnObject;
    }

    /**
     * PresentationとAPIResponseをHistoryItemContainerに包み、HistoryItemとしてリスト化する。
     *
     * @param historyItem Presentation, APIResponse
     */
    @Override
    public void addHistoryItem(HistoryItem historyItem) {
        HistoryItemContainer container = new HistoryItemContainer(historyItem);
        mContainerList.add(container);
    }

    /**
     * HistoryItemContainerに包んでいたHistoryItem(Presentation, APIResponse)を取り出し、リスト化して返す。
     */
    @Override
    public List<HistoryItem> getHistoryItemList() {
        // A new list is built on each call, so changes to the returned list do not alter the
        // stored history.
        List<HistoryItem> historyItemList = new ArrayList<HistoryItem>();

        for (HistoryItemContainer container : mContainerList) {
            HistoryItem history = container.getHistory();
            // Containers whose getHistory returns null are skipped, so the result can be shorter
            // than the container list.
            if (history != null) {
                historyItemList.add(history);
            }
        }

        return historyItemList;
    }

    public List<HistoryItemContainer> getHistoryItemContainerList() {
        // Returns the internal list itself; items added through it go straight into this history.
        return mContainerList;
    }

    public void setHistoryItemContainerList(List<HistoryItemContainer> containerList) {
        // Keeps the caller's list reference without copying, so later changes made by the caller
        // show up here.
        mContainerList = containerList;
    }

    public void addHistoryItemContainer(HistoryItemContainer container) {
        mContainerList.add(container);
    }

    @Override
    public void clearHistory() {
        mContainerList.clear();
    }

    @Override
    public HistoryObject clone() {
        try {
            HistoryObject historyObject = (HistoryObject)super.clone();
            // super.clone copies only the field reference, so without a new list the copy and the
            // original would add to and clear the same list.
            historyObject.mContainerList = new ArrayList<HistoryItemContainer>();
            for (HistoryItemContainer container : mContainerList) {
                historyObject.mContainerList.add(container.clone());
            }
            return historyObject;
        } catch (CloneNotSupportedException e) {
            // Cloneable を実装しているので発生しない
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        return mContainerList.toString();
    }
}
