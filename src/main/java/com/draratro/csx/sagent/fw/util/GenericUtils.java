package com.draratro.csx.sagent.fw.util;

/**
 * {@code GenericUtils} class for Java generics.
 */
public final class GenericUtils {

    private GenericUtils() {
        super();
    }

    /**
     * Null is never treated as parameterized, so this yields false instead of throwing.
     */
    public static boolean isInstanceOfParameterizedClass(final Object obj) {
        return obj != null && isParameterizedClass(obj.getClass());
    }

    /**
     * Check the given {@code javaClass} is ParameterizedType (Parameterized class). <br>
     *
     * @param javaClass
     *            java class to be checked.
     * @return true = the given {@code javaClass} is ParameterizedType (Parameterized class). <br>
     *         false = else
     */
    public static boolean isParameterizedClass(final Class<?> javaClass) {
        // Only type parameters declared by the class itself count: class Foo extends
        // ArrayList<String> gives false. A null argument throws NullPointerException.
        return javaClass.getTypeParameters().length > 0;
    }
}
