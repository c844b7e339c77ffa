/*
 * Callback for either a newly established accessory connection or a failure.
 */
package com.velnenor.hdl.core.accessory;

public interface AccessoryConnectionListener<T> {
    void onNewConnection(AccessoryConnection<T> connection);

    void onFailure();
}
