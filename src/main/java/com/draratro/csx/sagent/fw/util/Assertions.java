package com.draratro.csx.sagent.fw.util;

import org.apache.commons.lang3.ObjectUtils;

/**
 * {@code Assertions} class for defensive programming.
 */
public final class Assertions {

    private Assertions() {
        super();
    }

    /**
     * Asserts the given {@code obj} is non-null.<p>
     *
     * Throws IllegalArgumentException when it is null.
     *
     * @param obj the {@code Object} to test
     * @param argName parameter name to put error message
     * @return Returns parameter itself when assertion passed.
     */
    public static <T> T notNull(final T obj, final String argName) {
        if (obj == null) {
            throw new IllegalArgumentException(argName + " == null");
        } else {
            return obj;
        }
    }

    /**
     * Asserts two instance are same object or equivalence mutually.<p>
     *
     * Throws IllegalStateException when it is not same.
     *
     * @param arg1 Expected instance
     * @param arg2 Actual instance
     */
    public static void assertEqual(final Object arg1, final Object arg2) {
        // ObjectUtils.equals treats two nulls as equal and one null as unequal, so null arguments
        // are compared without a NullPointerException.
        if (!ObjectUtils.equals(arg1, arg2)) {
            throw new IllegalStateException("Assertion failed (equality), arg1:" + arg1 + ", arg2:" + arg2);
        }
    }

    /**
     * Asserts the given {@code assertion} is true.<p>
     *
     * Throws IllegalStateException when it is false.
     *
     * @param assertion boolean expression
     * @param message exception write up
     */
    public static void assertTrue(final boolean assertion, final String message) {
        // State checks throw IllegalStateException, while argument checks such as notNull and
        // isTrue throw IllegalArgumentException.
        if (!assertion) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Asserts the given {@code assertion} is true.<p>
     *
     * Throws IllegalArgumentException when it is false.
     *
     * @param assertion boolean expression
     */
    public static void isTrue(final boolean assertion) {
        if (!assertion) {
            // No message is attached, so callers get only the stack trace.
            throw new IllegalArgumentException();
        }
    }

    /**
     * Assert the exact type of given {@code obj} is not ParameterizedType.
     * 
     * @param obj instance to be checked.
     * @return the given {@code obj} itself after assertion confirmed.
     */
    public static <T> T notInstanceOfParamerizedClass(final T obj) {
        // Only the runtime class is checked, so any ArrayList instance fails whatever type
        // arguments it was declared with, since ArrayList declares a type parameter.
        if (GenericUtils.isInstanceOfParameterizedClass(obj)) {
            throw new IllegalArgumentException(
                    "Runtime class of given obj is Parameterized one. Call overload method having argument of 'Type' type, instead.");
        }
        return obj;
    }

    /**
     * Assert given {@code javaClass} is not ParameterizedType. <br>
     * Callers implicitly check the given {@code javaClass} is not ParameterizedType, by using this assertion in order to take some action with given {@code javaClass}
     * directly.
     * 
     * @param javaClass
     *            java class to be checked.
     * @return the given {@code javaClass} itself after assertion confirmed.
     */
    public static <T> Class<T> notParameterizedClass(final Class<T> javaClass) {
        // Null passes through unchanged, unlike notNull.
        if (javaClass == null) {
            return null;
        }

        if (GenericUtils.isParameterizedClass(javaClass)) {
            throw new IllegalArgumentException(
                    "Given class is Parameterized. Call overload method having argument of 'Type' type, instead.");
        } else {
            return javaClass;
        }
    }
}
