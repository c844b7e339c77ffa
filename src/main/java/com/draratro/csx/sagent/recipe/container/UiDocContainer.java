/*
 * Keeps a UiDoc as Gson JSON text with its class name and rebuilds it on request. The one-argument
 * setUiDoc serializes a live object, while the two-argument form stores an already-serialized pair
 * as given. Either must precede getUiDoc, which throws IllegalArgumentException while the class
 * name is null.
 */
package com.draratro.csx.sagent.recipe.container;

import com.google.gson.Gson;
import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UI Documentクラスのコンテナです
 */
public class UiDocContainer implements Cloneable, Transportable {

    private static final Logger LOGGER = LoggerFactory.getLogger(UiDocContainer.class);

    /** Object クラス名 */
    private String mClassName;

    /** Object JSON String */
    private String mObject;

    /**
     * UiDocを返します。
     *
     * @return UiDoc
     */
    public UiDoc getUiDoc() {

        if (mClassName == null) {
            LOGGER.error("className is null");
            throw new IllegalArgumentException("className is null");
        }

        Gson gsonUtil = new Gson();

        ClassLoader cl = UiDocContainer.class.getClassLoader();
        if (cl == null) {
            throw new RuntimeException();
        }

        Class<? extends UiDoc> cls = null;

        try {
            // Loads without initializing; a class that is not a UiDoc subtype throws an uncaught
            // ClassCastException from asSubclass.
            cls = Class.forName(mClassName, false, cl).asSubclass(UiDoc.class);
        } catch (ClassNotFoundException e) {
            LOGGER.error("UiDoc class not found", e);
            throw new RuntimeException(e);
        }

        // Each call builds a new UiDoc from the stored text, so changes to a returned object are
        // not kept.
        return (UiDoc) gsonUtil.fromJson(mObject, cls);
    }

    /**
     * UIDocを設定します。
     *
     * @param uiDoc {@link com.draratro.csx.sagent.recipe.common.uidoc.UiDoc} instance
     * Require : uiDoc not null
     */
    public void setUiDoc(UiDoc uiDoc) {

        if (uiDoc == null) {
            LOGGER.error("uiDoc is null");
            throw new IllegalArgumentException("uiDoc is null");
        }

        Gson gsonUtil = new Gson();
        mObject = gsonUtil.toJson(uiDoc);
        mClassName = uiDoc.getClass().getName();
    }

    /**
     * UIDocを設定します。
     *
     * Require : className not null and object not null
     */
    public void setUiDoc(String className, String object) {
        // Neither value is checked here; a null class name makes the next getUiDoc throw
        // IllegalArgumentException.
        mObject = object;
        mClassName = className;
    }

    @Override
    /**
     * 自身のクローンを作成して返します。
     */
    public UiDocContainer clone() {
        try {
            // The copy shares the two immutable Strings, so it is independent of the original.
            return (UiDocContainer) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 保有しているUiDocのJsonStringを返します。
     */
    public String toString() {
        return mObject;
    }
}
