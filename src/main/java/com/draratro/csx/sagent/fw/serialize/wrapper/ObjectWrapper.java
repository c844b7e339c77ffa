/*
 * Wraps a non-null value together with its runtime class and that class's SerializedVersion
 * number, under the short Gson keys @c, @v and @d.
 */
package com.draratro.csx.sagent.fw.serialize.wrapper;

import com.google.gson.annotations.SerializedName;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;
import com.draratro.csx.sagent.fw.serialize.SerializedVersion;
import com.draratro.csx.sagent.fw.util.Assertions;

public class ObjectWrapper implements SAgentSerializable {

    @SerializedName("@c")
    private Class<?> mClass;
    @SerializedName("@v")
    private int mVersion;
    @SerializedName("@d")
    private Object mValue;

    public ObjectWrapper(final Object value) {
        mValue = Assertions.notNull(value, "value");
        mClass = mValue.getClass();
        final SerializedVersion version = mClass.getAnnotation(SerializedVersion.class);
        // Classes without SerializedVersion keep the int default of 0.
        if (version != null) {
            mVersion = version.value();
        }
    }
}
