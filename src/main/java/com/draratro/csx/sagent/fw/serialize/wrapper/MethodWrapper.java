/*
 * Makes a reflective Method serializable by writing it as its declaring class, name and parameter
 * types, and resolving it again on read. Instances come from the of factory, which rejects a null
 * method with IllegalArgumentException, and get returns the held Method.
 */
package com.draratro.csx.sagent.fw.serialize.wrapper;

import com.draratro.csx.sagent.fw.common.ValueObject;
import com.draratro.csx.sagent.fw.serialize.SAgentExternalizable;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationException;
import com.draratro.csx.sagent.fw.util.Assertions;

import java.lang.reflect.Method;

/**
 * Wraps {@link Method} in order to make it serializable.
 * 
 */
public final class MethodWrapper extends ValueObject implements SAgentExternalizable {
    private Method mMethod;

    private MethodWrapper(final Method method) {
        super();

        Assertions.notNull(method, "method");
        mMethod = method;
    }

    public static MethodWrapper of(final Method method) {
        return new MethodWrapper(method);
    }

    public Method get() {
        return mMethod;
    }

    @Override
    public void writeTo(final SAgentObjectOutput output) {
        // The field order here must match readFrom, which reads the class, name and parameter
        // types back in the same sequence.
        output.write(mMethod.getDeclaringClass(), Class.class);
        output.write(mMethod.getName(), String.class);
        output.write(mMethod.getParameterTypes(), Class[].class);
    }

    @Override
    public void readFrom(final SAgentObjectInput input) {
        final Class declaringClass = input.read(Class.class);
        final String name = input.read(String.class);
        final Class[] parameterTypes = input.read(Class[].class);

        try {
            // getDeclaredMethod searches only the written declaring class, which is the class that
            // declared the method. A lookup failure, either no such method or a SecurityException,
            // is rethrown wrapped in SAgentSerializationException.
            mMethod = declaringClass.getDeclaredMethod(name, parameterTypes);
        } catch (final SecurityException e) {
            throw new SAgentSerializationException(e);
        } catch (final NoSuchMethodException e) {
            throw new SAgentSerializationException(e);
        }
    }
}
