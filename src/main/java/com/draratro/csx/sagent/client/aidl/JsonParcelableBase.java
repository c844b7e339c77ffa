/*
 * Carries an object across a Parcel as two strings: its class name, and JSON text produced by the
 * SIMPLEJSON_1 serializer. getObject turns them back into an object on request. Building from an
 * object serializes it at once, and a null object stores the NULL_OBJECT marker in both fields.
 * getObject deserializes only when valid() holds and the marker is absent, and returns null when
 * the class is not found, the cast fails or serialization fails. The parcel layout is the class
 * name followed by the JSON, read back in the same order.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerialization;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationException;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentCharacterBasedSerializer;

public abstract class JsonParcelableBase implements Parcelable {
    public JsonParcelableBase() {
        super();
        mClassName = "";
        mJsonData = "";
    }

    protected JsonParcelableBase(final Parcel source) {
        readFromParcel(source);
    }

    public JsonParcelableBase(final Object obj) {
        super();
        if (obj != null) {
            // The object's runtime class name is stored alongside the JSON, so the no-argument
            // getObject can later pick the target class without help from the receiver.
            final SAgentCharacterBasedSerializer serializer = (SAgentCharacterBasedSerializer) SAgentSerialization.createSerializer(DefaultSpec.SIMPLEJSON_1);
            mClassName = obj.getClass().getName();
            mJsonData = serializer.serializeToString(obj);
        } else {
            // Null is recorded as a marker in both fields, so isNull() can distinguish it from
            // real data and getObject returns null for it.
            mClassName = NULL_OBJECT;
            mJsonData = NULL_OBJECT;
        }
    }

    public JsonParcelableBase(final String className, final String json) {
        super();
        mClassName = className;
        mJsonData = json;
    }

    public boolean valid() {
        return StringUtil.isNotEmpty(mClassName) && StringUtil.isNotEmpty(mJsonData);
    }

    public boolean isNull() {
        return NULL_OBJECT.equals(mClassName);
    }

    private void readFromParcel(final Parcel source) {
        mClassName = source.readString();
        mJsonData = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mClassName);
        dest.writeString(mJsonData);
    }

    /**
     * Loads and initializes the class named in mClassName with this class's own loader, then
     * deserializes the JSON into it. The cast to T is unchecked, so a type that does not match the
     * caller's expectation fails at the caller's assignment, not inside this method.
     */
    public <T> T getObject() {
        T res = null;
        if (valid() && !isNull()) {
            final SAgentCharacterBasedSerializer serializer = (SAgentCharacterBasedSerializer) SAgentSerialization.createSerializer(DefaultSpec.SIMPLEJSON_1);
            final ClassLoader classLoader = JsonParcelableBase.class.getClassLoader();

            if (classLoader == null) {
                throw new RuntimeException();
            } else {
                try {
                    final Class<?> clazz = Class.forName(mClassName, true, classLoader);
                    res = (T) serializer.deserialize(mJsonData, clazz);
                } catch (final ClassNotFoundException e) {
                    res = null;
                } catch (final ClassCastException e) {
                    res = null;
                } catch (final SAgentSerializationException e) {
                    res = null;
                }
            }
        }
        return res;
    }

    /**
     * Ignores mClassName and deserializes the JSON into the class the caller supplies, so the
     * receiver chooses the target type. Any ClassCastException or serialization failure caught
     * here gives null.
     */
    public <T> T getObject(final Class<? extends T> clazz) {
        T res = null;
        if (valid() && !isNull()) {
            final SAgentCharacterBasedSerializer serializer = (SAgentCharacterBasedSerializer) SAgentSerialization.createSerializer(DefaultSpec.SIMPLEJSON_1);
            try {
                res = (T) serializer.deserialize(mJsonData, clazz);
            } catch (final ClassCastException e) {
                res = null;
            } catch (final SAgentSerializationException e) {
                res = null;
            }
        }
        return res;
    }

    public String getClassName() {
        return mClassName;
    }

    public String getJsonData() {
        return mJsonData;
    }

    private String mClassName;
    private String mJsonData;

    private static final String NULL_OBJECT = "NULL_OBJECT";
}
