/*
 * Holds a HistoryItem as a JSON string plus its runtime class name and item type, so the item can
 * be rebuilt later. setHistoryItem, called by the constructor, serializes with the SIMPLEJSON_1
 * character-based serializer and records the class name. getHistory loads that class through this
 * class's loader and deserializes the string into a new instance. Rebuild failures are logged at
 * debug level and yield null rather than an exception.
 */
package com.draratro.csx.sagent.recipe.container;

import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;
import com.draratro.csx.sagent.fw.serialize.SAgentSerialization;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationParseException;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentCharacterBasedSerializer;
import com.draratro.csx.sagent.recipe.common.api.HistoryItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HistoryItemのコンテナです。
 */
public final class HistoryItemContainer implements Cloneable, SAgentSerializable {

    private static final Logger LOGGER = LoggerFactory
            .getLogger(HistoryItemContainer.class.getSimpleName());

    /** Object クラス名 */
    private String mClassName;

    /** Object JSON String */
    private String mObject;

    /** Object ItemType */
    private int mItemType = HistoryItem.ITEM_TYPE_DEFAULT;

    /**
     * コンストラクタ
     *
     * @param item HistoryItem
     */
    public HistoryItemContainer(HistoryItem item) {
        setHistoryItem(item);
    }

    /**
     * HistoryItemを生成して返します。
     *
     * @return HistoryItem
     */
    public HistoryItem getHistory() {

        SAgentCharacterBasedSerializer simpleJsonSerializer = SAgentSerialization
                .createCharacterBasedSerializer(DefaultSpec.SIMPLEJSON_1);

        // A null loader makes getHistory throw a RuntimeException with no message, before any
        // lookup.
        ClassLoader cl = HistoryItemContainer.class.getClassLoader();
        if (cl == null) {
            throw new RuntimeException();
        }

        HistoryItem historyItem = null;

        Class<? extends HistoryItem> cls = null;
        try {
            // The second argument false loads the class without running its static initializers;
            // asSubclass throws ClassCastException when the stored name is not a HistoryItem
            // subtype.
            cls = Class.forName(mClassName, false, cl).asSubclass(HistoryItem.class);
        } catch (ClassNotFoundException e) {
            LOGGER.debug("ClassNotFoundException : " + mClassName);
        } catch (ClassCastException e) {
            LOGGER.debug("ClassCastException : " + mClassName);
        }

        // Skipped when lookup failed, so a missing or mismatched class yields null.
        if (cls != null) {
            try {
                historyItem = (HistoryItem) simpleJsonSerializer.deserialize(mObject, cls);
            } catch (SAgentSerializationParseException e) {
                LOGGER.debug("deserialize parse exception : " + mClassName);
            } catch (ClassCastException e) {
                LOGGER.debug("ClassCastException : " + mClassName);
            }
        }

        return historyItem;
    }

    /**
     * HistoryItemを設定します。
     *
     * @param item HistoryItem
     */
    public void setHistoryItem(HistoryItem item) {

        if (item == null) {
            LOGGER.error("HistoryItem is null");
            throw new IllegalArgumentException("HistoryItem is null");
        }

        SAgentCharacterBasedSerializer simpleJsonSerializer = SAgentSerialization
                .createCharacterBasedSerializer(DefaultSpec.SIMPLEJSON_1);

        // Uses the runtime class both for serializing and for the stored name, so getHistory
        // deserializes into the same concrete type.
        mObject = simpleJsonSerializer.serializeToString(item, item.getClass());
        mClassName = item.getClass().getName();

        // historyItem.getItemType()から取得してセットする
        mItemType = item.getItemType();
    }

    /**
     * HistoryItem JSON Stringのインスタンスを返します
     */
    @Override
    public String toString() {
        return mObject;
    }

    @Override
    public HistoryItemContainer clone() {
        try {
            // Object.clone copies field by field; the fields are Strings and an int, so the copy
            // shares nothing mutable, and because the class is Cloneable the catch only satisfies
            // the checked exception.
            return HistoryItemContainer.class.cast(super.clone());
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * ItemType（保有しているHistoryItemの種類）を返します。
     * @return ItemType
     */
    public int getItemType() {
        return mItemType;
    }
}
