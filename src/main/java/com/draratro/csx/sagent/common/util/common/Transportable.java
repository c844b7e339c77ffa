package com.draratro.csx.sagent.common.util.common;

/**
 * Marker for types that may be sent between the client and the server.
 */
public interface Transportable {
}
