/*
 * Stores an object of type T in text form: setObject serializes it with the SIMPLEJSON_1 character
 * serializer and records its runtime class name, and getObject loads that class by name and
 * deserializes the stored text back into it. setObject writes both fields together, so an instance
 * stays invalid, and getObject returns null, until setObject has run.
 */
package com.draratro.csx.sagent.util.common;

import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;
import com.draratro.csx.sagent.fw.serialize.SAgentSerialization;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationParseException;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentCharacterBasedSerializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseContainer<T> implements Cloneable, SAgentSerializable
{
    // Target
    private String mClassName;
    /**
     * Serialized text of the held object, paired with mClassName, which names the type it is
     * decoded into.
     */
    private String mObjectStr;

    // transient

    private final transient Logger mLogger = LoggerFactory.getLogger(BaseContainer.class);

    // Methods

    public boolean valid()
    {
        return (mClassName != null && mObjectStr != null);
    }

    @SuppressWarnings("unchecked")
    public T getObject()
    {
        if (!valid())
        {
            return null;
        }
        // try to get Class
        ClassLoader loader = BaseContainer.class.getClassLoader();
        // getClassLoader returns null when BaseContainer comes from the bootstrap loader, and that
        // case fails with an unchecked exception instead of a class lookup.
        if (loader == null)
        {
            throw new RuntimeException();
        }

        // find class
        Class<?> clazz = null;
        try
        {
            clazz = Class.forName(mClassName, true, loader);
        }
        catch (ClassNotFoundException e)
        {
            mLogger.debug("ClassNotFoundException : " + mClassName);
        }

        // deserialize
        Object rResult = null;
        // A class that cannot be found, or text that fails to parse, is only logged at debug
        // level, so either failure yields null, the same as an invalid container.
        if (clazz != null)
        {
            SAgentCharacterBasedSerializer serializer = SAgentSerialization
                    .createCharacterBasedSerializer(DefaultSpec.SIMPLEJSON_1);
            try
            {
                rResult = serializer.deserialize(mObjectStr, clazz);
            }
            catch (SAgentSerializationParseException e)
            {
                mLogger.debug("deserialize parse exception : " + mClassName);
            }
        }

        return (T) rResult;
    }

    public void setObject(T object)
    {
        if (object == null)
        {
            mLogger.error("object is null");
            throw new IllegalArgumentException("object is null");
        }
        SAgentCharacterBasedSerializer serializer = SAgentSerialization
                .createCharacterBasedSerializer(DefaultSpec.SIMPLEJSON_1);
        mObjectStr = serializer.serializeToString(object, object.getClass());
        // The runtime class, not T, is recorded, so a subclass instance is later rebuilt as that
        // subclass.
        mClassName = object.getClass().getName();
    }

    // Overrides

    @Override
    public String toString()
    {
        return (mObjectStr != null) ? mObjectStr : "empty";
    }

    @Override
    public Object clone()
    {
        Object clone = null;
        try
        {
            // Object.clone makes a shallow copy that shares both String fields; a later setObject
            // on either instance replaces its own fields without touching the other.
            clone = super.clone();
        }
        catch (CloneNotSupportedException e)
        {
        }
        return clone;
    }

}
