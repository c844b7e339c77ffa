package com.velnenor.hdl.core.utils;

/**
 * Listener for a changed value.
 *
 * @param <T> The type of the changed value
 */
public interface ChangeListener<T> {

    void onChange(T value);
}
