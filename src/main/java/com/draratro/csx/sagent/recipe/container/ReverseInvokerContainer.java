/*
 * Wraps any reverse-invoker input or output object as Gson JSON plus its class name. setObject
 * must be called first. getObject then loads the named class with this class's loader and has Gson
 * build a new instance of it, returned as a plain Object for the caller to cast.
 */
package com.draratro.csx.sagent.recipe.container;

import com.google.gson.Gson;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Objectのコンテナです。
 * ReverseInvokerInputないしはReverseInvokerOutput implのコンテナとして使用します。
 * JSONへの変換時は、Gsonを使用します
 */
public final class ReverseInvokerContainer implements Cloneable, SAgentSerializable {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReverseInvokerContainer.class);

    private String mClassName;

    private String mObject;

    /**
     * Objectを返します
     *
     * @return Object
     */
    public Object getObject() {

        if (mClassName == null) {
            LOGGER.error("className is null");
            throw new IllegalArgumentException("className is null");
        }

        Gson gson = new Gson();

        ClassLoader cl = ReverseInvokerContainer.class.getClassLoader();
        if (cl == null) {
            throw new RuntimeException();
        }

        Class<?> cls = null;

        try {
            // loadClass resolves by name without any type check; a missing class is logged and
            // rethrown wrapped in RuntimeException.
            cls = cl.loadClass(mClassName);
        } catch (ClassNotFoundException e) {
            LOGGER.error("ReverseInvoker class not found", e);
            throw new RuntimeException(e);
        }

        return gson.fromJson(mObject, cls);
    }

    /**
     * ReverseInvokerInput implを設定します。
     *
     * @param object
     * Require : object not null
     */
    public void setObject(Object object) {

        if (object == null) {
            LOGGER.error("object is null");
            throw new IllegalArgumentException("object is null");
        }

        // Name is taken from the runtime class, so a subclass instance is rebuilt as that
        // subclass.
        mClassName = object.getClass().getName();

        Gson gson = new Gson();
        mObject = gson.toJson(object);

    }

    @Override
    public ReverseInvokerContainer clone() {
        try {
            return (ReverseInvokerContainer) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        // Prints only the JSON text inside a fixed wrapper; the class name is left out.
        return "{" + ","
                + "object:" + mObject + "}";
    }
}
