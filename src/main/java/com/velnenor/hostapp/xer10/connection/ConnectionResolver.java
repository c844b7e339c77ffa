package com.velnenor.hostapp.xer10.connection;

/**
 * Used for resolving connection.
 */
public interface ConnectionResolver {
    /**
     * Resolve methods of some situations with the given parameters.
     *
     * @param resolveType
     *            The {@link ConnectionController.ResolveType}.
     * @param parameter1
     *            The first parameter.
     * @param parameter2
     *            The second parameter.
     */
    void resolveConnection(ConnectionController.ResolveType resolveType,
                           String parameter1, String parameter2);
}
