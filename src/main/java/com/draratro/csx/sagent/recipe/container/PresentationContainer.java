/*
 * Stores a Presentation as Gson JSON text together with its runtime class name, and rebuilds it on
 * demand. setPresentation must run before getPresentation; otherwise the class name is still null
 * and getPresentation throws IllegalArgumentException. Rebuilding loads the recorded class and
 * lets Gson build a fresh instance from the text, so each call returns a new object.
 */
package com.draratro.csx.sagent.recipe.container;

import com.google.gson.Gson;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PresentationContainer implements Cloneable, SAgentSerializable {

    private static final Logger LOGGER = LoggerFactory.getLogger(PresentationContainer.class);

    /** Object クラス名 */
    private String mClassName;

    /** Object JSON String */
    private String mObject;

    /**
     * Presentation を返します
     *
     * @return Presentation
     */
    public Presentation getPresentation() {

        if (mClassName == null) {
            LOGGER.error("className is null");
            throw new IllegalArgumentException("className is null");
        }

        Gson gson = new Gson();

        // Takes the class loader of HistoryItemContainer, not of this class; a null loader ends in
        // a RuntimeException.
        ClassLoader cl = HistoryItemContainer.class.getClassLoader();
        if (cl == null) {
            throw new RuntimeException();
        }

        Class<? extends Presentation> cls = null;

        try {
            // Loads without initializing. An unknown name is logged and rethrown wrapped, while a
            // name that is not a Presentation subtype throws ClassCastException from asSubclass,
            // which is not caught here.
            cls = Class.forName(mClassName, false, cl).asSubclass(Presentation.class);
        } catch (ClassNotFoundException e) {
            LOGGER.error("Presentation decoding error", e);
            throw new RuntimeException(e);
        }

        return (Presentation) gson.fromJson(mObject, cls);
    }

    /**
     * Presentation を設定します。
     *
     * @param presentation
     * Require : presentation not null
     */
    public void setPresentation(Presentation presentation) {

        if (presentation == null) {
            LOGGER.error("presentation is null");
            throw new IllegalArgumentException("presentation is null");
        }

        Gson gson = new Gson();

        // Container に設定
        mObject = gson.toJson(presentation);
        // The runtime class, not Presentation, is recorded so getPresentation can rebuild the
        // concrete type.
        mClassName = presentation.getClass().getName();
    }

    @Override
    public PresentationContainer clone() {
        try {
            return (PresentationContainer) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException();
        }
    }

    @Override
    public String toString() {
        return mObject;
    }

    /**
     * クラス名を返します
     *
     * @return mClassName
     */
    public String getClassName() {
        return mClassName;
    }

    /**
     * Object（JsonString）を返します
     *
     * @return mObject
     */
    public String getObject() {
        return mObject;
    }

}
